/*
 * Runs one typed request at a time for a list page and turns the answer into either data for the
 * subclass or an error code on the view. request raises the loading flag, shows the view's loading
 * state and observes the result on the Android main thread, and each of onNext, onCompleted and
 * onError lowers the flag again. Subclasses supply the url, params, response type and a kind
 * number, and get the kind back in onData to decide where the data goes. The retry, allowCache and
 * needCompress settings passed to the engine are inherited from the base presenter.
 */
package app.common.core.module.presenter;

import app.base.BaseContract;
import app.base.BasePresenter;
import app.net.api.ApiUrls;
import app.net.api.EndpointEngine;

import java.lang.reflect.Type;
import java.util.Map;

import lib.android.net.data.ResultInfo;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The request flow of the list presenters, as app.assist.presenter.AssistDetailPresenter.loadDetail
 * does it: code 1 with data goes to onData, empty data and 3007 are error type 2, a failed
 * request is error type 3.
 */
public abstract class ListPresenter<V extends BaseContract.View> extends BasePresenter<V> {

    /**
     * Takes an answer's data; false when it holds nothing to show.
     */
    protected abstract boolean onData(Object data, int kind);

    protected void request(String url, Map<String, String> params, Type type, final int kind) {
        // A call made while another request is in flight returns at once and is not queued, so of
        // two back-to-back loads only the first runs.
        if (isLoading()) {
            return;
        }

        setLoading(true);
        if (view != null) {
            view.showLoading();
        }

        addSubscription(EndpointEngine.<ResultInfo<Object>>create().asyncRequestAtTyped(url, type, params, retry, allowCache, needCompress)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultInfo<Object>>() {
                    @Override
                    public void onNext(ResultInfo<Object> tResultInfo) {
                        setLoading(false);
                        // The flag is lowered before this check, so a detached view cannot leave
                        // the presenter stuck in loading.
                        if (view == null) return;

                        if (tResultInfo != null) {
                            if (1 == tResultInfo.getCode()) {
                                // onData returning false counts the same as null data; for example
                                // an empty skin list from SkinPresenter ends here as error 2.
                                if (tResultInfo.getData() == null || !onData(tResultInfo.getData(), kind)) {
                                    view.showError(2, ApiUrls.EMPTY_DATA_MESSAGE);
                                }

                            } else if (3007 == tResultInfo.getCode()) {
                                view.showError(2, tResultInfo.getMessage());

                            } else {
                                // Any other code reaches the view unchanged as the error type, so
                                // the view sees the server's own number.
                                view.showError(tResultInfo.getCode(), tResultInfo.getMessage());
                            }

                        } else {
                            view.showError(3, ApiUrls.EMPTY_DATA_MESSAGE);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        setLoading(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network and parse failures all become type 3 with the exception's
                        // message, which may be null.
                        setLoading(false);
                        if (view != null)
                            view.showError(3, e.getMessage());
                    }
                }));
    }
}

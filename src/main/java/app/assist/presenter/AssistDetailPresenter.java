/*
 * Loads one assist detail from the detail endpoint and turns the reply into a single view call:
 * showDetail on success or showError with a code. A request starts only when none is pending, and
 * the loading flag of BasePresenter is cleared on every outcome. The subscription is registered so
 * detachView can cancel it. Results arrive on the Android main thread, and each callback checks
 * the view because it may have been detached meanwhile.
 */
package app.assist.presenter;

import app.assist.contract.AssistDetailContract;
import app.base.BasePresenter;
import app.net.api.ApiUrls;
import app.net.api.EndpointEngine;

import cn.ralnovan.task.assist.data.AssistDetail;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import lib.android.net.data.ResultInfo;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 任务详情页面主导器
 */
public class AssistDetailPresenter extends BasePresenter<AssistDetailContract.View> implements AssistDetailContract.Presenter<AssistDetailContract.View> {

    @Override
    public void loadDetail(String assistId) {
        // A second call while one is in flight is dropped, not queued; the flag is reset in
        // onNext, onCompleted and onError.
        if (isLoading()) {
            return;
        }

        setLoading(true);
        if (view != null) {
            view.showLoading();
        }

        Map<String, String> params = buildCommonParams();
        params.put("id", assistId);

        final TypeToken<ResultInfo<AssistDetail>> type = new TypeToken<ResultInfo<AssistDetail>>() {
        };

        addSubscription(EndpointEngine.<ResultInfo<AssistDetail>>create().asyncRequestAtTyped(ApiUrls.getInstance().getDetailUrl(), type.getType(), params, retry, allowCache, needCompress)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultInfo<AssistDetail>>() {
                    @Override
                    public void onNext(ResultInfo<AssistDetail> tResultInfo) {
                        setLoading(false);

                        if (view == null) return;

                        if (tResultInfo != null) {
                            // Code 1 is success, yet a missing data object is still reported as an
                            // error with code 2.
                            if (1 == tResultInfo.getCode()) {
                                AssistDetail assistDetail = tResultInfo.getData();
                                if (assistDetail != null) {
                                    view.showDetail(assistDetail);
                                } else {
                                    view.showError(2, ApiUrls.EMPTY_DATA_MESSAGE);
                                }

                            } else if (3007 == tResultInfo.getCode()) {
                                // Server code 3007 reaches the view as code 2 with the server's
                                // message, while any other code is passed through unchanged.
                                view.showError(2, tResultInfo.getMessage());

                            } else {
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
                        setLoading(false);
                        if (view != null)
                            view.showError(3, e.getMessage());
                    }
                }));
    }

}

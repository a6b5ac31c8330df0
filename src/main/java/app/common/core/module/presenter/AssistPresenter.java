package app.common.core.module.presenter;

import app.base.BasePresenter;
import app.contract.AssistContract;
import app.net.api.ApiUrls;
import app.net.api.EndpointEngine;

import cn.ralnovan.task.main.data.AssistData;
import cn.ralnovan.task.main.data.AssistInfo;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import lib.android.net.data.ResultInfo;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 助手列表主导器: 热门助手(assist/hot)和助手列表(assist/lists)
 */
public class AssistPresenter extends BasePresenter<AssistContract.AssistView> implements AssistContract.Presenter<AssistContract.AssistView> {

    @Override
    public void load() {
        request(ApiUrls.getInstance().getHotUrl(), new TypeToken<ResultInfo<List<AssistInfo>>>() {
        }.getType());
    }

    /**
     * The list comes with its ad config as AssistData and goes through handleAssistData.
     */
    @Override
    public void loadList() {
        request(ApiUrls.getInstance().getItemListsUrl(), new TypeToken<ResultInfo<AssistData>>() {
        }.getType());
    }

    @Override
    public void onDataReady(AssistData assistData) {
        if (view != null) {
            view.showAssists(assistData.getList());
        }
    }

    /**
     * Same flow as app.assist.presenter.AssistPresenter.loadDetail; an empty list is error type 2.
     */
    private void request(String url, Type type) {
        if (isLoading()) {
            return;
        }

        setLoading(true);
        if (view != null) {
            view.showLoading();
        }

        addSubscription(EndpointEngine.<ResultInfo<Object>>create().asyncRequestAtTyped(url, type, buildCommonParams(), isFirstLoad, isRefreshing, isDataLoaded)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultInfo<Object>>() {
                    @Override
                    public void onNext(ResultInfo<Object> tResultInfo) {
                        setLoading(false);
                        if (view == null) return;

                        if (tResultInfo != null) {
                            if (1 == tResultInfo.getCode()) {
                                Object data = tResultInfo.getData();
                                List<AssistInfo> list = data instanceof AssistData ? ((AssistData) data).getList() : (List<AssistInfo>) data;
                                if (list == null || list.size() == 0) {
                                    view.showError(2, "data is empty");
                                } else if (data instanceof AssistData) {
                                    handleAssistData((AssistData) data);
                                } else {
                                    view.showAssists(list);
                                }

                            } else if (3007 == tResultInfo.getCode()) {
                                view.showError(2, tResultInfo.getMessage());

                            } else {
                                view.showError(tResultInfo.getCode(), tResultInfo.getMessage());
                            }

                        } else {
                            view.showError(3, "data is empty");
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

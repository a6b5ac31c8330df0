package app.common.core.module.presenter;

import app.base.BasePresenter;
import app.contract.SkinContract;
import app.net.api.ApiUrls;
import app.net.api.EndpointEngine;

import cn.ralnovan.task.main.data.SkinInfo;
import cn.ralnovan.task.main.data.SkinTab;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import lib.android.net.data.ResultInfo;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 皮肤页面主导器: 分类(item/category)、分类下的皮肤(item/lists)和推荐皮肤(item/recommend)
 */
public class SkinPresenter extends BasePresenter<SkinContract.SkinView2> implements SkinContract.Presenter<SkinContract.SkinView2> {

    @Override
    public void loadTabs(String sourceType) {
        Map<String, String> params = buildCommonParams();
        params.put("type", sourceType);
        request(ApiUrls.getInstance().getItemCategoryUrl(), params, new TypeToken<ResultInfo<List<SkinTab>>>() {
        }.getType(), true);
    }

    @Override
    public void loadSkins(String sourceType, String tabId) {
        Map<String, String> params = buildCommonParams();
        params.put("type", sourceType);
        params.put("tab_id", tabId);
        request(ApiUrls.getInstance().getItemListsUrlV2(), params, new TypeToken<ResultInfo<List<SkinInfo>>>() {
        }.getType(), false);
    }

    @Override
    public void requestSkins() {
        request(ApiUrls.getInstance().getRecommendUrl(), buildCommonParams(), new TypeToken<ResultInfo<List<SkinInfo>>>() {
        }.getType(), false);
    }

    /**
     * Same flow as AssistPresenter.loadDetail; a list answer goes to showTabs or showSkins, an
     * empty list is error type 2, so the views never get a null list.
     */
    private void request(String url, Map<String, String> params, Type type, final boolean tabs) {
        if (isLoading()) {
            return;
        }

        setLoading(true);
        if (view != null) {
            view.showLoading();
        }

        addSubscription(EndpointEngine.<ResultInfo<List>>create().asyncRequestAtTyped(url, type, params, isFirstLoad, isRefreshing, isDataLoaded)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultInfo<List>>() {
                    @Override
                    public void onNext(ResultInfo<List> tResultInfo) {
                        setLoading(false);
                        if (view == null) return;

                        if (tResultInfo != null) {
                            if (1 == tResultInfo.getCode()) {
                                List list = tResultInfo.getData();
                                if (list != null && list.size() > 0) {
                                    if (tabs) {
                                        view.showTabs(list);
                                    } else {
                                        view.showSkins(list);
                                    }
                                } else {
                                    view.showError(2, "data is empty");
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

/*
 * Loads skin categories, the skins of one category and recommended skins through
 * ListPresenter.request. Each call tags its request TABS or SKINS, and onData uses that tag to
 * send the list to showTabs or showSkins. Both skin requests use SKINS, so recommended and
 * per-category skins land in the same view method.
 */
package app.common.core.module.presenter;

import app.contract.SkinContract;
import app.net.api.ApiUrls;

import cn.ralnovan.task.main.data.SkinInfo;
import cn.ralnovan.task.main.data.SkinTab;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import lib.android.net.data.ResultInfo;

/**
 * 皮肤页面主导器: 分类(item/category)、分类下的皮肤(item/lists)和推荐皮肤(item/recommend)
 */
public class SkinPresenter extends ListPresenter<SkinContract.View> implements SkinContract.Presenter<SkinContract.View> {
    /**
     * Request kinds passed to request and handed back to onData.
     */
    private static final int TABS = 0, SKINS = 1;

    @Override
    public void loadTabs(String sourceType) {
        Map<String, String> params = buildCommonParams();
        params.put("type", sourceType);
        request(ApiUrls.getInstance().getItemCategoryUrl(), params, new TypeToken<ResultInfo<List<SkinTab>>>() {
        }.getType(), TABS);
    }

    @Override
    public void loadSkins(String sourceType, String tabId) {
        Map<String, String> params = buildCommonParams();
        params.put("type", sourceType);
        params.put("tab_id", tabId);
        request(ApiUrls.getInstance().getItemListsUrl(), params, new TypeToken<ResultInfo<List<SkinInfo>>>() {
        }.getType(), SKINS);
    }

    @Override
    public void requestSkins() {
        request(ApiUrls.getInstance().getRecommendUrl(), buildCommonParams(), new TypeToken<ResultInfo<List<SkinInfo>>>() {
        }.getType(), SKINS);
    }

    @Override
    protected boolean onData(Object data, int kind) {
        // The cast relies on each TypeToken above naming a List payload.
        List list = (List) data;
        // Returning false makes ListPresenter show error 2 with its empty-data message.
        if (list.size() == 0) {
            return false;
        }
        if (kind == TABS) {
            view.showTabs(list);
        } else {
            view.showSkins(list);
        }
        return true;
    }
}

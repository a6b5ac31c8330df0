/*
 * Requests either the hot assist list (kind 0, a plain list) or the full assist list (kind 1,
 * wrapped with ad config) through the inherited request helper, and hands non-empty results to the
 * view.
 */
package app.common.core.module.presenter;

import app.contract.AssistContract;
import app.net.api.ApiUrls;

import cn.ralnovan.task.main.data.AssistData;
import cn.ralnovan.task.main.data.AssistInfo;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import lib.android.net.data.ResultInfo;

/**
 * 助手列表主导器: 热门助手(assist/hot)和助手列表(assist/lists)
 */
public class AssistPresenter extends ListPresenter<AssistContract.AssistView> implements AssistContract.Presenter<AssistContract.AssistView> {

    @Override
    public void load() {
        request(ApiUrls.getInstance().getHotUrl(), buildCommonParams(), new TypeToken<ResultInfo<List<AssistInfo>>>() {
        }.getType(), 0);
    }

    /**
     * The list comes with its ad config as AssistData and goes through handleAssistData.
     */
    @Override
    public void loadList() {
        request(ApiUrls.getInstance().getAssistListsUrl(), buildCommonParams(), new TypeToken<ResultInfo<AssistData>>() {
        }.getType(), 1);
    }

    @Override
    public void onDataReady(AssistData assistData) {
        if (view != null) {
            view.showAssists(assistData.getList());
        }
    }

    @Override
    protected boolean onData(Object data, int kind) {
        // The kind passed to request selects the cast: kind 1 unwraps AssistData, while kind 0 is
        // already the list.
        List<AssistInfo> list = kind == 1 ? ((AssistData) data).getList() : (List<AssistInfo>) data;
        // An empty or missing list returns false and reaches neither showAssists nor
        // handleAssistData.
        if (list == null || list.size() == 0) {
            return false;
        }
        if (kind == 1) {
            // Kind 1 reaches the view only by way of handleAssistData and then onDataReady.
            handleAssistData((AssistData) data);
        } else {
            view.showAssists(list);
        }
        return true;
    }
}

/*
 * Pairs the skin page's presenter and view: SkinPresenter sends results from its three loads to
 * showTabs for categories or to showSkins for skins.
 */
package app.contract;

import app.base.BaseContract;

import cn.ralnovan.task.main.data.SkinInfo;
import cn.ralnovan.task.main.data.SkinTab;

import java.util.List;

/**
 * 皮肤页面契约类
 */
public interface SkinContract {

    interface Presenter<T> extends BaseContract.Presenter<T> {
        /**
         * 加载皮肤分类
         */
        void loadTabs(String sourceType);

        /**
         * 加载某个分类下的皮肤
         */
        void loadSkins(String sourceType, String tabId);

        /**
         * 加载推荐皮肤
         */
        void requestSkins();
    }

    interface View extends BaseContract.View {
        void showSkins(List<SkinInfo> list);

        void showTabs(List<SkinTab> list);
    }
}

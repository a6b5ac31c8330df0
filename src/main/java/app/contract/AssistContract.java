/*
 * Pairs a presenter that loads the hot assists or the full assist list with a view that shows
 * either one as an AssistInfo list.
 */
package app.contract;

import app.base.BaseContract;

import cn.ralnovan.task.main.data.AssistInfo;

import java.util.List;

/**
 * 助手列表契约类
 */
public interface AssistContract {

    interface Presenter<T> extends BaseContract.Presenter<T> {
        /**
         * 加载热门助手
         */
        void load();

        /**
         * 加载助手列表
         */
        void loadList();
    }

    interface AssistView extends BaseContract.View {
        void showAssists(List<AssistInfo> list);
    }
}

package app.assist.contract;

import app.base.BaseContract;

import cn.ralnovan.task.assist.data.AssistDetail;

/**
 * 任务详情页面契约类
 * 用于规范 Presenter 和 View 之间的交互
 */
public interface AssistDetailContract {

    /**
     * Presenter 接口
     * 定义任务详情页面相关的业务逻辑方法
     */
    interface Presenter<T> extends BaseContract.Presenter<T> {
        /**
         * 加载任务详情数据
         */
        void loadDetail(String id);
    }

    /**
     * View 是 BaseContract.View 的子接口
     * 定义任务详情页面特有的 UI 展示方法
     */
    interface View extends BaseContract.View {
        /**
         * 展示任务详情数据
         */
        void showDetail(AssistDetail assistDetail);
    }
}

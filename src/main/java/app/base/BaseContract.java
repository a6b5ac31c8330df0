/*
 * Defines the minimal presenter and view pair: presenters attach and detach a view, views show
 * loading and coded errors.
 */
package app.base;

public interface BaseContract {

    interface Presenter<V> {
        /**
         * 绑定视图
         */
        void attachView(V view);

        /**
         * 解绑视图
         */
        void detachView();
    }

    interface View {

        void showLoading();

        void showError(int code, String message);
    }
}

package app.base;

public interface BaseContract {

    interface Presenter<V> {
        /**
         * 绑定视图
         */
        void attachView(V mRootView);

        /**
         * 解绑视图
         */
        void detachView();
    }

    interface View2 {

        void showLoading();

        /**
         * The first argument is an error type or code, not a message.
         */
        void showError(int msg, String message);
    }
}

/*
 * Pairs a view role that adds nothing to the base view with a presenter role that lists the
 * backend requests. Each request reports its outcome through its ApiCallback argument, not through
 * the view.
 */
package app.api.contract;

import app.base.BaseContract;

public interface ApiContract {

    interface ViewContract extends BaseContract.View {
    }

    interface PresenterContract<T> extends BaseContract.Presenter<T> {

        void fetchUserInfo(final ApiCallback callback);

        /**
         * The implementation sends upload_stage as the request's type parameter, alongside the ad
         * source and ad code.
         */
        void reportAd(final String upload_stage, final String ad_source, final String ad_code, final ApiCallback callback);

        void settleVideo(final String videoId, final String is_click, final ApiCallback callback);

        void fetchSettlement(final ApiCallback callback);

        /**
         * The implementation sends sceneType as the type parameter and gid as item_id.
         */
        void unlockAssist(final String sceneType, final String gid, final ApiCallback callback);

        void fetchRewardConfig(final String position, final String num, final ApiCallback callback);

        void claimAssist(final String id, final String adType, final ApiCallback callback);

        void refreshUser(final ApiCallback callback);

        void fetchAppConfig(final ApiCallback callback);
    }
}

/*
 * Sends each backend request through EndpointEngine with a map from buildCommonParams plus
 * call-specific fields, observes the reply on the Android main thread and turns it into
 * ApiCallback calls. Every handler follows the same scheme. A thrown error becomes onFailure with
 * code 3 and the exception message, and a reply code of 1 counts as success. Any other code is
 * passed on with the server's message. A null reply, or in most calls null data, becomes a failure
 * with ApiUrls.EMPTY_DATA_MESSAGE. Some successes first update shared state: user info goes to
 * UserManager, settlements update counters and notify App observers, reward config feeds
 * RewardTaskManager, and app config is stored and pushed into ApiPresenter.
 */
package app.api.presenter;

import android.text.TextUtils;

import app.ad.manager.RewardTaskManager;
import app.api.contract.ApiCallback;
import app.api.contract.ApiContract;
import app.base.BasePresenter;
import app.config.AppConstants;
import app.net.api.ApiUrls;
import app.net.api.EndpointEngine;
import app.user.UserManager;
import app.util.AppConfigStore;

import cn.ralnovan.task.App;
import cn.ralnovan.task.assist.data.AssistUnLock;
import cn.ralnovan.task.main.data.RewardConfig;
import cn.ralnovan.task.main.data.Settlement;
import cn.ralnovan.task.user.data.AppConfig;
import cn.ralnovan.task.user.data.UserInfo;

import com.google.gson.reflect.TypeToken;

import rx.Subscriber;

import java.util.Map;

import lib.android.net.data.ResultInfo;

import rx.android.schedulers.AndroidSchedulers;

public class ApiRequester extends BasePresenter<ApiContract.ViewContract> implements ApiContract.PresenterContract<ApiContract.ViewContract> {

    /**
     * Posts only the common parameters to the guest login URL. On success the user is saved into
     * UserManager before the callback runs, so the callback already sees the new id and token.
     */
    @Override
    public void fetchUserInfo(final ApiCallback callback) {
        final Map<String, String> params = buildCommonParams();

        // The anonymous TypeToken subclass captures the full generic type ResultInfo<UserInfo> so
        // the engine can deserialize the reply. retry, allowCache and needCompress are inherited
        // settings shared by every request here, and the subscription goes to addSubscription.
        addSubscription(EndpointEngine.<ResultInfo<UserInfo>>create().asyncRequestAtTyped(ApiUrls.getInstance().getGuestLoginUrl(), new TypeToken<ResultInfo<UserInfo>>() {
        }.getType(), params, retry, allowCache, needCompress).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultInfo<UserInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    // Transport and parsing failures land here instead of onNext; the message
                    // comes straight from the Throwable and may be null.
                    @Override
                    public void onError(Throwable e) {
                        if (null != callback) {
                            callback.onFailure(3, e.getMessage());
                        }
                    }

                    // Example: code 1 with data saves it and succeeds; code 1 with null data, or a
                    // null reply, fails with code 3; code 0 with a message passes 0 and that
                    // message through unchanged.
                    @Override
                    public void onNext(ResultInfo<UserInfo> resultInfo) {
                        if (null != resultInfo) {
                            if (1 == resultInfo.getCode()) {
                                if (resultInfo.getData() != null) {
                                    UserManager.getInstance().saveUserInfo(resultInfo.getData());
                                    if (null != callback) {
                                        callback.onSuccess(resultInfo.getData());
                                    }
                                } else {
                                    if (null != callback) {
                                        callback.onFailure(3, ApiUrls.EMPTY_DATA_MESSAGE);
                                    }
                                }
                            } else {
                                if (null != callback) {
                                    callback.onFailure(resultInfo.getCode(), resultInfo.getMessage());
                                }
                            }
                        } else {
                            if (null != callback) {
                                callback.onFailure(3, ApiUrls.EMPTY_DATA_MESSAGE);
                            }
                        }
                    }
                }));
    }

    /**
     * Sends the ad stage as type, plus the ad source and ad code, to the video ad URL. The reply
     * is parsed as UserInfo but only relayed; nothing is stored.
     */
    @Override
    public void reportAd(final String upload_stage, final String ad_source, final String ad_code, final ApiCallback callback) {
        final Map<String, String> params = buildCommonParams();
        params.put("type", upload_stage);
        params.put("ad_source", ad_source);
        params.put("ad_code", ad_code);
        addSubscription(EndpointEngine.<ResultInfo<UserInfo>>create().asyncRequestAtTyped(ApiUrls.getInstance().getVideoAdvUrl(), new TypeToken<ResultInfo<UserInfo>>() {
        }.getType(), params, retry, allowCache, needCompress).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultInfo<UserInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (null != callback) {
                            callback.onFailure(3, e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(ResultInfo<UserInfo> resultInfo) {
                        // The callback is checked before anything else, so with no callback the
                        // reply is dropped, which is harmless because this handler has no side
                        // effects.
                        if (null != callback) {
                            if (null != resultInfo) {
                                if (1 == resultInfo.getCode()) {
                                    if (resultInfo.getData() != null) {
                                        callback.onSuccess(resultInfo.getData());
                                    } else {
                                        callback.onFailure(3, ApiUrls.EMPTY_DATA_MESSAGE);
                                    }
                                } else {
                                    callback.onFailure(resultInfo.getCode(), resultInfo.getMessage());
                                }
                            } else {
                                callback.onFailure(3, ApiUrls.EMPTY_DATA_MESSAGE);
                            }
                        }
                    }
                }));
    }

    /**
     * Guarded by the inherited loading flag: while one settlement is in flight, further calls
     * return at once and their callbacks are never invoked. video_id is added only when non-empty,
     * is_click is sent as given, and ad_type is fixed to the reward video type.
     */
    @Override
    public void settleVideo(final String videoId, final String is_click, final ApiCallback callback) {
        if (isLoading()) {
            return;
        }
        setLoading(true);
        final Map<String, String> params = buildCommonParams();
        if (!TextUtils.isEmpty(videoId)) {
            params.put("video_id", videoId);
        }
        params.put("is_click", is_click);
        params.put("ad_type", AppConstants.AD_TYPE_REWARD_VIDEO);
        addSubscription(EndpointEngine.<ResultInfo<Settlement>>create().asyncRequestAtTyped(ApiUrls.getInstance().getVideoRewardUrl(), new TypeToken<ResultInfo<Settlement>>() {
        }.getType(), params, retry, allowCache, needCompress).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultInfo<Settlement>>() {
                    // The flag is cleared in every terminal path (here, in onError and in onNext)
                    // so no outcome can leave later settlements blocked.
                    @Override
                    public void onCompleted() {
                        setLoading(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        setLoading(false);
                        if (null != callback) {
                            callback.onFailure(3, e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(ResultInfo<Settlement> resultInfo) {
                        // Cleared before any callback runs so that a callback can start another
                        // settlement straight away.
                        setLoading(false);
                        if (null != resultInfo) {
                            if (1 == resultInfo.getCode()) {
                                if (resultInfo.getData() != null) {
                                    final Settlement settlement = resultInfo.getData();
                                    // Counters are copied only when non-empty. For example,
                                    // today_video_num "5" with an empty total_coin updates the
                                    // video count to "5" and keeps the previous coin total.
                                    if (!TextUtils.isEmpty(settlement.getToday_video_num())) {
                                        UserManager.getInstance().setTodayVideoNum(settlement.getToday_video_num());
                                    }
                                    if (!TextUtils.isEmpty(settlement.getTotal_coin())) {
                                        UserManager.getInstance().setTotalCoin(settlement.getTotal_coin());
                                    }
                                    // Observers are notified after UserManager holds the new
                                    // counters and before the callback, so every listener reads
                                    // the updated values.
                                    App.getInstance().notifyObservers(AppConstants.settlementEvent);
                                    if (null != callback) {
                                        callback.onSuccess(resultInfo.getData());
                                    }
                                } else {
                                    if (null != callback) {
                                        callback.onFailure(3, ApiUrls.EMPTY_DATA_MESSAGE);
                                    }
                                }
                            } else {
                                if (null != callback) {
                                    callback.onFailure(resultInfo.getCode(), resultInfo.getMessage());
                                }
                            }
                        } else if (null != callback) {
                            callback.onFailure(3, ApiUrls.EMPTY_DATA_MESSAGE);
                        }
                    }
                }));
    }

    /**
     * Fetches from the replenish video URL with the reward video ad type. Unlike settleVideo, it
     * has no loading guard and writes nothing to UserManager; the Settlement is only relayed.
     */
    @Override
    public void fetchSettlement(final ApiCallback callback) {
        final Map<String, String> params = buildCommonParams();
        params.put("ad_type", AppConstants.AD_TYPE_REWARD_VIDEO);
        addSubscription(EndpointEngine.<ResultInfo<Settlement>>create().asyncRequestAtTyped(ApiUrls.getInstance().getReplenishVideoUrl(), new TypeToken<ResultInfo<Settlement>>() {
        }.getType(), params, retry, allowCache, needCompress).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultInfo<Settlement>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (null != callback) {
                            callback.onFailure(3, e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(ResultInfo<Settlement> resultInfo) {
                        if (null != resultInfo) {
                            if (1 == resultInfo.getCode()) {
                                if (resultInfo.getData() != null) {
                                    if (null != callback) {
                                        callback.onSuccess(resultInfo.getData());
                                    }
                                } else {
                                    if (null != callback) {
                                        callback.onFailure(3, ApiUrls.EMPTY_DATA_MESSAGE);
                                    }
                                }
                            } else {
                                if (null != callback) {
                                    callback.onFailure(resultInfo.getCode(), resultInfo.getMessage());
                                }
                            }
                        } else {
                            if (null != callback) {
                                callback.onFailure(3, ApiUrls.EMPTY_DATA_MESSAGE);
                            }
                        }
                    }
                }));
    }

    /**
     * Reports the item and scene to the report URL, with gid as item_id and sceneType as type.
     */
    @Override
    public void unlockAssist(final String sceneType, final String gid, final ApiCallback callback) {
        final Map<String, String> params = buildCommonParams();
        params.put("item_id", gid);
        params.put("type", sceneType);
        addSubscription(EndpointEngine.<ResultInfo<AssistUnLock>>create().asyncRequestAtTyped(ApiUrls.getInstance().getReportUrl(), new TypeToken<ResultInfo<AssistUnLock>>() {
        }.getType(), params, retry, allowCache, needCompress).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultInfo<AssistUnLock>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (null != callback) {
                            callback.onFailure(3, e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(ResultInfo<AssistUnLock> resultInfo) {
                        // The callback is checked first, so nothing happens without one. A code-1
                        // reply reaches onSuccess with getData() as is, even when that is null, so
                        // success handlers here must accept null data.
                        if (null != callback) {
                            if (null != resultInfo) {
                                if (1 == resultInfo.getCode()) {
                                    callback.onSuccess(resultInfo.getData());
                                } else {
                                    callback.onFailure(resultInfo.getCode(), resultInfo.getMessage());
                                }
                            } else {
                                callback.onFailure(3, ApiUrls.EMPTY_DATA_MESSAGE);
                            }
                        }
                    }
                }));
    }

    /**
     * Sends num, position and a fixed debug value to the video guide config URL.
     */
    @Override
    public void fetchRewardConfig(final String position, final String num, final ApiCallback callback) {
        final Map<String, String> params = buildCommonParams();
        params.put("num", num);
        params.put("position", position);
        params.put("debug", "11");
        addSubscription(EndpointEngine.<ResultInfo<RewardConfig>>create().asyncRequestAtTyped(ApiUrls.getInstance().getVideoGuideConfigUrl(), new TypeToken<ResultInfo<RewardConfig>>() {
        }.getType(), params, retry, allowCache, needCompress).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultInfo<RewardConfig>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (null != callback) {
                            callback.onFailure(3, e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(ResultInfo<RewardConfig> resultInfo) {
                        if (null != resultInfo) {
                            if (1 == resultInfo.getCode()) {
                                // On code 1 the index, P1 and P2 task entries are handed to
                                // RewardTaskManager before the callback, so the tasks are already
                                // set when the callback runs.
                                RewardTaskManager.getInstance().setIndexTask(resultInfo.getData().getIndex());
                                RewardTaskManager.getInstance().setPangleTask(resultInfo.getData().getP1());
                                RewardTaskManager.getInstance().setSecondaryTask(resultInfo.getData().getP2());

                                if (null != callback) {
                                    callback.onSuccess(resultInfo.getData());
                                }
                            } else {
                                if (null != callback) {
                                    callback.onFailure(resultInfo.getCode(), resultInfo.getMessage());
                                }
                            }
                        } else {
                            if (null != callback) {
                                callback.onFailure(3, ApiUrls.EMPTY_DATA_MESSAGE);
                            }
                        }
                    }
                }));
    }

    /**
     * Sends the item id and the chosen ad type to the unlock URL. Unlike unlockAssist, a code-1
     * reply with null data is reported as failure code 3.
     */
    @Override
    public void claimAssist(final String id, final String adType, final ApiCallback callback) {
        final Map<String, String> params = buildCommonParams();
        params.put("id", id);
        params.put("ad_type", adType);
        addSubscription(EndpointEngine.<ResultInfo<AssistUnLock>>create().asyncRequestAtTyped(ApiUrls.getInstance().getUnlockUrl(), new TypeToken<ResultInfo<AssistUnLock>>() {
        }.getType(), params, retry, allowCache, needCompress).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultInfo<AssistUnLock>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (null != callback) {
                            callback.onFailure(3, e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(ResultInfo<AssistUnLock> resultInfo) {
                        if (null != callback) {
                            if (null != resultInfo) {
                                if (1 == resultInfo.getCode()) {
                                    if (resultInfo.getData() != null) {
                                        callback.onSuccess(resultInfo.getData());
                                    } else {
                                        callback.onFailure(3, ApiUrls.EMPTY_DATA_MESSAGE);
                                    }
                                } else {
                                    callback.onFailure(resultInfo.getCode(), resultInfo.getMessage());
                                }
                            } else {
                                callback.onFailure(3, ApiUrls.EMPTY_DATA_MESSAGE);
                            }
                        }
                    }
                }));
    }

    /**
     * Same flow as fetchUserInfo but against the user info URL. Because saveUserInfo skips empty
     * fields, a partial reply leaves the other cached values in place.
     */
    @Override
    public void refreshUser(final ApiCallback callback) {
        final Map<String, String> params = buildCommonParams();

        addSubscription(EndpointEngine.<ResultInfo<UserInfo>>create().asyncRequestAtTyped(ApiUrls.getInstance().getUserInfoUrl(), new TypeToken<ResultInfo<UserInfo>>() {
        }.getType(), params, retry, allowCache, needCompress).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultInfo<UserInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (null != callback) {
                            callback.onFailure(3, e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(ResultInfo<UserInfo> resultInfo) {
                        if (null != resultInfo) {
                            if (1 == resultInfo.getCode()) {
                                if (resultInfo.getData() != null) {
                                    UserManager.getInstance().saveUserInfo(resultInfo.getData());
                                    if (null != callback) {
                                        callback.onSuccess(resultInfo.getData());
                                    }
                                } else {
                                    if (null != callback) {
                                        callback.onFailure(3, ApiUrls.EMPTY_DATA_MESSAGE);
                                    }
                                }
                            } else {
                                if (null != callback) {
                                    callback.onFailure(resultInfo.getCode(), resultInfo.getMessage());
                                }
                            }
                        } else {
                            if (null != callback) {
                                callback.onFailure(3, ApiUrls.EMPTY_DATA_MESSAGE);
                            }
                        }
                    }
                }));
    }

    /**
     * Fetches the app config with only the common parameters. A null reply or null data fails with
     * code 2 here rather than the 3 used elsewhere, while thrown errors still use 3.
     */
    @Override
    public void fetchAppConfig(final ApiCallback callback) {
        final Map<String, String> params = buildCommonParams();

        addSubscription(EndpointEngine.<ResultInfo<AppConfig>>create().asyncRequestAtTyped(ApiUrls.getInstance().getConfigUrl(), new TypeToken<ResultInfo<AppConfig>>() {
        }.getType(), params, retry, allowCache, needCompress).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultInfo<AppConfig>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (null != callback) {
                            callback.onFailure(3, e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(ResultInfo<AppConfig> resultInfo) {
                        if (null != resultInfo) {
                            if (1 == resultInfo.getCode()) {
                                if (resultInfo.getData() != null) {
                                    // Persisted first, then applied through the presenter
                                    // singleton (which toggles ads, the skin tab and strings),
                                    // then reported. The callback therefore runs with the new
                                    // config in effect, and a later getAppConfig with an empty
                                    // cache can reload it from AppConfigStore.
                                    AppConfigStore.getInstance().saveConfig(App.getInstance().getContext(), resultInfo.getData());

                                    ApiPresenter.getInstance().setAppConfig(resultInfo.getData());
                                    if (null != callback) {
                                        callback.onSuccess(resultInfo.getData());
                                    }
                                } else {
                                    if (null != callback) {
                                        callback.onFailure(2, ApiUrls.EMPTY_DATA_MESSAGE);
                                    }
                                }
                            } else {
                                if (null != callback) {
                                    callback.onFailure(resultInfo.getCode(), resultInfo.getMessage());
                                }
                            }
                        } else {
                            if (null != callback) {
                                callback.onFailure(2, ApiUrls.EMPTY_DATA_MESSAGE);
                            }
                        }
                    }
                }));
    }
}

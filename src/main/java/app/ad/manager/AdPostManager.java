/*
 * Picks which ad placement config to use for each ad format. getAdvConfig resolves one shared
 * AdvPostConfig through a chain of fallbacks and caches it in advConfig. setAdvConfig replaces
 * that config and also saves it as JSON under "code_config", which getAdvConfig later uses as a
 * fallback. Each get*Config method hands the matching list to pickWeighted for a random draw
 * weighted by probability. The get*Code and preload methods then reduce that draw to its ad code.
 */
package app.ad.manager;

import android.app.Activity;
import android.text.TextUtils;

import cn.ralnovan.task.App;
import cn.ralnovan.task.mod.data.AdvPostConfig;
import cn.ralnovan.task.mod.data.PostConfig;
import cn.ralnovan.task.user.data.AppConfig;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.config.AppConstants;
import app.api.presenter.ApiPresenter;
import app.util.AdCountParser;
import app.util.AppConfigStore;
import app.util.PrefsStore;

/**
 * 广告位投放管理类
 * 1、拉取投放广告信息
 * 2、按概率权重选择广告展示给用户
 */

public final class AdPostManager {
    public static final String TAG = "AdPostManager";
    public static volatile AdPostManager instance;
    public AdvPostConfig advConfig;

    /**
     * This is double-checked locking. The field is volatile, so a thread that reads it without the
     * lock still sees the instance that was written inside the lock.
     */
    public static AdPostManager getInstance() {
        if (instance == null) {
            synchronized (AdPostManager.class) {
                if (instance == null) {
                    instance = new AdPostManager();
                }
            }
        }
        return instance;
    }

    public AdPostManager() {
    }

    public PostConfig getBannerConfig() {
        return pickWeighted(getAdvConfig().getAd_banner());
    }

    public PostConfig getFullConfig() {
        return pickWeighted(getAdvConfig().getAd_full());
    }

    public PostConfig getInsertConfig() {
        return getInsertConfig(false);
    }

    /**
     * 插屏广告获取
     * onlyTx 为 true 时优先返回来源为 AppConstants.tabOne 的配置
     */
    public PostConfig getInsertConfig(boolean onlyTx) {
        // When onlyTx is set, the first entry in list order whose source equals
        // AppConstants.tabOne wins, whatever its prob. If no entry matches, or the list is null or
        // empty, control falls through to the normal weighted draw.
        if (onlyTx) {
            List<PostConfig> configList = this.getAdvConfig().getAd_insert();
            if (configList != null && configList.size() > 0) {
                for (int i = 0; i < configList.size(); i++) {
                    PostConfig bean = configList.get(i);
                    if (AppConstants.tabOne.equals(bean.getAd_source())) {
                        //返回一个新产生的对象
                        PostConfig config = new PostConfig();
                        config.setAd_source(bean.getAd_source());
                        config.setAd_type(bean.getAd_type());
                        config.setAd_code(bean.getAd_code());
                        config.setShow_index(bean.getShow_index());
                        config.setProb(bean.getProb());
                        return config;
                    }
                }
            }
        }
        return pickWeighted(this.getAdvConfig().getAd_insert());
    }

    public PostConfig getRewardConfig() {
        return pickWeighted(this.getAdvConfig().getAd_reward());
    }

    public PostConfig getSplashConfig() {
        return pickWeighted(this.getAdvConfig().getAd_splash());
    }

    /**
     * 信息流广告
     */
    public PostConfig getStreamConfig() {
        return pickWeighted(this.getAdvConfig().getAd_stream());
    }

    /**
     * pickWeighted always returns a non-null object, so when no entry is drawn this gives the
     * empty PostConfig's code rather than taking the null branch.
     */
    public String getBannerCode() {
        PostConfig config = this.getBannerConfig();
        return config != null ? config.getAd_code() : null;
    }

    public String getInsertCode() {
        PostConfig config = getInsertConfig();
        return config != null ? config.getAd_code() : null;
    }

    public String getRewardCode() {
        PostConfig config = getRewardConfig();
        return config != null ? config.getAd_code() : null;
    }

    public void reset() {
    }

    public String getSplashCode() {
        PostConfig config = this.getSplashConfig();
        return config != null ? config.getAd_code() : null;
    }

    public String getStreamCode() {
        PostConfig config = this.getStreamConfig();
        return config != null ? config.getAd_code() : null;
    }

    /**
     * 取 rank 对应列表中第一个广告id与 ad_code 不同的配置
     */
    public PostConfig getRewardConfigExcluding(String rank, String ad_code) {
        // An empty ad_code, or a rank other than AD_TYPE_REWARD_VIDEO/AD_TYPE_FULL_SCREEN, gives null. The copy also
        // keeps delayed_second, which the other copies here do not.
        if (TextUtils.isEmpty(ad_code))
            return null;
        List<PostConfig> list = null;
        if (AppConstants.AD_TYPE_REWARD_VIDEO.equals(rank)) {
            list = this.getAdvConfig().getAd_reward();
        } else if (AppConstants.AD_TYPE_FULL_SCREEN.equals(rank)) {
            //全屏广告
            list = this.getAdvConfig().getAd_full();
        }
        if (list != null && list.size() > 0) {
            for (PostConfig config : list) {
                // The match is the first entry in list order, with no weighting. For codes [A, B]
                // and ad_code A the result is a copy of B. For [A] alone the result is null.
                if (!ad_code.equals(config.getAd_code())) {
                    PostConfig postConfig = new PostConfig();
                    postConfig.setAd_source(config.getAd_source());
                    postConfig.setAd_type(config.getAd_type());
                    postConfig.setProb(config.getProb());
                    postConfig.setShow_index(config.getShow_index());
                    postConfig.setDelayed_second(config.getDelayed_second());
                    postConfig.setAd_code(config.getAd_code());
                    return postConfig;
                }
            }
        }
        return null;
    }

    /**
     * 获取广告投放配置
     */
    public AdvPostConfig getAdvConfig() {
        // The fallback order is: the cached field, then the stored AppConfig, then the JSON saved
        // in prefs, then an empty AdvPostConfig. The result is therefore never null, and whichever
        // source supplies it is cached for later calls.
        if (advConfig == null) {
            //投放配置为空->从应用配置中读取
            AppConfig appConfig = AppConfigStore.getInstance().loadConfig(App.getInstance().getContext());
            if (appConfig != null) {
                ApiPresenter.getInstance().setAppConfig(appConfig);
                // If getAd_code_config returns null, nothing is cached or persisted, so the prefs
                // fallback below still runs.
                this.setAdvConfig(appConfig.getAd_code_config());
            }
        }
        //广告投放配置项还是为空
        if (advConfig == null) {
            String config = PrefsStore.getInstance().getString(
                    "code_config", null);
            if (!TextUtils.isEmpty(config)) {
                Gson gson = new Gson();
                advConfig = gson.fromJson(config, new TypeToken<AdvPostConfig>() {
                }.getType());
            }
        }
        if (advConfig == null) {
            // Callers call methods such as getAd_banner on the result without checking it, so an
            // empty config is stored instead of returning null.
            advConfig = new AdvPostConfig();
        }
        return advConfig;
    }

    /**
     * 按概率权重随机选取一个广告配置
     */
    public PostConfig pickWeighted(List<PostConfig> list) {
        // A new object is returned on every call. It stays empty when the list is null or empty,
        // or when the running total never reaches the random number.
        PostConfig config = new PostConfig();
        double random = Math.random();
        //按各广告概率累加，随机数落在哪个区间就选中哪个
        if (list != null && list.size() > 0) {
            double lastRate = 0;
            for (PostConfig st : list) {
                // Probabilities add up as fractions of 1, and 1.0 is passed as the fallback value
                // for the parse. Example: probs "0.3" and "0.7" with random 0.5. After the first
                // entry the total is 0.3, still below 0.5. After the second it is 1.0, so the
                // second entry is chosen. If the probs sum to 0.8 and random is 0.9, nothing is
                // chosen.
                lastRate = lastRate + AdCountParser.parseDouble(st.getProb(), 1.0);
                if (random <= lastRate) {
                    config.setAd_source(st.getAd_source());
                    config.setAd_type(st.getAd_type());
                    config.setAd_code(st.getAd_code());
                    config.setShow_index(st.getShow_index());
                    config.setProb(st.getProb());
                    break;
                }
            }
        }
        return config;
    }

    /**
     * 预加载插屏广告
     */
    public void preloadInsertAd(Activity activity) {
        // Each preload makes its own weighted draw, so the code preloaded here can differ from the
        // one a later getInsertCode call returns.
        AdManager.getInstance().preloadInterstitial(activity, getInsertCode(), null);
    }

    /**
     * 预加载激励视频
     */
    public void preloadRewardVideo(Activity activity) {
        AdManager.getInstance().preloadRewardVideo(activity, getRewardCode(), null);
    }

    public boolean isValid(PostConfig config) {
        return config != null
                && !TextUtils.isEmpty(config.getAd_source())
                && !TextUtils.isEmpty(config.getAd_code());
    }

    /**
     * 保存广告投放配置
     */
    public void setAdvConfig(AdvPostConfig advConfig) {
        this.advConfig = advConfig;
        // A null argument clears the cached field but leaves the earlier JSON in prefs, so
        // getAdvConfig can still restore it from there.
        if (advConfig != null) {
            Gson gson = new Gson();
            String adv = gson.toJson(advConfig);
            PrefsStore.getInstance().putString("code_config", adv);
        }
    }
}

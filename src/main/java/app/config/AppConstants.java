package app.config;

/**
 * 应用常量
 */
public final class AppConstants {

    /** 广告来源 / 任务类型 */
    public static final String tabOne = "1";
    public static final String tabThree = "3";
    public static final String tabFive = "5";
    public static final String tabEight = "8";

    /** 广告类型: 1 信息流, 2 插屏, 3 横幅, 4 激励视频, 5 全屏, 6 开屏 */
    public static final String AD_TYPE_NATIVE = "1";
    public static final String AD_TYPE_INTERSTITIAL = "2";
    public static final String AD_TYPE_BANNER = "3";
    /**
     * ReporterConstants.REWARD_VIDEO repeats this value, so change both together.
     */
    public static final String AD_TYPE_REWARD_VIDEO = "4";
    public static final String AD_TYPE_FULL_SCREEN = "5";
    public static final String AD_TYPE_SPLASH = "6";

    /** 广告位置 / 场景 */
    public static final String SCENE_DEFAULT = "9";
    public static final String SCENE_TASK_REWARD = "10";

    /** 场景: 1 会员, 2 助手, 3 皮肤 */
    public static final String SCENE_VIP = "1";
    public static final String SCENE_ASSIST = "2";
    /**
     * ReporterConstants.PAGE_SKIN repeats this value, so keep them equal.
     */
    public static final String SCENE_SKIN = "3";

    /** 条目类型: 1 游戏, 2 信息流 */
    public static final String DATA_TYPE_GAME = "1";
    public static final String DATA_TYPE_STREAM = "2";

    /** 刷新事件 */
    public static final String settlementEvent = "refresh";
    /**
     * Alias of settlementEvent. Both hold the same string, so either name matches the same event.
     */
    public static final String EVENT_REFRESH = settlementEvent;

    /** 应用名称 */
    public static final String appLabel = "Skin Box";

    /** 统计 appkey (stand-in value, no real key) */
    public static final String UMENG_APP_KEY = "stub-umeng-app-key";

    /** 广告 SDK app id / app key (stand-in values, no real keys) */
    public static final String TOPON_APP_ID = "stub-topon-app-id";
    public static final String TOPON_APP_KEY = "stub-topon-app-key";

    /** 各广告平台 id (stand-in values, no real ids) */
    public static final String TT_APP_ID = "stub-tt-id";
    public static final String KS_APP_ID = "stub-ks-id";
    public static final String TX_APP_ID = "stub-tx-id";
}

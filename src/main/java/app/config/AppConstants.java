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
    public static final String rankOne = "1";
    public static final String rankTwo = "2";
    public static final String rankThree = "3";
    public static final String rankFour = "4";
    public static final String rankFive = "5";
    public static final String rankSix = "6";

    /** 广告位置 / 场景 */
    public static final String countNine = "9";
    public static final String countTen = "10";

    /** 场景: 1 会员, 2 助手, 3 皮肤 */
    public static final String stepOne = "1";
    public static final String stepTwo = "2";
    public static final String stepThree = "3";

    /** 条目类型: 1 游戏, 2 信息流 */
    public static final String levelOne = "1";
    public static final String levelTwo = "2";

    /** 刷新事件 */
    public static final String settlementEvent = "refresh";
    public static final String EVENT_REFRESH = settlementEvent;

    /** 应用名称 */
    public static final String appLabel = "Skin Box";

    /** 统计 appkey (stand-in value, no real key) */
    public static final String appId = "stub-umeng-app-key";

    /** 广告 SDK app id / app key (stand-in values, no real keys) */
    public static final String signKey = "stub-topon-app-id";
    public static final String signSecret = "stub-topon-app-key";

    /** 各广告平台 id (stand-in values, no real ids) */
    public static final String sessionToken = "stub-tt-id";
    public static final String sessionKey = "stub-ks-id";
    public static final String sessionSecret = "stub-tx-id";
}

package app.task.core.config;

/**
 * 上报用的场景和广告类型
 */
public class ReporterConstants {
    // 皮肤页面场景，同 AppConstants.stepThree
    public static final String PAGE_SKIN = "3";
    // 激励视频广告类型，同 AppConstants.rankFour
    public static final String REWARD_VIDEO = "4";
}

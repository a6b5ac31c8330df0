package app.task.core.config;

/**
 * 上报用的场景和广告类型
 */
public class ReporterConstants {
    // launchModDefault 的类型参数（激励视频），同 AppConstants.AD_TYPE_REWARD_VIDEO
    public static final String REWARD_VIDEO = "4";
    // launchModDefault 的场景参数（皮肤页面），同 AppConstants.SCENE_SKIN
    public static final String PAGE_SKIN = "3";
}

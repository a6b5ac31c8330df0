package app;

/**
 * 项目配置常量
 */
public final class BuildConfig {

    /**
     * 打包输出名称
     */
    public static final String skinName = "skin";

    /**
     * 项目集成的包名
     **/
    public static final String packageName = "com.slaves.idyll.waive";

    /***
     * 编译类型
     */
    public static final String buildType = "release";

    /***
     * 版本号
     * */
    public static final int versionCode = 21200;

    /***
     * 版本名称
     * */
    public static final String versionName = "2.12.00";

    /***
     * 项目地址
     * */
    public static final String serverUrl = "https://api.example/app";

    /**
     * 是否打开调试模式
     */
    public static final boolean debug = false;
}

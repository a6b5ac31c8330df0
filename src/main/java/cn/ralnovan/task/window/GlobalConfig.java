package cn.ralnovan.task.window;

/**
 * The cpl_ad part of the app config: is_forbid "1" shows the floating ad, whose icon opens
 * jump_url.
 */
public class GlobalConfig {
    public String is_forbid;
    public String icon;
    public String jump_url;

    /**
     * The getters return fields as stored; none is checked, so each may be null.
     */
    public String getIs_forbid() {
        return is_forbid;
    }

    public String getIcon() {
        return icon;
    }

    public String getJump_url() {
        return jump_url;
    }
}

/*
 * Carries a single icon string with a plain getter and setter.
 */
package cn.ralnovan.task.mod.data;

/**
 * 悬浮提示中的应用信息
 */
public class WindowAppInfo {

    public String icon;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}

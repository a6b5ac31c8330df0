/*
 * Text and settings for tips and toast windows, all held as strings. offon, offon_window and the
 * two *_delayed fields start as "0", so they have a value even if they are never assigned. The
 * remaining fields are null until set. Each toast window text field is paired with a delay field,
 * and the accessors mirror the public fields one to one.
 */
package cn.ralnovan.task.mod.data;

public class Tips {

    /**
     * This starts at "0", but a caller can replace it with null, because no setter guards against
     * that.
     */
    public String offon = "0";
    public String assist_txt;
    /**
     * Unlike the delay fields, this has no default, so it stays null until it is set.
     */
    public String show_second;
    public String offon_window = "0";
    public String toast_window_permission;
    public String toast_window_permission_delayed = "0";//延时时间
    /**
     * This pairs with toast_window_task_delayed in the same way that toast_window_permission pairs
     * with its delay.
     */
    public String toast_window_task;
    public String toast_window_task_delayed = "0";      //延时时间
    public String skin_txt;
    public String vip_txt;

    public String getToast_window_permission_delayed() {
        return toast_window_permission_delayed;
    }

    public String getToast_window_task_delayed() {
        return toast_window_task_delayed;
    }

    public String getAssist_txt() {
        return assist_txt;
    }

    public String getOffon() {
        return offon;
    }

    public String getOffon_window() {
        return offon_window;
    }

    public String getShow_second() {
        return show_second;
    }

    public String getSkin_txt() {
        return skin_txt;
    }

    public String getToast_window_permission() {
        return toast_window_permission;
    }

    public String getToast_window_task() {
        return toast_window_task;
    }

    public String getVip_txt() {
        return vip_txt;
    }

    public void setAssist_txt(String assist_txt) {
        this.assist_txt = assist_txt;
    }

    public void setOffon(String offon) {
        this.offon = offon;
    }

    public void setOffon_window(String offon_window) {
        this.offon_window = offon_window;
    }

    public void setShow_second(String show_second) {
        this.show_second = show_second;
    }

    public void setSkin_txt(String skin_txt) {
        this.skin_txt = skin_txt;
    }

    public void setToast_window_permission(String toast_window_permission) {
        this.toast_window_permission = toast_window_permission;
    }

    public void setToast_window_permission_delayed(String toast_window_permission_delayed) {
        this.toast_window_permission_delayed = toast_window_permission_delayed;
    }

    public void setToast_window_task(String toast_window_task) {
        this.toast_window_task = toast_window_task;
    }

    public void setToast_window_task_delayed(String toast_window_task_delayed) {
        this.toast_window_task_delayed = toast_window_task_delayed;
    }

    public void setVip_txt(String vip_txt) {
        this.vip_txt = vip_txt;
    }
}

/*
 * Holds one assist's details as plain string fields, each with a getter and setter that read or
 * write it directly; the public fields can also be set without them.
 */
package cn.ralnovan.task.assist.data;

/**
 * 助手详情; is_unlock 为 "1" 时已解锁
 */
public class AssistDetail {

    public String assist_id;
    public String is_unlock;
    public String down_path;
    public String package_name;
    public String title;
    /**
     * score and down_rate are text; reading them as numbers needs a parse such as
     * AdCountParser.parseDouble, which turns null or bad text into its default.
     */
    public String score;
    public String down_rate;
    public String description;
    public String icon;

    public String getAssist_id() {
        return assist_id;
    }

    public String getIs_unlock() {
        return is_unlock;
    }

    public String getDown_path() {
        return down_path;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getTitle() {
        return title;
    }

    public String getScore() {
        return score;
    }

    public String getDown_rate() {
        return down_rate;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Setters store the argument exactly as given, null included, with no trimming or checks.
     */
    public void setAssist_id(String assist_id) {
        this.assist_id = assist_id;
    }

    public void setIs_unlock(String is_unlock) {
        this.is_unlock = is_unlock;
    }

    public void setDown_path(String down_path) {
        this.down_path = down_path;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setDown_rate(String down_rate) {
        this.down_rate = down_rate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}

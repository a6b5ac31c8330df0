/*
 * Pairs a content string with an is_guide flag string; both start null and the accessors apply no
 * defaults or checks.
 */
package cn.ralnovan.task.user.data;

public class UserGuide {

    public String content;
    public String is_guide;

    public String getContent() {
        return content;
    }

    public String getIs_guide() {
        return is_guide;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIs_guide(String is_guide) {
        this.is_guide = is_guide;
    }
}

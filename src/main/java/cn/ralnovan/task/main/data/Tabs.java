/*
 * Pairs a target id with display text; the no-argument constructor leaves both null, and the
 * two-argument one sets both.
 */
package cn.ralnovan.task.main.data;

public class Tabs {

    public String target_id;
    public String text;
    public Tabs(){

    }

    public Tabs(String target_id, String text) {
        this.target_id = target_id;
        this.text = text;
    }

    public String getTarget_id() {
        return target_id;
    }

    public String getText() {
        return text;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    public void setText(String text) {
        this.text = text;
    }
}

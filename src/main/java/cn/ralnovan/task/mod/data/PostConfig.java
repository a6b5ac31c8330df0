/*
 * One ad placement entry: source, code and type, plus prob, is_click, show_index and
 * delayed_second, all kept as strings. Only delayed_second has a default, "0", and the other
 * fields are null until set. Any numeric meaning has to be parsed by the caller.
 */
package cn.ralnovan.task.mod.data;

public class PostConfig {

    public String ad_source;
    /**
     * This is kept as text, and nothing here checks that it is numeric or within a range.
     */
    public String prob;
    public String ad_code;
    public String is_click;
    public String show_index;
    /**
     * Starting at "0" means a caller who parses this gets 0 rather than a null when it was never
     * set.
     */
    public String delayed_second = "0";
    public String ad_type;

    public PostConfig() {
    }

    public String getAd_code() {
        return ad_code;
    }

    public String getAd_source() {
        return ad_source;
    }

    public String getAd_type() {
        return ad_type;
    }

    public String getDelayed_second() {
        return delayed_second;
    }

    public String getProb() {
        return prob;
    }

    public String getShow_index() {
        return show_index;
    }

    public String getIs_click() {
        return is_click;
    }

    public void setAd_code(String ad_code) {
        this.ad_code = ad_code;
    }

    public void setAd_source(String ad_source) {
        this.ad_source = ad_source;
    }

    public void setAd_type(String ad_type) {
        this.ad_type = ad_type;
    }

    public void setDelayed_second(String delayed_second) {
        this.delayed_second = delayed_second;
    }

    public void setIs_click(String is_click) {
        this.is_click = is_click;
    }

    public void setProb(String prob) {
        this.prob = prob;
    }

    public void setShow_index(String show_index) {
        this.show_index = show_index;
    }
}

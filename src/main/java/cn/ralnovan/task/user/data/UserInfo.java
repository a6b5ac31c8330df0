/*
 * Holds a user's account data as string fields plus a nested UserGuide, each public with a plain
 * getter and setter.
 */
package cn.ralnovan.task.user.data;

/**
 * 用户信息; 空字段不覆盖已保存的值 (UserManager.saveUserInfo)
 */
public class UserInfo {

    public String userid;
    public String nickname;
    public String avatar;
    public String token;
    /**
     * config_num, look_num, total_coin and today_video_num are text; reading one as a number needs
     * a parse, and AdCountParser.parseInt gives 0 for null or text such as "abc".
     */
    public String config_num;
    public String look_num;
    /**
     * vip is text as well, so any check has to compare strings; nothing here converts it to a
     * boolean.
     */
    public String vip;
    public String total_coin;
    public String today_video_num;
    public String is_prompting;
    /**
     * guide is the only non-string field and stays null until it is set.
     */
    public UserGuide guide;

    public String getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getToken() {
        return token;
    }

    public String getConfig_num() {
        return config_num;
    }

    public String getLook_num() {
        return look_num;
    }

    public String getVip() {
        return vip;
    }

    public String getTotal_coin() {
        return total_coin;
    }

    public String getToday_video_num() {
        return today_video_num;
    }

    public String getIs_prompting() {
        return is_prompting;
    }

    public UserGuide getGuide() {
        return guide;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setConfig_num(String config_num) {
        this.config_num = config_num;
    }

    public void setLook_num(String look_num) {
        this.look_num = look_num;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setTotal_coin(String total_coin) {
        this.total_coin = total_coin;
    }

    public void setToday_video_num(String today_video_num) {
        this.today_video_num = today_video_num;
    }

    public void setIs_prompting(String is_prompting) {
        this.is_prompting = is_prompting;
    }

    /**
     * Setters take values as given, null included, so passing null overwrites this object's field.
     */
    public void setGuide(UserGuide guide) {
        this.guide = guide;
    }
}

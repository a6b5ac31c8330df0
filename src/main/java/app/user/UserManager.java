/*
 * Holds the current user's profile and counters in a lazily created singleton. saveUserInfo fills
 * it from a server UserInfo, and loadFromPrefs fills it from preferences. Only the user id, token,
 * nickname and avatar are written through to PrefsStore and read back. The counters and the VIP,
 * prompting and guide values live only in memory, so they are empty after a restart until the next
 * user or settlement reply.
 */
package app.user;

import android.text.TextUtils;

import app.util.PrefsStore;

import cn.ralnovan.task.user.data.UserGuide;
import cn.ralnovan.task.user.data.UserInfo;

public final class UserManager {

    public static final String TAG = "UserManager";

    public static volatile UserManager instance;

    public String token;
    public String avatar;
    public String nickname;
    public String vip;
    public String lookNum;
    public String configNum;
    public String todayVideoNum;
    public String totalCoin;
    public String userId;
    public String isPrompting;
    public UserGuide guide;

    /**
     * Double-checked locking on the volatile instance: the fast path skips the lock, and the
     * second check under the lock stops two threads from each creating a manager.
     */
    public static UserManager getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (UserManager.class) {
            if (instance == null) {
                instance = new UserManager();
            }
        }
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        PrefsStore.getInstance().putString("uid", userId);
    }

    /**
     * A null userInfo changes nothing. Nickname and avatar are copied whenever the user id is
     * non-empty, even if they are themselves empty, while the other fields are copied only when
     * non-empty. The guide is always replaced, including by null. Example: a reply with userid
     * "42", an empty token and vip "1" updates the id, nickname, avatar and VIP flag and keeps the
     * old token.
     */
    public void saveUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getUserid())) {
                setUserId(userInfo.getUserid());
                setNickname(userInfo.getNickname());
                setAvatar(userInfo.getAvatar());
            }
            if (!TextUtils.isEmpty(userInfo.getToken())) {
                setToken(userInfo.getToken());
            }
            if (!TextUtils.isEmpty(userInfo.getConfig_num())) {
                setConfigNum(userInfo.getConfig_num());
            }
            if (!TextUtils.isEmpty(userInfo.getLook_num())) {
                setLookNum(userInfo.getLook_num());
            }
            if (!TextUtils.isEmpty(userInfo.getVip())) {
                setVip(userInfo.getVip());
            }
            if (!TextUtils.isEmpty(userInfo.getTotal_coin())) {
                setTotalCoin(userInfo.getTotal_coin());
            }
            if (!TextUtils.isEmpty(userInfo.getToday_video_num())) {
                setTodayVideoNum(userInfo.getToday_video_num());
            }
            if (!TextUtils.isEmpty(userInfo.getIs_prompting())) {
                setIsPrompting(userInfo.getIs_prompting());
            }
            setGuide(userInfo.getGuide());
        }
    }

    public String getConfigNum() {
        return configNum;
    }

    public String getLookNum() {
        return lookNum;
    }

    public String getAvatar() {
        return avatar;
    }

    public UserGuide getGuide() {
        return guide;
    }

    /**
     * Prefers the server guide's content; without a guide or with empty content it returns a fixed
     * HTML-formatted fallback line.
     */
    public String getGuideContent() {
        UserGuide userGuide = getGuide();
        if (userGuide != null && !TextUtils.isEmpty(userGuide.getContent())) {
            return userGuide.getContent();
        } else {
            return "注：试玩结束<font color='#F67D26'>可根据金币余额免费兑换皮肤道具礼包</font>";
        }
    }

    public String getVip() {
        return vip;
    }

    public String getIsPrompting() {
        return isPrompting;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTodayVideoNum() {
        return todayVideoNum;
    }

    /**
     * Replaces an empty or null total with "0" and keeps that value, so callers always get a
     * non-empty string.
     */
    public String getTotalCoin() {
        if (TextUtils.isEmpty(totalCoin)) {
            totalCoin = "0";
        }
        return totalCoin;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Reads the same four keys the setters write ("uid", "token", "nickname", "avatar"). What a
     * missing key yields depends on PrefsStore.getStringDefault.
     */
    public void loadFromPrefs() {
        this.userId = PrefsStore.getInstance().getStringDefault("uid");
        this.token = PrefsStore.getInstance().getStringDefault("token");
        this.nickname = PrefsStore.getInstance().getStringDefault("nickname");
        this.avatar = PrefsStore.getInstance().getStringDefault("avatar");
    }

    public boolean isVip() {
        return "1".equals(vip);
    }

    /**
     * True only when a guide exists and its is_guide value is exactly "1".
     */
    public boolean isGuide() {
        final UserGuide userGuide = getGuide();
        if (userGuide != null && !TextUtils.isEmpty(userGuide.getIs_guide()) && "1".equals(userGuide.getIs_guide())) {
            return true;
        }
        return false;
    }

    public void setConfigNum(String configNum) {
        this.configNum = configNum;
    }

    public void setLookNum(String lookNum) {
        this.lookNum = lookNum;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
        PrefsStore.getInstance().putString("avatar", avatar);
    }

    public void setGuide(UserGuide guide) {
        this.guide = guide;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setIsPrompting(String isPrompting) {
        this.isPrompting = isPrompting;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
        PrefsStore.getInstance().putString("nickname", nickname);
    }

    public void setTodayVideoNum(String todayVideoNum) {
        this.todayVideoNum = todayVideoNum;
    }

    public void setTotalCoin(String totalCoin) {
        this.totalCoin = totalCoin;
    }

    /**
     * Like the user id, nickname and avatar setters, this writes through to PrefsStore so
     * loadFromPrefs can restore the token after a restart.
     */
    public void setToken(String token) {
        this.token = token;
        PrefsStore.getInstance().putString("token", token);
    }
}

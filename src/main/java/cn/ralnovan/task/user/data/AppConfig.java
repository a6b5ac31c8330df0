/*
 * Holds one app configuration snapshot as public fields with matching getters and setters, mixing
 * string flags, texts, nested setting objects and lists. Most accessors pass values straight
 * through, and nested objects such as Foreground, Strings and MobSdk come back null if never set.
 * The getters for is_majia, daily_video_limit and is_assist are different: they turn a null or
 * empty value into "0" and store it back, so the first read also normalises the field for later
 * direct reads. Code that reads those public fields directly before any getter call can still see
 * null or empty.
 */
package cn.ralnovan.task.user.data;

import android.text.TextUtils;

import cn.ralnovan.task.main.data.Tabs;
import cn.ralnovan.task.mod.data.AdvPostConfig;
import cn.ralnovan.task.mod.data.Tips;
import cn.ralnovan.task.window.GlobalConfig;

import java.util.List;

public class AppConfig {

	public String is_majia;
	public String daily_video_limit;
	public String complete_jump_url;
	public Tips video_ad_popup;
	/** 免拉激励*/
	public String recommend_tips;
	public Foreground change_app_ad_config;
	public Strings strings;
	public List<Tabs> footer_nav_config;
	public GlobalConfig cpl_ad;
	public AdvPostConfig ad_code_config;
	public String topon_forbid;
	/**
	 * Starts as "0", but a setter or any writer of the public field can replace it with null or
	 * empty; getIs_assist then restores "0".
	 */
	public String is_assist = "0";
	/** 游戏地址*/
	public String game_url ;
	public List<String> black_package;
	public MobSdk mob_sdk;


	public AdvPostConfig getAd_code_config() {
		return ad_code_config;
	}

	public List<String> getBlack_package() {
		return black_package;
	}

	public Foreground getChange_app_ad_config() {
		return change_app_ad_config;
	}

	public String getComplete_jump_url() {
		return complete_jump_url;
	}

	public GlobalConfig getCpl_ad() {
		return cpl_ad;
	}

	/**
	 * TextUtils.isEmpty is true for both null and "", so either case becomes "0"; because the
	 * value is written back, this getter changes the object rather than only reading it.
	 */
	public String getDaily_video_limit() {
		if (TextUtils.isEmpty(daily_video_limit)){
			daily_video_limit = "0";
		}
		return daily_video_limit;
	}

	public List<Tabs> getFooter_nav_config() {
		return footer_nav_config;
	}

	public String getGame_url() {
		return game_url;
	}

	public String getIs_assist() {
		if (TextUtils.isEmpty(is_assist)){
			is_assist = "0";
		}
		return is_assist;
	}

	public String getIs_majia() {
		if (TextUtils.isEmpty(is_majia)){
			is_majia = "0";
		}
		return is_majia;
	}

	public MobSdk getMob_sdk() {
		return mob_sdk;
	}

	public String getRecommend_tips() {
		return recommend_tips;
	}

	public Strings getStrings() {
		return strings;
	}

	public String getTopon_forbid() {
		return topon_forbid;
	}

	public Tips getVideo_ad_popup() {
		return video_ad_popup;
	}

	public void setAd_code_config(AdvPostConfig ad_code_config) {
		this.ad_code_config = ad_code_config;
	}

	/**
	 * Stores the caller's list reference as given, so later changes the caller makes to that list
	 * show through getBlack_package.
	 */
	public void setBlack_package(List<String> black_package) {
		this.black_package = black_package;
	}

	public void setChange_app_ad_config(Foreground change_app_ad_config) {
		this.change_app_ad_config = change_app_ad_config;
	}

	public void setComplete_jump_url(String complete_jump_url) {
		this.complete_jump_url = complete_jump_url;
	}

	public void setCpl_ad(GlobalConfig cpl_ad) {
		this.cpl_ad = cpl_ad;
	}

	public void setDaily_video_limit(String daily_video_limit) {
		this.daily_video_limit = daily_video_limit;
	}

	public void setFooter_nav_config(List<Tabs> footer_nav_config) {
		this.footer_nav_config = footer_nav_config;
	}

	public void setGame_url(String game_url) {
		this.game_url = game_url;
	}

	public void setIs_assist(String is_assist) {
		this.is_assist = is_assist;
	}

	public void setIs_majia(String is_majia) {
		this.is_majia = is_majia;
	}

	public void setMob_sdk(MobSdk mob_sdk) {
		this.mob_sdk = mob_sdk;
	}

	public void setRecommend_tips(String recommend_tips) {
		this.recommend_tips = recommend_tips;
	}

	public void setStrings(Strings strings) {
		this.strings = strings;
	}

	public void setTopon_forbid(String topon_forbid) {
		this.topon_forbid = topon_forbid;
	}

	public void setVideo_ad_popup(Tips video_ad_popup) {
		this.video_ad_popup = video_ad_popup;
	}
}

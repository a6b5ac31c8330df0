/*
 * Keeps a large set of display and configuration texts as public String fields, grouped by the
 * screen or flow they serve, each with a pass-through getter and setter. No field has an initial
 * value and no accessor substitutes one, so any text not supplied reads as null and callers must
 * handle that themselves. The getters and setters follow alphabetical order rather than the field
 * grouping, so a new field needs its declaration in the right group plus an accessor pair placed
 * by name. AppConfig reaches this object through its strings field.
 */
package cn.ralnovan.task.user.data;

/**字符串配置*/
public class Strings {

	/**
	 * host is kept as a plain string with no format check, so any value set here, including null
	 * or empty, reaches callers unchanged.
	 */
	public String host;
	public String text_empty;
	public String text_loading;

	/**
	 * These four text_ fields sit apart from the display texts; nothing in this class checks that
	 * they are non-empty before they are read.
	 */
	public String text_channel_file;
	public String text_meta_file;
	public String text_shard_name;
	public String text_status_bar;

	/** 插屏广告配置*/
	public String cpm_tips;
	/**
	 * The cpm_ fields come in numbered variants (tips and tips2, title through title3, step1 to
	 * step3); each numbered field is independent, so a missing later variant is null even when the
	 * earlier one is set.
	 */
	public String cpm_tips2;
	public String cpm_title;
	public String cpm_title2;
	public String cpm_title3;
	public String cpm_content;
	public String cpm_step1;
	public String cpm_step2;
	public String cpm_step3;
	public String cpm_permission;
	public String cpm_finish;
	public String cpm_submit;

	/** 任务CPA的配置*/
	public String task_cpa_title;
	/**
	 * The task_cpa_ group has only step1 and step2 plus a step title, unlike the three steps of
	 * cpm_; there is no step3 field to read here.
	 */
	public String task_cpa_tips;
	public String task_cpa_step1;
	public String task_cpa_step2;
	public String task_cpa_permission;
	public String task_cpa_finish;
	public String task_cpa_step_title;
	public String task_cpa_con_finish;
	public String task_cpa_go_finish;

	/** 任务CPM广告*/
	public String task_cpm_message;
	/**
	 * The task_cpm_ step texts run from step1 to step4, one more than the cpm_ group, while the
	 * status texts below run only to step3.
	 */
	public String task_cpm_submit;
	public String task_cpm_step1;
	public String task_cpm_step2;
	public String task_cpm_step3;
	public String task_cpm_step4;

	/**
	 * The status subgroup repeats a title, tips and step-title layout with its own three steps,
	 * separate from the step texts above.
	 */
	public String task_cpm_status_title;
	public String task_cpm_status_tips;
	public String task_cpm_status_step_title;
	public String task_cpm_status_step1;
	public String task_cpm_status_step2;
	public String task_cpm_status_step3;


	/** 结算页面*/
	public String settle_title;
	/**
	 * The settle_ texts are a title, a tip and a button label kept as three independent fields.
	 */
	public String settle_tips;
	public String settle_btn;

	/**
	 * deblocking_tips and the next field stand outside the assist_ group even though the
	 * assist_deblocking_ names below share the word; they are set and read separately.
	 */
	public String deblocking_tips ;
	//ai解封使用的文案
	public String deblocking_ing ;

	/**
	 * assist_more is the one assist_ text outside the assist_deblocking_ set.
	 */
	public String assist_more;

	/**
	 * The assist_deblocking_ texts cover query, error, submit, success, cancel and now cases; each
	 * is stored on its own, so showing one never depends on another being set.
	 */
	public String assist_deblocking_query;
	public String assist_deblocking_error;
	public String assist_deblocking_submit;
	public String assist_deblocking_success;
	public String assist_deblocking_cancel;
	public String assist_deblocking_now;



	/** 新动态Tabs*/
	public String tab_skin;
	/**
	 * These tab_ texts are stored apart from the list of Tabs in AppConfig.footer_nav_config;
	 * nothing here ties a label to an entry in that list.
	 */
	public String tab_property;
	public String tab_assist;


	/**
	 * skin_revice is kept with that spelling, and its getter and setter use the same spelling, so
	 * renaming the field would also need both accessors renamed.
	 */
	public String skin_revice ;
	public String skin_get ;
	public String skin_exchange;
	public String skin_exercise ;
	public String skin_coin;

	/**
	 * Like every field here these skin_ texts default to null; a caller that reads one of them,
	 * such as skin_exchange_num, receives null when the text was never supplied.
	 */
	public String skin_make;
	public String skin_reward;
	public String skin_today;//今天领取
	public String skin_tips;

	public String skin_exchange_num;//兑换N枚金币换

	/**
	 * The success_ texts are a tip, a title and a guide tip, each independent.
	 */
	public String success_tips;
	public String success_title;
	public String success_guide_tips;


	/**
	 * The dwn_ texts cover a title, a description and labels for download, open, install, error
	 * and continue; download_storage below uses a different prefix but is declared next to them.
	 */
	public String dwn_title;
	public String dwn_desc;
	public String dwn_download;
	public String dwn_open;
	public String dwn_install;
	public String dwn_error;
	public String dwn_continue;

	public String download_storage;

	/**
	 * Each ad_unknown_ text names one case (ad, appid, postid, config, try, error, success,
	 * loading, context, source, type); ad_play_error and ad_close share the ad_ prefix but not the
	 * unknown_ part.
	 */
	public String ad_unknown_ad;
	public String ad_unknown_appid;
	public String ad_unknown_postid;
	public String ad_unknown_config;
	public String ad_unknown_try;
	public String ad_unknown_error;
	public String ad_unknown_success;
	public String ad_unknown_loading;
	public String ad_unknown_context;
	public String ad_unknown_source;
	public String ad_unknown_type;
	public String ad_play_error;
	public String ad_close;


	/**
	 * From here on each getter returns its field exactly as stored, with no null or empty check,
	 * unlike the AppConfig flag getters that write "0" back.
	 */
	public String getAd_close() {
		return ad_close;
	}

	public String getAd_play_error() {
		return ad_play_error;
	}

	public String getAd_unknown_ad() {
		return ad_unknown_ad;
	}

	public String getAd_unknown_appid() {
		return ad_unknown_appid;
	}

	public String getAd_unknown_config() {
		return ad_unknown_config;
	}

	public String getAd_unknown_context() {
		return ad_unknown_context;
	}

	public String getAd_unknown_error() {
		return ad_unknown_error;
	}

	public String getAd_unknown_loading() {
		return ad_unknown_loading;
	}

	public String getAd_unknown_postid() {
		return ad_unknown_postid;
	}

	public String getAd_unknown_source() {
		return ad_unknown_source;
	}

	public String getAd_unknown_success() {
		return ad_unknown_success;
	}

	public String getAd_unknown_try() {
		return ad_unknown_try;
	}

	public String getAd_unknown_type() {
		return ad_unknown_type;
	}

	/**
	 * Getters for the assist_deblocking_ texts; an unset text comes back null, as everywhere in
	 * this class.
	 */
	public String getAssist_deblocking_cancel() {
		return assist_deblocking_cancel;
	}

	public String getAssist_deblocking_error() {
		return assist_deblocking_error;
	}

	public String getAssist_deblocking_now() {
		return assist_deblocking_now;
	}

	public String getAssist_deblocking_query() {
		return assist_deblocking_query;
	}

	public String getAssist_deblocking_submit() {
		return assist_deblocking_submit;
	}

	public String getAssist_deblocking_success() {
		return assist_deblocking_success;
	}

	public String getAssist_more() {
		return assist_more;
	}

	/**
	 * The cpm_ getters follow name order, so getCpm_content comes first even though its field is
	 * declared after the tips and title fields.
	 */
	public String getCpm_content() {
		return cpm_content;
	}

	public String getCpm_finish() {
		return cpm_finish;
	}

	public String getCpm_permission() {
		return cpm_permission;
	}

	public String getCpm_step1() {
		return cpm_step1;
	}

	public String getCpm_step2() {
		return cpm_step2;
	}

	public String getCpm_step3() {
		return cpm_step3;
	}

	public String getCpm_submit() {
		return cpm_submit;
	}

	public String getCpm_tips() {
		return cpm_tips;
	}

	public String getCpm_tips2() {
		return cpm_tips2;
	}

	public String getCpm_title() {
		return cpm_title;
	}

	public String getCpm_title2() {
		return cpm_title2;
	}

	public String getCpm_title3() {
		return cpm_title3;
	}

	/**
	 * getDeblocking_ing and getDeblocking_tips return the two texts declared just before
	 * assist_more, with no fallback from one to the other.
	 */
	public String getDeblocking_ing() {
		return deblocking_ing;
	}

	public String getDeblocking_tips() {
		return deblocking_tips;
	}

	public String getDownload_storage() {
		return download_storage;
	}

	public String getDwn_continue() {
		return dwn_continue;
	}

	public String getDwn_desc() {
		return dwn_desc;
	}

	public String getDwn_download() {
		return dwn_download;
	}

	public String getDwn_error() {
		return dwn_error;
	}

	public String getDwn_install() {
		return dwn_install;
	}

	public String getDwn_open() {
		return dwn_open;
	}

	public String getDwn_title() {
		return dwn_title;
	}

	/**
	 * getHost returns the raw host string; no trimming or format check happens here, so callers
	 * see exactly what was set.
	 */
	public String getHost() {
		return host;
	}

	public String getSettle_btn() {
		return settle_btn;
	}

	public String getSettle_tips() {
		return settle_tips;
	}

	public String getSettle_title() {
		return settle_title;
	}

	public String getSkin_coin() {
		return skin_coin;
	}

	public String getSkin_exchange() {
		return skin_exchange;
	}

	public String getSkin_exchange_num() {
		return skin_exchange_num;
	}

	public String getSkin_exercise() {
		return skin_exercise;
	}

	public String getSkin_get() {
		return skin_get;
	}

	public String getSkin_make() {
		return skin_make;
	}

	/**
	 * getSkin_revice keeps the field's spelling; under JavaBeans naming the property name is
	 * skin_revice as well.
	 */
	public String getSkin_revice() {
		return skin_revice;
	}

	public String getSkin_reward() {
		return skin_reward;
	}

	public String getSkin_tips() {
		return skin_tips;
	}

	public String getSkin_today() {
		return skin_today;
	}

	public String getSuccess_guide_tips() {
		return success_guide_tips;
	}

	public String getSuccess_tips() {
		return success_tips;
	}

	public String getSuccess_title() {
		return success_title;
	}

	public String getTab_assist() {
		return tab_assist;
	}

	public String getTab_property() {
		return tab_property;
	}

	public String getTab_skin() {
		return tab_skin;
	}

	/**
	 * The task_cpa_ getters include con_finish and go_finish beside finish; each maps to its own
	 * field and none falls back to another.
	 */
	public String getTask_cpa_con_finish() {
		return task_cpa_con_finish;
	}

	public String getTask_cpa_finish() {
		return task_cpa_finish;
	}

	public String getTask_cpa_go_finish() {
		return task_cpa_go_finish;
	}

	public String getTask_cpa_permission() {
		return task_cpa_permission;
	}

	public String getTask_cpa_step1() {
		return task_cpa_step1;
	}

	public String getTask_cpa_step2() {
		return task_cpa_step2;
	}

	public String getTask_cpa_step_title() {
		return task_cpa_step_title;
	}

	public String getTask_cpa_tips() {
		return task_cpa_tips;
	}

	public String getTask_cpa_title() {
		return task_cpa_title;
	}

	public String getTask_cpm_message() {
		return task_cpm_message;
	}

	/**
	 * The task_cpm_status_ getters come before the plain task_cpm_ step getters only because of
	 * name order.
	 */
	public String getTask_cpm_status_step1() {
		return task_cpm_status_step1;
	}

	public String getTask_cpm_status_step2() {
		return task_cpm_status_step2;
	}

	public String getTask_cpm_status_step3() {
		return task_cpm_status_step3;
	}

	public String getTask_cpm_status_step_title() {
		return task_cpm_status_step_title;
	}

	public String getTask_cpm_status_tips() {
		return task_cpm_status_tips;
	}

	public String getTask_cpm_status_title() {
		return task_cpm_status_title;
	}

	public String getTask_cpm_step1() {
		return task_cpm_step1;
	}

	public String getTask_cpm_step2() {
		return task_cpm_step2;
	}

	public String getTask_cpm_step3() {
		return task_cpm_step3;
	}

	public String getTask_cpm_step4() {
		return task_cpm_step4;
	}

	public String getTask_cpm_submit() {
		return task_cpm_submit;
	}

	/**
	 * The text_ getters close the getter block; text_empty and text_loading may be null like any
	 * other field.
	 */
	public String getText_channel_file() {
		return text_channel_file;
	}

	public String getText_empty() {
		return text_empty;
	}

	public String getText_loading() {
		return text_loading;
	}

	public String getText_meta_file() {
		return text_meta_file;
	}

	public String getText_shard_name() {
		return text_shard_name;
	}

	public String getText_status_bar() {
		return text_status_bar;
	}

	/**
	 * Setters begin here; each stores the argument as given, including null or empty, so a setter
	 * can replace a value already read through its getter.
	 */
	public void setAd_close(String ad_close) {
		this.ad_close = ad_close;
	}

	public void setAd_play_error(String ad_play_error) {
		this.ad_play_error = ad_play_error;
	}

	public void setAd_unknown_ad(String ad_unknown_ad) {
		this.ad_unknown_ad = ad_unknown_ad;
	}

	public void setAd_unknown_appid(String ad_unknown_appid) {
		this.ad_unknown_appid = ad_unknown_appid;
	}

	public void setAd_unknown_config(String ad_unknown_config) {
		this.ad_unknown_config = ad_unknown_config;
	}

	public void setAd_unknown_context(String ad_unknown_context) {
		this.ad_unknown_context = ad_unknown_context;
	}

	public void setAd_unknown_error(String ad_unknown_error) {
		this.ad_unknown_error = ad_unknown_error;
	}

	public void setAd_unknown_loading(String ad_unknown_loading) {
		this.ad_unknown_loading = ad_unknown_loading;
	}

	public void setAd_unknown_postid(String ad_unknown_postid) {
		this.ad_unknown_postid = ad_unknown_postid;
	}

	public void setAd_unknown_source(String ad_unknown_source) {
		this.ad_unknown_source = ad_unknown_source;
	}

	public void setAd_unknown_success(String ad_unknown_success) {
		this.ad_unknown_success = ad_unknown_success;
	}

	public void setAd_unknown_try(String ad_unknown_try) {
		this.ad_unknown_try = ad_unknown_try;
	}

	public void setAd_unknown_type(String ad_unknown_type) {
		this.ad_unknown_type = ad_unknown_type;
	}

	/**
	 * These setters accept any string; nothing checks that the assist_deblocking_ texts are set
	 * together.
	 */
	public void setAssist_deblocking_cancel(String assist_deblocking_cancel) {
		this.assist_deblocking_cancel = assist_deblocking_cancel;
	}

	public void setAssist_deblocking_error(String assist_deblocking_error) {
		this.assist_deblocking_error = assist_deblocking_error;
	}

	public void setAssist_deblocking_now(String assist_deblocking_now) {
		this.assist_deblocking_now = assist_deblocking_now;
	}

	public void setAssist_deblocking_query(String assist_deblocking_query) {
		this.assist_deblocking_query = assist_deblocking_query;
	}

	public void setAssist_deblocking_submit(String assist_deblocking_submit) {
		this.assist_deblocking_submit = assist_deblocking_submit;
	}

	public void setAssist_deblocking_success(String assist_deblocking_success) {
		this.assist_deblocking_success = assist_deblocking_success;
	}

	public void setAssist_more(String assist_more) {
		this.assist_more = assist_more;
	}

	/**
	 * Each cpm_ setter replaces one field; setting cpm_title leaves cpm_title2 and cpm_title3
	 * untouched.
	 */
	public void setCpm_content(String cpm_content) {
		this.cpm_content = cpm_content;
	}

	public void setCpm_finish(String cpm_finish) {
		this.cpm_finish = cpm_finish;
	}

	public void setCpm_permission(String cpm_permission) {
		this.cpm_permission = cpm_permission;
	}

	public void setCpm_step1(String cpm_step1) {
		this.cpm_step1 = cpm_step1;
	}

	public void setCpm_step2(String cpm_step2) {
		this.cpm_step2 = cpm_step2;
	}

	public void setCpm_step3(String cpm_step3) {
		this.cpm_step3 = cpm_step3;
	}

	public void setCpm_submit(String cpm_submit) {
		this.cpm_submit = cpm_submit;
	}

	public void setCpm_tips(String cpm_tips) {
		this.cpm_tips = cpm_tips;
	}

	public void setCpm_tips2(String cpm_tips2) {
		this.cpm_tips2 = cpm_tips2;
	}

	public void setCpm_title(String cpm_title) {
		this.cpm_title = cpm_title;
	}

	public void setCpm_title2(String cpm_title2) {
		this.cpm_title2 = cpm_title2;
	}

	public void setCpm_title3(String cpm_title3) {
		this.cpm_title3 = cpm_title3;
	}

	public void setDeblocking_ing(String deblocking_ing) {
		this.deblocking_ing = deblocking_ing;
	}

	public void setDeblocking_tips(String deblocking_tips) {
		this.deblocking_tips = deblocking_tips;
	}

	/**
	 * setDownload_storage sits just before the dwn_ setters by name order only; it writes a
	 * separate field.
	 */
	public void setDownload_storage(String download_storage) {
		this.download_storage = download_storage;
	}

	public void setDwn_continue(String dwn_continue) {
		this.dwn_continue = dwn_continue;
	}

	public void setDwn_desc(String dwn_desc) {
		this.dwn_desc = dwn_desc;
	}

	public void setDwn_download(String dwn_download) {
		this.dwn_download = dwn_download;
	}

	public void setDwn_error(String dwn_error) {
		this.dwn_error = dwn_error;
	}

	public void setDwn_install(String dwn_install) {
		this.dwn_install = dwn_install;
	}

	public void setDwn_open(String dwn_open) {
		this.dwn_open = dwn_open;
	}

	public void setDwn_title(String dwn_title) {
		this.dwn_title = dwn_title;
	}

	/**
	 * setHost stores the value without any check, so an empty string replaces a non-empty host.
	 */
	public void setHost(String host) {
		this.host = host;
	}

	public void setSettle_btn(String settle_btn) {
		this.settle_btn = settle_btn;
	}

	public void setSettle_tips(String settle_tips) {
		this.settle_tips = settle_tips;
	}

	public void setSettle_title(String settle_title) {
		this.settle_title = settle_title;
	}

	public void setSkin_coin(String skin_coin) {
		this.skin_coin = skin_coin;
	}

	public void setSkin_exchange(String skin_exchange) {
		this.skin_exchange = skin_exchange;
	}

	public void setSkin_exchange_num(String skin_exchange_num) {
		this.skin_exchange_num = skin_exchange_num;
	}

	public void setSkin_exercise(String skin_exercise) {
		this.skin_exercise = skin_exercise;
	}

	public void setSkin_get(String skin_get) {
		this.skin_get = skin_get;
	}

	public void setSkin_make(String skin_make) {
		this.skin_make = skin_make;
	}

	/**
	 * setSkin_revice keeps the field's spelling, so a bean property lookup by name must use
	 * skin_revice.
	 */
	public void setSkin_revice(String skin_revice) {
		this.skin_revice = skin_revice;
	}

	public void setSkin_reward(String skin_reward) {
		this.skin_reward = skin_reward;
	}

	public void setSkin_tips(String skin_tips) {
		this.skin_tips = skin_tips;
	}

	public void setSkin_today(String skin_today) {
		this.skin_today = skin_today;
	}

	public void setSuccess_guide_tips(String success_guide_tips) {
		this.success_guide_tips = success_guide_tips;
	}

	public void setSuccess_tips(String success_tips) {
		this.success_tips = success_tips;
	}

	public void setSuccess_title(String success_title) {
		this.success_title = success_title;
	}

	public void setTab_assist(String tab_assist) {
		this.tab_assist = tab_assist;
	}

	public void setTab_property(String tab_property) {
		this.tab_property = tab_property;
	}

	public void setTab_skin(String tab_skin) {
		this.tab_skin = tab_skin;
	}

	/**
	 * The task_cpa_ setters, like all others here, leave neighbouring fields unchanged.
	 */
	public void setTask_cpa_con_finish(String task_cpa_con_finish) {
		this.task_cpa_con_finish = task_cpa_con_finish;
	}

	public void setTask_cpa_finish(String task_cpa_finish) {
		this.task_cpa_finish = task_cpa_finish;
	}

	public void setTask_cpa_go_finish(String task_cpa_go_finish) {
		this.task_cpa_go_finish = task_cpa_go_finish;
	}

	public void setTask_cpa_permission(String task_cpa_permission) {
		this.task_cpa_permission = task_cpa_permission;
	}

	public void setTask_cpa_step1(String task_cpa_step1) {
		this.task_cpa_step1 = task_cpa_step1;
	}

	public void setTask_cpa_step2(String task_cpa_step2) {
		this.task_cpa_step2 = task_cpa_step2;
	}

	public void setTask_cpa_step_title(String task_cpa_step_title) {
		this.task_cpa_step_title = task_cpa_step_title;
	}

	public void setTask_cpa_tips(String task_cpa_tips) {
		this.task_cpa_tips = task_cpa_tips;
	}

	public void setTask_cpa_title(String task_cpa_title) {
		this.task_cpa_title = task_cpa_title;
	}

	public void setTask_cpm_message(String task_cpm_message) {
		this.task_cpm_message = task_cpm_message;
	}

	/**
	 * The status step setters fill only the status step fields, not the task_cpm_ step fields of
	 * the same number.
	 */
	public void setTask_cpm_status_step1(String task_cpm_status_step1) {
		this.task_cpm_status_step1 = task_cpm_status_step1;
	}

	public void setTask_cpm_status_step2(String task_cpm_status_step2) {
		this.task_cpm_status_step2 = task_cpm_status_step2;
	}

	public void setTask_cpm_status_step3(String task_cpm_status_step3) {
		this.task_cpm_status_step3 = task_cpm_status_step3;
	}

	public void setTask_cpm_status_step_title(String task_cpm_status_step_title) {
		this.task_cpm_status_step_title = task_cpm_status_step_title;
	}

	public void setTask_cpm_status_tips(String task_cpm_status_tips) {
		this.task_cpm_status_tips = task_cpm_status_tips;
	}

	public void setTask_cpm_status_title(String task_cpm_status_title) {
		this.task_cpm_status_title = task_cpm_status_title;
	}

	public void setTask_cpm_step1(String task_cpm_step1) {
		this.task_cpm_step1 = task_cpm_step1;
	}

	public void setTask_cpm_step2(String task_cpm_step2) {
		this.task_cpm_step2 = task_cpm_step2;
	}

	public void setTask_cpm_step3(String task_cpm_step3) {
		this.task_cpm_step3 = task_cpm_step3;
	}

	public void setTask_cpm_step4(String task_cpm_step4) {
		this.task_cpm_step4 = task_cpm_step4;
	}

	public void setTask_cpm_submit(String task_cpm_submit) {
		this.task_cpm_submit = task_cpm_submit;
	}

	/**
	 * The text_ setters end the class; no method here copies values between fields or resets them,
	 * so each field keeps its last set value.
	 */
	public void setText_channel_file(String text_channel_file) {
		this.text_channel_file = text_channel_file;
	}

	public void setText_empty(String text_empty) {
		this.text_empty = text_empty;
	}

	public void setText_loading(String text_loading) {
		this.text_loading = text_loading;
	}

	public void setText_meta_file(String text_meta_file) {
		this.text_meta_file = text_meta_file;
	}

	public void setText_shard_name(String text_shard_name) {
		this.text_shard_name = text_shard_name;
	}

	/**
	 * Last setter; passing null clears text_status_bar with no fallback.
	 */
	public void setText_status_bar(String text_status_bar) {
		this.text_status_bar = text_status_bar;
	}
}

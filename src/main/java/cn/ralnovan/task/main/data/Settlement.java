/*
 * Combines a settlement template, total coin and today's video count as strings, and a RewardTask
 * for the reward video ad. The nested SettlementTemplate holds the ad type, download-button text,
 * count time, reward coin amount and its display text, and a template id. Every value is a string
 * with no parsing or defaults, so numeric-looking fields must be converted by callers, and any
 * field may be null.
 */
package cn.ralnovan.task.main.data;

public class Settlement {
    public SettlementTemplate settlement_template;
    /**
     * Numeric in meaning but stored as text, like today_video_num.
     */
    public String total_coin;
    public String today_video_num;
    /**
     * Same RewardTask type used by RewardConfig, so its toString shows only five fields.
     */
    public RewardTask reward_video_ad_task;
    /**
     * Declared static, so instances need no enclosing Settlement object.
     */
    public static class SettlementTemplate{
        public String ad_type;
        public String ad_video_download_button;
        public String count_time;
        public String reward_coin;
        public String reward_coin_txt;
        public String template_id;

        public String getAd_type() {
            return ad_type;
        }

        public String getAd_video_download_button() {
            return ad_video_download_button;
        }

        public String getCount_time() {
            return count_time;
        }

        /**
         * reward_coin holds the amount while reward_coin_txt holds separate display text; neither
         * is derived from the other here.
         */
        public String getReward_coin() {
            return reward_coin;
        }

        public String getReward_coin_txt() {
            return reward_coin_txt;
        }

        public String getTemplate_id() {
            return template_id;
        }

        public void setAd_type(String ad_type) {
            this.ad_type = ad_type;
        }

        public void setAd_video_download_button(String ad_video_download_button) {
            this.ad_video_download_button = ad_video_download_button;
        }

        public void setCount_time(String count_time) {
            this.count_time = count_time;
        }

        public void setReward_coin(String reward_coin) {
            this.reward_coin = reward_coin;
        }

        public void setReward_coin_txt(String reward_coin_txt) {
            this.reward_coin_txt = reward_coin_txt;
        }

        public void setTemplate_id(String template_id) {
            this.template_id = template_id;
        }
    }

    public SettlementTemplate getSettlement_template() {
        return settlement_template;
    }

    public String getTotal_coin() {
        return total_coin;
    }

    public String getToday_video_num() {
        return today_video_num;
    }

    public RewardTask getReward_video_ad_task() {
        return reward_video_ad_task;
    }

    public void setSettlement_template(SettlementTemplate settlement_template) {
        this.settlement_template = settlement_template;
    }

    public void setTotal_coin(String total_coin) {
        this.total_coin = total_coin;
    }

    public void setToday_video_num(String today_video_num) {
        this.today_video_num = today_video_num;
    }

    public void setReward_video_ad_task(RewardTask reward_video_ad_task) {
        this.reward_video_ad_task = reward_video_ad_task;
    }
}

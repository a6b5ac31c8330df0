/*
 * String-only record of a task. It holds a close-button value, cpl and item ids, a download path
 * and URL, an icon, an authorization flag, a package name, a step, tips, a title, a type and a
 * sort key. Every field is public and also exposed through getters and setters, with no defaults
 * or validation.
 */
package cn.ralnovan.task.main.data;

    public class RewardTask{
        public String btn_close;
        public String cpl_id;
        public String down_path;
        public String down_url;
        public String icon;
        public String id;
        /**
         * Kept as text rather than a boolean, so callers compare strings to read it.
         */
        public String is_authorized;
        public String package_name;
        public String step;
        public String tips;
        public String title;
        public String type;
        public String sort;

        public String getBtn_close() {
            return btn_close;
        }

        public String getCpl_id() {
            return cpl_id;
        }

        public String getDown_path() {
            return down_path;
        }

        public String getDown_url() {
            return down_url;
        }

        public String getIcon() {
            return icon;
        }

        public String getId() {
            return id;
        }

        public String getIs_authorized() {
            return is_authorized;
        }

        public String getPackage_name() {
            return package_name;
        }

        public String getSort() {
            return sort;
        }

        public String getStep() {
            return step;
        }

        public String getTips() {
            return tips;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public void setBtn_close(String btn_close) {
            this.btn_close = btn_close;
        }

        public void setCpl_id(String cpl_id) {
            this.cpl_id = cpl_id;
        }

        public void setDown_path(String down_path) {
            this.down_path = down_path;
        }

        public void setDown_url(String down_url) {
            this.down_url = down_url;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIs_authorized(String is_authorized) {
            this.is_authorized = is_authorized;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public void setStep(String step) {
            this.step = step;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

    @Override
    public String toString() {
        // Prints only five of the thirteen fields: type, down_path, package_name, step and
        // btn_close. Tasks differing only in id, title or URLs print identically, and null fields
        // appear as the text null inside the quotes.
        return "RewardTask{" +
                "type='" + type + '\'' +
                ", down_path='" + down_path + '\'' +
                ", package_name='" + package_name + '\'' +
                ", step='" + step + '\'' +
                ", btn_close='" + btn_close + '\'' +
                '}';
    }
}

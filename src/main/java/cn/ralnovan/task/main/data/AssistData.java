/*
 * Pairs a PostConfig with a list of AssistInfo, with plain getters and setters and no defaults, so
 * either field may be null.
 */
package cn.ralnovan.task.main.data;

import cn.ralnovan.task.mod.data.PostConfig;

import java.util.List;

public class AssistData {

   public PostConfig ad_config;
   public List<AssistInfo> list;

    public PostConfig getAd_config() {
        return ad_config;
    }

    public List<AssistInfo> getList() {
        return list;
    }

    public void setAd_config(PostConfig ad_config) {
        this.ad_config = ad_config;
    }

    public void setList(List<AssistInfo> list) {
        this.list = list;
    }
}

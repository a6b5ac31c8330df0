/*
 * Holds one skin category as string id, name and hot flag with plain getters and setters;
 * SkinPresenter delivers lists of these to showTabs.
 */
package cn.ralnovan.task.main.data;

/**
 * 皮肤分类; is_hot 为 "1" 时显示标签
 */
public class SkinTab {

    public String id;
    public String name;
    public String is_hot;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIs_hot() {
        return is_hot;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIs_hot(String is_hot) {
        this.is_hot = is_hot;
    }
}

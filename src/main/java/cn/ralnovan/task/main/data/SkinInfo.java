/*
 * Skin list entry that a multi-type adapter lays out using getItemType. That method derives the
 * type from data_type: empty gives game, the AppConstants stream and game strings give stream and
 * game, and anything else gives unknown, overwriting itemType on each call. The type field starts
 * as "0", and getType, getNeed and getProgress each store "0" into their field when it is empty or
 * null. Those three getters therefore never return null or empty, while the other getters return
 * fields as stored.
 */
package cn.ralnovan.task.main.data;

import android.text.TextUtils;

import app.config.AppConstants;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.kwad.sdk.api.KsFeedAd;

public class SkinInfo implements MultiItemEntity {

    public static final int ITEM_TYPE_UNKNOWN = 0; // 未知的视图Item
    public static final int ITEM_TYPE_GAME = 1;
    public static final int ITEM_TYPE_STREAM = 2;

    public String item_id;
    public String description;
    public String cover;
    public String down_url;
    public String jump_url;
    public String exchange;
    public String need;
    public String progress;
    public String title;
    /**
     * Unlike data_type, this field plays no part in layout selection.
     */
    public String type="0";
    public String data_type;
    /**
     * Overwritten on every getItemType call, so setItemType's value does not survive the next
     * read.
     */
    public int itemType;
    public KsFeedAd ksFeedAd;

    public String getCover() {
        return cover;
    }

    public String getData_type() {
        return data_type;
    }

    public String getDescription() {
        return description;
    }

    public String getDown_url() {
        return down_url;
    }

    public String getExchange() {
        return exchange;
    }


    @Override
    public int getItemType() {
        // Null and "" both count as empty, so a missing data_type is laid out as a game row.
        if (TextUtils.isEmpty(data_type)){
            itemType = ITEM_TYPE_GAME;
        }else{
            if (AppConstants.DATA_TYPE_STREAM.equals(data_type)){
                itemType = ITEM_TYPE_STREAM;
            }else if (AppConstants.DATA_TYPE_GAME.equals(data_type)){
                itemType = ITEM_TYPE_GAME;
            }else{
                itemType = ITEM_TYPE_UNKNOWN;
            }
        }
        return itemType;
    }

    public String getItem_id() {
        return item_id;
    }

    public String getJump_url() {
        return jump_url;
    }

    public KsFeedAd getKsFeedAd() {
        return ksFeedAd;
    }

    public String getNeed() {
        // The getter writes the default back; after setNeed("") a call to getNeed() returns "0",
        // and the field itself now holds "0".
        if (TextUtils.isEmpty(need)){
            need="0";
        }
        return need;
    }

    public String getProgress() {
        // Same write-back default as need: an unset progress reads as "0" and stays "0"
        // afterwards.
        if (TextUtils.isEmpty(progress)){
            progress="0";
        }
        return progress;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        // Covers a later setType(null) or setType(""), since the "0" initializer only applies to a
        // fresh object.
        if (TextUtils.isEmpty(type)){
            type="0";
        }
        return type;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDown_url(String down_url) {
        this.down_url = down_url;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    /**
     * The value is replaced the next time getItemType runs.
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public void setJump_url(String jump_url) {
        this.jump_url = jump_url;
    }

    public void setKsFeedAd(KsFeedAd ksFeedAd) {
        this.ksFeedAd = ksFeedAd;
    }

    public void setNeed(String need) {
        this.need = need;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}

/*
 * Binds SkinInfo entries into multi-type rows, delegating each game-type row to a SkinView in the
 * item layout. That view receives the row's adapter position, the current data size, the item, the
 * adapter's skinType and false. Stream rows have an empty binder, and unknown rows get only the
 * placeholder layout.
 */
package cn.ralnovan.task.main.adapter;

import cn.ralnovan.task.main.data.SkinInfo;
import cn.ralnovan.task.main.widget.SkinView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.slaves.idyll.waive.R;

import java.util.List;

public class SkinsAdapter extends BaseMultiItemQuickAdapter<SkinInfo, BaseViewHolder> {
    /**
     * Defaults to "1" when built with the one-argument constructor; passed unchanged into every
     * SkinView bind.
     */
    public String skinType = "1";

    public SkinsAdapter(List<SkinInfo> data) {
        this(data, "1");
    }

    public SkinsAdapter(List<SkinInfo> data, String type) {
        super(data);
        skinType = type;
        addItemType(SkinInfo.ITEM_TYPE_UNKNOWN, R.layout.item_unknown);
        addItemType(SkinInfo.ITEM_TYPE_GAME, R.layout.item_skin_info);
        addItemType(SkinInfo.ITEM_TYPE_STREAM, R.layout.item_stream_adv);
    }

    @Override
    public void convert(BaseViewHolder helper, SkinInfo item) {
        if (item == null) {
            return;
        }
        // ITEM_TYPE_UNKNOWN matches no case, so those rows show the placeholder layout with
        // nothing bound.
        switch (item.getItemType()) {
            case SkinInfo.ITEM_TYPE_GAME:
                convertGameItem(helper, item);
                break;
            case SkinInfo.ITEM_TYPE_STREAM:
                convertStreamItem(helper, item);
                break;
        }
    }

    // 显示游戏（软件）列表数据
    private void convertGameItem(BaseViewHolder holder, SkinInfo item) {
        ((SkinView) holder.getView(R.id.skin_item)).bind(holder.getAdapterPosition(), getData().size(), item,
                skinType, false);
    }

    private void convertStreamItem(BaseViewHolder holder, SkinInfo item) {

    }

}

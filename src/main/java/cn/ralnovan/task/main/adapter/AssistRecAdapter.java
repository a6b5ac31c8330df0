/*
 * Binds AssistInfo entries into one layout showing a title and an icon, with a 12dp rounded
 * outline on API 21 and up. Each row's view carries its item as a tag. Unlike AssistListAdapter,
 * there is no null check or item-type switch, so every entry, whatever its type, is drawn with
 * this layout.
 */
package cn.ralnovan.task.main.adapter;

import android.os.Build;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.util.ImageLoader;
import app.util.ScreenUtils;
import app.view.RoundOutlineProvider;

import cn.ralnovan.task.main.data.AssistInfo;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.slaves.idyll.waive.R;

import java.util.List;

public class AssistRecAdapter extends BaseQuickAdapter<AssistInfo, BaseViewHolder> {

    public AssistRecAdapter(@Nullable List<AssistInfo> data) {
        super(R.layout.item_assist_rec, data);
    }

    @Override
    public void convert(BaseViewHolder helper, AssistInfo item) {
        helper.itemView.setTag(item);
        helper.setText(R.id.tv_title,item.getTitle());
        ImageView ivIcon = helper.getView(R.id.iv_icon);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ivIcon.setOutlineProvider(
                    new RoundOutlineProvider(ScreenUtils.getInstance().dpToPx(12.0F)));
        }
        ImageLoader.getInstance().loadImageNoContext(ivIcon, item.getIcon());
    }
}

/*
 * Binds AssistInfo entries into rows whose layout depends on each item's type: unknown, game or
 * stream. Game rows show the title in fake bold, the subtitle, and a rounded icon loaded from the
 * item's icon address. Their button label depends on whether the item's package is installed.
 * Stream rows have an empty binder, and unknown rows keep the placeholder layout with nothing
 * bound.
 */
package cn.ralnovan.task.main.adapter;

import android.os.Build;

import android.widget.ImageView;
import android.widget.TextView;

import app.apk.ApkManager;
import app.util.ImageLoader;
import app.util.ScreenUtils;
import app.view.RoundOutlineProvider;

import cn.ralnovan.task.App;
import cn.ralnovan.task.main.data.AssistInfo;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.slaves.idyll.waive.R;

import java.util.List;

public class AssistListAdapter extends BaseMultiItemQuickAdapter<AssistInfo, BaseViewHolder> {

    public AssistListAdapter(List<AssistInfo> data) {
        super(data);
        // Layouts are keyed by the int that AssistInfo.getItemType returns, so each type constant
        // needs an entry here.
        addItemType(AssistInfo.ITEM_TYPE_UNKNOWN, R.layout.item_unknown);
        addItemType(AssistInfo.ITEM_TYPE_GAME, R.layout.item_assist_info);
        addItemType(AssistInfo.ITEM_TYPE_STREAM, R.layout.item_stream_adv);
    }

    @Override
    public void convert(BaseViewHolder helper, AssistInfo item) {
        if (item == null) {
            return;
        }
        // ITEM_TYPE_UNKNOWN matches no case and is left with only its inflated layout.
        switch (item.getItemType()) {
            case AssistInfo.ITEM_TYPE_GAME:
                convertGameItem(helper, item);
                break;
            case AssistInfo.ITEM_TYPE_STREAM:
                convertStreamItem(helper, item);
                break;
        }
    }

    // 显示游戏（软件）列表数据
    private void convertGameItem(BaseViewHolder holder, AssistInfo item) {
        // The row view carries its AssistInfo as a tag, so code holding only the view can read the
        // item back.
        holder.itemView.setTag(item);
        // The button reads "打开" when the package is installed and "下载" otherwise; the install
        // check runs on every bind.
        holder.setText(R.id.tv_desp, item.getSub_title())
                .setText(R.id.tv_download, ApkManager.getInstance().isPackageInstalled(App.getInstance().getContext(), item.getPackage_name())
                        ? "打开" : "下载");
        TextView tvTitle = holder.getView(R.id.tv_title);
        tvTitle.setText(item.getTitle());
        tvTitle.getPaint().setFakeBoldText(true);

        ImageView ivIcon = holder.getView(R.id.iv_icon);
        // The 12dp rounded outline is set only on API 21 and up; older devices get the icon
        // without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ivIcon.setOutlineProvider(
                    new RoundOutlineProvider(ScreenUtils.getInstance().dpToPx(12.0F)));
        }
        ImageLoader.getInstance().loadImageNoContext(ivIcon, item.getIcon());

    }

    private void convertStreamItem(BaseViewHolder holder, AssistInfo item) {

    }
}

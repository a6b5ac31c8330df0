/*
 * Shows a centred confirmation dialog with a content text and two buttons whose labels come from
 * the server-provided strings of ApiPresenter. Both buttons close it, and only the submit button
 * then notifies the optional listener. The static create factory and the setters that return the
 * dialog allow chained setup such as create(context).setContent(text).setListener(l) before show.
 */
package app.assist.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.api.presenter.ApiPresenter;
import app.base.BaseDialog;

import com.slaves.idyll.waive.R;

public class AssistDeblockingDialog extends BaseDialog {

    public DeblockingListener listener;

    public interface DeblockingListener {
        void onSubmit();
    }

    public AssistDeblockingDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_assist_deblocking);
        adjustWindow(this);

        TextView tvCancel = findViewById(R.id.bt_cancel);
        TextView tvSubmit = findViewById(R.id.bt_submit);
        tvCancel.setText(ApiPresenter.getInstance().getStrings().getAssist_deblocking_cancel());
        tvSubmit.setText(ApiPresenter.getInstance().getStrings().getAssist_deblocking_now());

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.bt_cancel:
                        dismiss();
                        break;

                    case R.id.bt_submit:
                        // The dialog closes before the callback runs; with no listener set, submit
                        // behaves like cancel.
                        dismiss();
                        if (null != listener)
                            listener.onSubmit();
                        break;
                }
            }
        };

        tvCancel.setOnClickListener(onClickListener);
        tvSubmit.setOnClickListener(onClickListener);
    }

    public static AssistDeblockingDialog create(Context context) {
        return new AssistDeblockingDialog(context);
    }

    public AssistDeblockingDialog setListener(DeblockingListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Looks up tv_content on each call, so it relies on the layout the constructor has already
     * set.
     */
    public AssistDeblockingDialog setContent(String content) {
        ((TextView) findViewById(R.id.tv_content)).setText(content);
        return this;
    }
}

/*
 * Reads the guide text from UserManager and parses it through DeviceUtils once, in the
 * constructor, so a later change shows only in a newly created dialog. create and setListener
 * return the dialog, so it can be built, given a listener and shown in one expression.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.base.BaseDialog;
import app.user.UserManager;
import app.util.DeviceUtils;

import com.slaves.idyll.waive.R;

/**
 * Centered dialog with the user's guide content (HTML); confirm closes it and then calls the
 * listener.
 */
public class GuideDialog extends BaseDialog {

    public GuideListener listener;

    public interface GuideListener {
        void onConfirm();
    }

    public GuideDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_guide);
        adjustWindow(this);

        ((TextView) findViewById(R.id.tv_content)).setText(DeviceUtils.getInstance().parseHtml(UserManager.getInstance().getGuideContent()));
        findViewById(R.id.bt_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // A null listener is allowed; the dialog still closes.
                if (null != listener)
                    listener.onConfirm();
            }
        });
    }

    public static GuideDialog create(Context context) {
        return new GuideDialog(context);
    }

    public GuideDialog setListener(GuideListener listener) {
        this.listener = listener;
        return this;
    }
}

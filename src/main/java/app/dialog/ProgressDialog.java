package app.dialog;

import android.content.Context;
import android.widget.TextView;

import app.base.BaseDialog;

import com.slaves.idyll.waive.R;

/**
 * Centered spinner with a message.
 */
public class ProgressDialog extends BaseDialog {

    public ProgressDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_progress);
    }

    /**
     * Sets the message and shows the dialog if it is not showing yet.
     */
    public void showMessage(String message) {
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        // A second call while the dialog is showing only swaps the text, so show is never called
        // twice.
        if (!isShowing()) {
            show();
        }
    }
}

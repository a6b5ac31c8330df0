/*
 * Builds a tips dialog with chained setters: create, then setTipsText, setSubmitText and
 * setListener, each returning the same dialog. The submit handler is installed in the constructor
 * and calls whichever listener is stored when it is tapped.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.base.BaseDialog;

import com.slaves.idyll.waive.R;

/**
 * Centered tips dialog; the submit button closes it and then calls the listener.
 */
public class TipsDialog extends BaseDialog {

    /**
     * Public and read at click time, so a listener set after show still takes effect.
     */
    public TipsListener listener;

    public interface TipsListener {
        void onConfirm();
    }

    public TipsDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_tips);
        adjustWindow(this);

        findViewById(R.id.bt_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != listener)
                    listener.onConfirm();
            }
        });
    }

    public static TipsDialog create(Context context) {
        return new TipsDialog(context);
    }

    public TipsDialog setListener(TipsListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The layout is set in the constructor, so these setters can write into its views before or
     * after show.
     */
    public TipsDialog setTipsText(String text) {
        ((TextView) findViewById(R.id.tv_content)).setText(text);
        return this;
    }

    public TipsDialog setSubmitText(String text) {
        ((TextView) findViewById(R.id.bt_submit)).setText(text);
        return this;
    }
}

/*
 * Provides a dialog base that uses the CenterStyle theme and a helper that sizes a dialog window
 * to the screen width.
 */
package app.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import com.slaves.idyll.waive.R;

public class BaseDialog extends AppCompatDialog {

    public static final String TAG = "BaseDialog";

    public BaseDialog(Context context) {
        super(context, R.style.CenterStyle);
    }


    /**
     * Sets a transparent background, content height and centre gravity, and a width equal to the
     * screen width minus a margin that grows with the screen; that width is also returned.
     */
    public int adjustWindow(Dialog dialog){
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        WindowManager wm = (WindowManager) dialog.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // For a 1080 px screen the width is 1080 - 180 = 900; a width of exactly 1100 matches
        // neither middle range and gets 1100 - 240 = 860.
        int wid = wm.getDefaultDisplay().getWidth();
        // 按屏幕宽度留出左右边距
        if (wid <= 720) {
            wl.width = wid - 80;
        } else if (wid > 720 && wid < 1100) {
            wl.width = wid - 180;
        } else if (wid > 1100 && wid < 1500) {
            wl.width = wid - 220;
        } else {
            wl.width = wid - 240;
        }
        wl.gravity = Gravity.CENTER;
        return wl.width;
    }
}

/*
 * Screen helpers: dp and px conversion from the App's display density, screen size, status bar
 * height, finding the Activity behind a Context, detaching views and choosing status bar icon
 * colors. setStatusBarMode picks a path per device. The MIUI and Flyme checks return false, so
 * OPPO devices take setOppoStatusBarMode and all others take setStatusBarModeDefault. The OPPO
 * path edits only the light-status-bar bit, while the legacy and default paths overwrite all
 * system UI flags and set the content view's padding.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;

import app.api.presenter.ApiPresenter;

import cn.ralnovan.task.App;

import java.io.IOException;

public class ScreenUtils {
    /**
     * Built lazily by the double-checked lock in getInstance; volatile so other threads see the
     * finished object.
     */
    public static volatile ScreenUtils instance;

    public static ScreenUtils getInstance() {
        if (instance == null) {
            synchronized (ScreenUtils.class) {
                if (instance == null) {
                    instance = new ScreenUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Rounds to nearest by adding 0.5 before truncating: 25 dp at density 2.75 is 68.75 + 0.5 =
     * 69.25, giving 69.
     */
    public int dpToPx(float value) {
        float density = App.getInstance().getContext().getResources().getDisplayMetrics().density;
        return (int) (value * density + 0.5f);
    }

    /**
     * The Activity check must come first because Activity itself extends ContextThemeWrapper.
     * Other wrappers are unwrapped recursively; an application context, or a ContextWrapper that
     * is not a ContextThemeWrapper, gives null.
     */
    public Activity getActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextThemeWrapper) {
            return getActivity(((ContextThemeWrapper) context).getBaseContext());
        }

        return null;
    }

    /**
     * Pixel sizes from the current display metrics, which follow the current configuration, so
     * width and height swap on rotation.
     */
    public int getScreenHeight() {
        return App.getInstance().getResources().getDisplayMetrics().heightPixels;
    }

    public int getScreenWidth() {
        return App.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Rounded to a whole dp through pxToDp: 1080 px at density 2.75 is 392.73 + 0.5, giving 393.
     */
    public float getScreenWidthDp() {
        return pxToDp(getScreenWidth());
    }

    /**
     * Looks up a dimen by a name taken from ApiPresenter's strings in the "android" package. An
     * unknown name gives id 0 and a height of 0, while any exception gives 25 dp.
     */
    public int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            int resourceId = context.getApplicationContext().getResources().getIdentifier(ApiPresenter.getInstance().getStrings().getText_status_bar(), "dimen", "android");
            result = (resourceId > 0) ? context.getApplicationContext().getResources().getDimensionPixelSize(resourceId) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            result = dpToPx(25);
        }
        return result;
    }

    /**
     * A zero or negative density is replaced with 1 before dividing, then the result is rounded
     * like dpToPx.
     */
    public int pxToDp(float value) {
        float density = App.getInstance().getContext().getResources().getDisplayMetrics().density;
        if (density <= 0) {
            density = 1;
        }
        return (int) (value / density + 0.5f);
    }


    /**
     * Does nothing for a null or detached view. Only a ViewGroup parent is asked to remove it;
     * other ViewParent types are left as they are, and errors from removeView are printed.
     */
    public void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        if (view.getParent() == null) {
            return;
        }
        try {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            } else if (view.getParent() instanceof ViewParent) {
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 设置 Activity的 statusBar显示模式为亮色 或 暗色
     */
    public void setStatusBarMode(Activity activity, boolean lightStatusBar) {
        if (isMiuiRom()) {
            applyStatusBarModeMiui(lightStatusBar, activity);
        } else if (isFlymeRom()) {
            setStatusBarModeLegacy(activity, lightStatusBar);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("OPPO")) {
            setOppoStatusBarMode(lightStatusBar, activity);
        } else {
            setStatusBarModeDefault(activity, lightStatusBar);
        }
    }


    private boolean isMiuiRom() {
        return false;
    }

    private boolean isFlymeRom() {
        return false;
    }

    private void applyStatusBarModeOther(boolean lightStatusBar, Activity activity) {

    }

    private void applyStatusBarModeMiui(boolean lightStatusBar, Activity activity) {

    }

    /**
     * lightStatusBar set to true applies the light status bar flag, which gives dark icons.
     */
    private void setOppoStatusBarMode(boolean lightStatusBar, Activity activity) {
        // Reads the current flags and changes only the light-status-bar bit, keeping any other
        // system UI flags already set. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window draw the
        // bar background itself.
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int systemUiFlags = window.getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (lightStatusBar) {
                systemUiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                systemUiFlags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (lightStatusBar) {
                systemUiFlags |= 0x00000010;
            } else {
                systemUiFlags &= ~0x00000010;
            }
        }
        window.getDecorView().setSystemUiVisibility(systemUiFlags);
    }

    /**
     * From M on, replaces all system UI flags with light-status-bar plus layout-fullscreen, or
     * layout-stable plus layout-fullscreen. It then sets the content view's padding; below M it
     * calls applyStatusBarModeOther.
     */
    private void setStatusBarModeLegacy(Activity activity, boolean lightStatusBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (lightStatusBar) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            // Sets bottom padding to the status bar height and replaces every other padding on the
            // content view with 0.
            content.setPadding(0, 0, 0, getStatusBarHeight(activity));
        } else {
            applyStatusBarModeOther(lightStatusBar, activity);
        }
    }


    /**
     * In light mode below M the decor flags stay unchanged, but the content padding is still
     * reset. Dark mode sets layout-fullscreen with layout-stable on every version.
     */
    private void setStatusBarModeDefault(Activity activity, boolean lightStatusBar) {
        if (lightStatusBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Zero padding clears any padding the legacy path set on the same activity.
        content.setPadding(0, 0, 0, 0);
    }

    /**
     * Empty class whose constructor declares IOException, so any code creating one must catch or
     * declare it.
     */
    public static class IoHolder {
        public IoHolder() throws IOException {
        }
    }
}

/*
 * Schedules and shows interstitial ads. scheduleInsert and scheduleInsertDelayed cancel any
 * pending show, then either show the ad now or post the show to a main-looper Handler.
 * showInsertAd asks AdManager to load and show the drawn insert code, and the listener calls show
 * as soon as the ad loads. ModManager's launched flag blocks a show both when scheduling and when
 * a delayed show fires.
 */
package app.ad.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.core.Platform;

import cn.ralnovan.task.App;

import com.anythink.interstitial.api.ATInterstitial;

import app.ad.listener.InterstitialListener;

/**
 * 插屏广告管理
 */
public class InsertManager {

	public static volatile InsertManager instance;
	public static final String TAG = "InsertManager";
	public boolean ready;
	public boolean showing;
	public Handler handler;

	public static InsertManager getInstance() {
		if (instance == null) {
			synchronized (InsertManager.class) {
				if (instance == null) {
					instance = new InsertManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 插屏广告是下发直接进行展示的
	 */
	public InterstitialListener listener = new InterstitialListener() {
		@Override
		public void onAdStart() {
		}

		@Override
		public void onAdLoaded(ATInterstitial ad) {
			Activity activity = App.getInstance().getCurrentActivity();
			if (null != ad) {
				//加载好了直接显示
				if (ad != null && !activity.isFinishing()) {
					onInsertStateChanged(true);
					ad.show(activity);
				}
			}
		}

		@Override
		public void onAdFinish() {
			onInsertStateChanged(true);
		}

		@Override
		public void onClose() {
			onInsertStateChanged(false);
		}

		@Override
		public void onError(int code, String msg) {
			onInsertStateChanged(false);
		}

	};

	/**
	 * 展示插屏广告，Mod 已启动时不展示
	 */
	private void showInsertAd() {
		// This check runs again at fire time because a Mod may have launched during the delay.
		if (ModManager.getInstance().isLaunched()) {
			return;
		}
		AdManager.getInstance().showInterstitialAuto(App.getInstance().getCurrentActivity(),
				AdPostManager.getInstance().getInsertCode(), listener);
	}

	public Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	public boolean isReady() {
		return ready;
	}

	public boolean isShowing() {
		return showing;
	}

	public void setShowing(boolean showing) {
		this.showing = showing;
	}

	/**
	 * 按秒延迟展示插屏
	 *
	 * @param delay 延迟秒数
	 * @param show  为 false 时不展示
	 */
	public void scheduleInsert(double delay, boolean show) {
		//秒转毫秒，<=0 时立即显示
		long ms = delay > 0 ? (long) (delay * 1000) : 0L;
		this.scheduleInsertDelayed(ms, show);
	}

	/**
	 * 按毫秒延迟展示插屏
	 *
	 * @param delayMillis 延迟毫秒数
	 * @param show        为 false 时不展示
	 */
	public void scheduleInsertDelayed(final long delayMillis, boolean show) {
		// Clearing the pending callbacks means only the latest call takes effect. The handler is
		// only cleared if it already exists, because getHandler creates it lazily.
		if (null != handler) {
			handler.removeCallbacksAndMessages(null);
			handler.removeMessages(0);
		}
		if (show) {
			//Mod 已启动时不显示
			if (ModManager.getInstance().isLaunched()) {
				return;
			}
			if (delayMillis <= 0) {
				// With no delay, the show runs on the calling thread rather than through the
				// handler.
				this.showInsertAd();
			} else {
				getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						InsertManager.this.showInsertAd();
					}
				}, delayMillis);
			}
		} else {
			Platform.getPlatform().i(TAG, "not showInsert");
		}
	}

	/**
	 * 监听信息
	 *
	 * @param showing
	 */
	public void onInsertStateChanged(boolean showing) {
	}
}

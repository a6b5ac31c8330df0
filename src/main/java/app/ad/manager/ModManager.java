/*
 * Launches ModActivity and passes its results back to the caller. launchMod records the callback,
 * then returns a cold Observable: each subscription replaces the shared PublishSubject, starts the
 * activity and relays whatever is later emitted on that subject. Other code reaches the same
 * subject through getSubject, and reports outcomes through notifyCallback. The launched flag, set
 * through setLaunched, is what InsertManager checks to hold back interstitials.
 */
package app.ad.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.ralnovan.task.App;
import cn.ralnovan.task.mod.data.PostConfig;
import cn.ralnovan.task.mod.view.ModActivity;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public final class ModManager {
    public static volatile ModManager instance;
    /**
     * Each subscription to launchMod replaces this subject, so emitting to getSubject only reaches
     * the most recent subscriber.
     */
    public PublishSubject<PostConfig> subject;
    public String scene;
    public boolean launched;
    public ResultCallback callback;

    public static ModManager getInstance() {
        if (instance == null) {
            synchronized (ModManager.class) {
                if (instance == null) {
                    instance = new ModManager();
                }
            }
        }
        return instance;
    }

    public ModManager() {
    }

    public String getScene() {
        return this.scene;
    }

    public PublishSubject<PostConfig> getSubject() {
        if (subject == null) {
            subject = PublishSubject.create();
        }
        return subject;
    }

    public boolean isLaunched() {
        return launched;
    }

    public void notifyCallback(boolean rewarded, boolean clicked) {
        // The callback is read into a local once, so a clearCallback call on another thread cannot
        // null it between the check and the call.
        ResultCallback callback = this.callback;
        if (callback != null) {
            callback.onResult(rewarded, clicked);
        }
    }


    public interface ResultCallback {
        void onResult(boolean rewarded, boolean clicked);
    }

    /**
     * 清空回调
     */
    public void clearCallback() {
        this.callback = null;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public void setLaunched(boolean launched) {
        this.launched = launched;
    }

    public Observable<PostConfig> launchMod(final Context context,
                                            final String type,
                                            final String scene,
                                            final int openType,
                                            ResultCallback callback) {
        // A null context or an empty type returns null, not an Observable, so callers must check
        // before subscribing.
        if (context != null) {
            if (TextUtils.isEmpty(type)) {
                return null;
            } else {
                // The scene is cleared and the callback stored when this is called, not when
                // subscribed. A later launchMod call replaces this callback even if the first
                // Observable is never subscribed.
                this.setScene(null);
                this.callback = callback;
                // Nothing inside flatMap runs until subscription, so the activity starts only once
                // someone subscribes, and again for each further subscription.
                return Observable.just("")
                        .flatMap(new Func1<String, Observable<? extends PostConfig>>() {
                            @Override
                            public Observable<? extends PostConfig> call(String it) {
                                ModManager.this.subject = PublishSubject.create();
                                Intent intent = new Intent(context,
                                        ModActivity.class);
                                intent.putExtra("type", type);
                                intent.putExtra("scene", scene);
                                intent.putExtra("setScene", openType);
                                // NEW_TASK is needed because the context may be the application
                                // context, which cannot start an activity without it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                return ModManager.this.subject;
                            }
                        });
            }
        } else {
            return null;
        }
    }

    public Observable<PostConfig> launchModWithApp(String type,
                                                   String scene,
                                                   int openType,//打开界面的类型
                                                   ResultCallback callback) {
        return this.launchMod(App.getInstance().getContext(), type, scene, openType, callback);
    }

    public Observable<PostConfig> launchModDefault(String type,
                                                   String scene,
                                                   ResultCallback callback) {
        // The default open type is 0, and the launch uses the application context.
        return this.launchModWithApp(type, scene, 0, callback);
    }
}

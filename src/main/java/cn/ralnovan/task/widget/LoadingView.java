/*
 * Shows one state at a time, using a progress bar and a line of text. Every state goes through
 * show, which makes the view visible, toggles the bar and sets the text. Each public state method
 * then sets or clears the view's click handler, and that handler is how a tap reaches the refresh
 * listener.
 */
package cn.ralnovan.task.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.api.presenter.ApiPresenter;

import com.slaves.idyll.waive.R;

/**
 * Loading, error and empty states in one view; only the error state retries on tap.
 */
public class LoadingView extends LinearLayout {
    public RefreshListener listener;
    public View progressBar;
    public TextView textView;

    public interface RefreshListener {
        void onRefresh();
    }

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.view_loading, this);
        progressBar = findViewById(R.id.pb_loading);
        textView = findViewById(R.id.tv_loading);
    }

    public void setRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void showLoading() {
        String text = ApiPresenter.getInstance().getStrings().getText_loading();
        // Server text wins; an empty or missing string falls back to the built-in loading text.
        showLoading(TextUtils.isEmpty(text) ? "加载中..." : text);
    }

    public void showLoading(String text) {
        show(text, true);
        // Clearing the handler stops a tap during loading from firing a second refresh.
        setOnClickListener(null);
    }

    public void showError(String text) {
        show(text, false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }

    public void showEmpty(String text) {
        String empty = ApiPresenter.getInstance().getStrings().getText_empty();
        // Picks the first non-empty value among the given text, the server's empty text and the
        // built-in default; for example, null text plus an empty server string gives the default.
        show(TextUtils.isEmpty(text) ? (TextUtils.isEmpty(empty) ? "暂无数据" : empty) : text, false);
        setOnClickListener(null);
    }

    public void hideLoading() {
        // Leaves the view and its text showing; hide is what removes the whole view.
        progressBar.setVisibility(GONE);
    }

    public void stopLoading() {
        hideLoading();
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void show(String text, boolean loading) {
        setVisibility(VISIBLE);
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        textView.setText(text);
    }
}

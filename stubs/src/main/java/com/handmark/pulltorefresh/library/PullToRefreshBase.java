// Stand-in for the app's own variant of PullToRefresh (com.handmark.pulltorefresh.library), with
// the members the served 2.1.1 lacks (getHeaderLayoutList, the header's getExtraLayout,
// setOnTouchHook with h). A small working pull-to-refresh: a header above the refreshable view
// grows as the user pulls down at the top; the state goes RESET -> PULL_TO_REFRESH ->
// RELEASE_TO_REFRESH (pulled past the header's height) and, on release, REFRESHING, when the
// OnRefreshListener is called. f()/g()/h()/i() keep the app's compiled names: isRefreshing,
// onRefreshComplete, refresh started by the app (scrolled to the top), refresh started quietly.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.a.c;

import java.util.Collections;
import java.util.List;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private static final float FRICTION = 2.0f;

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Sees each touch before the list does; true consumes it. */
    public interface h {
        boolean onTouchEvent(MotionEvent event);
    }

    /** Sets the texts, colours and drawables of the header. */
    public class LoadingLayoutProxy {
        public void setPullLabel(CharSequence text) {
            header.setPullLabel(text);
            refreshLabel();
        }

        public void setReleaseLabel(CharSequence text) {
            header.setReleaseLabel(text);
            refreshLabel();
        }

        public void setRefreshingLabel(CharSequence text) {
            header.setRefreshingLabel(text);
            refreshLabel();
        }

        public void setTextColor(int color) {
            header.setTextColor(color);
        }

        public void setLoadingDrawable(Drawable drawable) {
            header.setLoadingDrawable(drawable);
        }

        public void setProgressDrawable(Drawable drawable) {
            header.setProgressDrawable(drawable);
        }

        /** Night (true) or day colours of the header. */
        public void setTheme(boolean night) {
            header.setBackgroundColor(night ? 0xff252525 : 0xfff8f8f8);
        }
    }

    private final c header;
    private final T refreshableView;
    private final LoadingLayoutProxy proxy = new LoadingLayoutProxy();
    private final int touchSlop;
    private State state = State.RESET;
    private OnRefreshListener<T> refreshListener;
    private h touchHook;
    private boolean scrollingWhileRefreshing;
    private boolean pullEnabled = true;
    private boolean dragging;
    private float initialY;
    private float lastY;
    private View guideView;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = createHeader(context);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** The header; the app may give its own (e.g. one that shows an ad). */
    protected c createHeader(Context context) {
        return new c(context);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Brings the refreshable view back to its top. */
    protected void scrollToTop() {
        refreshableView.scrollTo(0, 0);
    }

    /** Whether the refreshable view shows its very top, so a pull down starts a refresh pull. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final State getState() {
        return state;
    }

    public c getHeaderLayout() {
        return header;
    }

    public List<c> getHeaderLayoutList() {
        return Collections.singletonList(header);
    }

    public LoadingLayoutProxy getLoadingLayoutProxy() {
        return proxy;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    public void setOnTouchHook(h hook) {
        touchHook = hook;
    }

    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        scrollingWhileRefreshing = enabled;
    }

    /** While false, a pull does not start a refresh. */
    public void setPullToRefreshEnabled(boolean enabled) {
        pullEnabled = enabled;
    }

    /** Shows or hides the header's extra layout. */
    public void setExtraEnabled(boolean enabled) {
        header.setExtraEnabled(enabled);
    }

    /** isRefreshing. */
    public final boolean f() {
        return state == State.REFRESHING || state == State.MANUAL_REFRESHING;
    }

    /** onRefreshComplete: back to RESET, the header hidden. */
    public final void g() {
        if (f()) {
            setState(State.RESET);
        }
    }

    /** A refresh started by the app: the view goes to its top, the header shows, the listener runs. */
    public final void h() {
        scrollToTop();
        startRefresh(State.MANUAL_REFRESHING);
    }

    /** A refresh started by the app without moving the view. */
    public final void i() {
        startRefresh(State.MANUAL_REFRESHING);
    }

    /**
     * Shows (or hides) the pull guide in the header: a hint with a confirm and a cancel button;
     * either hides the guide, then its listener runs.
     */
    public void a(boolean show, final OnClickListener confirm, final OnClickListener cancel) {
        LinearLayout extra = header.getExtraLayout();
        if (guideView != null) {
            extra.removeView(guideView);
            guideView = null;
        }
        if (!show) {
            return;
        }
        LinearLayout guide = new LinearLayout(getContext());
        TextView hint = new TextView(getContext());
        hint.setText(header.getLabel());
        Button ok = new Button(getContext());
        ok.setText(android.R.string.ok);
        Button no = new Button(getContext());
        no.setText(android.R.string.cancel);
        guide.addView(hint);
        guide.addView(ok);
        guide.addView(no);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                a(false, null, null);
                if (confirm != null) {
                    confirm.onClick(v);
                }
            }
        });
        no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                a(false, null, null);
                if (cancel != null) {
                    cancel.onClick(v);
                }
            }
        });
        guideView = guide;
        extra.addView(guide);
        extra.setVisibility(VISIBLE);
    }

    private boolean canPull() {
        return pullEnabled && isReadyForPull();
    }

    private void startRefresh(State refreshState) {
        if (f()) {
            return;
        }
        setState(refreshState);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void refreshLabel() {
        switch (state) {
            case RELEASE_TO_REFRESH:
                header.releaseToRefresh();
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                header.refreshing();
                break;
            default:
                header.pullToRefresh();
                break;
        }
    }

    private void setState(State newState) {
        state = newState;
        switch (newState) {
            case RESET:
                header.reset();
                setHeaderHeight(0);
                break;
            case PULL_TO_REFRESH:
                header.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                header.releaseToRefresh();
                break;
            default:
                header.refreshing();
                setHeaderHeight(header.getContentSize());
                break;
        }
    }

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        if (lp.height != height) {
            lp.height = Math.max(0, height);
            header.setLayoutParams(lp);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchHook != null && touchHook.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (f() && !scrollingWhileRefreshing) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - initialY;
                if (!f() && dy > touchSlop && canPull()) {
                    dragging = true;
                    lastY = ev.getY();
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (f() && !scrollingWhileRefreshing) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = ev.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (ev.getY() - initialY > touchSlop && canPull()) {
                        dragging = true;
                    } else {
                        return false;
                    }
                }
                lastY = ev.getY();
                int pull = Math.round(Math.max(0f, lastY - initialY) / FRICTION);
                setHeaderHeight(pull);
                if (pull == 0) {
                    if (state != State.RESET) {
                        setState(State.RESET);
                    }
                } else if (pull >= header.getContentSize()) {
                    if (state != State.RELEASE_TO_REFRESH) {
                        setState(State.RELEASE_TO_REFRESH);
                    }
                } else if (state != State.PULL_TO_REFRESH) {
                    setState(State.PULL_TO_REFRESH);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                if (state == State.RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    setState(State.REFRESHING);
                    if (refreshListener != null) {
                        refreshListener.onRefresh(this);
                    }
                } else if (!f()) {
                    setState(State.RESET);
                }
                return true;
            default:
                return false;
        }
    }
}

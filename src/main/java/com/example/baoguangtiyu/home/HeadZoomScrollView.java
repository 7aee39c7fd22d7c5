/*
 * Adds pull-to-refresh to a ScrollView: a move while scrolled to the top starts a pull, and later
 * moves stretch the first child of the content layout by 0.4 of the finger's travel, capped at 100
 * dp. Lifting with the stretch above 40 dp calls onRefresh; lifting earlier, a cancel, or dragging
 * back above the start point restores the header's layout height. Pull state lives in the fields
 * between touch events.
 */
package com.example.baoguangtiyu.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * 下拉刷新的ScrollView：在顶部下拉时拉伸头部（第一个子布局的第一个子View），松手时超过一小段距离就刷新
 */
public class HeadZoomScrollView extends ScrollView {

    public interface OnDonkeyRefreshListener {
        void onRefresh();
    }

    /**
     * Example: a 200-pixel drag stretches the header by 80 pixels.
     */
    private static final float PULL_RATE = 0.4f;
    private static final int MAX_ZOOM_DP = 100;
    private static final int REFRESH_DP = 40;

    private OnDonkeyRefreshListener onDonkeyRefreshListener;
    private View zoomView;
    private int zoomViewHeight;
    private int zoomLayoutHeight;
    private boolean pulling = false;
    private float startY;
    private float distance;

    public HeadZoomScrollView(Context context) {
        super(context);
    }

    public HeadZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDonkeyRefreshListener(OnDonkeyRefreshListener onDonkeyRefreshListener) {
        this.onDonkeyRefreshListener = onDonkeyRefreshListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float density = getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!pulling) {
                    if (getScrollY() == 0) {
                        startPull(ev.getY());
                    }
                    break;
                }
                // Example at density 3: a 300-px drag gives 120 px, under the 300-px cap; a
                // 1000-px drag gives 400, clipped to 300.
                distance = Math.min((ev.getY() - startY) * PULL_RATE, MAX_ZOOM_DP * density);
                // Moving back to or above the start point ends the pull and restores the header;
                // the next move at the top starts a fresh pull from there.
                if (distance <= 0) {
                    endPull();
                    break;
                }
                setZoom((int) distance);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    // Decided before endPull, which resets distance to 0. At density 2 the
                    // threshold is 80 px, so a 200-px drag (80 px stretch) does not refresh but
                    // 201 px does.
                    boolean refresh = ev.getActionMasked() == MotionEvent.ACTION_UP && distance > REFRESH_DP * density;
                    endPull();
                    if (refresh && onDonkeyRefreshListener != null) {
                        onDonkeyRefreshListener.onRefresh();
                    }
                }
                break;
        }
        // Every event still goes on to ScrollView, so scrolling and flinging work during and after
        // a pull.
        return super.dispatchTouchEvent(ev);
    }

    private void startPull(float y) {
        pulling = true;
        startY = y;
        distance = 0;
        zoomView = null;
        // The header is found by position, not id; if there is no such child the pull is still
        // tracked but nothing stretches.
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
            ViewGroup content = (ViewGroup) getChildAt(0);
            if (content.getChildCount() > 0) {
                zoomView = content.getChildAt(0);
                zoomViewHeight = zoomView.getHeight();
                // The measured height is the base for stretching; the layout height, which may be
                // WRAP_CONTENT or MATCH_PARENT, is what endPull puts back.
                zoomLayoutHeight = zoomView.getLayoutParams().height;
            }
        }
    }

    private void setZoom(int extra) {
        if (zoomView != null) {
            ViewGroup.LayoutParams lp = zoomView.getLayoutParams();
            // Always added to the height measured when the pull began, so the stretch does not
            // build up across moves.
            lp.height = zoomViewHeight + extra;
            zoomView.setLayoutParams(lp);
        }
    }

    private void endPull() {
        if (zoomView != null) {
            ViewGroup.LayoutParams lp = zoomView.getLayoutParams();
            lp.height = zoomLayoutHeight;
            zoomView.setLayoutParams(lp);
        }
        pulling = false;
        distance = 0;
    }
}

/*
 * Extends ListView with a header that grows as the user drags down from the top and a footer that
 * asks for more items when tapped. Both report to one IXListViewListener. onTouchEvent measures
 * the drag from the touch-down point, and on release it either starts a refresh or collapses the
 * header. The refreshing and loadingMore flags block repeat requests until the owner calls
 * stopRefresh or stopLoadMore once its data arrives.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.taltanix.daijia.driver.jiujiudaijia.R;

/**
 * 下拉刷新、点击底部加载更多的ListView
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * 下拉超过此高度（像素）松手即刷新
     */
    private static final int PULL_REFRESH_HEIGHT = 60;

    /**
     * May be null; refresh and load-more then only change the header and footer.
     */
    private IXListViewListener listener;
    private final View headerContent;
    private final TextView headerHint;
    private final TextView headerTime;
    private final View footerContent;
    private final TextView footerHint;
    private final View footerProgress;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * Raw Y of the touch-down, or -1 when no gesture is in progress. It is not updated on move, so
     * the pull is always measured from the down point.
     */
    private float lastY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.xlistview_header, this, false);
        headerContent = header.findViewById(R.id.xlistview_header_content);
        headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        // The header starts collapsed and is added as non-selectable, so list selection ignores
        // it.
        setHeaderHeight(0);
        addHeaderView(header, null, false);

        View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
        footerContent = footer.findViewById(R.id.xlistview_footer_content);
        footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
        footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
        // Load-more starts disabled, which also hides the footer content until the owner enables
        // it.
        setPullLoadEnable(false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footerContent.setVisibility(enable ? VISIBLE : GONE);
        footerHint.setText(R.string.xlistview_footer_hint_normal);
        footerProgress.setVisibility(GONE);
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    /**
     * 显示刷新中并通知监听者刷新
     */
    public void refresh() {
        refreshing = true;
        // Holds the header open at the trigger height; touch handling leaves it alone while
        // refreshing, until stopRefresh collapses it.
        setHeaderHeight(PULL_REFRESH_HEIGHT);
        headerHint.setText(R.string.xlistview_header_hint_loading);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
        headerHint.setText(R.string.xlistview_header_hint_normal);
    }

    public void stopLoadMore() {
        loadingMore = false;
        footerHint.setText(R.string.xlistview_footer_hint_normal);
        footerProgress.setVisibility(GONE);
    }

    private void startLoadMore() {
        // Ignores taps while disabled or while a load is running, so each tap gives at most one
        // onLoadMore before stopLoadMore.
        if (!pullLoadEnable || loadingMore) {
            return;
        }
        loadingMore = true;
        footerProgress.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
        // Negative heights are clamped to 0.
        lp.height = Math.max(height, 0);
        headerContent.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY >= 0 && !refreshing && getFirstVisiblePosition() == 0) {
                    // Halving the finger travel damps the pull. A 150 px drag gives 75, which is
                    // over the 60 trigger, so the hint reads ready. A 100 px drag gives 50 and
                    // keeps the normal hint.
                    int pulled = (int) ((ev.getRawY() - lastY) / 2);
                    if (pulled > 0) {
                        setHeaderHeight(pulled);
                        headerHint.setText(pulled > PULL_REFRESH_HEIGHT
                                ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                    }
                }
                break;
            // Up, cancel and every other action end the gesture. A header taller than 60 starts a
            // refresh, otherwise the header collapses, and lastY is cleared either way.
            default:
                if (lastY >= 0 && !refreshing && headerContent.getLayoutParams().height > PULL_REFRESH_HEIGHT) {
                    refresh();
                } else if (!refreshing) {
                    setHeaderHeight(0);
                }
                lastY = -1;
                break;
        }
        // The event is always passed on so ordinary list scrolling keeps working.
        return super.onTouchEvent(ev);
    }
}

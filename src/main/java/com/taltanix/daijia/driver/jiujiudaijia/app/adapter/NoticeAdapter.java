/*
 * Holds notices in a local list and shows each one as a title and a creation time, in bold black
 * while unread and in normal gray once read. setNoticeInfos replaces the whole list.
 * addNoticeInfos appends a page after dropping any rows whose IDs the page repeats, so reloading a
 * page never shows a notice twice.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.NoticeInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.StringUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TimeUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 公告列表：未读的标题加粗，已读的灰色
 */
public class NoticeAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<NoticeInfo> noticeInfos = new LinkedList<NoticeInfo>();

    public NoticeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setNoticeInfos(List<NoticeInfo> notices) {
        noticeInfos.clear();
        noticeInfos.addAll(notices);
    }

    /**
     * 追加一页；重新加载的一页换掉列表里同ID的行
     */
    public void addNoticeInfos(List<NoticeInfo> notices) {
        for (NoticeInfo n : notices) {
            // The whole list is scanned for each incoming notice, and every row with a matching id
            // is removed, not just the first one. Example: a list with ids 1, 2, 3 and a page with
            // ids 3, 4 loses its row 3 here and ends as 1, 2, 3, 4.
            for (Iterator<NoticeInfo> it = noticeInfos.iterator(); it.hasNext(); ) {
                if (it.next().id == n.id) {
                    it.remove();
                }
            }
        }
        // The page is appended after the removals, so a replaced row moves to the end instead of
        // keeping its old position.
        noticeInfos.addAll(notices);
    }

    @Override
    public int getCount() {
        return noticeInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return noticeInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.notice_item, null);
        }
        NoticeInfo notice = noticeInfos.get(i);
        TextView title = (TextView) view.findViewById(R.id.notify_msg);
        title.setText(StringUtils.trimToEmpty(notice.title));
        // Typeface and color are both set for both cases on every bind, because a recycled view
        // would otherwise keep the bold or gray style of the row it showed before.
        title.setTypeface(null, notice.isRead ? Typeface.NORMAL : Typeface.BOLD);
        title.setTextColor(notice.isRead ? Color.GRAY : Color.BLACK);
        ((TextView) view.findViewById(R.id.notify_time)).setText(TimeUtil.getTime("yyyy-MM-dd HH:mm", notice.created));
        return view;
    }
}

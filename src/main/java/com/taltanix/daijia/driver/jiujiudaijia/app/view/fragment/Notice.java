/*
 * Shows notifications in a pull-to-refresh list whose refresh and item clicks are both handled by
 * a NoticePresenter. onCreateView inflates the layout and finds the list, and onActivityCreated
 * attaches a fresh adapter and the presenter. Every onStart triggers a refresh, so notifications
 * reload whenever the fragment becomes visible. Analytics events are sent under the page name
 * "MainScreen".
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.adapter.NoticeAdapter;
import com.taltanix.daijia.driver.jiujiudaijia.app.presenters.NoticePresenter;
import com.taltanix.daijia.driver.jiujiudaijia.app.widget.XListView;
import com.umeng.analytics.MobclickAgent;

/**
 * 通知
 *
 */
public class Notice extends Fragment {
    public XListView listView;
    public NoticeAdapter adapter;
    private NoticePresenter noticePresenter;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notice_fragment, null);
        listView = (XListView) view.findViewById(R.id.notify_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new NoticeAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(false);
        // The presenter is created once per fragment instance and reused if the view is recreated,
        // whereas the adapter is replaced each time.
        if (noticePresenter == null) {
            noticePresenter = new NoticePresenter(getActivity(), this);
        }
        listView.setXListViewListener(noticePresenter);
        listView.setOnItemClickListener(noticePresenter);
    }

    @Override
    public void onStart() {
        super.onStart();
        MobclickAgent.onPageStart("MainScreen");
        // Requires onActivityCreated to have set up the list listener first; this refreshes on
        // every start, not just the first.
        listView.refresh();
    }

    @Override
    public void onStop() {
        MobclickAgent.onPageEnd("MainScreen");
        super.onStop();
    }
}

/*
 * Displays a list through OrderReportAdapter in an XListView, with OrderReportListPresenter
 * handling both the list's refresh callbacks and the adapter's listener.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import android.os.Bundle;
import android.view.View;

import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.adapter.OrderReportAdapter;
import com.taltanix.daijia.driver.jiujiudaijia.app.presenters.OrderReportListPresenter;
import com.taltanix.daijia.driver.jiujiudaijia.app.widget.XListView;
import com.umeng.analytics.MobclickAgent;

public class OrderReportListActivity extends BaseActivity {
	private XListView listView;
	public OrderReportAdapter adapter;
	private OrderReportListPresenter presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_report_list_activity);
		adapter = new OrderReportAdapter(this);

		listView = (XListView) findViewById(R.id.un_work_list);
		listView.setAdapter(adapter);
		// Loading more at the bottom is turned off, so only a refresh reloads data.
		listView.setPullLoadEnable(false);
		presenter = new OrderReportListPresenter(this, listView);
		adapter.setListener(presenter);
		listView.setXListViewListener(presenter);

		//刷新按钮
		findViewById(R.id.order_report_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				listView.refresh();
			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("OrderReportListActivity");
		MobclickAgent.onResume(this);

		// The list refreshes each time the screen returns to the foreground, as well as on first
		// open.
		listView.refresh();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("OrderReportListActivity");
		MobclickAgent.onPause(this);
		super.onPause();
	}


}

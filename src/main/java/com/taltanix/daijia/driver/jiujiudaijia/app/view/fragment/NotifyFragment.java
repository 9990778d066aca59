/*
 * Shows the signed-in driver's notices in a pull-to-refresh list. Each page is fetched from the
 * notice API and mirrored into local storage. Every resume and every pull-to-refresh calls
 * loadDataFromNetwork with the shared currentPage. Load-more advances that page only while it is
 * below totalPage. Server notices keep their locally stored read flags, then replace the adapter's
 * data on the first page or are appended to it on later pages. Tapping a notice marks it read and
 * opens it in a web browser screen.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;
import com.taltanix.daijia.driver.jiujiudaijia.app.adapter.NoticeAdapter;
import com.taltanix.daijia.driver.jiujiudaijia.app.common.provider.GsonProvider;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.NoticeInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.ApiResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.NoticePageResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.HttpExcept;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.MainActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.WebBrowserActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.widget.XListView;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;
import java.util.List;

public class NotifyFragment extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private XListView listView;
	private NoticeAdapter adapter;
	private HttpAsyncExecutor asyncExecutor;
	private DriverApp mApp;
	/**
	 * Page index sent as "page". onRefresh resets it to 0, but onResume does not, so a resume
	 * re-requests the last page asked for.
	 */
	private int currentPage = 0;
	private int limit = 10;
	/**
	 * Set after each successful load to currentPage when the server marks the page last, otherwise
	 * to currentPage + 1. Example: page 2 not last gives 3, so load-more asks for page 3. If page
	 * 3 is last, the bound stays 3 and further load-more repeats page 3.
	 */
	private int totalPage = 0;

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// The adapter exists before the view does, so onCreateView can bind it immediately.
		adapter = new NoticeAdapter(activity);
		mApp = DriverApp.getInstance();
		LiteHttpClient client = LiteHttpClient.newApacheHttpClient(getActivity());
		asyncExecutor = HttpAsyncExecutor.newInstance(client);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.notice_fragment, null);
		listView = (XListView) view.findViewById(R.id.notify_list);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		// Load-more stays off until a successful response reports a page that is not the last one.
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(this);
		((MainActivity) getActivity()).setNotifyNum(true, 0);
		return view;
	}

    @Override
	public void onResume() {
		super.onResume();
		loadDataFromNetwork();
		MobclickAgent.onPageStart("MainScreen"); //统计页面
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("MainScreen");
		super.onPause();
	}

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

	private void loadDataFromNetwork() {
		final long driverId = mApp.getDriverId();
		LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();

		paramMap.put("appKey", "YOUR_APP_KEY");
		paramMap.put("timestamp", TokenUtils.now());
		paramMap.put("driverID", String.valueOf(driverId));
		paramMap.put("page", String.valueOf(currentPage));
		paramMap.put("limit", String.valueOf(limit));
		// The token is derived from the entries put so far, which LinkedHashMap keeps in insertion
		// order. The token itself is added only afterwards.
		String token = TokenUtils.getToken(paramMap);
		paramMap.put("token", token);

		Request request = new Request(App.me().getApiV1("queryNotice"));
		request.setMethod(HttpMethod.Post);
		request.setParamMap(paramMap);

		asyncExecutor.execute(request, new HttpModelHandler<ApiResult>() {
			@Override
			protected void onSuccess(ApiResult data, Response res) {
				// Both indicators are stopped on success and failure alike, whichever gesture
				// started the request.
				listView.stopLoadMore();
				listView.stopRefresh();

				// Only code 0 is handled. Any other code leaves the list, the paging state and
				// load-more unchanged.
				if (data.code == 0) {
					NoticePageResult noticePageResult = GsonProvider.getInstance().fromJson(data.data, NoticePageResult.class);
					List<NoticeInfo> notices = noticePageResult.content;

					if (notices != null) {
						//更新数据库
						for (NoticeInfo noticeModel : notices) {
							// A notice with no stored copy for this driver is saved as new. An
							// existing one keeps its local isRead flag, so server data never
							// resets read state.
							NoticeInfo local = NoticeInfo.findOne(noticeModel.id,driverId);
							if (local == null) {
								noticeModel.driverId = driverId;
								noticeModel.save();
							} else {
								noticeModel.isRead = local.isRead;
								noticeModel.driverId = driverId;
								noticeModel.update();
							}
						}

						// The server's first flag, not currentPage, decides whether the list is
						// replaced or extended.
						if (noticePageResult.first) {
							adapter.setNoticeInfos(notices);
						} else {
							adapter.addNoticeInfos(notices);
						}

						adapter.notifyDataSetChanged();
					}

					totalPage = noticePageResult.last ? currentPage : currentPage + 1;
					if (noticePageResult.last) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
				}
			}

			@Override
			protected void onFailure(HttpException e, Response res) {
				listView.stopLoadMore();
				listView.stopRefresh();

				HttpExcept httpExcept = new HttpExcept(getActivity());
				httpExcept.handleException(e);
			}
		});
	}

	@Override
	public void onRefresh() {
		currentPage = 0;
		loadDataFromNetwork();
	}

	@Override
	public void onLoadMore() {
		if (currentPage < totalPage) {
			currentPage = currentPage + 1;
		}
		loadDataFromNetwork();
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
		// The item comes from the clicked list's own adapter. Its read flag is persisted before
		// the detail page opens, so returning and reloading keeps it read.
		NoticeInfo noticeInfo = (NoticeInfo) listView.getAdapter().getItem(position);
		noticeInfo.isRead = true;
		noticeInfo.driverId = DriverApp.getInstance().getDriverId();
		noticeInfo.update();

		Intent noticeIntent = new Intent(getActivity(), WebBrowserActivity.class);
		noticeIntent.putExtra("title", "通知");
		// The detail URL is the viewNotice API path followed by the notice id.
		noticeIntent.putExtra("url", App.me().getApiV1("viewNotice/" + noticeInfo.id));
		getActivity().startActivity(noticeIntent);
	}
}

/*
 * Loads the driver's notices page by page, merges each page with the locally stored copies, and
 * fills the Notice fragment's adapter and XListView. onRefresh sets the page index to 0 and
 * onLoadMore advances it, then loadDataFromNetwork posts a signed queryNotice request. The reply
 * saves new notices and updates known ones while keeping their read flag, then replaces or extends
 * the adapter. onItemClick marks a tapped notice read in local storage and opens it in
 * WebBrowserActivity. The index field is shared between the list callbacks and the response
 * handler.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.presenters;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;
import com.taltanix.daijia.driver.jiujiudaijia.app.common.provider.GsonProvider;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.NoticeInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.CommonResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.NoticePageResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.WebBrowserActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.fragment.Notice;
import com.taltanix.daijia.driver.jiujiudaijia.app.widget.XListView;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.async.HttpAsyncExecutor;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;

import java.util.LinkedHashMap;
import java.util.List;

public class NoticePresenter implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private FragmentActivity activity;

	private HttpAsyncExecutor asyncExecutor;

	private Notice notice;


	/**
	 * Every reply reads notice.listView and notice.adapter, so the fragment must have both set
	 * before the first load.
	 */
	public NoticePresenter(FragmentActivity activity, Notice notice) {
		this.activity = activity;
		this.notice   = notice;
		LiteHttpClient client = LiteHttpClient.newApacheHttpClient(activity);
		this.asyncExecutor = HttpAsyncExecutor.newInstance(client);
	}

	//页码
	private int index = 0;

	@Override
	public void onRefresh() {
		index = 0;
		loadDataFromNetwork();
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request is sent, and onFailure moves it back.
		index++;
		loadDataFromNetwork();
	}

	private void loadDataFromNetwork() {
		// driverId is read once and kept final, so the handler looks up and tags each notice with
		// this same value even if it arrives later.
		final Long driverId = DriverApp.getInstance().getDriverId();

		LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
		paramMap.put("appKey", "YOUR_APP_KEY");
		paramMap.put("timestamp", TokenUtils.now());
		// This request names the parameter driverID with a capital D, unlike the recharge
		// request's driverId.
		paramMap.put("driverID", String.valueOf(driverId));
		paramMap.put("page", String.valueOf(index));
		paramMap.put("limit", String.valueOf(10));
		String token = TokenUtils.getToken(paramMap);
		paramMap.put("token", token);

		Request request = new Request(App.me().getApiV1("queryNotice"));
		request.setMethod(HttpMethod.Post);
		request.setParamMap(paramMap);

		asyncExecutor.execute(request, new HttpModelHandler<CommonResult>() {

			@Override
			protected void onSuccess(CommonResult result, Response res) {
				notice.listView.stopLoadMore();
				notice.listView.stopRefresh();
				// A non-zero code only stops the spinners; the adapter, the load-more state and
				// the index stay as they are.
				if (result.code == 0) {
					NoticePageResult noticePageResult = GsonProvider.getInstance().fromJson(result.data,NoticePageResult.class);
					List<NoticeInfo> noticeModelList = noticePageResult.content;
					if (noticeModelList != null) {
						for (NoticeInfo noticeModel : noticeModelList) {
							// Each notice from the server is matched to a stored copy by its id
							// and driverId.
							NoticeInfo dbNoticeModel = NoticeInfo.findOne(noticeModel.id,driverId);
							// An unknown notice is saved with the driver attached and keeps the
							// isRead value the server sent.
							if (dbNoticeModel == null) {
								noticeModel.driverId = driverId;
								noticeModel.save();
								continue;
							} else {
								// A known notice takes isRead from its stored copy, so a notice
								// the driver already opened stays read while the rest of it is
								// overwritten by the server copy.
								noticeModel.isRead = dbNoticeModel.isRead;
								noticeModel.driverId = driverId;
								noticeModel.update();
							}
						}
						// A page flagged first replaces the adapter contents and other pages are
						// appended. A page with null content leaves the adapter untouched but
						// still sets the load-more state below.
						if (noticePageResult.first) {
							notice.adapter.setNoticeInfos(noticeModelList);
						} else {
							notice.adapter.addNoticeInfos(noticeModelList);
						}
						notice.adapter.notifyDataSetChanged();
					}
					if (noticePageResult.last) {
						notice.listView.setPullLoadEnable(false);
					} else {
						notice.listView.setPullLoadEnable(true);
					}
					
				}

			}

			@Override
			protected void onFailure(HttpException e, Response res) {
				notice.listView.stopLoadMore();
				notice.listView.stopRefresh();
				if (index > 0) {
					index--;
				}
			}

		});

	}
	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position, long id) {

		NoticeInfo noticeInfo = (NoticeInfo) listView.getAdapter().getItem(position);
		// The tapped notice is marked read and stored before the browser opens, so the read flag
		// survives the merge in the next page load.
		noticeInfo.isRead = true;
		noticeInfo.driverId = DriverApp.getInstance().getDriverId();
		noticeInfo.update();

		Intent noticeIntent = new Intent(activity,WebBrowserActivity.class);
		noticeIntent.putExtra("title", "通知");
		// The URL is the viewNotice API path with the notice id appended, so id 42 gives
		// getApiV1("viewNotice/42").
		noticeIntent.putExtra("url",App.me().getApiV1("viewNotice/" + noticeInfo.id));
		activity.startActivity(noticeIntent);
	}
}

/*
 * Shows the driver's records from the queryRebate service page by page in a pull-to-refresh
 * XListView, with the returned total in nav_num. onStart and refresh load page 0, and load-more
 * asks for the next page; refresh and load-more wait 2 seconds on mHandler first. The network
 * callback fills the shared memos list and posts messages to handler, which makes the view
 * changes. The adapter reads memos each time the list is redrawn.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.DriverInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.MyMemoInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.Page;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.ApiResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.HttpSender;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.result.MemoResult;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.IoUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.Utils;
import com.taltanix.daijia.driver.jiujiudaijia.app.widget.XListView;
import com.litesuits.android.log.Log;
import com.litesuits.http.data.Json;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MemoActivity extends BaseActivity implements XListView.IXListViewListener{

    private XListView listView;
    private TextView no_content;
    private TextView nav_num;
    /**
     * Shared by the network callback and the adapter: the first page replaces it, and later pages
     * are appended to it.
     */
    private List<MyMemoInfo> memos = new LinkedList<MyMemoInfo>();
    private MyMemoAdapter adapter;
    /**
     * Used only to delay refresh and load-more by 2000 ms.
     */
    private Handler mHandler;
    /**
     * Zero-based page index sent with each request.
     */
    private int page = 0;

    /**
     * Holds a row's three text views, so a recycled row does not need findViewById again.
     */
    final class ViewHolder{
        public TextView date;
        public TextView memo;
        public TextView money;
    }

    /**
     * Created during construction on the main thread, so it handles messages there. Message 0
     * shows and redraws the list, stops both spinners and shows the total; 1 and 2 turn
     * pull-to-load off or on; 3 shows the empty view instead of the list.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    String date = Utils.DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
                    adapter.notifyDataSetChanged();
                    no_content.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.setRefreshTime(date);
                    listView.requestLayout();
                    // When message 0 comes without obj, as after a failure, the total shows 0.
                    nav_num.setText("" + (message.obj != null ? message.obj : 0));
                    break;
                case 1:
                    listView.setPullLoadEnable(false);
                    break;
                case 2:
                    listView.setPullLoadEnable(true);
                    break;
                case 3:
                    no_content.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_memo);
        listView = (XListView)findViewById(R.id.my_memo_list);
        no_content = (TextView)findViewById(R.id.no_content);
        nav_num = (TextView)findViewById(R.id.memo_num);

        adapter = new MyMemoAdapter(this);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        mHandler = new Handler();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start goes back to page 0, whose result then replaces memos.
        page = 0;
        onLoad();
    }

    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The list is cleared and the index reset, so the reload starts again from page 0.
                memos.clear();
                page = 0;
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The index moves forward before the request, so after a failed load-more it still
                // points at the page that failed.
                page++;
                onLoad();
            }
        }, 2000);
    }

    /**
     * Requests the current page with limit 10: page 0 on every onStart and after each refresh, the
     * next page after load-more.
     */
    private void onLoad() {
        DriverInfo driverInfo = DriverApp.getInstance().getDriverInfo();
        Long id = driverInfo.id;

        String url = App.me().getApiV3("queryRebate");
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
        params.add(new BasicNameValuePair("timestamp", TokenUtils.now()));
        params.add(new BasicNameValuePair("driverId", String.valueOf(id)));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        params.add(new BasicNameValuePair("limit", String.valueOf(10)));
        // The token is derived from the five fields added before it, in this order.
        String token = TokenUtils.getToken(params);
        params.add(new BasicNameValuePair("token", token));

        HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                try {
                    String content = IoUtils.readInputStream(response.getEntity().getContent());
                    ApiResult result = Json.get().toObject(content, ApiResult.class);
                    if (result.code == 0) {
                        MemoResult memoResult = Json.get().toObject(result.data.toString(), MemoResult.class);
                        double totalMoney = memoResult.totalMoney;
                        Page page = memoResult.page;
                        // On the first page the list is replaced by the page's content; on later
                        // pages that content is appended.
                        if (page.first) {
                            memos = page.getContent(MyMemoInfo.class);
                        } else {
                            memos.addAll(page.getContent(MyMemoInfo.class));
                        }
                        // On the last page load-more is turned off; on any other page it is turned
                        // on.
                        if (page.last) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                        // Messages are handled in the order they are sent, so message 3 runs after
                        // 0 and an empty result ends with the empty view shown.
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = totalMoney;
                        handler.sendMessage(msg);
                        if(memos.size() == 0){
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        // Message 0 stops the spinners and redraws the list, as after a failure.
                        handler.sendEmptyMessage(0);
                    }
                }catch (Exception e1) {
                    // Any read or parse error, such as a null data field, is logged and handled
                    // like a failure.
                    Log.d("datadata", "e1----"+e1.toString());
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onException(Exception e) {
                // A transport error also sends message 0, which stops the spinners.
                handler.sendEmptyMessage(0);
                Log.d("datadata", "e2----"+e.toString());
            }
        });
    }

    class MyMemoAdapter extends BaseAdapter{

        private LayoutInflater inflater;

        public MyMemoAdapter(Context context){
            inflater = LayoutInflater.from(context);
        }

        /**
         * Returning false makes the rows unclickable and unselectable.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            return memos.size();
        }

        @Override
        public Object getItem(int i) {
            return memos.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position also serves as the id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null){
                // A row is inflated and given a holder only when there is no recycled view to
                // reuse; otherwise the holder is read back from the tag.
                view = inflater.inflate(R.layout.item_memo, null);
                holder = new ViewHolder();
                holder.date = (TextView)view.findViewById(R.id.memo_time);
                holder.memo = (TextView)view.findViewById(R.id.memo);
                holder.money = (TextView)view.findViewById(R.id.memo_money);
                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }
            MyMemoInfo memo = memos.get(i);
            // The record time is shown to the minute, in the same format as the list's refresh
            // time.
            String date = Utils.DateFormatUtils.format(memo.date, "yyyy-MM-dd HH:mm");
            // The memo text is masked below: it is kept up to 3 characters after '（', then "****",
            // then from 4 characters before '）'. "返利（ABCDEFGHIJ）" has '（' at index 2 and '）' at
            // index 13, which gives "返利（ABC****GHIJ）". A memo without both brackets, or with
            // fewer than 7 characters between them, is shown as it is.
            String memoText = memo.memo;
            int open = memoText.indexOf("（");


            Log.d("datadata", "memo.memo====="+memoText);
            Log.d("datadata", "memo.length-----"+memoText.length()+ "----"+memoText.indexOf("（")+"-----" + memoText.indexOf("）"));

            // 隐藏括号内的中间部分
            if (open >= 0 && memoText.indexOf("）") - 4 >= open + 4) {
                memoText = memoText.substring(0,memoText.indexOf("（")+4)+"****"+memoText.substring(memoText.indexOf("）")-4,memoText.length());
            }
            holder.date.setText("" + date);
            holder.memo.setText("" + memoText);
            // The amount is shown in its default string form, with no currency formatting.
            holder.money.setText("" + memo.money);
            return view;
        }
    }
}

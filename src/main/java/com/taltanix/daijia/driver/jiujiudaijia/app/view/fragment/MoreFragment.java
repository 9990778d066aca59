/*
 * Builds the driver's "more" menu screen: a set of tappable rows that open other screens, dialogs,
 * a fee web page or an update check, plus a label showing the app version. Every time the fragment
 * resumes, it posts a signed request for the driver's QR code data. On success it caches the
 * returned picture URL and share texts in the private "twocode" preferences file. The update
 * manager is created only when the upgrade row is tapped and is kept in a field so onDestroyView
 * can stop a check still in progress. Analytics page start and end events are paired in onResume
 * and onPause.
 */
package com.taltanix.daijia.driver.jiujiudaijia.app.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltanix.daijia.driver.jiujiudaijia.R;
import com.taltanix.daijia.driver.jiujiudaijia.app.App;
import com.taltanix.daijia.driver.jiujiudaijia.app.DriverApp;
import com.taltanix.daijia.driver.jiujiudaijia.app.data.DriverInfo;
import com.taltanix.daijia.driver.jiujiudaijia.app.model.HttpSender;
import com.taltanix.daijia.driver.jiujiudaijia.app.update.UpdateManager;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.IoUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.TokenUtils;
import com.taltanix.daijia.driver.jiujiudaijia.app.utils.Utils;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.MemoActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.MyAccountActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.MyReferrerCus;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.RechargeActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.TwoDimensionCodeActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.view.WebBrowserActivity;
import com.taltanix.daijia.driver.jiujiudaijia.app.widget.ExitDialog;
import com.taltanix.daijia.driver.jiujiudaijia.app.widget.PwdDialog;
import com.litesuits.android.log.Log;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 更多信息
 *
 */
public class MoreFragment extends Fragment implements View.OnClickListener {
    /**
     * Root view, inflated anew on each onCreateView call.
     */
    private View view;

    private TextView version;
    /**
     * Null until the upgrade row is tapped. Each tap replaces it with a new instance, so only the
     * most recent one is stopped in onDestroyView.
     */
    private UpdateManager updateManager;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so no layout params from the container are applied; the
        // annotation above suppresses the lint warning about this.
        view = inflater.inflate(R.layout.more_frame, null);
        // All nine rows share this fragment as their listener, and onClick tells them apart by
        // view id.
        view.findViewById(R.id.charges).setOnClickListener(this);
        view.findViewById(R.id.change).setOnClickListener(this);
        view.findViewById(R.id.recharge).setOnClickListener(this);
        view.findViewById(R.id.my_account).setOnClickListener(this);
        view.findViewById(R.id.version_upgrade).setOnClickListener(this);
        view.findViewById(R.id.quit).setOnClickListener(this);
        view.findViewById(R.id.my_two_code).setOnClickListener(this);
        view.findViewById(R.id.my_referrer).setOnClickListener(this);
        view.findViewById(R.id.my_memo).setOnClickListener(this);
        version = (TextView) view.findViewById(R.id.version_upgrade_);
        // The version text is read once, when the view is created.
        version.setText(Utils.getAppVersion(getActivity()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the cached QR data is refreshed each time this screen comes
        // back to the foreground.
        twoCodeConnect();
        MobclickAgent.onPageStart("MoreFragment");
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("MoreFragment");
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Guarded because the manager exists only if the upgrade row was tapped while this view
        // was alive.
        if (updateManager != null) {
            updateManager.stopCheck();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge:
                Intent rechargeIntent = new Intent(getActivity(), RechargeActivity.class);
                getActivity().startActivity(rechargeIntent);
                break;
            case R.id.charges:
                Intent chargeIntent = new Intent(getActivity(), WebBrowserActivity.class);
                chargeIntent.putExtra("title", "收费标准");
                // The fee page URL embeds the driver id; for example, id 42 yields
                // "areaDetail/42", which is then resolved by getApiV1.
                chargeIntent.putExtra("url", App.me().getApiV1(String.format("areaDetail/%d", DriverApp.getInstance().getDriverId())));
                getActivity().startActivity(chargeIntent);
                break;
            case R.id.change:
                PwdDialog pwdDialog = new PwdDialog(getActivity());
                pwdDialog.show(getFragmentManager(), "pwd");
                break;
            case R.id.my_account:
                Intent accountIntent = new Intent(getActivity(), MyAccountActivity.class);
                getActivity().startActivity(accountIntent);
              break;
            case R.id.my_two_code:
                Intent twoCodeIntent = new Intent(getActivity(), TwoDimensionCodeActivity.class);
                getActivity().startActivity(twoCodeIntent);
                break;
            case R.id.my_referrer:
                Intent referrerIntent = new Intent(getActivity(), MyReferrerCus.class);
                getActivity().startActivity(referrerIntent);
                break;
            case R.id.my_memo:
                Intent memoIntent = new Intent(getActivity(), MemoActivity.class);
                getActivity().startActivity(memoIntent);
                break;
            case R.id.version_upgrade:
                updateManager = new UpdateManager(getActivity());
                updateManager.checkUpdate(false);
                break;
            case R.id.quit:
                ExitDialog exitDialog = new ExitDialog(getActivity());
                exitDialog.show(getFragmentManager(), "exit");
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends appKey, timestamp and driver id, plus a token computed over those three, to the
     * getQrCode API. The reply arrives asynchronously through the callback below.
     */
    private void twoCodeConnect(){
        DriverInfo driverInfo = DriverApp.getInstance().getDriverInfo();
        // Boxed Long, so a missing id becomes the string "null" in the request rather than
        // throwing.
        Long id = driverInfo.id;
        String url = App.me().getApiV3("getQrCode");
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("appKey", "YOUR_APP_KEY"));
        params.add(new BasicNameValuePair("timestamp", TokenUtils.now()));
        params.add(new BasicNameValuePair("id",String.valueOf(id)));
        // The token is computed before its own parameter is added, so only the first three
        // parameters feed into it.
        String token = TokenUtils.getToken(params);
        params.add(new BasicNameValuePair("token", token));
        HttpSender.me().httpPost(url, params, new HttpSender.HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                // Non-200 responses are ignored, and nothing cached earlier is touched.
                if(response.getStatusLine().getStatusCode() == 200){
                    try{
                        String content = IoUtils.readInputStream(response.getEntity().getContent());
                        JSONObject jo = new JSONObject(content);
                        Log.d("TwoDimensionCodeActivity", "jo-----" + jo.toString());
                        // optInt returns 0 when "code" is absent, so a reply without that field is
                        // also treated as success.
                        if (jo.optInt("code") == 0) {
                            JSONObject data = jo.optJSONObject("data");
                            // getString throws when "picture" is missing, which skips the save
                            // below entirely. The optString calls that follow fall back to ""
                            // instead.
                            String urlpicture = data.getString("picture");
                            String showContent = data.optString("showContent");
                            String shareContent = data.optString("shareContent");
                            String shareTitle = data.optString("shareTitle");
                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("twocode", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("urlpicture", urlpicture);
                            editor.putString("showContent", showContent);
                            editor.putString("shareContent", shareContent);
                            editor.putString("shareTitle", shareTitle);
                            // commit writes synchronously on the callback's thread, and all four
                            // keys are stored together.
                            editor.commit();
                            Log.d("TwoDimensionCodeActivity", "data====" + urlpicture);
                        }
                    }catch (Exception e){
                        // Parse or storage failures are only printed; the values stored previously
                        // remain.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onException(Exception ex) {
                // Network failures are only logged, and no retry happens until the next resume.
                Log.d("TwoDimensionCodeActivity", "e2====" + ex.toString());
            }
        });
    }
}

/*
 * Builds the home screen: it inflates the layout, puts a scan button in the action bar, and wires
 * a news entry and a grid of tiles to their screens, with some tiles gated on the signed-in user's
 * data. The scan button opens a capture screen with request code 1. onActivityResult parses the
 * returned text as JSON into a ScanVo and passes its fields, plus the user's idcard, to
 * ScanBindTask. That task posts them to "hiss/ser" off the main thread and reports the outcome in
 * a toast, spinning the action bar's refresh image meanwhile.
 */
package com.dallavan.thxrmyy.pub.fragment.index;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.thxrmyy.pub.R;
import com.dallavan.thxrmyy.pub.activity.account.MipcaActivityCapture;
import com.dallavan.thxrmyy.pub.activity.app.appoint.AppointMainActivity;
import com.dallavan.thxrmyy.pub.activity.app.fee.FeePreListActivity;
import com.dallavan.thxrmyy.pub.activity.app.healthtool.HealthToolActivity;
import com.dallavan.thxrmyy.pub.activity.app.hosptial.HosptialPageActivity;
import com.dallavan.thxrmyy.pub.activity.app.more.MoreActivity;
import com.dallavan.thxrmyy.pub.activity.app.news.HospitalNewsActivity;
import com.dallavan.thxrmyy.pub.activity.app.queue.MyQueueNewActivity;
import com.dallavan.thxrmyy.pub.activity.app.report.ReportMainActivity;
import com.dallavan.thxrmyy.pub.activity.app.schedule.DoctorScheduleActivity;
import com.dallavan.thxrmyy.pub.activity.app.sign.SignListActivity1;
import com.dallavan.thxrmyy.pub.activity.app.visit.VisitContentActivity;
import com.dallavan.thxrmyy.pub.api.ApiClient;
import com.dallavan.thxrmyy.pub.model.ApiResult;
import com.dallavan.thxrmyy.pub.model.ScanVo;
import com.dallavan.thxrmyy.pub.model.StringModel;
import com.dallavan.thxrmyy.pub.view.SlideShowView;

import java.util.HashMap;

public class HomeFragment extends BaseFragment implements OnClickListener {

    private LinearLayout appointLayout;
    private LinearLayout reportLayout;
    private LinearLayout scheduleLayout;
    private LinearLayout queueLayout;
    private LinearLayout feeLayout;
    private LinearLayout visitLayout;
    private LinearLayout moreLayout;
    private LinearLayout signLayout;

    private LinearLayout hospitalLayout;
    private LinearLayout healthLayout;

    LinearLayout todayNewsLayout;

    private SlideShowView slideShowView;

    /**
     * Keeps the latest bind task so onDestroy can cancel it; each scan creates a new instance
     * because an AsyncTask can be executed only once.
     */
    ScanBindTask scanTask;

    LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_application_home2,
                container, false);

        initViews();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called from onCreateView after rootView is inflated, so every findViewById below reads that
     * layout; activity, user, actionBar and rootView are inherited from BaseFragment.
     */
    private void initViews() {
        initActionBar();
        actionBar.setTitle("示例医疗中心");
        actionBar.setRefreshImageView(R.drawable.btn_scan_n, new BsoftActionBar.Action() {
            @Override
            public void performAction(View view) {
                // Scanning needs a non-empty idcard because onActivityResult sends it as the third
                // bind argument; a null user, a null idcard or "" only shows a toast.
                if (user != null && user.idcard != null && !user.idcard.equals("")) {
                    Intent openCameraIntent = new Intent(activity, MipcaActivityCapture.class);
                    openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Request code 1 must match the case in onActivityResult, otherwise the scan
                    // result is ignored.
                    startActivityForResult(openCameraIntent, 1);
                } else {
                    Toast.makeText(activity, "请先完善个人信息", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_scan_n;
            }
        });

        inflater = LayoutInflater.from(activity);

        todayNewsLayout = (LinearLayout) rootView.findViewById(R.id.today_news);
        todayNewsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(activity, HospitalNewsActivity.class);
                startActivity(intent);
            }
        });

        appointLayout = (LinearLayout) rootView.findViewById(R.id.ll_home_1);
        reportLayout = (LinearLayout) rootView.findViewById(R.id.ll_home_2);
        scheduleLayout = (LinearLayout) rootView.findViewById(R.id.ll_home_3);
        queueLayout = (LinearLayout) rootView.findViewById(R.id.ll_home_4);
        feeLayout = (LinearLayout) rootView.findViewById(R.id.ll_home_5);
        visitLayout = (LinearLayout) rootView.findViewById(R.id.ll_home_6);
        moreLayout = (LinearLayout) rootView.findViewById(R.id.ll_home_7);
        signLayout = (LinearLayout) rootView.findViewById(R.id.ll_home_8);

        hospitalLayout = (LinearLayout) rootView.findViewById(R.id.rl_home_yyjs);
        healthLayout = (LinearLayout) rootView.findViewById(R.id.rl_home_jkgz);

        slideShowView = (SlideShowView) rootView.findViewById(R.id.slideShowView);

        appointLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        scheduleLayout.setOnClickListener(this);
        queueLayout.setOnClickListener(this);
        feeLayout.setOnClickListener(this);
        visitLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);

        healthLayout.setOnClickListener(this);
        hospitalLayout.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_home_1:
                if (user != null && user.idcard != null && !user.idcard.equals("")) {
                    startActivity(new Intent(activity, AppointMainActivity.class));
                } else {
                    Toast.makeText(activity, "请先完善个人信息", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_home_2:
                if (user != null && user.idcard != null && !user.idcard.equals("")) {
                    startActivity(new Intent(activity, ReportMainActivity.class));
                } else {
                    Toast.makeText(activity, "请先完善个人信息", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_home_3:
                startActivity(new Intent(activity, DoctorScheduleActivity.class));
                break;
            case R.id.ll_home_4:
                if (user != null && user.idcard != null && !user.idcard.equals("")) {
                    startActivity(new Intent(activity, MyQueueNewActivity.class));
                } else {
                    Toast.makeText(activity, "请先完善个人信息", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_home_5:
                startActivity(new Intent(activity, FeePreListActivity.class));
                break;
            case R.id.ll_home_6:
                // Blocked only when natureJudje() is true and isvalidate is exactly "0";
                // TextUtils.equals treats a null isvalidate as unequal, so that user reaches
                // VisitContentActivity.
                if (user.natureJudje() && TextUtils.equals("0", user.isvalidate)) {

                    Toast.makeText(activity, "该功能需要签约线上支付并认证通过后使用", Toast.LENGTH_LONG).show();
                } else {
                    startActivity(new Intent(activity, VisitContentActivity.class));
                }
                break;
            case R.id.ll_home_7:
                startActivity(new Intent(activity, MoreActivity.class));
                break;
            case R.id.ll_home_8:
                startActivity(new Intent(activity,
                        SignListActivity1.class));
                break;
            case R.id.rl_home_jkgz:
                Intent intent = new Intent(activity, HealthToolActivity.class);
                startActivity(intent);
                break;

            case R.id.rl_home_yyjs:
                Intent intent1 = new Intent(activity, HosptialPageActivity.class);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the last bind task to AsyncTaskUtil.cancelTask so a submission still running stops
        // with the fragment; scanTask is still null if no scan was ever bound.
        AsyncTaskUtil.cancelTask(scanTask);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled captures return here, so data is read only on RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                // The capture screen returns its text under the "result" extra, expected to be
                // JSON carrying YWLX and JQBH.
                String resultCodeValue = data.getStringExtra("result");
                try {
                    // A parse exception and a null object both end in the same toast, so text that
                    // is not a matching JSON object never starts a request.
                    ScanVo vo = JSON.parseObject(resultCodeValue, ScanVo.class);
                    if (vo != null) {
                        scanTask = new ScanBindTask();
                        // Order matters: submitScanCode reads index 0 as as_lx, 1 as as_sbbh and 2
                        // as as_sfzh.
                        scanTask.execute(vo.YWLX, vo.JQBH, user.idcard);
                    } else {
                        Toast.makeText(activity, "请选择示例医疗中心二维码图片", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Toast.makeText(activity, "请选择示例医疗中心二维码图片", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs one bind request off the main thread. onPreExecute starts the refresh image, and
     * doInBackground calls submitScanCode. onPostExecute then passes the ApiResult to
     * handleResult, which shows the outcome and stops the image.
     */
    private class ScanBindTask extends AsyncTask<String, Integer, ApiResult<StringModel>> {

        @Override
        protected ApiResult<StringModel> doInBackground(String... strings) {
            return submitScanCode(strings);
        }

        @Override
        protected void onPostExecute(ApiResult<StringModel> result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            actionBar.startImageRefresh();
        }

        /**
         * Builds the form map from the "method" entry and the three scan arguments, then sends it
         * through the shared ApiClient with the user's id and sn as extra pairs; it runs on the
         * worker thread, so it must not touch views.
         */
        protected ApiResult<StringModel> submitScanCode(String... args) {
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("method", "uf_fpbd");
            paramsMap.put("as_lx", args[0]);
            paramsMap.put("as_sbbh", args[1]);
            paramsMap.put("as_sfzh", args[2]);
            ApiClient apiClient = ApiClient.getInstance();
            return apiClient.request(StringModel.class, "hiss/ser", paramsMap,
                    new BsoftNameValuePair("id", user.id),
                    new BsoftNameValuePair("sn", user.sn));
        }

        protected void handleResult(ApiResult<StringModel> result) {
            // AsyncTask's own onPostExecute does nothing, so the toasts below are the only visible
            // effect.
            super.onPostExecute(result);
            if (result != null) {
                // Code 1 counts as success, showing the server's message or a generic success
                // toast when the message is empty; any other code goes to showError.
                if (result.code == 1) {
                    if (result.data != null && !TextUtils.isEmpty(result.data.message)) {
                        Toast.makeText(activity, result.data.message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "操作成功", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    result.showError(activity);
                }
            } else {
                Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
            }
            // Reached on every branch, including a null result, so the refresh image started in
            // onPreExecute always stops.
            actionBar.endImageRefresh();
        }
    }

    /**
     * Showing or hiding this tab triggers no refresh.
     */
    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }
}

/*
 * Loads the signed-in patient's unpaid clinic fees in a background task and lists each one as its
 * item and amount. feeList holds the loaded FeeVo objects and is what the pay button passes on. It
 * stays empty until a load succeeds, so pressing pay before then only shows a toast. The task
 * starts in onCreate, after PlainActivity has set the layout and action bar, and onDestroy hands
 * it to AsyncTaskUtil.cancelTask.
 */
package com.dallavan.thxrmyy.pub.activity.app.fee;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.thxrmyy.pub.R;
import com.dallavan.thxrmyy.pub.activity.base.PlainActivity;
import com.dallavan.thxrmyy.pub.api.ApiClient;
import com.dallavan.thxrmyy.pub.model.ApiResult;
import com.dallavan.thxrmyy.pub.model.FeeVo;

import java.util.ArrayList;

/**
 * The signed-in patient's unpaid fees; the pay button pays them all on FeePayActivity.
 */
public class FeePreListActivity extends PlainActivity {
    /**
     * Starts empty rather than null so the pay button's check works before the load finishes. A
     * successful load replaces it with the server's list.
     */
    private ArrayList<FeeVo> feeList = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private FeeListTask feeListTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated into PlainActivity's content area, below its action bar.
        getLayoutInflater().inflate(R.layout.fee_list, (ViewGroup) findViewById(R.id.plain_content));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lv_fee)).setAdapter(adapter);
        findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // True both while the load is still running and after a load that failed or
                // returned no fees.
                if (feeList.isEmpty()) {
                    Toast.makeText(baseContext, "暂无待缴费用", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(baseContext, FeePayActivity.class);
                // The whole list goes across as one extra; ArrayList and FeeVo are both
                // Serializable.
                intent.putExtra("feeList", feeList);
                intent.putExtra("busType", 1);
                startActivity(intent);
            }
        });
        feeListTask = new FeeListTask();
        feeListTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(feeListTask);
    }

    private class FeeListTask extends AsyncTask<Void, Void, ApiResult<ArrayList<FeeVo>>> {
        @Override
        protected void onPreExecute() {
            // actionBar is set here because PlainActivity.onCreate called findActionBar before
            // this task started.
            actionBar.startTextRefresh();
        }

        @Override
        protected ApiResult<ArrayList<FeeVo>> doInBackground(Void... params) {
            // Runs off the main thread because ApiClient calls block. The user's id and sn are
            // sent as form fields to pick the patient.
            return ApiClient.getInstance().requestList(FeeVo.class, "PayRelatedService/clinicPay/getUnpaidFees",
                    new BsoftNameValuePair("id", loginUser.id), new BsoftNameValuePair("sn", loginUser.sn));
        }

        @Override
        protected void onPostExecute(ApiResult<ArrayList<FeeVo>> result) {
            actionBar.endTextRefresh();
            // ApiClient gives null when the call fails or the answer cannot be read.
            if (result == null) {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
            } else if (result.code != 1) {
                result.showError(baseContext);
            } else if (result.list != null) {
                feeList = result.list;
                for (FeeVo fee : feeList) {
                    // Each row is the item name, two spaces, the amount and 元; a null xmmc becomes
                    // an empty string, so "35.5" shows as "  35.5元".
                    adapter.add((fee.xmmc == null ? "" : fee.xmmc) + "  " + fee.je + "元");
                }
            }
        }
    }
}

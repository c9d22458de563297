/*
 * Loads the signed-in patient's appointments in a background task and shows one row per
 * appointment. Tapping a row opens FeePayActivity1 with that appointment. appointList and the
 * adapter's rows are filled by the same loop, so a row's position is its appointment's index. The
 * ListView is created in code and added to PlainActivity's content area below the action bar.
 */
package com.dallavan.thxrmyy.pub.activity.app.sign;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.util.AsyncTaskUtil;
import com.dallavan.thxrmyy.pub.R;
import com.dallavan.thxrmyy.pub.activity.base.PlainActivity;
import com.dallavan.thxrmyy.pub.api.ApiClient;
import com.dallavan.thxrmyy.pub.model.ApiResult;
import com.dallavan.thxrmyy.pub.model.app.appoint.AppointInfoVo;

import java.util.ArrayList;

/**
 * The signed-in patient's appointments; tapping one signs in for it on FeePayActivity1.
 */
public class SignListActivity1 extends PlainActivity {
    /**
     * Starts empty and is replaced as a whole by a successful load; onItemClick reads from it.
     */
    private ArrayList<AppointInfoVo> appointList = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private AppointListTask appointListTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in code because PlainActivity's layout provides only the content area.
        ListView listView = new ListView(this);
        ((ViewGroup) findViewById(R.id.plain_content)).addView(listView);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(baseContext, FeePayActivity1.class);
                // position indexes appointList directly, because rows are added only from
                // appointList and in the same order.
                intent.putExtra("signVo", appointList.get(position));
                intent.putExtra("busType", 4);
                startActivity(intent);
            }
        });
        // Starts the load once per screen; onDestroy passes the task to AsyncTaskUtil.cancelTask.
        appointListTask = new AppointListTask();
        appointListTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AsyncTaskUtil.cancelTask(appointListTask);
    }

    private class AppointListTask extends AsyncTask<Void, Void, ApiResult<ArrayList<AppointInfoVo>>> {
        @Override
        protected void onPreExecute() {
            // actionBar is already found, because PlainActivity.onCreate ran before this task
            // started.
            actionBar.startTextRefresh();
        }

        @Override
        protected ApiResult<ArrayList<AppointInfoVo>> doInBackground(Void... params) {
            // Runs off the main thread because ApiClient calls block. The user's id and sn are
            // sent as form fields.
            return ApiClient.getInstance().requestList(AppointInfoVo.class, "auth/appoint/list",
                    new BsoftNameValuePair("id", loginUser.id), new BsoftNameValuePair("sn", loginUser.sn));
        }

        @Override
        protected void onPostExecute(ApiResult<ArrayList<AppointInfoVo>> result) {
            actionBar.endTextRefresh();
            // null is what ApiClient returns for a failed call or an answer it cannot read.
            if (result == null) {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
            } else if (result.code != 1) {
                result.showError(baseContext);
            } else if (result.list != null) {
                // Replaced before any row is added, which keeps rows and appointments aligned for
                // onItemClick.
                appointList = result.list;
                for (AppointInfoVo appoint : appointList) {
                    // The row joins yyrq, ksmc, ysxm and je with two spaces and ends in 元. A null
                    // field prints as the text null.
                    adapter.add(appoint.yyrq + "  " + appoint.ksmc + "  " + appoint.ysxm + "  " + appoint.je + "元");
                }
            }
        }
    }
}

/*
 * Builds the "my" tab: onCreateView only inflates the layout, and onActivityCreated looks up and
 * wires the rows, so views exist only after that callback. The first onShow fills the name and
 * avatar from user and registers headerReceiver for two broadcasts. One broadcast reloads the
 * avatar from a local jpg, and the other replaces the shown name. receiverRegistered keeps that
 * setup to one run, and onDestroy recycles the decoded bitmap and unregisters the receiver.
 */
package com.dallavan.thxrmyy.pub.fragment.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.bitmap.IndexUrlCache;
import com.app.tanklib.bitmap.view.RoundImageView;
import com.app.tanklib.util.StringUtil;
import com.dallavan.thxrmyy.pub.R;
import com.dallavan.thxrmyy.pub.activity.MainTabActivity;
import com.dallavan.thxrmyy.pub.activity.app.appoint.AppointHistoryActivity;
import com.dallavan.thxrmyy.pub.activity.app.visit.VisitListActivity;
import com.dallavan.thxrmyy.pub.activity.my.SettingAboutActivity;
import com.dallavan.thxrmyy.pub.activity.my.SettingActivity;
import com.dallavan.thxrmyy.pub.activity.my.family.MyFamilyActivity;
import com.dallavan.thxrmyy.pub.activity.my.info.MyInfoActivity;
import com.dallavan.thxrmyy.pub.activity.my.insurance.InsuranceInfoActivity;
import com.dallavan.thxrmyy.pub.activity.my.note.MyNoteActivity;
import com.dallavan.thxrmyy.pub.api.ApiClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 我的主页
 */
public class MyFragment extends BaseFragment implements OnClickListener {
    RelativeLayout infoLayout, familyLayout, orderLayout, sweepLayout, settingLayout, visitLayout, insuranceLayout, noteLayout;
    TextView nameView;
    RoundImageView headerView;

    /**
     * Kept so the bitmap decoded by the receiver can be recycled in onDestroy.
     */
    Bitmap headerBitmap;

    LayoutInflater layoutInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        urlCache = new IndexUrlCache(1);

        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // initViews must run before setListeners, which dereferences every view it assigns.
        initViews();
        setListeners();
    }

    @Override
    public void onShow() {
        // receiverRegistered is inherited and never cleared here, so later shows return at once;
        // after the first show, the receiver keeps the name and avatar current rather than user.
        if (receiverRegistered) return;

        // Runs before registration and needs nameView and headerView set, which holds only after
        // onActivityCreated.
        refreshUserInfo();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dallavan.mhealthp.action.header");
        filter.addAction("com.dallavan.mhealthp.my.name");
        activity.registerReceiver(headerReceiver, filter);
        receiverRegistered = true;
    }

    private void refreshUserInfo() {
        if (user != null) {
            nameView.setText(user.realname);

            if (!StringUtil.isEmpty(user.header)) {
                // Loads the server image through ApiClient.buildUrl with avatar_none as
                // placeholder; an empty header skips the request and shows the placeholder
                // directly.
                headerView.setImageUrl(ApiClient.buildUrl(user.header, 2), 2, R.drawable.avatar_none);
            } else {
                headerView.setImageResource(R.drawable.avatar_none);
            }
        }
    }

    /**
     * 获取头像路径
     */
    public String getHeaderPath() {
        // The store directory is appended as is before "header.jpg", so it must already end in a
        // separator for the file to land inside it.
        return new StringBuffer(storageManager.getStoreDir()).append("header").append(".jpg").toString();
    }

    public void initViews() {
        nameView = (TextView) rootView.findViewById(R.id.name);
        infoLayout = (RelativeLayout) rootView.findViewById(R.id.ll_myinfo);                   //个人信息
        familyLayout = (RelativeLayout) rootView.findViewById(R.id.ll_myfamily);                   //就诊人信息
        orderLayout = (RelativeLayout) rootView.findViewById(R.id.ll_orderhistroy);             //预约挂号
        sweepLayout = (RelativeLayout) rootView.findViewById(R.id.ll_sweep);                   //扫一扫
        settingLayout = (RelativeLayout) rootView.findViewById(R.id.ll_setting);               //设置
        visitLayout = (RelativeLayout) rootView.findViewById(R.id.ll_visit);
        insuranceLayout = (RelativeLayout) rootView.findViewById(R.id.ll_insuranceinfo);
        noteLayout = (RelativeLayout) rootView.findViewById(R.id.ll_mynote);

        headerView = (RoundImageView) rootView.findViewById(R.id.header);
    }

    public void setListeners() {
        infoLayout.setOnClickListener(this);
        familyLayout.setOnClickListener(this);
        sweepLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        visitLayout.setOnClickListener(this);
        insuranceLayout.setOnClickListener(this);
        noteLayout.setOnClickListener(this);

        headerView.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (headerBitmap != null) {
            headerBitmap.recycle();
            headerBitmap = null;
        }

        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // the flag guards the call; nulling headerReceiver stops a second attempt.
        if (headerReceiver != null && receiverRegistered) {
            activity.unregisterReceiver(headerReceiver);
            headerReceiver = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header:
                ((MainTabActivity) getActivity()).onHeaderClick();
                break;
            case R.id.ll_myinfo:
                //个人信息
                startActivity(new Intent(activity, MyInfoActivity.class));
                break;
            case R.id.ll_myfamily:
                //就诊人信息
                startActivity(new Intent(activity, MyFamilyActivity.class));
                break;
            case R.id.ll_orderhistroy:
                //预约挂号
                startActivity(new Intent(activity, AppointHistoryActivity.class));
                break;
            case R.id.ll_sweep:
                //扫一扫
                Intent intent = new Intent(activity, SettingAboutActivity.class);
                // This row opens SettingAboutActivity with only the title extra set.
                intent.putExtra("title","扫一扫");
                startActivity(intent);
                break;
            case R.id.ll_setting:
                //设置
                startActivity(new Intent(activity, SettingActivity.class));
                break;
            case R.id.ll_visit:
                //就诊卡信息
                startActivity(new Intent(activity, VisitListActivity.class));
                break;
            case R.id.ll_insuranceinfo:
                //医保信息
                if (user == null || user.natureJudje() && TextUtils.equals("0", user.isvalidate)) {

                    Toast.makeText(activity, "该功能需要签约线上支付并认证通过后使用", Toast.LENGTH_LONG).show();
                } else {
                    startActivity(new Intent(activity, InsuranceInfoActivity.class));
                }
                break;
            case R.id.ll_mynote:
                startActivity(new Intent(activity, MyNoteActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Called on the main thread for the two actions registered in onShow.
     */
    private BroadcastReceiver headerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dallavan.mhealthp.action.header".equals(intent.getAction())) {
                // try-with-resources closes the stream; a missing file raises
                // FileNotFoundException, which is caught, and the current avatar stays.
                try (FileInputStream in = new FileInputStream(new File(getHeaderPath()))) {
                    headerBitmap = BitmapFactory.decodeStream(in);
                    headerView.setImageBitmap(headerBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if ("com.dallavan.mhealthp.my.name".equals(intent.getAction())) {
                // An absent or empty "name" extra leaves the shown name unchanged.
                String newName = intent.getStringExtra("name");
                if (!StringUtil.isEmpty(newName))
                    nameView.setText(newName);
            }
        }
    };

    @Override
    public void onHide() {

    }
}

/*
 * Runs the payment screen for the appointment passed in the intent. onCreate wires the views and
 * starts PrePayTask, which loads the pre-settlement record into prePay; every later step reads
 * that record. Tapping an option row or its checkbox sets payType, and the submit button branches
 * on it. Alipay and WeChat first fetch account data through PayAccountTask and then call startPay,
 * bank cards hand off to other activities, the park insurance app answers through
 * onActivityResult, and the reinforcement path goes through an SMS code dialog. Success paths and
 * PayConfirmTask send the "com.dallavan.hospital.pub.pay" broadcast and finish the activity.
 */
package com.dallavan.thxrmyy.pub.activity.app.sign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.thxrmyy.pub.R;
import com.dallavan.thxrmyy.pub.activity.app.pay.CCBBankActivity;
import com.dallavan.thxrmyy.pub.activity.app.pay.SZBankActivity;
import com.dallavan.thxrmyy.pub.activity.app.pay.WxPaySigner;
import com.dallavan.thxrmyy.pub.activity.app.pay.alipay.AlipayOrderBuilder;
import com.dallavan.thxrmyy.pub.activity.app.pay.alipay.AlipayResult;
import com.dallavan.thxrmyy.pub.activity.base.BaseActivity;
import com.dallavan.thxrmyy.pub.api.ApiClient;
import com.dallavan.thxrmyy.pub.api.SmsCodeApiClient;
import com.dallavan.thxrmyy.pub.model.ApiResult;
import com.dallavan.thxrmyy.pub.model.CheckCodeVo;
import com.dallavan.thxrmyy.pub.model.NullModel;
import com.dallavan.thxrmyy.pub.model.PayPreVo;
import com.dallavan.thxrmyy.pub.model.app.appoint.AppointInfoVo;
import com.dallavan.thxrmyy.pub.model.pay.BusTypeVo;
import com.dallavan.thxrmyy.pub.model.pay.PayAccountVo;
import com.dallavan.thxrmyy.pub.util.AppInstallUtil;
import com.dallavan.thxrmyy.pub.view.LoadingDialog;
import com.dallavan.thxrmyy.pub.view.ValidateCodeDialog;
import com.reinforce.sdk.ReinforceCallback;
import com.reinforce.sdk.ReinforceManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 签到取号支付
 */
public class FeePayActivity1 extends BaseActivity implements View.OnClickListener {
    /**
     * Selected payment code: -1 is none, 1 Alipay, 2 WeChat, 3 and 5 bank card on channels 6006
     * and 6003, 6 park medical insurance app, 7 social security reinforcement, 8 CCBBankActivity,
     * and 9 the zero-amount confirmation. onClick, handlePrePay and the post-verification paths
     * write it, and the submit branch reads it.
     */
    private int payType = -1;
    /**
     * Read from the "busType" extra, with -1 if the extra is absent. It is only forwarded, as
     * "bustype", to the bank-card activities.
     */
    private int busType = -1;
    public TextView infoText;
    public LinearLayout option1Layout, option2Layout, option3Layout, option4Layout,
            option5Layout, option6Layout, option7Layout;
    LinearLayout yqybLayout;
    LinearLayout otherPayLayout;
    LinearLayout szybLayout;
    /**
     * Alipay order string built in startPay. It is kept in a field so the payment thread's
     * Runnable can read it.
     */
    public String orderInfo;
    /**
     * Appointment taken from the "signVo" extra. Its id goes into the pre-pay, account and
     * confirmation requests and into every hand-off intent as the appointment id.
     */
    AppointInfoVo appointInfo;
    /**
     * Created lazily by the first PayConfirmTask and reused by later ones, so the same dialog is
     * shown and dismissed each time.
     */
    LoadingDialog loadingDialog;
    private Button submitButton;
    private CheckBox checkBox1, checkBox2, checkBox3, checkBox4, checkBox5, checkBox6, checkBox7;
    private View line2, line3;
    private TextView selectTypeText;
    /**
     * Account data for Alipay or WeChat. handlePayAccount sets it just before calling startPay,
     * which reads it.
     */
    private PayAccountVo payAccount;
    private PayAccountTask payAccountTask;
    private PrePayTask prePayTask;
    private IWXAPI wxApi;
    /**
     * First record returned by PrePayTask. It stays null until that task succeeds, and the submit
     * button refuses to go on while it is null.
     */
    private PayPreVo prePay;
    private PayConfirmTask payConfirmTask;
    /**
     * Sent as parameter "t" in both the send-code and check-code requests.
     */
    private String codeType = "1";
    /**
     * Starts as a blank object in initData and is replaced by SendCodeTask on a "00" reply.
     * CheckCodeTask sends its userno and messageflown, so a code has to be requested before it is
     * confirmed.
     */
    private CheckCodeVo checkCode;
    private SendCodeTask sendCodeTask;
    private CheckCodeTask checkCodeTask;
    private ValidateCodeDialog validateCodeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before initData, because initData attaches listeners to the views it
        // looks up. The pre-pay request starts right after, so prePay can still be null when the
        // first taps arrive.
        setContentView(R.layout.fee_pay);
        initViews();
        initData();
        prePayTask = new PrePayTask();
        prePayTask.execute();
        //微信支付回调
        IntentFilter filter = new IntentFilter();
        // Must match the action tested in the receiver below. WeChat success reaches this screen
        // as this broadcast, not as an activity result.
        filter.addAction("com.dallavan.hospital.pub.pay.wechat.success");
        // From API 33 the registration passes RECEIVER_NOT_EXPORTED, so the receiver gets only
        // broadcasts sent from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }


    /**
     * 显示其它支付方式
     */
    private void showOtherPayLayout() {
        // Hides both insurance layouts and shows the regular options. It is used when an insurance
        // step succeeded but prePay.isOtherPay() reports that the rest has to be paid another way.
        yqybLayout.setVisibility(View.GONE);
        otherPayLayout.setVisibility(View.VISIBLE);
        szybLayout.setVisibility(View.GONE);
    }

    public void initViews() {
        findActionBar();
        actionBar.setTitle("确认支付");
        actionBar.setBackAction(new BsoftActionBar.Action() {

            @Override
            public void performAction(View view) {
                finish();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        // Checkbox N pairs with option row ll_N (checkbox1 with ll_1, and so on), and onClick
        // treats the two as the same choice.
        submitButton = (Button) findViewById(R.id.btn_submit);
        checkBox1 = (CheckBox) findViewById(R.id.checkbox1);
        checkBox2 = (CheckBox) findViewById(R.id.checkbox2);
        checkBox3 = (CheckBox) findViewById(R.id.checkbox3);
        checkBox4 = (CheckBox) findViewById(R.id.checkbox4);
        checkBox5 = (CheckBox) findViewById(R.id.checkbox5);
        checkBox6 = (CheckBox) findViewById(R.id.checkbox6);
        checkBox7 = (CheckBox) findViewById(R.id.checkbox7);
        option1Layout = (LinearLayout) findViewById(R.id.ll_1);
        option2Layout = (LinearLayout) findViewById(R.id.ll_2);
        option3Layout = (LinearLayout) findViewById(R.id.ll_3);
        option4Layout = (LinearLayout) findViewById(R.id.ll_4);
        option5Layout = (LinearLayout) findViewById(R.id.ll_5);
        option6Layout = (LinearLayout) findViewById(R.id.ll_6);
        option7Layout = (LinearLayout) findViewById(R.id.ll_7);
        otherPayLayout = (LinearLayout) findViewById(R.id.lay_other_pay);
        yqybLayout = (LinearLayout) findViewById(R.id.lay_yqyb_pay);
        szybLayout = (LinearLayout) findViewById(R.id.lay_szyb_pay);
        infoText = (TextView) findViewById(R.id.tv_info);
        selectTypeText = (TextView) findViewById(R.id.selecttype);
        line3 = findViewById(R.id.line3);
        line2 = findViewById(R.id.line2);
    }

    private void initData() {
        // Both extras are read here, before PrePayTask is started, so appointInfo is set when its
        // background call reads appointInfo.id.
        busType = getIntent().getIntExtra("busType", -1);
        appointInfo = (AppointInfoVo) getIntent().getSerializableExtra("signVo");
        //银行卡支付(渠道6003)
        option1Layout.setOnClickListener(this);
        //微信支付
        option2Layout.setOnClickListener(this);
        //支付宝支付
        option3Layout.setOnClickListener(this);
        //银行卡支付(渠道6006)
        option4Layout.setOnClickListener(this);
        //园区医保支付
        option5Layout.setOnClickListener(this);
        //社保加固
        option6Layout.setOnClickListener(this);
        //建设银行支付
        option7Layout.setOnClickListener(this);
        //银行卡支付(渠道6003)
        checkBox1.setOnClickListener(this);
        //微信支付
        checkBox2.setOnClickListener(this);
        //支付宝支付
        checkBox3.setOnClickListener(this);
        //银行卡支付(渠道6006)
        checkBox4.setOnClickListener(this);
        //园区医保支付
        checkBox5.setOnClickListener(this);
        //社保加固
        checkBox6.setOnClickListener(this);
        //建设银行支付
        checkBox7.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Blank code record so CheckCodeTask has an object to read even if no code was sent yet.
        checkCode = new CheckCodeVo();
    }

    @Override
    public void onClick(View v) {
        // Each option case checks its own box and clears the other six, so the boxes act as one
        // radio group. Tapping a box that is already checked leaves it checked. Because the box
        // was just set, the isChecked test yields that case's code; for example, option 4 sets
        // payType to 3.
        switch (v.getId()) {
            case R.id.ll_1:
            case R.id.checkbox1://银行卡支付(渠道6003)
                checkBox1.setChecked(true);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                checkBox4.setChecked(false);
                checkBox5.setChecked(false);
                checkBox6.setChecked(false);
                checkBox7.setChecked(false);
                payType = 5;
                if (checkBox1.isChecked())
                    payType = 5;
                else payType = -1;
                break;
            case R.id.ll_2:
            case R.id.checkbox2://微信支付
                checkBox1.setChecked(false);
                checkBox2.setChecked(true);
                checkBox3.setChecked(false);
                checkBox4.setChecked(false);
                checkBox5.setChecked(false);
                checkBox6.setChecked(false);
                checkBox7.setChecked(false);
                payType = 2;
                if (checkBox2.isChecked())
                    payType = 2;
                else payType = -1;
                break;
            case R.id.ll_3:
            case R.id.checkbox3://支付宝支付
                checkBox1.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(true);
                checkBox4.setChecked(false);
                checkBox5.setChecked(false);
                checkBox6.setChecked(false);
                checkBox7.setChecked(false);
                if (checkBox3.isChecked())
                    payType = 1;
                else payType = -1;
                break;
            case R.id.checkbox4://银行卡支付(渠道6006)
            case R.id.ll_4:
                checkBox1.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                checkBox4.setChecked(true);
                checkBox5.setChecked(false);
                checkBox6.setChecked(false);
                checkBox7.setChecked(false);
                if (checkBox4.isChecked())
                    payType = 3;
                else payType = -1;
                break;
            case R.id.checkbox5://园区医保支付
            case R.id.ll_5:
                checkBox1.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                checkBox4.setChecked(false);
                checkBox5.setChecked(true);
                checkBox6.setChecked(false);
                checkBox7.setChecked(false);
                if (checkBox5.isChecked())
                    payType = 6;
                else payType = -1;
                break;
            case R.id.checkbox6://社保加固
            case R.id.ll_6:
                checkBox1.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                checkBox4.setChecked(false);
                checkBox5.setChecked(false);
                checkBox6.setChecked(true);
                checkBox7.setChecked(false);
                if (checkBox6.isChecked())
                    payType = 7;
                else payType = -1;
                break;
            case R.id.checkbox7://建设银行支付
            case R.id.ll_7:
                checkBox1.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                checkBox4.setChecked(false);
                checkBox5.setChecked(false);
                checkBox6.setChecked(false);
                checkBox7.setChecked(true);
                if (checkBox7.isChecked())
                    payType = 8;
                else payType = -1;
                break;
            case R.id.btn_submit:
                // Every branch below uses prePay's amount, invoice number or insurance parameters,
                // so nothing proceeds without it.
                if (prePay != null) {
                    // A cash amount written exactly as "0.00", "0.0" or "0" forces payType 9
                    // whatever option is checked, and the zero-charge confirmation runs. Any other
                    // spelling of zero is not matched here.
                    if (prePay.xjje.equals("0.00") || prePay.xjje.equals("0.0") || prePay.xjje.equals("0"))
                        payType = 9;
                    if (payType == -1) {
                        Toast.makeText(this, "请选择支付类型", Toast.LENGTH_SHORT).show();
                    } else if (payType == 1 || payType == 2) {
                        // Submit stays disabled until handlePayAccount enables it again, so a
                        // second account request cannot start while one is running.
                        payAccountTask = new PayAccountTask();
                        payAccountTask.execute();
                        submitButton.setEnabled(false);
                    } else if (payType == 3 || payType == 5) {
//                        银行卡支付
                        Intent intent = new Intent(this, SZBankActivity.class);
                        intent.putExtra("title", "签到取号支付");
                        intent.putExtra("jkje", prePay.xjje);
                        intent.putExtra("fphm", prePay.fphm);
                        intent.putExtra("rylb", loginUser.nature);
                        intent.putExtra("yyid", appointInfo.id);
                        intent.putExtra("sfzh", loginUser.idcard);
                        intent.putExtra("sjh", loginUser.mobile);
                        intent.putExtra("bustype", busType);
                        intent.putExtra("payChannel", payType == 3 ? "6006" : "6003");
                        startActivity(intent);
                        finish();
                    } else if (payType == 8) {
//                        建设银行支付
                        Intent intent = new Intent(this, CCBBankActivity.class);
                        intent.putExtra("title", "签到取号支付");
                        intent.putExtra("jkje", prePay.xjje);
                        intent.putExtra("fphm", prePay.fphm);
                        intent.putExtra("rylb", loginUser.nature);
                        intent.putExtra("yyid", appointInfo.id);
                        intent.putExtra("sfzh", loginUser.idcard);
                        intent.putExtra("sjh", loginUser.mobile);
                        intent.putExtra("bustype", busType);
                        startActivity(intent);
                        finish();
                    } else if (payType == 6) {
                        //园区医保
                        Intent intent = new Intent("com.cn.sipspf.med");
                        if (!AppInstallUtil.isIntentAvailable(appContext, intent)) {
                            Toast.makeText(appContext, "请您先安装园区掌上医保APP", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The prePay.yqyb fields are forwarded unchanged as extras, plus fphm.
                        // Request code 1 is what onActivityResult matches on return.
                        intent.putExtra("hospId", prePay.yqyb.hospId);
                        intent.putExtra("membIdSocial", prePay.yqyb.membIdSocial);
                        intent.putExtra("hic_sn", prePay.yqyb.hic_sn);
                        intent.putExtra("invoiceMoney", prePay.yqyb.invoiceMoney);
                        intent.putExtra("selfMoney", prePay.yqyb.selfMoney);
                        intent.putExtra("zlMoney", prePay.yqyb.zlMoney);
                        intent.putExtra("zfuMoney", prePay.yqyb.zfuMoney);
                        intent.putExtra("A1Money", prePay.yqyb.A1Money);
                        intent.putExtra("A4Money", prePay.yqyb.A4Money);
                        intent.putExtra("A6Money", prePay.yqyb.A6Money);
                        intent.putExtra("missMoney", prePay.yqyb.missMoney);
                        intent.putExtra("cashMoney", prePay.yqyb.cashMoney);
                        intent.putExtra("clinicSpecMoney", prePay.yqyb.clinicSpecMoney);
                        intent.putExtra("medicalSpecMoney", prePay.yqyb.medicalSpecMoney);
                        intent.putExtra("interfaceType", prePay.yqyb.interfaceType);
                        intent.putExtra("fphm", prePay.fphm);
                        intent.putExtra("appScheme", "value");
                        startActivityForResult(intent, 1);
                    } else if (payType == 7) {
                        //社保加固
                        if (prePay.szyb == null) {
                            Toast.makeText(appContext, "未检测到社保加固方案参数", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The refresh indicator runs until one of the callbacks ends it. On
                        // success the code dialog opens, so payment continues only after
                        // CheckCodeTask accepts an SMS code.
                        actionBar.startTextRefresh();
                        ReinforceManager.getInstance().verify(
                                baseContext, prePay.szyb.appId,//应用编号
                                prePay.szyb.personName,//姓名
                                prePay.szyb.socialCardNum,//社保卡号
                                prePay.szyb.hospitalNum,//医院编号
                                prePay.szyb.lshNum,//医院流水号
                                prePay.szyb.totalMoney,//金额
                                prePay.szyb.personCardNum,//个人编号
                                new ReinforceCallback() {
                                    @Override
                                    public void onSuccess(String s) {
                                        actionBar.endTextRefresh();
                                        showValidateCodeDialog();
                                    }

                                    @Override
                                    public void onFailure(String s) {
                                        actionBar.endTextRefresh();
                                        Toast.makeText(appContext, "社保加固失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );
                    } else if (payType == 9) {
//                        一卡通支付
                        new PayConfirmTask().execute();
                    }
                } else {
                    Toast.makeText(this, "预支付数据有误或还未获取到", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 输入验证码对话框
     */
    private void showValidateCodeDialog() {
        // A new dialog is built on each call. The field keeps the latest one so CheckCodeTask can
        // read the entered code and dismiss the dialog on success.
        validateCodeDialog = new ValidateCodeDialog(baseContext);
        validateCodeDialog.setOnCodeListener(new ValidateCodeDialog.Listener() {
            @Override
            public void onSendCode() {
                // Each send request replaces sendCodeTask; only the latest one is cancelled in
                // onDestroy.
                sendCodeTask = new SendCodeTask();
                sendCodeTask.execute();
            }

            @Override
            public void onConfirm() {
                // Confirming starts CheckCodeTask, which sends the code from this dialog together
                // with checkCode's flow data.
                checkCodeTask = new CheckCodeTask();
                checkCodeTask.execute();
            }

            @Override
            public void onEmptyCode() {
                Toast.makeText(baseContext, "请输入验证码", Toast.LENGTH_LONG).show();
            }
        });
        validateCodeDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the insurance app, is handled. A null result Intent is ignored and
        // the screen stays as it was.
        if (requestCode == 1 && data != null) {
            String returnCode = data.getStringExtra("returnCode");
            String returnMessage = data.getStringExtra("returnMessage");
            // The returned message is shown whatever the return code is.
            Toast.makeText(baseContext, returnMessage, Toast.LENGTH_SHORT).show();
            // Return code "1" continues the payment. If isOtherPay() is true, the regular options
            // appear with checkBox1 preselected (payType 5, card channel 6003) for the remaining
            // amount. Otherwise PayConfirmTask settles the order.
            if (TextUtils.equals(returnCode, "1")) {
                if (prePay.isOtherPay()) {
                    showOtherPayLayout();
                    checkBox1.setChecked(true);
                    payType = 5;
                } else {
                    payConfirmTask = new PayConfirmTask();
                    payConfirmTask.execute();
                }

            } else {
                // Any other return code still sends the pay broadcast and closes the screen.
                Intent intent = new Intent();
                intent.setAction("com.dallavan.hospital.pub.pay");
                sendBroadcast(intent);
                finish();
            }
        }
    }

    /**
     * Submits the SMS code entered in the dialog. A "00" reply continues the payment in the same
     * way onActivityResult does after the insurance app.
     */
    class CheckCodeTask extends AsyncTask<Void, Void, CheckCodeVo> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            actionBar.startTextRefresh();
        }

        @Override
        protected CheckCodeVo doInBackground(Void... voids) {
            return checkCodeRequest(voids);
        }

        @Override
        protected void onPostExecute(CheckCodeVo vo) {
            handleResult(vo);
        }

        protected CheckCodeVo checkCodeRequest(Void... param) {
            SmsCodeApiClient api = SmsCodeApiClient.getInstance();
            // checkCode.messageflown is sent under the name "messageflowno", and the dialog's code
            // is read on the background thread.
            return api.request("hiss/szsb/checkcode",
                    null,
                    new BsoftNameValuePair("t", codeType),
                    new BsoftNameValuePair("idcode", loginUser.idcard),
                    new BsoftNameValuePair("username", loginUser.realname),
                    new BsoftNameValuePair("userno", checkCode.userno),
                    new BsoftNameValuePair("messageflowno", checkCode.messageflown),
                    new BsoftNameValuePair("valicode", validateCodeDialog.getCode())
            );
        }

        protected void handleResult(CheckCodeVo vo) {
            if (vo != null) {
                if (TextUtils.equals(vo.errorcode, "00")) {
                    // After verification, isOtherPay() decides whether the user still pays the
                    // remainder through the regular options or the order is confirmed directly.
                    if (prePay.isOtherPay()) {
                        showOtherPayLayout();
                        checkBox1.setChecked(true);
                        payType = 5;
                    } else {
                        payConfirmTask = new PayConfirmTask();
                        payConfirmTask.execute();
                    }

                    // The dialog is dismissed only on success, so after an error reply the user
                    // can retry in the same dialog.
                    if (validateCodeDialog != null && validateCodeDialog.isShowing()) {
                        validateCodeDialog.dismissDialog();
                    }
                } else {
                    Toast.makeText(baseContext, vo.errormsg, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
            // The indicator ends in every branch, including a null reply.
            actionBar.endTextRefresh();
        }
    }

    /**
     * Requests an SMS code for the logged-in user's id card and real name. The reply carries the
     * userno and message flow number that the check request needs later.
     */
    class SendCodeTask extends AsyncTask<Void, Void, CheckCodeVo> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            actionBar.startTextRefresh();
        }

        @Override
        protected CheckCodeVo doInBackground(Void... voids) {
            return sendCodeRequest(voids);
        }

        @Override
        protected void onPostExecute(CheckCodeVo vo) {
            handleResult(vo);
        }

        protected CheckCodeVo sendCodeRequest(Void... param) {
            SmsCodeApiClient api = SmsCodeApiClient.getInstance();
            return api.request("hiss/szsb/sendcode",
                    null,
                    new BsoftNameValuePair("t", codeType),
                    new BsoftNameValuePair("idcode", loginUser.idcard),
                    new BsoftNameValuePair("username", loginUser.realname)
            );
        }

        protected void handleResult(CheckCodeVo vo) {
            if (vo != null) {
                if (TextUtils.equals(vo.errorcode, "00")) {
                    // The whole reply replaces checkCode; a failed send leaves the previous values
                    // in place.
                    checkCode = vo;
                } else {
                    Toast.makeText(baseContext, vo.errormsg, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
            actionBar.endTextRefresh();
        }
    }

    /**
     * Called only from handlePayAccount after payAccount is set. Any payType other than 1 or 2
     * does nothing here.
     */
    private void startPay() {
        switch (payType) {
            case 1:
                // Alipay order body: a BusTypeVo with 4, the account's org id and name, the
                // appointment id, person category, id card and invoice number, serialized as JSON.
                // The price is prePay.xjje.
                BusTypeVo busTypeVo = new BusTypeVo(4, payAccount.orgid, payAccount.orgname, appointInfo.id, loginUser.nature, loginUser.idcard, prePay.fphm);
                payAccount.subject = "App预约挂号";
                payAccount.body = JSON.toJSONString(busTypeVo);
                payAccount.price = prePay.xjje;
                // getTradeNo returns prePay.fphm, so the invoice number doubles as the trade
                // number.
                payAccount.tradeno = getTradeNo();
                orderInfo = AlipayOrderBuilder.build(payAccount);

                // PayTask.pay blocks until Alipay returns, so it runs on its own thread. The
                // result string is posted as message 1 to handler, which processes it on the main
                // thread.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // 构造PayTask 对象
                        PayTask alipay = new PayTask(FeePayActivity1.this);
                        // 调用支付接口，获取支付结果
                        String result = alipay.pay(orderInfo, true);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
                break;
            case 2:
                // WeChat request built from the account reply. The sign is computed after every
                // other field is set, because WxPaySigner receives the whole request. The result
                // comes back through the broadcast receiver, not here.
                wxApi = WXAPIFactory.createWXAPI(FeePayActivity1.this, null);
                PayReq req = new PayReq();
                req.appId = "YOUR_WECHAT_APP_ID";
                req.partnerId = payAccount.partnerid;
                req.prepayId = payAccount.prepayid;
                req.nonceStr = payAccount.noncestr;
                req.timeStamp = payAccount.timestamp;
                req.packageValue = payAccount.packagevalue;
                req.sign = WxPaySigner.sign(req);
                wxApi.registerApp(req.appId);
                wxApi.sendReq(req);
                break;
        }
    }

    /**
     * 创建业务body
     */
    private String buildBusBody() {
        // Order body for the WeChat account request in PayAccountTask: type 4 with fixed org
        // values (the same "9859" sent as orgid), plus the appointment id, person category, id
        // card and invoice number.
        BusTypeVo busTypeVo = new BusTypeVo(4,
                "9859", "示例诊所");
        busTypeVo.yyid = appointInfo.id;
        busTypeVo.rylb = loginUser.nature;
        busTypeVo.sfzh = loginUser.idcard;
        busTypeVo.fphm = prePay.fphm;
        return JSON.toJSONString(busTypeVo);
    }

    /**
     * Handles message 1 from the Alipay thread. Status "9000" counts as paid, "8000" leaves the
     * screen open with a pending notice, and anything else shows the SDK's memo.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                AlipayResult payResult = new AlipayResult((String) msg.obj);
                payResult.parse();
                String resultStatus = payResult.getResultStatus();
                // 支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    onPaySuccess();
                }
                // 支付结果确认中
                else if (TextUtils.equals(resultStatus, "8000")) {
                    Toast.makeText(FeePayActivity1.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                }
                // 支付失败
                else {
                    Toast.makeText(FeePayActivity1.this, payResult.getMemo(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Shared success end for Alipay (through handler) and WeChat (through receiver): a toast, the
     * pay broadcast, then finish.
     */
    private void onPaySuccess() {
        Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.setAction("com.dallavan.hospital.pub.pay");
        sendBroadcast(intent);
        finish();
    }

    /**
     * Because the trade number is the invoice number, repeated attempts for one appointment reuse
     * the same value.
     */
    public String getTradeNo() {
        return prePay.fphm;
    }

    /**
     * Fetches the pay account for the selected channel, then hands control to startPay.
     */
    class PayAccountTask extends AsyncTask<Void, Void, ApiResult<PayAccountVo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            actionBar.startTextRefresh();
        }

        @Override
        protected ApiResult<PayAccountVo> doInBackground(Void... voids) {
            return requestPayAccount(voids);
        }

        @Override
        protected void onPostExecute(ApiResult<PayAccountVo> result) {
            handlePayAccount(result);
        }

        protected ApiResult<PayAccountVo> requestPayAccount(Void... arg0) {
            ApiClient client = ApiClient.getInstance();
            // The Alipay request sends only org, type and user fields. The WeChat request also
            // sends totalFee and the buildBusBody JSON, and the reply's prepayid, noncestr and
            // related fields fill PayReq in startPay. Any other payType returns null, which
            // handlePayAccount reports as a failure.
            if (payType == 1) {
                return client.request(PayAccountVo.class, "auth/pay/getPayAccountByOrgId",
                        new BsoftNameValuePair("orgid", "9859"),
                        new BsoftNameValuePair("type", String.valueOf(payType)),
                        new BsoftNameValuePair("sn", loginUser.sn),
                        new BsoftNameValuePair("id", loginUser.id)
                );
            } else if (payType == 2) {
                return client.request(PayAccountVo.class, "auth/pay/getPayAccountByOrgId",
                        new BsoftNameValuePair("orgid", "9859"),
                        new BsoftNameValuePair("type", String.valueOf(payType)),
                        new BsoftNameValuePair("totalFee", prePay.xjje),
                        new BsoftNameValuePair("body", buildBusBody()),
                        new BsoftNameValuePair("sn", loginUser.sn),
                        new BsoftNameValuePair("id", loginUser.id)
                );
            }
            return null;
        }

        protected void handlePayAccount(ApiResult<PayAccountVo> result) {
            actionBar.endTextRefresh();
            if (result != null) {
                if (result.code == 1) {
                    if (result.data != null) {
                        // Stored before startPay because startPay reads payAccount rather than
                        // taking a parameter.
                        payAccount = result.data;
                        //继续付款
                        startPay();
                    } else
                        Toast.makeText(FeePayActivity1.this, "获取支付信息失败", Toast.LENGTH_SHORT).show();
                } else
                    result.showError(FeePayActivity1.this);
            } else
                Toast.makeText(FeePayActivity1.this, "获取支付信息失败", Toast.LENGTH_SHORT).show();
            // Submit is enabled again in every branch, including after startPay has launched a
            // payment.
            submitButton.setEnabled(true);
        }

    }

    /**
     * Loads the pre-settlement record that decides the amount, the invoice number and which
     * options make sense.
     */
    private class PrePayTask extends AsyncTask<Void, Void, ApiResult<ArrayList<PayPreVo>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            actionBar.startTextRefresh();
        }

        @Override
        protected ApiResult<ArrayList<PayPreVo>> doInBackground(Void... voids) {
            return loadPrePay(voids);
        }

        @Override
        protected void onPostExecute(ApiResult<ArrayList<PayPreVo>> result) {
            handlePrePay(result);
        }

        protected ApiResult<ArrayList<PayPreVo>> loadPrePay(Void... param) {
            ApiClient client = ApiClient.getInstance();
            HashMap<String, String> map = new HashMap<String, String>();
            // Calls method uf_ghyjs on hiss/ser with the person category, appointment id and id
            // card.
            map.put("method", "uf_ghyjs");
            map.put("ai_rylb", loginUser.nature);
            map.put("al_yyid", appointInfo.id);
            map.put("as_sfzh", loginUser.idcard);
            return client.requestList(PayPreVo.class, "hiss/ser", map);
        }

        protected void handlePrePay(ApiResult<ArrayList<PayPreVo>> result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.code == 1) {
                    if (result.list != null && !result.list.isEmpty()) {
                        // Only the first record is used. Code 1 with an empty list leaves prePay
                        // null, so submit shows the not-yet-loaded toast.
                        prePay = result.list.get(0);

                        // For a zero amount this hides the Alipay and WeChat rows, their
                        // separators and the label, sets payType 9 and relabels the button. The
                        // other option rows are not hidden here, but submit re-forces payType 9
                        // anyway.
                        if (prePay.xjje.equals("0.00") || prePay.xjje.equals("0.0") || prePay.xjje.equals("0")) {
//                            免费
                            option3Layout.setVisibility(View.GONE);
                            option2Layout.setVisibility(View.GONE);
                            line2.setVisibility(View.GONE);
                            line3.setVisibility(View.GONE);
                            selectTypeText.setVisibility(View.GONE);
                            payType = 9;
                            submitButton.setText("一卡通支付");
                        }
                        if (!TextUtils.isEmpty(prePay.jssm)) {
                            // The comma-separated notes are shown one per line; for example, "a,b"
                            // becomes "a" and "b" on two lines.
                            String info = prePay.jssm.replaceAll(",", "\n");
                            infoText.setText(info);
                        } else infoText.setText("");
                    }
                } else {
                    // An error code or a null result closes the screen, since nothing can be paid
                    // without prePay.
                    result.showError(baseContext);
                    infoText.setText("");
                    finish();
                }
            } else {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
                infoText.setText("");
                finish();
            }
            actionBar.endTextRefresh();
        }
    }

    /**
     * Settles the order with method uf_ghjs, payment type 0, amount "0.00" and empty serial and
     * payment-info fields. It runs for the zero-amount path and after insurance or reinforcement
     * verification when isOtherPay() is false.
     */
    private class PayConfirmTask extends AsyncTask<String, String, ApiResult<NullModel>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            actionBar.startTextRefresh();
            // Submit is disabled and is not enabled again here, because the screen finishes once
            // the result is handled.
            submitButton.setEnabled(false);
            if (loadingDialog == null)
                loadingDialog = new LoadingDialog(baseContext, "支付确认中，请稍等...");
            loadingDialog.show();
        }

        @Override
        protected ApiResult<NullModel> doInBackground(String... params) {
            return payConfirmRequest(params);
        }

        @Override
        protected void onPostExecute(ApiResult<NullModel> result) {
            handleResult(result);
        }

        protected ApiResult<NullModel> payConfirmRequest(String... param) {
            ApiClient client = ApiClient.getInstance();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("method", "uf_ghjs");
            map.put("ai_zflx", String.valueOf(0));
            map.put("ai_rylb", loginUser.nature);
            map.put("al_yyid", appointInfo.id);
            map.put("as_sfzh", loginUser.idcard);
            map.put("as_fphm", prePay.fphm);
            map.put("adc_jkje", "0.00");
            map.put("as_lsh", "");
            map.put("as_zfxx", "");
            return client.request(NullModel.class, "hiss/ser", map,
                    new BsoftNameValuePair("id", loginUser.id),
                    new BsoftNameValuePair("sn", loginUser.sn)
            );
        }

        protected void handleResult(ApiResult<NullModel> result) {
            super.onPostExecute(result);
            if (loadingDialog != null)
                loadingDialog.dismiss();
            actionBar.endTextRefresh();
            if (result != null) {
                if (result.code == 1) {
                    Toast.makeText(baseContext, "支付成功", Toast.LENGTH_SHORT).show();
                } else {
                    result.showError(baseContext);
                }
            } else {
                Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
            // Whatever the result, 300 ms later the timer's thread sends the pay broadcast and
            // finishes the activity.
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setAction("com.dallavan.hospital.pub.pay");
                    sendBroadcast(intent);
                    finish();
                }
            };
            timer.schedule(task, 300);
        }
    }

    /**
     * Receives the in-app WeChat success broadcast registered in onCreate and ends the flow
     * through onPaySuccess.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dallavan.hospital.pub.pay.wechat.success".equals(intent.getAction())) {
                onPaySuccess();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Cancels the request tasks kept in fields. The receiver is set to null after
        // unregistering, so the null check prevents a second unregister.
        super.onDestroy();
        AsyncTaskUtil.cancelTask(payAccountTask);
        AsyncTaskUtil.cancelTask(prePayTask);
        AsyncTaskUtil.cancelTask(payConfirmTask);
        AsyncTaskUtil.cancelTask(sendCodeTask);
        AsyncTaskUtil.cancelTask(checkCodeTask);
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

}

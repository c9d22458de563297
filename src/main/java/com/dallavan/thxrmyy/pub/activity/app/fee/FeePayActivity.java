/*
 * Shows what a list of fees passed in the launching intent costs, lets the user pick one payment
 * channel, and carries out that payment. On creation PayBudgetTask fetches a PayPreVo whose xjje,
 * yqyb and szyb fields decide which options are visible and which one is preselected. The payType
 * field, set by that default and by the option rows, then steers the submit button in onClick. It
 * can hand off to SZBankActivity, fetch account data and launch Alipay or WeChat Pay, start an
 * external app for a result, run a ReinforceManager check followed by an SMS code dialog, or go
 * straight to PaySettleTask. Alipay, WeChat and settle successes all end in onPaySuccess, which
 * broadcasts and closes the screen.
 */
package com.dallavan.thxrmyy.pub.activity.app.fee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.reinforce.sdk.ReinforceCallback;
import com.reinforce.sdk.ReinforceManager;
import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.DensityUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.thxrmyy.pub.R;
import com.dallavan.thxrmyy.pub.activity.app.pay.SZBankActivity;
import com.dallavan.thxrmyy.pub.activity.app.pay.alipay.AlipayOrderBuilder;
import com.dallavan.thxrmyy.pub.activity.app.pay.alipay.AlipayResult;
import com.dallavan.thxrmyy.pub.activity.base.BaseActivity;
import com.dallavan.thxrmyy.pub.api.ApiClient;
import com.dallavan.thxrmyy.pub.api.SmsCodeApiClient;
import com.dallavan.thxrmyy.pub.model.ApiResult;
import com.dallavan.thxrmyy.pub.model.CheckCodeVo;
import com.dallavan.thxrmyy.pub.model.FeeVo;
import com.dallavan.thxrmyy.pub.model.NullModel;
import com.dallavan.thxrmyy.pub.model.PayPreVo;
import com.dallavan.thxrmyy.pub.model.pay.BusTypeVo;
import com.dallavan.thxrmyy.pub.model.pay.PayAccountVo;
import com.dallavan.thxrmyy.pub.util.AppInstallUtil;
import com.dallavan.thxrmyy.pub.view.LoadingDialog;
import com.dallavan.thxrmyy.pub.view.ValidateCodeDialog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 缴费支付页面
 */
public class FeePayActivity extends BaseActivity implements OnClickListener,IWXAPIEventHandler {
	public TextView tvInfo;
	/**
	 * Clickable rows for the six payment options; each row shares an onClick case with the
	 * checkbox of the same number.
	 */
	public LinearLayout layoutOption1,layoutOption2,layoutOption3,layoutOption4,layoutOption5,layoutOption6;
	/**
	 * Option groups; at most one is visible at a time, and all stay hidden until the budget result
	 * picks a default.
	 */
	LinearLayout otherPayLayout,yqybPayLayout,szybPayLayout;
	private Button submitButton;
	ArrayList<FeeVo> feeList;
	LoadingDialog progressDialog;
	private CheckBox otherPayCheck,wechatCheck,alipayCheck,bankCheck,yqybCheck,szybCheck;
	private PayPreVo payPreVo;
	private CheckCodeVo checkCodeVo;
	/**
	 * payType codes used across the class: -1 none, 1 Alipay, 2 WeChat, 3 and 5 bank page, 6 yqyb
	 * app, 7 szyb check, 9 zero-amount settle. busType comes from the intent and is only forwarded
	 * to SZBankActivity.
	 */
	private int payType=-1,busType=-1;
	private View divider3,divider2;
    private TextView selectTypeView;
    private PayBudgetTask budgetTask;//费用预算
	private PayAccountTask payAccountTask;
	public String orderInfo;
	/**
	 * Filled by PayAccountTask and read by startPay, so it is only set once an account request has
	 * succeeded.
	 */
	private PayAccountVo accountVo;
	/**
	 * Created only in the WeChat branch of startPay.
	 */
	private IWXAPI wxApi;
	private CheckCodeTask checkCodeTask;
	private SendCodeTask sendCodeTask;
	private PaySettleTask confirmTask;
	private ValidateCodeDialog verifyDialog;
	/**
	 * Sent as parameter "t" by both SMS code tasks.
	 */
	private String queryType="1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before initData, because initData attaches listeners to the views it
		// looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fee_pay);
		initViews();
		initData();
		budgetTask = new PayBudgetTask();
		budgetTask.execute();
		 
		//注册微信支付广播接收器
        IntentFilter wechatFilter = new IntentFilter();
        wechatFilter.addAction("com.dallavan.hospital.pub.pay.wechat.success");
        // From API 33 a dynamically registered receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps other apps from triggering this one. It is unregistered in
        // onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wechatReceiver, wechatFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wechatReceiver, wechatFilter);
        }
	}
	/**
	 * Used by initData so no option group shows before the budget result arrives.
	 */
	private void hideAllPayLayouts(){
		yqybPayLayout.setVisibility(View.GONE);
		otherPayLayout.setVisibility(View.GONE);
		szybPayLayout.setVisibility(View.GONE);
	}
	private void showSzybLayout(){
		hideAllPayLayouts();
		szybPayLayout.setVisibility(View.VISIBLE);
	}
	private void showYqybLayout(){
		yqybPayLayout.setVisibility(View.VISIBLE);
		otherPayLayout.setVisibility(View.GONE);
		szybPayLayout.setVisibility(View.GONE);
	}
	private void showOtherPayLayout(){
		yqybPayLayout.setVisibility(View.GONE);
		otherPayLayout.setVisibility(View.VISIBLE);
		szybPayLayout.setVisibility(View.GONE);
	}
	/**
	 * 初始化视图
	 */
	public void initViews() {
		findActionBar();
		actionBar.setTitle("掌上支付");
		// The back action just finishes, without sending any payment broadcast.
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
		submitButton = (Button) findViewById(R.id.btn_submit);
		otherPayCheck = (CheckBox) findViewById(R.id.checkbox1);
		wechatCheck = (CheckBox) findViewById(R.id.checkbox2);
		alipayCheck=(CheckBox) findViewById(R.id.checkbox3);
		bankCheck=(CheckBox) findViewById(R.id.checkbox4);
		yqybCheck=(CheckBox) findViewById(R.id.checkbox5);
		szybCheck=(CheckBox) findViewById(R.id.checkbox6);
		layoutOption1=(LinearLayout) findViewById(R.id.ll_1);
		layoutOption2=(LinearLayout) findViewById(R.id.ll_2);
		layoutOption3=(LinearLayout) findViewById(R.id.ll_3);
		layoutOption4=(LinearLayout) findViewById(R.id.ll_4);
		layoutOption5=(LinearLayout) findViewById(R.id.ll_5);
		layoutOption6=(LinearLayout) findViewById(R.id.ll_6);
		otherPayLayout=(LinearLayout) findViewById(R.id.lay_other_pay);
		yqybPayLayout=(LinearLayout) findViewById(R.id.lay_yqyb_pay);
		szybPayLayout=(LinearLayout) findViewById(R.id.lay_szyb_pay);
		tvInfo = (TextView)findViewById(R.id.tv_info);
		divider3 = findViewById(R.id.line3);
		divider2=findViewById(R.id.line2);
	    selectTypeView=(TextView) findViewById(R.id.selecttype);
		
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
        // busType defaults to -1 when absent; feeList may be null, which buildSbxhsString turns
        // into an empty string.
        busType=getIntent().getIntExtra("busType", -1);
		feeList = (ArrayList<FeeVo>) getIntent().getSerializableExtra("feeList");
		layoutOption1.setOnClickListener(this);
		layoutOption2.setOnClickListener(this);
		layoutOption3.setOnClickListener(this);
		layoutOption4.setOnClickListener(this);
		layoutOption5.setOnClickListener(this);
		layoutOption6.setOnClickListener(this);
		otherPayCheck.setOnClickListener(this);
		wechatCheck.setOnClickListener(this);
		alipayCheck.setOnClickListener(this);
		bankCheck.setOnClickListener(this);
		yqybCheck.setOnClickListener(this);
		szybCheck.setOnClickListener(this);
		hideAllPayLayouts();
		submitButton.setOnClickListener(this);
		checkCodeVo=new CheckCodeVo();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_submit:
			// payPreVo stays null until PayBudgetTask returns a non-empty list, so an early tap or
			// an empty result ends here.
			if(payPreVo==null){
				Toast.makeText(this, "预支付数据有误或还未获取到", Toast.LENGTH_SHORT).show();
				return;
			}
			// A zero amount overrides any chosen option and forces payType 9. Only these three
			// exact spellings count, so "0.00" becomes 9 and goes to PaySettleTask, while "0.000"
			// keeps the selected type.
			if(payPreVo.xjje.equals("0.00")||payPreVo.xjje.equals("0.0")
					||payPreVo.xjje.equals("0")){
				payType=9;
			}
			if(payType==-1){
				Toast.makeText(this, "请选择支付类型", Toast.LENGTH_SHORT).show();
			}else if(payType==3||payType==5){//去银行支付
				Intent it=new Intent(FeePayActivity.this,SZBankActivity.class);
				it.putExtra("title","掌上支付");
				it.putExtra("jkje",payPreVo.xjje);
				it.putExtra("fphm", payPreVo.fphm);
				it.putExtra("sbxhs", buildSbxhsString());
				it.putExtra("sfzh", loginUser.idcard);//身份证号
				it.putExtra("sjh", loginUser.mobile);//手机号
				it.putExtra("bustype", busType);
				it.putExtra("payChannel", payType==3?"6006":"6003");
				startActivity(it);
				finish();
			}else if(payType==1||payType==2){//调用支付宝/微信支付
				payAccountTask=new PayAccountTask();
				payAccountTask.execute();
                // Blocks repeat taps until PayAccountTask's onPostExecute re-enables the button on
                // every outcome.
                submitButton.setEnabled(false);
			}else if(payType==6){//调用医保支付
				// Implicit action for the external yqyb app. Availability is checked first,
				// because starting an intent with no handler would throw. Request code 1 is
				// matched in onActivityResult.
				Intent intent=new Intent("com.cn.sipspf.med");
				if(!AppInstallUtil.isIntentAvailable(appContext,intent)){
					Toast.makeText(appContext, "请您先安装园区掌上医保APP", Toast.LENGTH_SHORT).show();
				}else{
		        	intent.addCategory(Intent.CATEGORY_DEFAULT);
		        	intent.putExtra("hospId", payPreVo.yqyb.hospId);
		        	intent.putExtra("membIdSocial", payPreVo.yqyb.membIdSocial);
		        	intent.putExtra("hic_sn", payPreVo.yqyb.hic_sn);
		        	intent.putExtra("invoiceMoney", payPreVo.yqyb.invoiceMoney);
		        	intent.putExtra("selfMoney", payPreVo.yqyb.selfMoney);
		        	intent.putExtra("zlMoney", payPreVo.yqyb.zlMoney);
		        	intent.putExtra("zfuMoney", payPreVo.yqyb.zfuMoney);
		        	intent.putExtra("A1Money", payPreVo.yqyb.A1Money );
		        	intent.putExtra("A4Money", payPreVo.yqyb.A4Money );
		        	intent.putExtra("A6Money", payPreVo.yqyb.A6Money );
		        	intent.putExtra("missMoney", payPreVo.yqyb.missMoney );
		        	intent.putExtra("cashMoney", payPreVo.yqyb.cashMoney );
		        	intent.putExtra("clinicSpecMoney", payPreVo.yqyb.clinicSpecMoney);
		        	intent.putExtra("medicalSpecMoney", payPreVo.yqyb.medicalSpecMoney);
		        	intent.putExtra("interfaceType", payPreVo.yqyb.interfaceType);
		        	intent.putExtra("fphm", payPreVo.fphm);
		        	intent.putExtra("hisAppSign", "value");
		        	startActivityForResult(intent, 1);
				}
			}else if(payType==7){//社保加固
				if(payPreVo.szyb==null){
					Toast.makeText(appContext, "未检测到社保加固方案参数", Toast.LENGTH_SHORT).show();
					return;
				}
				// The refresh indicator is ended in both callbacks, so it does not keep spinning
				// after the check.
				actionBar.startTextRefresh();
				ReinforceManager.getInstance().verify(baseContext,
						payPreVo.szyb.appId,
						payPreVo.szyb.personName,
						payPreVo.szyb.socialCardNum,
						payPreVo.szyb.hospitalNum,
						payPreVo.szyb.lshNum,
						payPreVo.szyb.totalMoney,
						payPreVo.szyb.personCardNum,
						new ReinforceCallback() {

							@Override
							public void onFailure(String paramString){
								actionBar.endTextRefresh();
								Toast.makeText(appContext, "社保加固失败", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(String paramString){
								actionBar.endTextRefresh();
								// A successful check is not payment yet; the SMS code dialog
								// decides whether settlement runs.
								showVerifyDialog();
							}
						});
			}else if(payType==9){//一卡通支付
				new PaySettleTask().execute();
			}
			break;
		case R.id.checkbox1:
		case R.id.ll_1:
			// Each option case checks its own box and clears the other five, so exactly one box is
			// checked, and payType follows that box.
			otherPayCheck.setChecked(true);
			wechatCheck.setChecked(false);
			alipayCheck.setChecked(false);
			bankCheck.setChecked(false);
			yqybCheck.setChecked(false);
			szybCheck.setChecked(false);
			if(otherPayCheck.isChecked()){
				payType=5;
			}else{
				payType=-1;
			}
			break;
		case R.id.checkbox2:
		case R.id.ll_2:
			otherPayCheck.setChecked(false);
			wechatCheck.setChecked(true);
			alipayCheck.setChecked(false);
			bankCheck.setChecked(false);
			yqybCheck.setChecked(false);
			szybCheck.setChecked(false);
			payType=2;
			if(wechatCheck.isChecked()){
				payType=2;
			}else{
				payType=-1;
			}
			break;
		case R.id.checkbox3:
		case R.id.ll_3:
			otherPayCheck.setChecked(false);
			wechatCheck.setChecked(false);
			alipayCheck.setChecked(true);
			bankCheck.setChecked(false);
			yqybCheck.setChecked(false);
			szybCheck.setChecked(false);
			if(alipayCheck.isChecked()){
				payType=1;
			}else{
				payType=-1;
			}
			break;
		case R.id.checkbox4:
		case R.id.ll_4:
			otherPayCheck.setChecked(false);
			wechatCheck.setChecked(false);
			alipayCheck.setChecked(false);
			bankCheck.setChecked(true);
			yqybCheck.setChecked(false);
			szybCheck.setChecked(false);
			if(bankCheck.isChecked()){
				payType=3;
			}else{
				payType=-1;
			}
			break;
		case R.id.checkbox5:
		case R.id.ll_5:
			otherPayCheck.setChecked(false);
			wechatCheck.setChecked(false);
			alipayCheck.setChecked(false);
			bankCheck.setChecked(false);
			yqybCheck.setChecked(true);
			szybCheck.setChecked(false);
			if(yqybCheck.isChecked()){
				payType=6;
			}else{
				payType=-1;
			}
			break;
		case R.id.checkbox6:
		case R.id.ll_6:
			otherPayCheck.setChecked(false);
			wechatCheck.setChecked(false);
			alipayCheck.setChecked(false);
			bankCheck.setChecked(false);
			yqybCheck.setChecked(false);
			szybCheck.setChecked(true);
			if(szybCheck.isChecked()){
				payType=7;
			}else{
				payType=-1;
			}
			break;
		}
	}
	private void showVerifyDialog(){
		 // A new dialog is built on each success and kept in verifyDialog, because CheckCodeTask
		 // reads the typed code from it.
		 verifyDialog=new ValidateCodeDialog(baseContext);
		 verifyDialog.setOnCodeListener(new ValidateCodeDialog.Listener() {
			 
			@Override
			public void onEmptyCode() {
				Toast.makeText(baseContext, "请输入验证码", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onConfirm() {
				checkCodeTask=new CheckCodeTask();
				checkCodeTask.execute();
			}

			@Override
			public void onSendCode() {
				// SendCodeTask stores userno and messageflown in checkCodeVo, which CheckCodeTask
				// then sends. A code should be requested before confirming, or CheckCodeTask sends
				// the fields of the empty CheckCodeVo from initData.
				sendCodeTask=new SendCodeTask();
				sendCodeTask.execute();
			}
		});
		verifyDialog.show();
	}
	 @Override
	 protected void onActivityResult(int requestCode,int resultCode,Intent data){
      super.onActivityResult(requestCode, resultCode, data);
      // Only request code 1 is handled, the yqyb app launch. A null result or any returnCode other
      // than "1" broadcasts "com.dallavan.hospital.pub.pay" and closes the screen.
      if(requestCode==1){
    	   if(data==null){
    		Toast.makeText(baseContext, "医保返回数据为空", Toast.LENGTH_SHORT).show();
    		Intent intent=new Intent();
 			intent.setAction("com.dallavan.hospital.pub.pay");
 			sendBroadcast(intent);
    		this.finish();
    	}else if(TextUtils.equals(data.getStringExtra("returnCode"), "1")){
    		// When isOtherPay is true, the screen switches to the other-pay group with payType 5,
    		// so the user must tap submit again, which leads to SZBankActivity. Otherwise
    		// settlement starts at once.
    		if(payPreVo.isOtherPay()){
				showOtherPayLayout();
				otherPayCheck.setChecked(true);
				payType=5;
    		}else{
    			confirmTask=new PaySettleTask();
    			confirmTask.execute();
    		}
    	}else{
    		Intent intent=new Intent();
 			intent.setAction("com.dallavan.hospital.pub.pay");
 			sendBroadcast(intent);
    		this.finish();
    	}
      }
	 }

	 @Override
	   protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Passes the relaunch intent to the WeChat SDK, which calls onResp or onReq on this
		// activity.
		wxApi.handleIntent(intent,this); 
	 }
	 @Override
	 public void onResp(BaseResp resp) {
	   // Only pay responses are handled; ERR_OK counts as success, and every other code just shows
	   // a failure toast and keeps the screen open.
	   if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {         //判断是否为支付
	    if (resp.errCode == BaseResp.ErrCode.ERR_OK) {                               //判断支付结果
	    	onPaySuccess();
	    } else {
	    	Toast.makeText(getApplication(),"支付失败",Toast.LENGTH_SHORT).show();
	    }
	   }
	 }
	 @Override
	public void onReq(BaseReq req) {}
	 private void startPay(){
		 // Called only from PayAccountTask.onPostExecute once accountVo is set, so the fields read
		 // here come from that response.
		 switch(payType){
		 case 1://支付宝
			 // The order body is the JSON of a BusTypeVo with the account's own org values plus
			 // fphm and the sbxhs string, and tradeno is fphm.
			 BusTypeVo busTypeVo=new BusTypeVo(1,accountVo.orgid,accountVo.orgname);
			 busTypeVo.fphm=payPreVo.fphm;
			 busTypeVo.sbxhs=buildSbxhsString();
			 accountVo.subject="App"+"诊间支付";
			 accountVo.body=JSON.toJSONString(busTypeVo);
			 accountVo.price=payPreVo.xjje;
			 accountVo.tradeno=getFphm();
			 orderInfo=AlipayOrderBuilder.build(accountVo);
			 // PayTask.pay blocks while the Alipay flow runs, so it runs on a new thread, and the
			 // result string reaches the UI thread through alipayHandler with what 1.
			 Runnable payRunnable = new Runnable() {
	             @Override
	             public void run() {
	                 PayTask alipay = new PayTask(FeePayActivity.this);
	                 // 调用支付接口，获取支付结果
	                 String result = alipay.pay(orderInfo, true);

	                 Message msg = new Message();
	                 msg.what = 1;
	                 msg.obj = result;
	                 alipayHandler.sendMessage(msg);
	             }
	         };
	         Thread payThread = new Thread(payRunnable);
	         payThread.start();
			 break;
		 case 2://微信支付
			 wxApi = WXAPIFactory.createWXAPI(this, null);
			 // Every PayReq field except appId comes from accountVo. The result returns through
			 // onNewIntent/onResp or through the wechatReceiver broadcast.
			 PayReq req=new PayReq();
			 req.appId = "WECHAT_APP_ID_PLACEHOLDER";
			req.partnerId=accountVo.partnerid;

			req.prepayId=accountVo.prepayid;
			 req.nonceStr=accountVo.noncestr;
		      req.timeStamp=accountVo.timestamp;
		      req.packageValue=accountVo.packagevalue;
		      req.sign=accountVo.sign;
			 wxApi.registerApp(req.appId);
			wxApi.sendReq(req);
			break;
		 }
	 }
	 /**
	  * Uses fixed org values, unlike the Alipay branch, which takes them from accountVo; the JSON
	  * is sent as "body" in the WeChat account request.
	  */
	 private String buildBusTypeJson(){
		BusTypeVo busTypeVo=new BusTypeVo(1,"9859","示范诊疗中心");
		busTypeVo.fphm=payPreVo.fphm;
		busTypeVo.sbxhs=buildSbxhsString();
		return JSON.toJSONString(busTypeVo);
	}
	 public String getFphm(){
	      return payPreVo.fphm;
	    }
	/**
	 * Second route for a WeChat success, fed by a broadcast carrying the action registered in
	 * onCreate.
	 */
	private BroadcastReceiver wechatReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.dallavan.hospital.pub.pay.wechat.success".equals(intent.getAction())){
				onPaySuccess();
			}
		}
	};
	 /**
	  * Created while the activity is initialised, so it is bound to the main looper and can safely
	  * show toasts and finish.
	  */
	 private Handler alipayHandler = new Handler() {
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case 1: {
	                    AlipayResult alipayResult = new AlipayResult((String) msg.obj);
	                    alipayResult.parse();
	                  
	                    String resultStatus = alipayResult.getResultStatus();

	                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
	                    if (TextUtils.equals(resultStatus, "9000")) {
	                        onPaySuccess();
	                    } else {
	                        // 判断resultStatus 为非“9000”则代表可能支付失败
	                        // “8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
	                        if (TextUtils.equals(resultStatus, "8000")) {
	                            // On "8000" the screen stays open with only a toast; no success
	                            // broadcast is sent.
	                            Toast.makeText(FeePayActivity.this, "支付结果确认中",  Toast.LENGTH_SHORT).show();

	                        } else {
	                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
	                              Toast.makeText(FeePayActivity.this, alipayResult.getMemo(),   Toast.LENGTH_SHORT).show();
	                        }
	                    }
	                    break;
	                }
	                default:
	                    break;
	            }
	        };
	    };

	 /**
	  * 待支付的处方信息，以|分隔
	  */
	 private String buildSbxhsString(){
		 StringBuffer strBuff=new StringBuffer();
			if(feeList!=null&&feeList.size()>0){
				for(int i=0;i<feeList.size();i++){
					FeeVo feeVo=feeList.get(i);
					strBuff.append(feeVo.brid).append("|").append(feeVo.sbxh).append("|").append(feeVo.cfyj).append("|");
				}
			}
			return strBuff.toString();
	 }
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Every task field is passed to AsyncTaskUtil.cancelTask, including ones that were
			// never started.
			AsyncTaskUtil.cancelTask(payAccountTask);
			AsyncTaskUtil.cancelTask(budgetTask);
			AsyncTaskUtil.cancelTask(confirmTask);
			AsyncTaskUtil.cancelTask(sendCodeTask);
			AsyncTaskUtil.cancelTask(checkCodeTask);
			if(wechatReceiver!=null){
				unregisterReceiver(wechatReceiver);
				// Cleared after unregistering, so the null check stops a second unregister call.
				wechatReceiver=null;
			}
		}
		 /**
		  * Posts the sbxhs string and uses the first PayPreVo of the reply. A code-1 reply with an
		  * empty list changes nothing and leaves payPreVo null.
		  */
		 private class PayBudgetTask extends AsyncTask<Void, Void, ApiResult<ArrayList<PayPreVo>>>{
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					actionBar.startTextRefresh();
				}
				@Override
				protected ApiResult<ArrayList<PayPreVo>> doInBackground(Void... params) {
					return ApiClient.getInstance().requestList(PayPreVo.class, "PayRelatedService/clinicPay/getClinicPayBudget", new BsoftNameValuePair("sbxhs", buildSbxhsString()));
				}
				@Override
				protected void onPostExecute(ApiResult<ArrayList<PayPreVo>> result) {
					super.onPostExecute(result);
					if(result!=null){
						if(result.code==1){
							if(result.list!=null&&!result.list.isEmpty()){
								payPreVo=result.list.get(0);
								// With a zero amount the WeChat and Alipay rows, their dividers
								// and the type label are hidden, and the button is relabelled to
								// match the forced payType 9.
								if(payPreVo.xjje.equals("0.00")||payPreVo.xjje.equals("0.0")||payPreVo.xjje.equals("0")){
									layoutOption3.setVisibility(View.GONE);
									layoutOption2.setVisibility(View.GONE);
									divider2.setVisibility(View.GONE);
									divider3.setVisibility(View.GONE);
									selectTypeView.setVisibility(View.GONE);
									submitButton.setText("一卡通支付");
								}
								if(!TextUtils.isEmpty(payPreVo.jssm)){
									// Commas become line breaks and only the first line gets the
									// 20dp size. For example, "A,B" becomes "A\nB" with the span
									// on 0..1; with no comma the span covers the whole string.
									String str=payPreVo.jssm.replaceAll(",", "\n");
									SpannableString span=new SpannableString(str);
									span.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(baseContext, 20)), 0, str.contains("\n")?str.indexOf("\n"):str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
									tvInfo.setText(span);
								}else{
									tvInfo.setText("");
								}
								chooseDefaultPayMethod();
							}
						}else{
							// Any non-1 code or a null result closes the screen, since nothing can
							// be paid without budget data.
							result.showError(baseContext);//提示错误信息
							tvInfo.setText("");
							finish();
						}
					}else{
						Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
						tvInfo.setText("");
						finish();
					}
					actionBar.endTextRefresh();
				}
			}
		private void chooseDefaultPayMethod(){
				// Default priority is yqyb, then szyb, then other-pay (payType 5). The zero-amount
				// check in onClick still overrides this choice.
				if(payPreVo.yqyb!=null){
					showYqybLayout();
					yqybCheck.setChecked(true);
					payType=6;
				}else if(payPreVo.szyb!=null){
					showSzybLayout();
					szybCheck.setChecked(true);
					payType=7;
				}else{
					showOtherPayLayout();
					otherPayCheck.setChecked(true);
					payType=5;
				}
			}
		/**
		 * 获取支付账户信息
		 */
		class PayAccountTask extends AsyncTask<Void, Void, ApiResult<PayAccountVo>> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				actionBar.startTextRefresh();
			}

			@Override
			protected ApiResult<PayAccountVo> doInBackground(Void... params) {
					String apiName="";
					switch (payType){
						case 1:
							apiName = "auth/pay/getPayAccountByOrgId";
							return ApiClient.getInstance().request(PayAccountVo.class, apiName, new BsoftNameValuePair("orgid","9859"),new BsoftNameValuePair("type",payType+""),
									new BsoftNameValuePair("sn", loginUser.sn), new BsoftNameValuePair("id", loginUser.id));
						case 2:
							apiName = "auth/pay/getPayAccountByOrgId";
							return ApiClient.getInstance().request(PayAccountVo.class, apiName, new BsoftNameValuePair("orgid","9859"),new BsoftNameValuePair("type",payType+""),
									new BsoftNameValuePair("totalFee",payPreVo.xjje), new BsoftNameValuePair("body", buildBusTypeJson()), new BsoftNameValuePair("sn", loginUser.sn), new BsoftNameValuePair("id", loginUser.id));
					}
					return null;
				}

				@Override
				protected void onPostExecute(ApiResult<PayAccountVo> result) {
					actionBar.endTextRefresh();
					if (result != null) {
						if (result.code == 1) {
							if (result.data != null) {
								accountVo=result.data;
								startPay();
							} else {
								Toast.makeText(FeePayActivity.this, "获取支付信息失败", Toast.LENGTH_SHORT).show();
							}
						} else {
							result.showError(FeePayActivity.this);//提示错误信息
						}
					} else {
						Toast.makeText(FeePayActivity.this, "获取支付信息失败", Toast.LENGTH_SHORT).show();
					}
					submitButton.setEnabled(true);
				}
			}
		private void onPaySuccess() {
			// The success action differs from the "com.dallavan.hospital.pub.pay" action sent on
			// failure or cancel paths.
			Toast.makeText(baseContext, "支付成功",Toast.LENGTH_SHORT).show();
			Intent intent=new Intent();
			intent.setAction("com.dallavan.hospital.pub.pay.alipay.success");
			sendBroadcast(intent);
			this.finish();
		}
		/**
		 * Verifies the typed SMS code using the checkCodeVo from SendCodeTask. Errorcode "00"
		 * means success and leads to the same branching as a returnCode "1" in onActivityResult.
		 */
		class CheckCodeTask extends AsyncTask<Void,Void,CheckCodeVo>{
			 @Override
			protected void onPreExecute() {
				super.onPreExecute();
				actionBar.startTextRefresh();
			}
			@Override
			protected CheckCodeVo doInBackground(Void... params) {
				return SmsCodeApiClient.getInstance().request("hiss/szsb/checkcode",null,
						new BsoftNameValuePair("t",queryType),
						new BsoftNameValuePair("idcode",loginUser.idcard),
						new BsoftNameValuePair("username",loginUser.realname),
						new BsoftNameValuePair("userno",checkCodeVo.userno),
						new BsoftNameValuePair("messageflowno",checkCodeVo.messageflown),
						new BsoftNameValuePair("valicode",verifyDialog.getCode()));
			}
			@Override
			protected void onPostExecute(CheckCodeVo result) {
				if(result!=null){
				   if(TextUtils.equals(result.errorcode, "00")){
					   /*调用支付接口*/
						if(payPreVo.isOtherPay()){
							showOtherPayLayout();
							otherPayCheck.setChecked(true);
							payType=5;
				    	}else{
				    		confirmTask=new PaySettleTask();
				    		confirmTask.execute();
				    	}
						// The dialog is dismissed only on success, so after an error the user can
						// correct the code and confirm again.
						if(verifyDialog!=null&&verifyDialog.isShowing()){
							verifyDialog.dismissDialog();
						}
				   }else{//提示错误
					   Toast.makeText(baseContext, result.errormsg, Toast.LENGTH_SHORT).show();
				   }
				}else{
					Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
				}
				actionBar.endTextRefresh();
			}
		}
		class SendCodeTask extends AsyncTask<Void,Void,CheckCodeVo>{
			@Override
			protected void onPreExecute() {
					super.onPreExecute();
					actionBar.startTextRefresh();
				}
			@Override
			protected CheckCodeVo doInBackground(Void... params) {
				return SmsCodeApiClient.getInstance().request("hiss/szsb/sendcode",null,
						new BsoftNameValuePair("t",queryType),
						new BsoftNameValuePair("idcode",loginUser.idcard),
						new BsoftNameValuePair("username",loginUser.realname));
			}
			@Override
			protected void onPostExecute(CheckCodeVo result) {
				if(result!=null){
					if(TextUtils.equals(result.errorcode, "00")){
					    // Only a "00" reply replaces checkCodeVo; on failure the previous values
					    // stay in place.
					    checkCodeVo=result;
					}else{//提示错误
						Toast.makeText(baseContext, result.errormsg, Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
				}
				actionBar.endTextRefresh();
			}
		}
 
		/**
		 * 门诊支付状态确认接口
		 */
		private class PaySettleTask extends AsyncTask<String, String, ApiResult<NullModel>> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
		 
				actionBar.startTextRefresh();
				submitButton.setEnabled(false);
				// The loading dialog is created once and reused if settlement runs again.
				if (progressDialog == null) {
					progressDialog = new LoadingDialog(baseContext, "支付确认中，请稍等...");
				}
				progressDialog.show();
			}

			@Override
			protected ApiResult<NullModel> doInBackground(String... params) {
				HashMap<String, String> paramsMap = new HashMap<>();
				paramsMap.put("method", "setclinicpaystate");
				paramsMap.put("as_paytype",0 + "");
				paramsMap.put("as_fphm", payPreVo.fphm);
				paramsMap.put("as_xjje",payPreVo.xjje);
				paramsMap.put("as_lsh","");
				paramsMap.put("as_zfxx","");
				paramsMap.put("as_sbxhs", buildSbxhsString());
				return ApiClient.getInstance().request(NullModel.class, "hiss/ser", paramsMap,
						new BsoftNameValuePair("id",loginUser.id),
						new BsoftNameValuePair("sn",loginUser.sn));
			}
			@Override
			protected void onPostExecute(ApiResult<NullModel> result) {
				super.onPostExecute(result);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				actionBar.endTextRefresh();
				if (result != null) {
					if (result.code == 1) {
						onPaySuccess();
					} else {
						result.showError(baseContext);//提示错误信息
					}
				} else {
					Toast.makeText(baseContext, "加载失败", Toast.LENGTH_SHORT).show();
				}
				// Runs whatever the result: after 300 ms on the Timer's own thread it broadcasts
				// "com.dallavan.hospital.pub.pay" and finishes. After a success, onPaySuccess has
				// already sent its own broadcast and finished, so both broadcasts go out.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						Intent intent = new Intent();
						intent.setAction("com.dallavan.hospital.pub.pay");
						sendBroadcast(intent);
						finish();
					}
				}, 300);
			}
		}
 
}

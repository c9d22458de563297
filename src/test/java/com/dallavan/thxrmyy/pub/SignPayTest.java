/*
 * Drives the appointment sign-and-pay flow against the stub server that HospitalBase starts for
 * each test. openSignPay goes from the main screen through the sign list to the first
 * appointment's pay screen and waits for its pre-settlement. Tests then pick a pay row and submit.
 * They check either the started screen's extras, a toast, or, through appointsLeft, that the
 * server no longer lists the patient's appointments. The WeChat signer is checked on fixed values.
 */
package com.dallavan.thxrmyy.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.tanklib.http.BsoftNameValuePair;
import com.dallavan.thxrmyy.pub.activity.app.pay.CCBBankActivity;
import com.dallavan.thxrmyy.pub.activity.app.pay.SZBankActivity;
import com.dallavan.thxrmyy.pub.activity.app.pay.WxPaySigner;
import com.dallavan.thxrmyy.pub.activity.app.sign.FeePayActivity1;
import com.dallavan.thxrmyy.pub.activity.app.sign.SignListActivity1;
import com.dallavan.thxrmyy.pub.api.ApiClient;
import com.dallavan.thxrmyy.pub.model.app.appoint.AppointInfoVo;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class SignPayTest extends HospitalBase {

    /** MainTabActivity → 签到 → the first appointment: the pay screen with its pre-settlement loaded. */
    static FeePayActivity1 openSignPay(int patient) throws Exception {
        // launch stores the patient first, so every call reopens the flow as that user.
        Activity main = launch(patient);
        main.findViewById(R.id.ll_home_8).performClick();
        SignListActivity1 list = next(main, SignListActivity1.class);
        waitForLoad(list);
        // The appointment list is the second child of plain_content.
        ListView appoints = (ListView) ((ViewGroup) list.findViewById(R.id.plain_content)).getChildAt(1);
        // Clicking position 0 with a null view selects the first appointment.
        appoints.performItemClick(null, 0, 0);
        FeePayActivity1 pay = next(list, FeePayActivity1.class);
        waitForLoad(pay);
        return pay;
    }

    /**
     * Asks the stub server directly on the test thread; an empty list after payment shows that the
     * appointment was settled.
     */
    private static boolean appointsLeft(String patientId) {
        return !ApiClient.getInstance().requestList(AppointInfoVo.class, "auth/appoint/list",
                new BsoftNameValuePair("id", patientId)).list.isEmpty();
    }

    @Test
    public void preSettlementShowsAndZeroAmountSettles() throws Exception {
        FeePayActivity1 pay = openSignPay(0);
        assertEquals("挂号费：15.00元\n科室：内科\n医生：刘医生", ((TextView) pay.findViewById(R.id.tv_info)).getText().toString());
        pay.findViewById(R.id.btn_submit).performClick();
        // Submitting before a pay type is chosen only shows a toast.
        assertEquals("请选择支付类型", ShadowToast.getTextOfLatestToast());

        // Patient 3's appointment costs nothing, so the submit button reads as a card payment and
        // settles without a pay type; 1004 is the id checked for that patient.
        FeePayActivity1 free = openSignPay(3);
        TextView submit = free.findViewById(R.id.btn_submit);
        assertEquals("一卡通支付", submit.getText().toString());
        submit.performClick();
        waitForToast("支付成功");
        assertTrue(!appointsLeft("1004"));
    }

    @Test
    public void banksOpenWithTheAppointment() throws Exception {
        // Each entry is a pay row, the bank screen it must open, and the payChannel extra
        // expected, which is null for the CCB screen.
        Object[][] ways = {{R.id.ll_1, SZBankActivity.class, "6003"}, {R.id.ll_4, SZBankActivity.class, "6006"},
                {R.id.ll_7, CCBBankActivity.class, null}};
        for (Object[] way : ways) {
            // A fresh pay screen is opened for each row, because next() uses up the previous
            // screen's started intent.
            FeePayActivity1 pay = openSignPay(0);
            pay.findViewById((Integer) way[0]).performClick();
            pay.findViewById(R.id.btn_submit).performClick();
            Intent intent = next(pay, (Class<? extends Activity>) way[1]).getIntent();
            // These extras come from patient 0's appointment: the 15.00 fee, an invoice number
            // starting with GH, appointment Y1001 and the patient's id card and phone.
            assertEquals("15.00", intent.getStringExtra("jkje"));
            assertTrue(intent.getStringExtra("fphm").startsWith("GH"));
            assertEquals("1", intent.getStringExtra("rylb"));
            assertEquals("Y1001", intent.getStringExtra("yyid"));
            assertEquals("320500198001010011", intent.getStringExtra("sfzh"));
            assertEquals("13800000001", intent.getStringExtra("sjh"));
            assertEquals(way[2], intent.getStringExtra("payChannel"));
        }
    }

    @Test
    public void alipayStaysUnpaidAndWechatSuccessEndsThePayment() throws Exception {
        FeePayActivity1 pay = openSignPay(0);
        pay.findViewById(R.id.ll_3).performClick();
        pay.findViewById(R.id.btn_submit).performClick();
        // Alipay ends as cancelled here, and the screen stays open unpaid.
        waitForToast("用户取消支付");

        pay.findViewById(R.id.ll_2).performClick();
        pay.findViewById(R.id.btn_submit).performClick();
        // The submit button is enabled again once the WeChat request has been handled; the SDK log
        // then shows that a request was sent.
        waitFor(() -> pay.findViewById(R.id.btn_submit).isEnabled());
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(log -> log.msg.startsWith("sendReq")));
        // Payment success comes back only as this broadcast, which must end the payment and close
        // the screen.
        pay.sendBroadcast(new Intent("com.dallavan.hospital.pub.pay.wechat.success"));
        waitForToast("支付成功");
        assertTrue(pay.isFinishing());
    }

    @Test
    public void parkInsuranceAndSocialSecuritySettleTheAppointment() throws Exception {
        // Registering an activity for the com.cn.sipspf.med action makes that action resolve to an
        // installed app, so the screen can start it for a result.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.cn.sipspf";
        app.activityInfo.name = "com.cn.sipspf.MedActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent("com.cn.sipspf.med"), app);
        FeePayActivity1 park = openSignPay(1);
        park.findViewById(R.id.ll_5).performClick();
        park.findViewById(R.id.btn_submit).performClick();
        ShadowActivity.IntentForResult request = shadowOf(park).getNextStartedActivityForResult();
        // Patient 1's appointment sends 20.00 as the invoice amount.
        assertEquals("20.00", request.intent.getStringExtra("invoiceMoney"));
        shadowOf(park).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("returnCode", "1").putExtra("returnMessage", "医保支付成功"));
        waitForToast("支付成功");
        assertTrue(!appointsLeft("1002"));

        // Clearing the toasts keeps the earlier 支付成功 from satisfying the wait below.
        ShadowToast.reset();
        FeePayActivity1 social = openSignPay(2);
        social.findViewById(R.id.ll_6).performClick();
        social.findViewById(R.id.btn_submit).performClick();
        // The code dialog appears only after background work, so it is polled until it is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_code)).setText(sendSmsCode(dialog, social));
        // The code read from the server's SMS output must be in the field before confirming.
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitForToast("支付成功");
        assertTrue(!appointsLeft("1003"));
    }

    @Test
    public void wxPaySignerSignsTheSortedFieldsWithTheKey() {
        PayReq req = new PayReq();
        req.appId = "wx1";
        req.nonceStr = "abc";
        req.packageValue = "Sign=WXPay";
        req.partnerId = "1900009859";
        req.prepayId = "wx123";
        req.timeStamp = "1700000000";
        // Fixed request values give a fixed digest, so this pins which fields are signed and how
        // they are combined.
        assertEquals("AD038C3217F09A7892EA3E8CC9C1553D", WxPaySigner.sign(req));
    }
}

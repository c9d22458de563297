/*
 * Drives the fee payment screen end to end through each payment way. openFeePay walks from the
 * home tab through the unpaid list to FeePayActivity for a given test patient. Each test then
 * picks a way, submits, and checks the toast, the started screen, the broadcast or the remaining
 * debt. The patient index decides the default way: 0 and 4 default to checkbox1, 1 to checkbox5
 * and 2 to checkbox6, and 3 offers card payment.
 */
package com.dallavan.thxrmyy.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dallavan.thxrmyy.pub.activity.app.fee.FeePayActivity;
import com.dallavan.thxrmyy.pub.activity.app.fee.FeePreListActivity;
import com.dallavan.thxrmyy.pub.activity.app.pay.SZBankActivity;
import com.dallavan.thxrmyy.pub.api.ApiClient;
import com.dallavan.thxrmyy.pub.model.FeeVo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;


public class FeePayTest extends HospitalBase {

    /** MainTabActivity → 缴费 → the fee list → pay: the pay screen with its budget loaded. */
    static FeePayActivity openFeePay(int patient) throws Exception {
        Activity main = launch(patient);
        main.findViewById(R.id.ll_home_5).performClick();
        FeePreListActivity list = next(main, FeePreListActivity.class);
        // The list must finish loading before its pay button is pressed.
        waitForLoad(list);
        list.findViewById(R.id.btn_pay).performClick();
        FeePayActivity pay = next(list, FeePayActivity.class);
        waitForLoad(pay);
        return pay;
    }

    private static boolean checked(Activity activity, int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    @Test
    public void budgetShowsAndPicksTheDefaultWay() throws Exception {
        FeePayActivity pay = openFeePay(0);
        CharSequence info = ((TextView) pay.findViewById(R.id.tv_info)).getText();
        // 37.50 is the sum of the two fee lines, 25.00 plus 12.50.
        assertEquals("应付金额：37.50元\n血常规 25.00元\n阿莫西林 12.50元", info.toString());
        // The enlarged span runs from 0 to 11, exactly the amount line: five label characters, the
        // five of 37.50 and the unit character, ending before the first newline.
        assertEquals(0, ((Spanned) info).getSpanStart(((Spanned) info).getSpans(0, info.length(), AbsoluteSizeSpan.class)[0]));
        assertEquals(11, ((Spanned) info).getSpanEnd(((Spanned) info).getSpans(0, info.length(), AbsoluteSizeSpan.class)[0]));
        assertTrue(checked(pay, R.id.checkbox1) && pay.findViewById(R.id.lay_other_pay).isShown());
        assertTrue(checked(openFeePay(1), R.id.checkbox5));
        assertTrue(checked(openFeePay(2), R.id.checkbox6));

        // Patient 4 still falls back to checkbox1 with the other ways' area shown.
        FeePayActivity noNotes = openFeePay(4);
        assertTrue(checked(noNotes, R.id.checkbox1) && noNotes.findViewById(R.id.lay_other_pay).isShown());
    }

    @Test
    public void bankCardOpensTheBankPageWithChannel() throws Exception {
        // ll_1 and ll_4 both lead to the bank page and differ only in payChannel. Each pass opens
        // a new pay screen because submitting finishes the last one.
        for (int option : new int[]{R.id.ll_1, R.id.ll_4}) {
            FeePayActivity pay = openFeePay(0);
            pay.findViewById(option).performClick();
            pay.findViewById(R.id.btn_submit).performClick();
            SZBankActivity bank = next(pay, SZBankActivity.class);
            Intent intent = bank.getIntent();
            assertEquals("37.50", intent.getStringExtra("jkje"));
            assertTrue(intent.getStringExtra("fphm").startsWith("FP"));
            // Two fee records, three fields each, every field ending in a pipe.
            assertEquals("1001|5001|R1|1001|5002|R2|", intent.getStringExtra("sbxhs"));
            assertEquals("320500198001010011", intent.getStringExtra("sfzh"));
            assertEquals("13800000001", intent.getStringExtra("sjh"));
            assertEquals(option == R.id.ll_1 ? "6003" : "6006", intent.getStringExtra("payChannel"));
            assertTrue(pay.isFinishing());
        }
    }

    @Test
    public void alipayStaysUnpaidUnlessTheStandInSaysPaid() throws Exception {
        FeePayActivity pay = openFeePay(0);
        pay.findViewById(R.id.ll_3).performClick();
        pay.findViewById(R.id.btn_submit).performClick();
        // With PayTask's default answer the payment counts as cancelled, and the same screen is
        // then submitted again.
        waitForToast("用户取消支付");
        try {
            // answerPaid(true) makes PayTask report success for the second submit. The finally
            // block restores the unpaid answer for other tests, even if the toast never comes.
            PayTask.answerPaid(true);
            pay.findViewById(R.id.btn_submit).performClick();
            waitForToast("支付成功");
        } finally {
            PayTask.answerPaid(false);
        }
        assertTrue(pay.isFinishing());
        // A successful Alipay payment also sends the alipay.success broadcast.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.dallavan.hospital.pub.pay.alipay.success".equals(intent.getAction())));
    }

    @Test
    public void wechatSendsTheRequestAndTheSuccessBroadcastEndsThePayment() throws Exception {
        FeePayActivity pay = openFeePay(0);
        pay.findViewById(R.id.ll_2).performClick();
        pay.findViewById(R.id.btn_submit).performClick();
        // The test waits until submit is enabled again and loading ends before it checks the SDK
        // log.
        waitFor(() -> pay.findViewById(R.id.btn_submit).isEnabled());
        waitForLoad(pay);
        // The real SDK got the request; without WeChat installed it sends nothing.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(log -> log.msg.startsWith("sendReq")));
        // Sending the request does not end the payment; only the success broadcast below does.
        assertFalse(pay.isFinishing());
        // Only this app may tell the screen that WeChat paid.
        assertTrue(shadowOf(pay.getApplication()).getRegisteredReceivers().stream().anyMatch(receiver -> receiver.intentFilter
                .hasAction("com.dallavan.hospital.pub.pay.wechat.success") && receiver.flags == Context.RECEIVER_NOT_EXPORTED));
        pay.sendBroadcast(new Intent("com.dallavan.hospital.pub.pay.wechat.success"));
        waitForToast("支付成功");
        assertTrue(pay.isFinishing());
    }

    @Test
    public void parkInsuranceNeedsItsAppThenSettles() throws Exception {
        FeePayActivity pay = openFeePay(1);
        pay.findViewById(R.id.btn_submit).performClick();
        // With no app answering the park insurance intent, submit shows only this toast.
        assertEquals("请您先安装园区掌上医保APP", ShadowToast.getTextOfLatestToast());

        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.cn.sipspf";
        app.activityInfo.name = "com.cn.sipspf.MedActivity";
        // Registering an activity for that action makes the intent resolvable, so the next submit
        // starts it for a result.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent("com.cn.sipspf.med"), app);
        pay.findViewById(R.id.btn_submit).performClick();
        ShadowActivity.IntentForResult request = shadowOf(pay).getNextStartedActivityForResult();
        // The request carries the hospital id and the amounts: 200.00 as invoice money and 0.00 as
        // cash.
        assertEquals("H9859", request.intent.getStringExtra("hospId"));
        assertEquals("200.00", request.intent.getStringExtra("invoiceMoney"));
        assertEquals("0.00", request.intent.getStringExtra("cashMoney"));
        // An OK result with returnCode 1 is read as paid.
        shadowOf(pay).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("returnCode", "1"));
        waitForToast("支付成功");
        // Settled: the patient owes nothing more.
        assertTrue(ApiClient.getInstance().requestList(FeeVo.class, "PayRelatedService/clinicPay/getUnpaidFees",
                new com.app.tanklib.http.BsoftNameValuePair("id", "1002")).list.isEmpty());
    }

    @Test
    public void socialSecurityVerifiesThenChecksTheSmsCode() throws Exception {
        FeePayActivity pay = openFeePay(2);
        pay.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirm with an empty field only toasts a prompt to enter the code.
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        String code = sendSmsCode(dialog, pay);
        EditText field = dialog.findViewById(R.id.et_code);
        // The wrong code always differs from the real one: 000001 if the real code is 000000,
        // otherwise 000000.
        field.setText(code.equals("000000") ? "000001" : "000000");
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitForToast("验证码错误");
        field.setText(code);
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitForToast("支付成功");
    }

    @Test
    public void zeroAmountSettlesByCard() throws Exception {
        FeePayActivity pay = openFeePay(3);
        TextView submit = pay.findViewById(R.id.btn_submit);
        // For this patient the submit button is labelled for card payment, and one press settles
        // the bill.
        assertEquals("一卡通支付", submit.getText().toString());
        submit.performClick();
        waitForToast("支付成功");
    }
}

/*
 * Checks pay rules without the stub server: a MockWebServer on the app's own port hands out
 * whatever JSON answers are queued, in order. The clinic pay screen is opened on a given budget
 * list. The sign pay screen is opened on an empty list. The Alipay result parser and
 * PayPreVo.isOtherPay are tested directly on plain values.
 */
package com.dallavan.thxrmyy.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;

import com.dallavan.thxrmyy.pub.activity.app.fee.FeePayActivity;
import com.dallavan.thxrmyy.pub.activity.app.pay.alipay.AlipayResult;
import com.dallavan.thxrmyy.pub.activity.app.sign.FeePayActivity1;
import com.dallavan.thxrmyy.pub.api.ApiClient;
import com.dallavan.thxrmyy.pub.model.FeeVo;
import com.dallavan.thxrmyy.pub.model.PayPreVo;
import com.dallavan.thxrmyy.pub.model.app.appoint.AppointInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.ArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

    /** Opens the clinic pay screen on the budget answer given. */
    private static FeePayActivity feePayOn(MockWebServer server, String budgets) throws Exception {
        // The screen asks for its budget as it is created, so the answer must be queued before the
        // activity is built; MockWebServer serves queued answers in order, whatever the path.
        server.enqueue(new MockResponse().setBody("{\"code\":1,\"list\":" + budgets + "}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeePayActivity.class).putExtra("feeList", new ArrayList<FeeVo>());
        FeePayActivity pay = Robolectric.buildActivity(FeePayActivity.class, intent).setup().get();
        // The load is over once the action bar's progress child is gone.
        HospitalBase.waitForLoad(pay);
        return pay;
    }

    @Test
    public void payScreensTakeOneLineAndNoBudget() throws Exception {
        MockWebServer server = new MockWebServer();
        // Binding to the port taken from the app's server URL makes the app's requests land here;
        // the finally block frees that port for other tests.
        server.start(InetAddress.getByName("127.0.0.1"), Uri.parse(ApiClient.getServerUrl()).getPort());
        try {
            HospitalBase.signIn(0);
            CharSequence info = ((TextView) feePayOn(server, "[{\"xjje\":\"8.00\",\"jssm\":\"应付金额：8.00元\"}]").findViewById(R.id.tv_info)).getText();
            // The first size span must end at the text's full length, so the whole amount line
            // carries one size; an info text with no span fails here on the empty array.
            assertEquals(info.length(), ((Spanned) info).getSpanEnd(((Spanned) info).getSpans(0, info.length(), AbsoluteSizeSpan.class)[0]));

            // With an empty budget list, submitting must stop with a toast instead of paying.
            feePayOn(server, "[]").findViewById(R.id.btn_submit).performClick();
            assertEquals("预支付数据有误或还未获取到", ShadowToast.getTextOfLatestToast());

            // This answer goes to the sign pay screen's own budget request.
            server.enqueue(new MockResponse().setBody("{\"code\":1,\"list\":[]}"));
            AppointInfoVo appoint = new AppointInfoVo();
            appoint.id = "Y1001";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeePayActivity1.class).putExtra("signVo", appoint);
            FeePayActivity1 sign = Robolectric.buildActivity(FeePayActivity1.class, intent).setup().get();
            HospitalBase.waitForLoad(sign);
            // An empty budget must not close the sign pay screen.
            assertFalse(sign.isFinishing());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void alipayResultReadsStatusAndMemo() {
        // The ';' inside the memo's braces must stay in the memo rather than split the fields.
        AlipayResult result = new AlipayResult("resultStatus={4000};memo={系统繁忙;请稍后再试};result={partner=\"1\"&sign={x}}");
        result.parse();
        assertEquals("4000", result.getResultStatus());
        assertEquals("系统繁忙;请稍后再试", result.getMemo());

        // Empty braces give an empty memo, not null.
        AlipayResult empty = new AlipayResult("resultStatus={9000};memo={};result={}");
        empty.parse();
        assertEquals("9000", empty.getResultStatus());
        assertEquals("", empty.getMemo());

        // A null input parses without throwing and leaves the status null.
        AlipayResult none = new AlipayResult(null);
        none.parse();
        assertNull(none.getResultStatus());
    }

    @Test
    public void otherPayOnlyWhenCashIsLeftAfterParkInsurance() {
        // With only xjje set and no park insurance part, there is nothing else to pay.
        PayPreVo budget = new PayPreVo();
        budget.xjje = "50.00";
        assertFalse(budget.isOtherPay());
        budget.yqyb = new PayPreVo.Yqyb();
        budget.yqyb.cashMoney = "0.00";
        // Park insurance that leaves 0.00 in cash still needs no other payment; 15.00 left does.
        assertFalse(budget.isOtherPay());
        budget.yqyb.cashMoney = "15.00";
        assertTrue(budget.isOtherPay());
    }
}

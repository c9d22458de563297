/*
 * Checks the main tab screen: its title and scan button, switching between the home and my tabs,
 * where each home cell leads, which cells some test patients are refused, and the results of
 * scanning a code. CELLS pairs each clickable cell with the activity it must start, and each
 * target is built from that intent to compare titles. scan feeds a capture result back into the
 * main screen and returns the toast it causes, if any.
 */
package com.dallavan.thxrmyy.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.thxrmyy.pub.activity.MainTabActivity;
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

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends HospitalBase {

    /**
     * Each row pairs a cell's view id with the activity class its click must start. The cell's
     * first child holds the label that screen must show as its title.
     */
    private static final Object[][] CELLS = {
            {R.id.ll_home_1, AppointMainActivity.class}, {R.id.ll_home_2, ReportMainActivity.class},
            {R.id.ll_home_3, DoctorScheduleActivity.class}, {R.id.ll_home_4, MyQueueNewActivity.class},
            {R.id.ll_home_5, FeePreListActivity.class}, {R.id.ll_home_6, VisitContentActivity.class},
            {R.id.ll_home_7, MoreActivity.class}, {R.id.ll_home_8, SignListActivity1.class},
            {R.id.rl_home_yyjs, HosptialPageActivity.class}, {R.id.rl_home_jkgz, HealthToolActivity.class},
            {R.id.today_news, HospitalNewsActivity.class}};

    private static Fragment tab(MainTabActivity activity, int index) {
        // Index 0 is the home tab and 1 the my tab, as the switching test shows.
        return activity.getSupportFragmentManager().getFragments().get(index);
    }

    @Test
    public void startsOnHomeAndSwitchesTabs() throws Exception {
        MainTabActivity activity = launch(0);
        ViewGroup actionBar = activity.findViewById(R.id.actionbar);
        // Child 1 of the action bar is the title and child 3 the scan button, which scan below
        // clicks.
        assertEquals("示例医疗中心", ((TextView) actionBar.getChildAt(1)).getText().toString());
        assertTrue(actionBar.getChildAt(3).isShown());
        assertTrue(tab(activity, 0).isVisible() && tab(activity, 1).isHidden());

        activity.findViewById(R.id.tab_my).performClick();
        assertTrue(tab(activity, 0).isHidden() && tab(activity, 1).isVisible());
        activity.findViewById(R.id.tab_home).performClick();
        assertTrue(tab(activity, 0).isVisible() && tab(activity, 1).isHidden());
    }

    @Test
    public void eachCellOpensItsScreen() throws Exception {
        MainTabActivity activity = launch(0);
        for (Object[] cell : CELLS) {
            activity.findViewById((Integer) cell[0]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) cell[1]).getName(), started.getComponent().getClassName());
            // The target is built from the very intent that was started, so it opens with whatever
            // the cell passed.
            Activity screen = org.robolectric.Robolectric.buildActivity((Class<? extends Activity>) cell[1], started).setup().get();
            TextView label = (TextView) ((ViewGroup) activity.findViewById((Integer) cell[0])).getChildAt(0);
            // Each screen's title must match the label on the cell that opened it.
            assertEquals(label.getText(), ((TextView) ((ViewGroup) screen.findViewById(R.id.actionbar)).getChildAt(1)).getText());
        }
    }

    @Test
    public void cellsAndScanNeedAnIdCardAndTheVisitCellASignedUpPayer() throws Exception {
        // Patient 2's clicks on the appointment, report and queue cells and on scan each only
        // toast a prompt to complete personal info, and start nothing.
        MainTabActivity noIdCard = launch(2);
        ViewGroup actionBar = noIdCard.findViewById(R.id.actionbar);
        for (android.view.View view : new android.view.View[]{noIdCard.findViewById(R.id.ll_home_1),
                noIdCard.findViewById(R.id.ll_home_2), noIdCard.findViewById(R.id.ll_home_4), actionBar.getChildAt(3)}) {
            view.performClick();
            assertEquals("请先完善个人信息", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(noIdCard).getNextStartedActivity());
        }
        MainTabActivity notSignedUp = launch(1);
        // For patient 1 the visit cell only toasts that online payment signing and verification
        // come first.
        notSignedUp.findViewById(R.id.ll_home_6).performClick();
        assertEquals("该功能需要签约线上支付并认证通过后使用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(notSignedUp).getNextStartedActivity());
    }

    private static String scan(MainTabActivity activity, String text, int resultCode) throws Exception {
        // Counting toasts first lets the helper tell a new toast from one left by an earlier step.
        int toasts = ShadowToast.shownToastCount();
        ((ViewGroup) activity.findViewById(R.id.actionbar)).getChildAt(3).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MipcaActivityCapture.class.getName(), request.intent.getComponent().getClassName());
        // The scanned text comes back under the result extra, with the given result code.
        shadowOf(activity).receiveResult(request.intent, resultCode, new Intent().putExtra("result", text));
        // Idling the main looper delivers the result and runs any work it posted.
        shadowOf(Looper.getMainLooper()).idle();
        // Only an accepted JSON code gets a later answer, so only then does the helper wait for
        // the next toast.
        if (text.startsWith("{") && resultCode == Activity.RESULT_OK) {
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
        }
        // If no new toast appeared, the helper returns null, as for a cancelled scan.
        return ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast() : null;
    }

    @Test
    public void scanBindsTheMachineToTheUser() throws Exception {
        MainTabActivity activity = launch(0);
        // The bind message echoes JQBH J01 and, in brackets, YWLX 2 from the code.
        assertEquals("设备J01（2）已绑定到张三", scan(activity, "{\"YWLX\":\"2\",\"JQBH\":\"J01\"}", Activity.RESULT_OK));
        // Text that is not JSON is refused with a prompt to pick the hospital's QR code image.
        assertEquals("请选择示例医疗中心二维码图片", scan(activity, "not a code", Activity.RESULT_OK));
        // A cancelled scan shows nothing, even for a valid code.
        assertNull(scan(activity, "{\"YWLX\":\"2\",\"JQBH\":\"J02\"}", Activity.RESULT_CANCELED));
    }
}

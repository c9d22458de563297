/*
 * Tests the "my" tab of the main screen, each time on a user that HospitalBase stores from the
 * stub data by patient index, with the stub server running. Tests open the tab by clicking it on
 * the main activity and then read its views from that same activity. The header's bitmap width
 * tells the pictures apart. Clicks are checked through the intents Robolectric records, and
 * broadcasts are checked by idling the main looper before reading the name.
 */
package com.dallavan.thxrmyy.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.thxrmyy.pub.activity.MainTabActivity;
import com.dallavan.thxrmyy.pub.activity.app.appoint.AppointHistoryActivity;
import com.dallavan.thxrmyy.pub.activity.app.visit.VisitListActivity;
import com.dallavan.thxrmyy.pub.activity.my.SettingAboutActivity;
import com.dallavan.thxrmyy.pub.activity.my.SettingActivity;
import com.dallavan.thxrmyy.pub.activity.my.family.MyFamilyActivity;
import com.dallavan.thxrmyy.pub.activity.my.info.MyInfoActivity;
import com.dallavan.thxrmyy.pub.activity.my.insurance.InsuranceInfoActivity;
import com.dallavan.thxrmyy.pub.activity.my.note.MyNoteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class MyTest extends HospitalBase {

    /**
     * The tab's views are found on the main activity itself, so the activity is returned rather
     * than any tab object.
     */
    private static MainTabActivity openMyTab(int patient) throws Exception {
        MainTabActivity activity = launch(patient);
        activity.findViewById(R.id.tab_my).performClick();
        return activity;
    }

    /**
     * The drawable must be a BitmapDrawable, or the cast throws; the width alone is enough to tell
     * the known pictures apart.
     */
    private static int headerWidth(MainTabActivity activity) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.header)).getDrawable()).getBitmap();
        return bitmap.getWidth();
    }

    @Test
    public void showsTheUserAndOpensEachRow() throws Exception {
        MainTabActivity activity = openMyTab(0);
        assertEquals("张三", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        // The picture arrives from the server in the background, so the width is polled until it
        // matches rather than read once.
        waitFor(() -> headerWidth(activity) == 40); // the server's picture of 张三

        // Each pair is a row's view id and the screen that clicking it must start.
        Object[][] rows = {{R.id.ll_myinfo, MyInfoActivity.class}, {R.id.ll_myfamily, MyFamilyActivity.class},
                {R.id.ll_orderhistroy, AppointHistoryActivity.class}, {R.id.ll_sweep, SettingAboutActivity.class},
                {R.id.ll_setting, SettingActivity.class}, {R.id.ll_visit, VisitListActivity.class},
                {R.id.ll_insuranceinfo, InsuranceInfoActivity.class}, {R.id.ll_mynote, MyNoteActivity.class}};
        // getNextStartedActivity removes the intent it returns, so each check sees only the screen
        // started by that row's click.
        for (Object[] row : rows) {
            activity.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // The loop already used up the sweep row's intent, so the row is clicked again to get an
        // intent for building the about screen.
        activity.findViewById(R.id.ll_sweep).performClick();
        Activity about = Robolectric.buildActivity(SettingAboutActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The title is the action bar's second child.
        assertEquals("扫一扫", ((TextView) ((android.view.ViewGroup) about.findViewById(R.id.actionbar)).getChildAt(1)).getText());
    }

    @Test
    public void withoutPictureShowsAvatarNoneAndGatesInsurance() throws Exception {
        // Patient 1 has no picture, so the header shows the built-in image at once without
        // waiting.
        MainTabActivity activity = openMyTab(1);
        assertEquals(48, headerWidth(activity)); // avatar_none
        activity.findViewById(R.id.ll_insuranceinfo).performClick();
        assertEquals("该功能需要签约线上支付并认证通过后使用", ShadowToast.getTextOfLatestToast());
        // The gate only shows a toast, so no screen is recorded as started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutUserGatesInsuranceAndDestroyLetsTheReceiverGo() throws Exception {
        // No signIn call here, and Robolectric gives each test fresh preferences, so no user is
        // stored for this activity.
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        controller.get().findViewById(R.id.tab_my).performClick();
        controller.get().findViewById(R.id.ll_insuranceinfo).performClick();
        assertEquals("该功能需要签约线上支付并认证通过后使用", ShadowToast.getTextOfLatestToast());
        controller.destroy();
        // After destroy, no receiver is left registered for the name action.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("com.dallavan.mhealthp.my.name")));
    }

    @Test
    public void pickedAvatarShows() throws Exception {
        MainTabActivity activity = openMyTab(1);
        activity.findViewById(R.id.header).performClick();
        // Clicking the header asks for content for a result, which the test answers below as a
        // picker would.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picture = new File("stubs/server/picture/2/zhangsan.png");
        // A local file from the server's pictures stands as the picked image, passed as a file
        // URI.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture.getAbsoluteFile())));
        shadowOf(Looper.getMainLooper()).idle();
        // Width 40 matches the server picture that the first test waits for.
        assertEquals(40, headerWidth(activity));
    }

    @Test
    public void nameBroadcastChangesTheNameUnlessEmpty() throws Exception {
        MainTabActivity activity = openMyTab(0);
        activity.sendBroadcast(new Intent("com.dallavan.mhealthp.my.name").putExtra("name", "张小三"));
        // Broadcasts reach the receiver through the main looper, so it is idled before the name is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张小三", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        // An empty name must leave the previous one in place.
        activity.sendBroadcast(new Intent("com.dallavan.mhealthp.my.name").putExtra("name", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张小三", ((TextView) activity.findViewById(R.id.name)).getText().toString());
    }
}

package com.dallavan.thxrmyy.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.dallavan.thxrmyy.pub.activity.MainTabActivity;
import com.dallavan.thxrmyy.pub.api.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.HospitalServer;

/**
 * The hospital app's start for tests: the server replacement at the app's address and a stored
 * signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HospitalBase {
    protected HospitalServer server;

    @Before
    public void startServer() throws Exception {
        server = startHospitalServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static HospitalServer startHospitalServer() throws Exception {
        return HospitalServer.start(Uri.parse(ApiClient.getServerUrl()).getPort(), new File("stubs/server"));
    }

    /** Stores patient number index of the server's data as the user a sign-in left behind. */
    static void signIn(int index) throws Exception {
        String data = new String(Files.readAllBytes(new File("stubs/server/hospital.json").toPath()), "UTF-8");
        RuntimeEnvironment.getApplication().getSharedPreferences(AppApplication.LOGIN_PREFERENCES, 0).edit()
                .putString(AppApplication.LOGIN_USER, JSON.parseObject(data).getJSONArray("patients").getString(index))
                .commit();
    }

    static MainTabActivity launch(int patient) throws Exception {
        signIn(patient);
        return Robolectric.buildActivity(MainTabActivity.class).setup().get();
    }

    /** Starts the screen that activity started last, as Android would. */
    static <T extends Activity> T next(Activity activity, Class<T> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the screen's action bar shows no more work going on. */
    static void waitForLoad(Activity activity) throws Exception {
        ViewGroup actionBar = activity.findViewById(R.id.actionbar);
        waitFor(() -> actionBar.getChildAt(2).getVisibility() == View.GONE);
    }

    /** Presses the dialog's send-code action and reads the code from the server's console, its SMS. */
    static String sendSmsCode(Dialog dialog, Activity pay) throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sms, true, "UTF-8"));
        try {
            dialog.findViewById(R.id.btn_send_code).performClick();
            waitForLoad(pay);
        } finally {
            System.setOut(console);
        }
        Matcher code = Pattern.compile("SMS to .*: (\\d{6})").matcher(sms.toString("UTF-8"));
        assertTrue(code.find());
        return code.group(1);
    }

    static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main thread until the condition holds, while background work answers. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }
}

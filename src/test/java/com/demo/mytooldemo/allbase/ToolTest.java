/*
 * Robolectric tests that pin down how the app's tool classes behave. The first test covers JSON
 * output of an ordered map and LogTool logging under the "dataLog" tag only while the static
 * MyApplication.crashReportEnabled flag is on. It also checks that MethodTool finds the test's
 * Application. The second test grants four permissions and checks which PermissionHelper callbacks
 * fire, with what value, and which request code each request uses.
 */
package com.demo.mytooldemo.allbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.demo.mytooldemo.allbase.application.MyApplication;
import com.demo.mytooldemo.allbase.tool.JsonTool;
import com.demo.mytooldemo.allbase.tool.LogTool;
import com.demo.mytooldemo.allbase.tool.MethodTool;
import com.demo.mytooldemo.allbase.tool.PermissionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class ToolTest {

    @Test
    public void jsonLogAndApplication() {
        // LinkedHashMap keeps insertion order, so "name" must come before "age" in the expected
        // JSON, and the Chinese text is expected unescaped.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", "张三");
        map.put("age", 30);
        assertEquals("{\"name\":\"张三\",\"age\":30}", JsonTool.toJson(map));

        MyApplication.crashReportEnabled = false;
        LogTool.log("quiet");
        assertTrue(ShadowLog.getLogsForTag("dataLog").isEmpty());
        MyApplication.crashReportEnabled = true;
        LogTool.log("loud");
        // The message is read at index 1, so by now at least two entries must exist under the tag;
        // only the second one's text is checked.
        assertEquals("||loud", ShadowLog.getLogsForTag("dataLog").get(1).msg);
        // The flag is static, so it is switched off again to keep it from leaking into later tests
        // in the same process.
        MyApplication.crashReportEnabled = false;

        // Each test has its own Application; a process has one, which MethodTool keeps once found.
        ReflectionHelpers.setStaticField(MethodTool.class, "application", null);
        // With the cached field cleared, MethodTool has to look the Application up again, and
        // assertSame requires the exact Robolectric instance.
        assertSame(RuntimeEnvironment.getApplication(), MethodTool.getApplication());
    }

    @Test
    public void eachPermissionReachesItsOwnCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only these four are granted, so the audio, contacts, location, phone and sensor
        // callbacks are later expected to report false.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_CALENDAR, Manifest.permission.READ_SMS);
        // TreeMap sorts keys, so toString lists them alphabetically and the expected strings don't
        // depend on callback order.
        final Map<String, Boolean> heard = new TreeMap<>();
        PermissionHelper helper = PermissionHelper.getInstance();
        helper.setCallback(new PermissionHelper.PermissionCallback() {
            public void onSmsPermission(boolean g) { heard.put("sms", g); }
            public void onAudioPermission(boolean g) { heard.put("audio", g); }
            public void onSensorPermission(boolean g) { heard.put("sensor", g); }
            public void onCalendarPermission(boolean g) { heard.put("calendar", g); }
            public void onContactsPermission(boolean g) { heard.put("contacts", g); }
            public void onLocationPermission(boolean g) { heard.put("location", g); }
            public void onPhonePermission(boolean g) { heard.put("phone", g); }
            public void onStoragePermission(boolean g) { heard.put("storage", g); }
            public void onCameraPermission(boolean g) { heard.put("camera", g); }
        });
        ShadowActivity shadow = shadowOf(activity);

        helper.requestStoragePermission(activity);
        assertEquals("{storage=true}", heard.toString());
        // Storage is already granted, yet a request is still expected to reach the activity, with
        // code 101.
        assertEquals(101, shadow.getLastRequestedPermission().requestCode);

        heard.clear();
        helper.requestPermissions(activity, Arrays.asList(Manifest.permission.CAMERA));
        // Only CAMERA is asked for, yet all nine callbacks are expected to fire; calendar and sms
        // come back true because they were granted above.
        assertEquals("{audio=false, calendar=true, camera=true, contacts=false, location=false, phone=false,"
                + " sensor=false, sms=true, storage=true}", heard.toString());
        assertEquals(100, shadow.getLastRequestedPermission().requestCode);
        // The helper comes from getInstance, so the callback is dropped to stop later calls from
        // writing into this test's map.
        helper.setCallback(null);
    }
}

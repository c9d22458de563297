/*
 * Checks the base activity's wiring: the Screen subclass records each message it gets and the
 * thread it ran on. The test checks that the activity joins MyApplication.activities and gets an
 * EventBus post made from another thread on the main thread. After destroy, it must leave the list
 * and get nothing more.
 */
package com.demo.mytooldemo.allbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.demo.mytooldemo.allbase.application.MyApplication;
import com.demo.mytooldemo.allbase.base_activity.AllBaseActivity;
import com.demo.mytooldemo.allbase.base_bean.BaseSendReceiveBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AllBaseActivityTest {

    /**
     * Robolectric builds the activity by reflection, so the subclass is public and static.
     */
    public static class Screen extends AllBaseActivity {
        final List<BaseSendReceiveBean> got = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();

        @Override
        protected void onMessage(BaseSendReceiveBean obj) {
            got.add(obj);
            threads.add(Thread.currentThread());
        }
    }

    @Test
    public void receivesEventsOnMainThreadUntilDestroyed() throws Exception {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        assertTrue(MyApplication.activities.contains(screen));

        final BaseSendReceiveBean bean = new BaseSendReceiveBean();
        Thread poster = new Thread(() -> EventBus.getDefault().post(bean));
        poster.start();
        // join makes sure the post has happened before the main looper is idled to deliver it.
        poster.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.got.size());
        assertEquals(bean, screen.got.get(0));
        // The message is handled on the main looper's thread, not on the posting thread.
        assertEquals(Looper.getMainLooper().getThread(), screen.threads.get(0));

        controller.destroy();
        assertFalse(MyApplication.activities.contains(screen));
        EventBus.getDefault().post(new BaseSendReceiveBean());
        shadowOf(Looper.getMainLooper()).idle();
        // The count staying at 1 shows that the destroyed activity no longer receives posts.
        assertEquals(1, screen.got.size());
    }
}

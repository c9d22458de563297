/*
 * Drives the keyboard demo screen with real touch events. Touching the field shows a bottom dialog
 * holding the key areas. press finds a key by its code on whichever of the two keyboard views is
 * shown and taps its centre, and the main looper is idled after each gesture. The test types
 * through shift and mode switches, closes the dialog, reopens it and checks that typing starts
 * over in letters.
 */
package com.demo.keyboarddemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.EditText;

import com.demo.keyboarddemo.activity.KeyBoardDemoActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class KeyBoardDemoTest {

    private static void touch(android.view.View view, int action, float x, float y) {
        // Down time and event time are the same instant, and meta state is 0.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Presses the key with this code on whichever key area shows it. */
    private static void press(Dialog dialog, int code) {
        KeyboardView view = dialog.findViewById(ResourceIds.Ids.keyboard_view);
        // Only one of the two key areas is shown at a time, so the second is used when the first
        // is hidden.
        if (!view.isShown()) {
            view = dialog.findViewById(ResourceIds.Ids.keyboard_view_2);
        }
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            // A key matches on its first code only.
            if (key.codes[0] == code) {
                // Tapping the key's centre, for example x + width / 2, keeps the touch inside that
                // key's bounds.
                touch(view, MotionEvent.ACTION_DOWN, key.x + key.width / 2f, key.y + key.height / 2f);
                touch(view, MotionEvent.ACTION_UP, key.x + key.width / 2f, key.y + key.height / 2f);
                // Key handling posts work to the main looper, so it is idled before the next key.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no key " + code);
    }

    private static Dialog showKeyboard(EditText field) {
        touch(field, MotionEvent.ACTION_DOWN, 5, 5);
        touch(field, MotionEvent.ACTION_UP, 5, 5);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Masking with BOTTOM accepts any gravity that includes bottom, such as bottom together
        // with a horizontal flag.
        assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity & Gravity.BOTTOM);
        return dialog;
    }

    @Test
    public void typesShiftsSwitchesModesAndCloses() {
        // A finger on the screen puts the device in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        KeyBoardDemoActivity activity = Robolectric.buildActivity(KeyBoardDemoActivity.class).setup().get();
        EditText field = activity.findViewById(ResourceIds.Ids.et_keyboard_demo);
        Dialog dialog = showKeyboard(field);

        // h, then shift, then i gives I; the second shift turns it off, so a stays lower case.
        press(dialog, 'h');
        press(dialog, Keyboard.KEYCODE_SHIFT);
        press(dialog, 'i');
        press(dialog, Keyboard.KEYCODE_SHIFT);
        press(dialog, 'a');
        // press only looks on the shown area, so '@' must be there after -101 and '4' after -102.
        press(dialog, -101);
        press(dialog, '@');
        press(dialog, -102);
        press(dialog, '4');
        press(dialog, '2');
        // Delete removes the 2, leaving hIa@4.
        press(dialog, Keyboard.KEYCODE_DELETE);
        assertEquals("hIa@4", field.getText().toString());

        dialog.findViewById(ResourceIds.Ids.keyboard_finish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Finishing also takes focus from the field.
        assertFalse(field.isFocused());

        // The session ended: letters and lower case again.
        SystemClock.sleep(1000);
        // Robolectric's SystemClock.sleep moves the simulated clock forward, so this touch comes a
        // second after the last one.
        dialog = showKeyboard(field);
        press(dialog, 'b');
        assertEquals("bhIa@4", field.getText().toString()); // at the cursor, which the touch put first
        dialog.findViewById(ResourceIds.Ids.keyboard_back_hide).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}

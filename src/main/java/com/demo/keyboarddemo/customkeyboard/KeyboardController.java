/*
 * Turns taps on a custom on-screen keyboard into edits of the bound EditText. Two KeyboardViews
 * from the given layout share this listener. The first switches between the letter and symbol
 * keyboards, the second holds only the number keyboard, and showKeyboard keeps just one of them
 * visible. onKey edits the text at its selection, handles delete and shift, or switches keyboards
 * on the three mode codes. Keys have no effect until setEditText is called.
 */
package com.demo.keyboarddemo.customkeyboard;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.demo.keyboarddemo.R;
import com.demo.keyboarddemo.ResourceIds;

/**
 * The keyboard itself: binds the two key areas of the popup layout to the edit text. keyboard_view
 * shows the letters or the symbols, keyboard_view_2 the numbers.
 */
public class KeyboardController implements KeyboardView.OnKeyboardActionListener {
    /**
     * The mode keys' codes, as the keyboard XML files give them.
     */
    private static final int KEYCODE_WORD = -100;
    private static final int KEYCODE_SYMBOL = -101;
    private static final int KEYCODE_NUMBERS = -102;

    private Activity activity;
    private KeyboardView keyboardView;
    private KeyboardView numberKeyboardView;
    private Keyboard wordKeyboard;
    private Keyboard symbolKeyboard;
    private Keyboard numberKeyboard;
    private EditText editText;
    /**
     * Mirrors the letter keyboard's shift state. While true, onKey uppercases each typed
     * character, whichever keyboard sent it, until shift is pressed again or close runs.
     */
    private boolean shifted;

    public KeyboardController(Activity activity, View contentView) {
        this.activity = activity;
        wordKeyboard = new Keyboard(activity, R.xml.kb_keyboard_word);
        symbolKeyboard = new Keyboard(activity, R.xml.kb_keyboard_symbol);
        numberKeyboard = new Keyboard(activity, R.xml.kb_keyboard_numbers);
        keyboardView = (KeyboardView) contentView.findViewById(ResourceIds.Ids.keyboard_view);
        numberKeyboardView = (KeyboardView) contentView.findViewById(ResourceIds.Ids.keyboard_view_2);
        keyboardView.setOnKeyboardActionListener(this);
        numberKeyboardView.setOnKeyboardActionListener(this);
        // The number view gets its keyboard only here, so showKeyboard just toggles visibility for
        // it.
        numberKeyboardView.setKeyboard(numberKeyboard);
        showKeyboard(wordKeyboard);
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    private void showKeyboard(Keyboard keyboard) {
        if (keyboard == numberKeyboard) {
            keyboardView.setVisibility(View.GONE);
            numberKeyboardView.setVisibility(View.VISIBLE);
        } else {
            // Letters and symbols share one view, so switching between them swaps that view's
            // keyboard rather than its visibility.
            keyboardView.setKeyboard(keyboard);
            keyboardView.setVisibility(View.VISIBLE);
            numberKeyboardView.setVisibility(View.GONE);
        }
    }

    /**
     * Shift changes the letters' case and the shift key's icon.
     */
    private void setShifted(boolean shifted) {
        this.shifted = shifted;
        wordKeyboard.setShifted(shifted);
        for (Keyboard.Key key : wordKeyboard.getKeys()) {
            // The shift key is found by its primary code, and its icon is replaced on the Key
            // object itself.
            if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
                key.icon = activity.getResources().getDrawable(shifted
                        ? ResourceIds.Drawables.kb_keyboard_word_shift_layerlist_da
                        : ResourceIds.Drawables.kb_keyboard_word_shift_layerlist);
            }
        }
        // Without this redraw the view would keep showing the old case and icon.
        keyboardView.invalidateAllKeys();
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // Keys pressed before setEditText, or after release, change nothing.
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            if (end > 0) {
                // With no selection this removes the character before the cursor: a cursor at 3
                // deletes 2..3. A selection 1..4 removes those three characters. With end 0,
                // nothing precedes the cursor.
                text.delete(start == end ? start - 1 : start, end);
            }
        } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
            setShifted(!shifted);
        } else if (primaryCode == KEYCODE_WORD) {
            showKeyboard(wordKeyboard);
        } else if (primaryCode == KEYCODE_SYMBOL) {
            showKeyboard(symbolKeyboard);
        } else if (primaryCode == KEYCODE_NUMBERS) {
            showKeyboard(numberKeyboard);
        } else {
            // Each key code is taken as one UTF-16 character, which replaces any selection or is
            // inserted at the cursor.
            String typed = String.valueOf((char) primaryCode);
            text.replace(start, end, shifted ? typed.toUpperCase() : typed);
        }
    }

    /**
     * Ends the typing session: shift off, letters shown.
     */
    public void close() {
        // Turning shift off here also restores the shift key's normal icon, so the next session
        // starts in lowercase on letters.
        setShifted(false);
        showKeyboard(wordKeyboard);
    }

    public void release() {
        // Unhooks both views from this listener and drops the activity, views and text field, so
        // the controller no longer holds screen objects.
        keyboardView.setOnKeyboardActionListener(null);
        numberKeyboardView.setOnKeyboardActionListener(null);
        activity = null;
        editText = null;
        keyboardView = null;
        numberKeyboardView = null;
    }

    /**
     * The remaining listener callbacks are not used; presses, text and swipes do nothing.
     */
    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}

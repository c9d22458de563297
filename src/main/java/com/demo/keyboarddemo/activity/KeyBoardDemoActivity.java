/*
 * Demo screen that opens the custom keyboard dialog whenever its text field is touched, and
 * releases the dialog when the activity is destroyed.
 */
package com.demo.keyboarddemo.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.demo.keyboarddemo.ResourceIds;
import com.demo.keyboarddemo.customkeyboard.KeyboardDialog;

public class KeyBoardDemoActivity extends AppCompatActivity {
    private KeyboardDialog keyboard;
    private EditText demoEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layouts.kb_activity_demo);
        keyboard = new KeyboardDialog(this);
        demoEditText = (EditText) findViewById(ResourceIds.Ids.et_keyboard_demo);
        // Fires for every touch event, down, move and up alike, so show runs again on each one;
        // returning false lets the EditText still handle the touch itself.
        demoEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyboard.show(demoEditText);
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (keyboard != null) {
            keyboard.release();
        }
    }
}

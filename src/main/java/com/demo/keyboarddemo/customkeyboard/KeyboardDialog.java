/*
 * Shows a custom keyboard in a full-width Dialog at the bottom of the screen and ties it to an
 * EditText. The constructor inflates the keyboard layout, wraps it in a Dialog and creates a
 * KeyboardController on that view. show focuses the field, opens the Dialog and passes the field
 * to the controller. The button handlers close the controller and dismiss the Dialog, and release
 * tears it all down.
 */
package com.demo.keyboarddemo.customkeyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.demo.keyboarddemo.ResourceIds;

import java.util.ArrayList;
import java.util.List;

public class KeyboardDialog implements View.OnClickListener {
    protected Activity activity;

    protected View contentView;

    protected Dialog dialog;

    /**
     * 键盘控制器
     */
    private KeyboardController keyboardController;

    private List<String> keyList;

    /**
     * The field from the latest show call, which the dismiss listener unfocuses.
     */
    private EditText inputField;

    public KeyboardDialog(Activity activity) {
        // Any exception during setup is printed and swallowed, so a failure can leave the dialog,
        // contentView or the controller unset.
        try {
            this.activity = activity;
            if (keyList == null) {
                keyList = new ArrayList<>();
            }
            if (dialog == null) {
                contentView = LayoutInflater.from(activity).inflate(ResourceIds.Layouts.kb_keyboard_key_board_popu, null);
                dialog = new Dialog(activity, ResourceIds.Styles.kb_keyboard_popupAnimation);
                contentView.findViewById(ResourceIds.Ids.keyboard_finish).setOnClickListener(this);
                contentView.findViewById(ResourceIds.Ids.keyboard_back_hide).setOnClickListener(this);
            }
            dialog.setContentView(contentView);
            dialog.setCanceledOnTouchOutside(true);
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setWindowAnimations(ResourceIds.Styles.kb_keyboard_popupAnimation); //设置窗口弹出动画
            // Keeps the system soft keyboard hidden while this Dialog is up, so only the custom
            // keys appear.
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Left, right and bottom gravity together with MATCH_PARENT width make the window a
            // full-width strip along the bottom edge.
            dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM | Gravity.RIGHT);
            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Runs however the Dialog closes, including an outside touch, so the field does not
            // keep focus after the keyboard goes away.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (inputField != null && inputField.isFocused()) {
                        inputField.clearFocus();
                    }
                }
            });
            initController();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initController() {
        try {
            if (keyboardController == null) {
                keyboardController = new KeyboardController(activity, contentView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must not follow release, because dialog and keyboardController are used without null checks.
     */
    public void show(EditText editText) {
        inputField = editText;
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        dialog.show();
        keyboardController.setEditText(editText);
    }

    /**
     * Does nothing when the Dialog is not showing, or when release has already cleared it.
     */
    public void hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            // Both buttons act the same way: the controller is closed first, then the Dialog is
            // dismissed.
            if (id == ResourceIds.Ids.keyboard_finish) {
                keyboardController.close();
                hide();
            } else if (id == ResourceIds.Ids.keyboard_back_hide) {
                keyboardController.close();
                hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        // Dismisses while dialog is still referenced; the references are cleared only afterwards.
        hide();
        contentView = null;
        dialog = null;
        activity = null;
        inputField = null;
        keyList = null;
        if (keyboardController != null) {
            keyboardController.release();
        }
        keyboardController = null;
    }
}

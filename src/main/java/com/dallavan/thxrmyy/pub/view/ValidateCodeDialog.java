/*
 * Shows a code field with a send button and a confirm button, and turns their clicks into listener
 * calls. The send button maps to onSendCode. The confirm button checks the trimmed field first and
 * maps to onEmptyCode or onConfirm. The caller sets the listener, reads the code with getCode and
 * closes the dialog with dismissDialog.
 */
package com.dallavan.thxrmyy.pub.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dallavan.thxrmyy.pub.R;

/**
 * Asks for the verification code that the social security service sends by SMS.
 */
public class ValidateCodeDialog extends Dialog implements View.OnClickListener {

    public interface Listener {
        /**
         * Confirm was pressed with no code typed.
         */
        void onEmptyCode();

        /**
         * Confirm was pressed with a non-blank code; the caller reads it through getCode.
         */
        void onConfirm();

        void onSendCode();
    }

    private final EditText codeField;
    private Listener listener;

    public ValidateCodeDialog(Context context) {
        super(context);
        setContentView(R.layout.validate_code);
        setTitle("短信验证");
        codeField = (EditText) findViewById(R.id.et_code);
        findViewById(R.id.btn_send_code).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    public void setOnCodeListener(Listener listener) {
        this.listener = listener;
    }

    public String getCode() {
        return codeField.getText().toString().trim();
    }

    public void dismissDialog() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks on either button do nothing.
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.btn_send_code) {
            listener.onSendCode();
        } else if (TextUtils.isEmpty(getCode())) {
            listener.onEmptyCode();
        } else {
            listener.onConfirm();
        }
    }
}

/*
 * Stand-in for the QR scanner: the camera is a device that is not rebuilt here, so the scanned
 * text is typed in. Confirming returns it under "result" with RESULT_OK; back returns
 * RESULT_CANCELED.
 */
package com.dallavan.thxrmyy.pub.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dallavan.thxrmyy.pub.R;
import com.dallavan.thxrmyy.pub.activity.base.PlainActivity;

public class MipcaActivityCapture extends PlainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.scanner, (android.view.ViewGroup) findViewById(R.id.plain_content));
        final EditText resultField = (EditText) findViewById(R.id.et_scan_result);
        findViewById(R.id.btn_scan_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("result", resultField.getText().toString()));
                finish();
            }
        });
    }
}

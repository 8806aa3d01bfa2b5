/*
 * Stand-in for the QR scanner screen (it needs a camera device): a plain screen that says so.
 */
package com.imitation.Zxing;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("扫描二维码");
        setContentView(text);
    }
}

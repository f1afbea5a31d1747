/*
 * Shows this device's identifier as a QR code. onCreate inflates the layout first, then sets up a
 * title bar whose back button closes the screen, then draws the code into the image view.
 */
package com.prilavel.Activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavel.R;
import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.QRCodeUtil;

public class DeviceIDActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_id);
        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        ((TextView) findViewById(R.id.tv_title)).setText("设备二维码");

        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initView() {
        // Encodes the value from CommonUtils.getUDID into a 500 by 500 bitmap. It runs after
        // setContentView, so img_qr can be found.
        Bitmap bitmap = QRCodeUtil.createQRCodeBitmap(CommonUtils.getUDID(), 500, 500);
        ((ImageView) findViewById(R.id.img_qr)).setImageBitmap(bitmap);
    }

}

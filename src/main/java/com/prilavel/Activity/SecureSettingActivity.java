/*
 * Security menu with five rows, each launching one screen; only the device management row checks
 * any state first. The screen loads the shared list layout, sets the title and back button, then
 * binds mListStr to the list and routes clicks by row position.
 */
package com.prilavel.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavel.R;
import com.prilavel.Utils.HLUser;
import com.prilavel.Utils.ToastUtils;

/**
 * Security settings: app lock, cloud key, devices, device QR code and password reset.
 */
public class SecureSettingActivity extends BaseActivity {
    private ListView listView;
    /**
     * The order must match the switch cases in initViews.
     */
    private String[] mListStr = {"应用锁", "云端加密", "设备管理", "设备二维码", "重置密码"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("安全设置");
        Button btn_back = findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initViews() {
        listView = findViewById(R.id.lv);
        // The raw ArrayAdapter shows mListStr in array order, so a row's position is its array
        // index in the switch below.
        listView.setAdapter(new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, mListStr));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Mapping: 0 PatternSettingActivity, 1 SecureKeyActivity, 2 ManageDeviceActivity,
                // 3 DeviceIDActivity, 4 FindPasswordActivity. Other positions do nothing.
                switch (position) {
                    case 0:
                        startActivity(new Intent(SecureSettingActivity.this, PatternSettingActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(SecureSettingActivity.this, SecureKeyActivity.class));
                        break;
                    case 2:
                        // Device management needs a signed-in user. If HLUser.getCurrentUser()
                        // returns null, a toast asks for login and the return leaves the listener
                        // without starting anything. The other rows open with or without a user.
                        if (HLUser.getCurrentUser() == null) {
                            ToastUtils.showToast(SecureSettingActivity.this, "请先登录");
                            return;
                        }
                        startActivity(new Intent(SecureSettingActivity.this, ManageDeviceActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(SecureSettingActivity.this, DeviceIDActivity.class));
                        break;
                    case 4:
                        startActivity(new Intent(SecureSettingActivity.this, FindPasswordActivity.class));
                        break;
                }
            }
        });
    }
}

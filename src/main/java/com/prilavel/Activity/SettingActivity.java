/*
 * Top-level feature panel with fifteen rows, one per forwarding channel or notification setting,
 * each opening its own screen. onCreate loads the shared list layout, sets the title bar and calls
 * initViews. initViews binds mListStr to the list and routes taps by row index. The panel keeps no
 * state beyond the list view; it only starts other activities.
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

/**
 * The feature panel: every forwarding setting screen, one list entry each.
 */
public class SettingActivity extends BaseActivity {
    private ListView listView;
    /**
     * The order must match the switch cases in initViews.
     */
    private String[] mListStr = {"短信设置", "短信转发", "邮箱转发", "网络转发", "QQ转发", "WXPusher", "广播转发", "小程序转发", "应用通知", "收款通知", "电量提醒", "网络切换提醒", "系统消息", "配置信息", "设置权限"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initTitleBar();
        initViews();
    }

    /**
     * Same title bar setup as the other menu screens: a fixed title and a visible back button that
     * finishes this activity.
     */
    private void initTitleBar() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("功能面板");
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
        // ArrayAdapter is used raw with the string array, so each row's text is exactly the
        // mListStr entry and the row index equals the array index.
        listView.setAdapter(new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, mListStr));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The fifteen entries map to cases 0 to 14 in array order. For example, tapping
                // the ninth row gives position 8 and starts NotifySettingActivity. The first row,
                // position 0, opens SMSSettingActivity, which is itself a four-entry menu. There
                // is no default branch, so a row added to mListStr without a case does nothing
                // when tapped.
                switch (position) {
                    case 0:
                        startActivity(new Intent(SettingActivity.this, SMSSettingActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(SettingActivity.this, SMSSendActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(SettingActivity.this, EmailSendActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(SettingActivity.this, WebSendActivity.class));
                        break;
                    case 4:
                        startActivity(new Intent(SettingActivity.this, QQSendActivity.class));
                        break;
                    case 5:
                        startActivity(new Intent(SettingActivity.this, WXPusherSendActivity.class));
                        break;
                    case 6:
                        startActivity(new Intent(SettingActivity.this, BroadcastSendActivity.class));
                        break;
                    case 7:
                        startActivity(new Intent(SettingActivity.this, MiniAppSendActivity.class));
                        break;
                    case 8:
                        startActivity(new Intent(SettingActivity.this, NotifySettingActivity.class));
                        break;
                    case 9:
                        startActivity(new Intent(SettingActivity.this, ReceiveMoneySettingActivity.class));
                        break;
                    case 10:
                        startActivity(new Intent(SettingActivity.this, BatterySettingActivity.class));
                        break;
                    case 11:
                        startActivity(new Intent(SettingActivity.this, NetworkSettingActivity.class));
                        break;
                    case 12:
                        startActivity(new Intent(SettingActivity.this, SystemMsgSettingActivity.class));
                        break;
                    // Positions 13 and 14 are the last two array entries; appending a new entry
                    // puts it at 15, which needs its own case after these.
                    case 13:
                        startActivity(new Intent(SettingActivity.this, ConfigureActivity.class));
                        break;
                    case 14:
                        startActivity(new Intent(SettingActivity.this, PermissionSettingActivity.class));
                        break;
                }
            }
        });
    }
}

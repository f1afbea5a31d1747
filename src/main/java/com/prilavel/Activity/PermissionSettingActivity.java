/*
 * Shows a fixed list of five permission-related entries; tapping one opens a dialog explaining
 * what that permission is used for, and its confirm button hands the user to the matching system
 * settings screen or role request. The list position alone selects the dialog, so mListStr and the
 * switch cases must stay in the same order. Nothing is checked or stored here; each action only
 * passes control to the system.
 */
package com.prilavel.Activity;

import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prilavel.R;
import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.Constant;
import com.prilavel.Utils.ToastUtils;

public class PermissionSettingActivity extends BaseActivity {
    private ListView listView;
    /**
     * Entry i is handled by case i in the click switch; reordering or inserting an entry without
     * changing the cases opens the wrong dialog.
     */
    private String[] mListStr = {"系统权限设置",  "通知使用权", "辅助功能权限", "默认短信", "设备管理器"};

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("设置权限");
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
        // The adapter gets the array directly and is never updated, so the list stays fixed for
        // the life of the screen.
        listView.setAdapter(new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, mListStr));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // There is no default branch, so a position outside 0 to 4 does nothing.
                switch (position) {
                    case 0:
                        new AlertDialog.Builder(PermissionSettingActivity.this)
                                .setTitle("提示")
                                .setMessage("1.稳定性：开启软件自动启动的权限以及后台运行的权限。\n2.短信转发：需要开启读取短信以及读取通知类（验证码）短信权限。\n3.双卡识别：需要开启读取设备信息的权限。\n4.来电提醒：需要开启读取设备信息的权限以及读取通话记录的权限。\n5.定位：需要开启位置权限。")
                                .setNegativeButton("取消",null)
                                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opening the app's settings page is left to the helper,
                                        // which receives this activity as its context.
                                        CommonUtils.openAppSettingPage(PermissionSettingActivity.this);
                                    }
                                }).create().show();
                        break;
                    case 1:
                        new AlertDialog.Builder(PermissionSettingActivity.this)
                                .setTitle("应用场景")
                                .setMessage("1.短信识别模式三\n2.应用通知识别模式二\n3.收款通知")
                                .setNegativeButton("取消",null)
                                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens the system list of notification listeners, where
                                        // the user grants access by hand; nothing here reports
                                        // back whether it was granted.
                                        startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                                    }
                                }).create().show();
                        break;
                    case 2:
                        new AlertDialog.Builder(PermissionSettingActivity.this)
                                .setTitle("应用场景")
                                .setMessage("1.应用通知识别模式一\n2.实验功能中的自动点击操作")
                                .setNegativeButton("取消",null)
                                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens the system accessibility screen the same way;
                                        // whether the service gets enabled is not checked here.
                                        startActivity(new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS));
                                    }
                                }).create().show();
                        break;
                    case 3:
                        new AlertDialog.Builder(PermissionSettingActivity.this)
                                .setTitle("提示")
                                .setMessage("1.华为等手机系统需要替换默认短信应用为第三方短信应用（如谷歌短信）方可正常转发\n2.把双卡助手设置为默认短信应用，可以提高后台运行的稳定性")
                                .setNegativeButton("下载", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The download button only opens a web address built from
                                        // the resource prefix constant plus a fixed path.
                                        CommonUtils.openWebUrl(Constant.RESOURCE_PREFIX +"app/google_sms.apk");
                                    }
                                })
                                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // From Android Q the default SMS app is a role
                                            // requested through RoleManager with request code 0;
                                            // older versions use the ACTION_CHANGE_DEFAULT intent
                                            // instead.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                RoleManager roleManager = getSystemService(RoleManager.class);
                                                Intent roleRequestIntent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS);
                                                startActivityForResult(roleRequestIntent, 0);
                                            } else {
                                                Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                                                startActivity(intent);
                                            }
                                        } catch (Exception e) {
                                            // Any exception from either path, such as no activity
                                            // able to handle the intent, becomes this toast
                                            // instead of ending the screen.
                                            ToastUtils.show("您的手机可能不支持更换短信应用");
                                        }
                                    }
                                }).create().show();
                        break;
                    case 4:
                        new AlertDialog.Builder(PermissionSettingActivity.this)
                                .setTitle("提示")
                                .setMessage("开启设备管理功能，可远程锁定设备屏幕，并且一定程度上能增强软件后台的稳定性。")
                                .setNegativeButton("取消",null)
                                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The action given to the constructor is replaced by
                                        // setAction below, so the intent goes out as ACTION_VIEW
                                        // to the explicit device-admin component of the system
                                        // settings app.
                                        Intent i_setting = new Intent("/");
                                        i_setting.setComponent(
                                                new ComponentName("com.android.settings", "com.android.settings.DeviceAdminSettings"));
                                        i_setting.setAction(Intent.ACTION_VIEW);
                                        startActivity(i_setting);
                                    }
                                }).create().show();
                        break;
                }
            }
        });
    }
}

/*
 * Settings screen with two switches that turn automatic login confirmation on or off, stored under
 * "wx_auto_login" and "qq_auto_login". The feature relies on the accessibility service.
 * checkPermission prompts for it when the screen opens and again whenever a switch is turned on. A
 * help dialog explains this and can open the system accessibility settings.
 */
package com.prilavel.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.prilavel.R;
import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.PreferenceUtils;

public class AutoLoginActivity extends BaseActivity {
    private SwitchCompat switch_wx;
    private SwitchCompat switch_qq;
    /**
     * Help text for the title-bar help button; it says auto login works through the accessibility
     * service.
     */
    private String instructions="自动登录：\n自动登录需要借助无障碍服务实现，使用前请保证已开启无障碍服务权限，无障碍权限会增加电量消耗，请斟酌使用。\n\n微信自动登录：\n手机扫码电脑版微信客户端，自动点击手机弹框中的登录按钮。\n\nQQ自动登录：\n手机扫码登录QQ或授权QQ登录，自动点击手机弹框中的登录按钮。";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autologin);
        initTitleBar();
        initViews();
        // Runs on every creation, so the prompt returns each time the screen opens while the
        // service is off.
        checkPermission();
    }

    private void initTitleBar(){
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("自动登录");

        Button btn_back=(Button) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv_more = (TextView) findViewById(R.id.tv_more);
        tv_more.setVisibility(View.VISIBLE);
        tv_more.setText("说明");
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(AutoLoginActivity.this)
                        .setTitle("说明")
                        .setMessage(instructions)
                        .setNegativeButton("知道了", null)
                        .setPositiveButton("开启权限", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                            }
                        })
                        .show();
            }
        });
    }


    /**
     * Shows a dialog only when CommonUtils reports no accessibility permission; cancelling just
     * closes it, and the positive button opens the system accessibility settings.
     */
    private void checkPermission(){
        boolean permissionEnabled= CommonUtils.hasAccessibilityPermission(this);
        if(!permissionEnabled) {
            new AlertDialog.Builder(this)
                    .setTitle("开启无障碍服务权限")
                    .setMessage("自动登录需要借助无障碍服务实现，现在开启？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                        }
                    })
                    .show();
        }
    }

    private void initViews(){
        Boolean wx_auto_login= PreferenceUtils.getBoolean("wx_auto_login");
        Boolean qq_auto_login=PreferenceUtils.getBoolean("qq_auto_login");
        switch_wx=(SwitchCompat)findViewById(R.id.switch_wx);
        // Set before the listener is attached, so restoring the saved state neither writes it back
        // nor triggers the permission prompt.
        switch_wx.setChecked(wx_auto_login);
        switch_wx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.putBoolean("wx_auto_login", isChecked);
                // Only turning the switch on asks for the permission; turning it off just saves
                // false.
                if(isChecked)checkPermission();
            }
        });

        switch_qq=(SwitchCompat)findViewById(R.id.switch_qq);
        switch_qq.setChecked(qq_auto_login);
        switch_qq.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.putBoolean("qq_auto_login", isChecked);
                // Same rule as the other switch: enabling saves and checks the permission,
                // disabling only saves.
                if(isChecked)checkPermission();
            }
        });

    }
}

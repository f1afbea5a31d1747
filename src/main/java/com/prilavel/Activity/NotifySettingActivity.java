/*
 * Settings screen for forwarding app notifications: each option is read from PreferenceUtils to
 * set its control's first state, then written back whenever the user changes it. The capture mode
 * spinner stores 0 or 1 and opens the matching system settings page if that mode's permission is
 * missing. Several buttons open the replacement, app list, filter and template screens, and the
 * two template buttons pass a title and a storage key in the intent extras. The forwarding channel
 * switches share one comma-separated string in which each position belongs to one checkbox.
 */
package com.prilavel.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prilavel.R;
import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.PreferenceUtils;
import com.prilavel.Utils.ToastUtils;

public class NotifySettingActivity extends BaseActivity {
    private Spinner spinner_mode;
    /**
     * Help text for the title bar dialog, describing the two capture modes and the order in which
     * the rule types apply.
     */
    private String instructions = "模式一：使用安卓无障碍实现，需要开启辅助功能。\n模式二：直接读取应用通知，需要开启通知使用权。\n\n以下规则生效的优先级：通知内容替换 > 通知过滤规则 > 通知内容模板。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifysetting);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("应用通知设置");

        Button btn_back = findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv_more = findViewById(R.id.tv_more);
        tv_more.setVisibility(View.VISIBLE);
        tv_more.setText("说明");
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(NotifySettingActivity.this)
                        .setTitle("说明")
                        .setMessage(instructions)
                        .setPositiveButton("知道了", null).show();
            }
        });
    }

    private void initViews() {
        spinner_mode = findViewById(R.id.spinner_mode);
        String[] mItems = new String[]{"模式一", "模式二（推荐）"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_mode.setAdapter(adapter);
        // The stored mode is used directly as the spinner position: 0 selects the first entry, 1
        // the second.
        int mode = PreferenceUtils.getInt("smshelper.notify_mode");
        spinner_mode.setSelection(mode);
        // A one-element array so the anonymous listener can change it; the first onItemSelected
        // call, which the spinner makes for the selection set above, is skipped so opening the
        // screen neither saves the mode nor jumps to system settings.
        final Boolean[] isAutoSelect = {true};
        spinner_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (isAutoSelect[0]) {
                    isAutoSelect[0] = false;
                    return;
                }
                if (position == 0) {
                    // The mode is saved before the permission check, so the choice persists even
                    // if the user leaves the settings page without granting it.
                    PreferenceUtils.putInt("smshelper.notify_mode", 0);
                    boolean enable = CommonUtils.hasAccessibilityPermission(NotifySettingActivity.this);
                    if (enable) {
                        ToastUtils.show("当前为模式一");
                    } else {
                        ToastUtils.show("请开启无障碍（辅助功能）权限");
                        // Opens the system accessibility settings list; enabling the service there
                        // is left to the user.
                        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                    }
                } else if (position == 1) {
                    PreferenceUtils.putInt("smshelper.notify_mode", 1);
                    boolean enable = CommonUtils.notificationListenerEnable(NotifySettingActivity.this);
                    if (enable) {
                        ToastUtils.show("当前为模式二");
                    } else {
                        ToastUtils.show("请开启通知使用权");
                        // Same pattern as mode one, but checks notification listener access and
                        // opens that settings page instead.
                        startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Each navigation button only starts its target screen; no result is read back.
        Button btn_replace = (Button) findViewById(R.id.btn_replace);
        btn_replace.setSelected(true);
        btn_replace.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(NotifySettingActivity.this, NotifyReplaceActivity.class);
                NotifySettingActivity.this.startActivity(intent);
            }
        });

        Button btn_app = (Button) findViewById(R.id.btn_app);
        btn_app.setSelected(true);
        btn_app.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(NotifySettingActivity.this, AppListActivity.class);
                NotifySettingActivity.this.startActivity(intent);
            }
        });

        Button btn_rule = (Button) findViewById(R.id.btn_rule);
        btn_rule.setSelected(true);
        btn_rule.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(NotifySettingActivity.this, NotifyFilterActivity.class);
                NotifySettingActivity.this.startActivity(intent);
            }
        });

        // Each checkbox below gets its stored value before its listener is attached, so setChecked
        // does not trigger a write; every later toggle stores the new state at once.
        boolean clear_notify = PreferenceUtils.getBoolean("clear_app_notify");
        CheckBox cb_notify = (CheckBox) findViewById(R.id.cb_clear_notify);
        cb_notify.setChecked(clear_notify);
        cb_notify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.putBoolean("clear_app_notify", isChecked);
            }
        });

        boolean copy_notify = PreferenceUtils.getBoolean("copy_notify_content");
        CheckBox cb_copy = (CheckBox) findViewById(R.id.cb_copy);
        cb_copy.setChecked(copy_notify);
        cb_copy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.putBoolean("copy_notify_content", isChecked);
            }
        });

        CheckBox cb_replace = (CheckBox) findViewById(R.id.cb_replace);
        cb_replace.setChecked(PreferenceUtils.getBoolean("allow_notify_replace"));
        cb_replace.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.putBoolean("allow_notify_replace", isChecked);
            }
        });

        CheckBox cb_raw_content = (CheckBox) findViewById(R.id.cb_raw_content);
        cb_raw_content.setChecked(PreferenceUtils.getBoolean("show_raw_content_in_push"));
        cb_raw_content.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.putBoolean("show_raw_content_in_push", isChecked);
            }
        });

        // Both template buttons open the same ContentTemplateActivity and differ only in the title
        // and storage extras, so one screen serves both templates.
        Button btn_title_template = (Button) findViewById(R.id.btn_title_template);
        btn_title_template.setSelected(true);
        btn_title_template.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(NotifySettingActivity.this, ContentTemplateActivity.class);
                Bundle data = new Bundle();
                data.putString("title", "通知标题模板");
                data.putString("storage", "app_notify_title_template");
                intent.putExtras(data);
                NotifySettingActivity.this.startActivity(intent);
            }
        });

        Button btn_content_template = (Button) findViewById(R.id.btn_content_template);
        btn_content_template.setSelected(true);
        btn_content_template.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(NotifySettingActivity.this, ContentTemplateActivity.class);
                Bundle data = new Bundle();
                data.putString("title", "通知内容模板");
                data.putString("storage", "app_notify_content_template");
                intent.putExtras(data);
                NotifySettingActivity.this.startActivity(intent);
            }
        });

        CheckBox cb_sms = (CheckBox) findViewById(R.id.cb_sms);
        CheckBox cb_email = (CheckBox) findViewById(R.id.cb_email);
        CheckBox cb_server = (CheckBox) findViewById(R.id.cb_server);
        // The server and script switches are disabled, so their flags keep whatever the stored
        // string holds, 0 under the default.
        cb_server.setEnabled(false);
        CheckBox cb_websend = (CheckBox) findViewById(R.id.cb_websend);
        CheckBox cb_broadcast = (CheckBox) findViewById(R.id.cb_broadcast);
        CheckBox cb_mipush = (CheckBox) findViewById(R.id.cb_mipush);
        CheckBox cb_wxpusher = (CheckBox) findViewById(R.id.cb_wxpusher);
        CheckBox cb_qywx = (CheckBox) findViewById(R.id.cb_qywx);
        CheckBox cb_mp = (CheckBox) findViewById(R.id.cb_mp);
        CheckBox cb_script = (CheckBox) findViewById(R.id.cb_script);
        cb_script.setEnabled(false);

        // The array order must match the stored string: index i of checks reads and writes field i
        // of notify_send_methods.
        CheckBox[] checks = new CheckBox[]{cb_sms, cb_email, cb_server, cb_websend, cb_broadcast, cb_mipush, cb_wxpusher, cb_qywx, cb_mp, cb_script};

        // 各转发方式开关，逗号分隔，"1" 为开启
        String forward_type = PreferenceUtils.getString("notify_send_methods");
        // With nothing stored, the default turns on every channel except server (index 2) and
        // script (index 9).
        if (forward_type.isEmpty()) {
            forward_type = "1,1,0,1,1,1,1,1,1,0";
        }

        // type is shared by all ten listeners, so each toggle changes one field and then writes
        // out the whole array again.
        final String[] type = forward_type.split(",");

        for (int i = 0; i < checks.length; i++) {
            // Copied to a final local so each listener captures its own index rather than the loop
            // variable.
            final int index = i;
            checks[i].setChecked(type[i].equals("1"));
            checks[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Example: unticking the email box (index 1) with the default string stores
                    // "1,0,0,1,1,1,1,1,1,0".
                    type[index] = isChecked ? "1" : "0";
                    String strType = "";
                    // Rebuilds the string with commas between fields but none at the end, the same
                    // format that split reads back.
                    for (int j = 0; j < type.length; j++) {
                        strType += type[j];
                        if (j < type.length - 1) {
                            strType += ",";
                        }
                    }
                    PreferenceUtils.putString("notify_send_methods", strType);
                }
            });
        }
    }
}

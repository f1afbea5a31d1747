/*
 * Shows two groups of checkboxes: one controls which system message types are received, the other
 * which channels are used. Every change is saved at once through PreferenceUtils. The first group
 * keeps one boolean preference per message type. The second packs ten on/off flags into one
 * comma-separated string. The info button only shows the instructions text in a dialog.
 */
package com.prilavel.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prilavel.R;
import com.prilavel.Utils.PreferenceUtils;

public class SystemMsgSettingActivity extends BaseActivity {

    private String instructions = "根据需要，选择订阅官方推送的相应消息类型。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_systemmsgsetting);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        // 标题
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("系统消息设置");
        // 返回按钮
        Button btn_back = findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 更多按钮
        TextView tv_more = findViewById(R.id.tv_more);
        tv_more.setVisibility(View.VISIBLE);
        tv_more.setText("说明");
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SystemMsgSettingActivity.this)
                        .setTitle("说明")
                        .setMessage(instructions)
                        .setNegativeButton("知道了", null)
                        .show();
            }
        });
    }

    private void initViews() {
        // cb_ids and storeKeys are parallel arrays: the checkbox at index i reads and writes the
        // key at the same index, so both must keep the same order and length.
        int[] cb_ids = new int[]{
                R.id.cb_update,
                R.id.cb_feedback,
                R.id.cb_donate,
                R.id.cb_notice
        };
        String[] storeKeys = new String[]{
                "allow_system_update_msg",
                "allow_system_feedback_msg",
                "allow_system_donate_msg",
                "allow_system_notice_msg"
        };
        for (int i = 0; i < cb_ids.length; i++) {
            CheckBox cb = findViewById(cb_ids[i]);
            String storeKey = storeKeys[i];
            cb.setChecked(PreferenceUtils.getBoolean(storeKey));
            // Each listener captures its own storeKey, so toggling a box updates only that message
            // type's preference.
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PreferenceUtils.putBoolean(storeKey, isChecked);
                }
            });
        }

        // This order fixes each channel's position in the stored flag string; reordering would
        // change which saved flag belongs to which checkbox.
        int[] methodCbIds = new int[]{
                R.id.cb_sms,
                R.id.cb_email,
                R.id.cb_server,
                R.id.cb_websend,
                R.id.cb_broadcast,
                R.id.cb_mipush,
                R.id.cb_wxpusher,
                R.id.cb_qywx,
                R.id.cb_mp,
                R.id.cb_script
        };
        String sendMethods = PreferenceUtils.getString("system_msg_send_methods");
        // With nothing stored yet, all ten channels start enabled.
        if(sendMethods.isEmpty()) {
            sendMethods = "1,1,1,1,1,1,1,1,1,1";
        }
        // One array is shared by all ten listeners, so each toggle saves the full current state,
        // not just its own flag.
        final String[] methods = sendMethods.split(",");
        for (int i = 0; i < methodCbIds.length; i++) {
            CheckBox cb = findViewById(methodCbIds[i]);
            cb.setChecked(methods[i].equals("1"));
            final int finalI = i;
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Rebuilds the string from every flag. Unchecking the third box from the
                    // default gives "1,1,0,1,1,1,1,1,1,1".
                    methods[finalI] = isChecked ? "1" :"0";
                    String sendMethods = "";
                    for(int j = 0; j < methods.length; j++) {
                        sendMethods += methods[j];
                        if(j < methods.length - 1) {
                            sendMethods += ",";
                        }
                    }
                    PreferenceUtils.putString("system_msg_send_methods", sendMethods);
                }
            });
        }
    }
}

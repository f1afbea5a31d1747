/*
 * Settings screen for payment-received notifications, where every change is written to preferences
 * the moment it happens and there is no save step. A switch is mirrored to the boolean
 * `clear_money_notify`. Two buttons open `ContentTemplateActivity` with a heading and a preference
 * key name. Two groups of checkboxes each persist as one comma-separated string of "1"/"0" flags.
 * In each group, a checkbox's listener updates its own slot in a shared array and rewrites the
 * whole string, so a flag's position always matches its checkbox's index in the id array.
 */
package com.prilavel.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.prilavel.R;
import com.prilavel.Utils.PreferenceUtils;

public class ReceiveMoneySettingActivity extends BaseActivity {

    /**
     * Text shown by the title bar's 说明 dialog.
     */
    private String instructions = "收款方式支持微信收款码（个人版和商业版），支付宝收款码和银联云闪付收款码";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recivemoneysetting);
        initTitleBar();
        initViews();
    }

    /**
     * Back finishes the screen; the right-hand text opens a dialog whose only button has a null
     * listener, so tapping it just dismisses the dialog.
     */
    private void initTitleBar() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("收款通知设置");
        Button btn_back = (Button) findViewById(R.id.btn_back);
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
                new AlertDialog.Builder(ReceiveMoneySettingActivity.this).setTitle("说明")
                        .setMessage(instructions)
                        .setNegativeButton("知道了", null)
                        .show();
            }
        });
    }

    private void initViews() {
        Boolean clearNotify = PreferenceUtils.getBoolean("clear_money_notify");
        SwitchCompat switch_clear_notify = (SwitchCompat) findViewById(R.id.switch_clear_notify);
        switch_clear_notify.setChecked(clearNotify);
        // The listener is attached after `setChecked`, so restoring the saved value at startup
        // does not write it back.
        switch_clear_notify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.putBoolean("clear_money_notify", isChecked);
            }
        });

        // 标题模板
        Button btn_title_template = (Button) findViewById(R.id.btn_title_template);
        btn_title_template.setSelected(true);
        btn_title_template.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both template buttons start the same screen and differ only in their extras:
                // "title" carries the heading and "storage" carries a key name, here
                // `receive_money_title_template`.
                Intent intent = new Intent(ReceiveMoneySettingActivity.this, ContentTemplateActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "收款信息标题模板");
                bundle.putString("storage", "receive_money_title_template");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // 内容模板
        Button btn_content_template = (Button) findViewById(R.id.btn_content_template);
        btn_content_template.setSelected(true);
        btn_content_template.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReceiveMoneySettingActivity.this, ContentTemplateActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "收款信息内容模板");
                bundle.putString("storage", "receive_money_content_template");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // 类型设置
        int[] checkBoxIds = new int[]{R.id.cb_wxpay, R.id.cb_alipay, R.id.cb_unionpay};
        String types = PreferenceUtils.getString("receive_money_types");
        // With nothing stored, all three payment types start enabled.
        if (types.isEmpty()) types = "1,1,1";
        // The array holds at least three entries only if the stored string has one flag per
        // checkbox; a shorter saved string makes typeFlags[i] below throw.
        final String[] typeFlags = types.split(",");
        for (int i = 0; i < checkBoxIds.length; i++) {
            // Anonymous listeners can only capture effectively final locals, so the loop index is
            // copied once per checkbox.
            final int finalI = i;
            CheckBox cb = (CheckBox) findViewById(checkBoxIds[i]);
            // Any stored value other than exactly "1", such as "0" or " 1", shows as unchecked.
            cb.setChecked(typeFlags[i].equals("1"));
            // This listener is attached after the initial `setChecked`, so loading the stored
            // flags does not trigger a write.
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Example: with "1,1,1" stored, unchecking the Alipay box sets slot 1 to "0",
                    // and the loop below rebuilds and saves "1,0,1".
                    typeFlags[finalI] = isChecked?"1":"0";
                    String str = "";
                    // The separator goes only between entries, so there is no trailing comma. The
                    // loop runs over the whole array, so any stored entries past the third are
                    // written back unchanged.
                    for (int j=0; j<typeFlags.length; j++) {
                        str = str + typeFlags[j];
                        if (j<typeFlags.length - 1) {
                            str =str + ",";
                        }
                    }
                    PreferenceUtils.putString("receive_money_types", str);
                }
            });
        }

        // 发送通道设置
        int[] methodCheckBoxIds = new int[]{R.id.cb_sms, R.id.cb_email, R.id.cb_server, R.id.cb_websend, R.id.cb_broadcast,
                R.id.cb_mipush, R.id.cb_wxpusher, R.id.cb_qywx, R.id.cb_mp, R.id.cb_script};
        // Same flag format as the payment types, with one position per entry in methodCheckBoxIds and
        // in that order. Reordering the id array would move saved choices onto different channels.
        String sendMethods = PreferenceUtils.getString("receive_money_send_methods");
        // The default enables all ten channels, one "1" per id in `methodCheckBoxIds`.
        if (sendMethods.isEmpty()) sendMethods = "1,1,1,1,1,1,1,1,1,1";
        final String[] methodFlags = sendMethods.split(",");
        for (int i = 0; i < methodCheckBoxIds.length; i++) {
            final int finalI = i;
            CheckBox cb = (CheckBox) findViewById(methodCheckBoxIds[i]);
            cb.setChecked(methodFlags[i].equals("1"));
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Works the same way as the payment-type listener: change one slot, then
                    // rejoin and save the full string.
                    methodFlags[finalI] = isChecked?"1":"0";
                    String str = "";
                    for (int j=0; j<methodFlags.length; j++) {
                        str = str + methodFlags[j];
                        if (j<methodFlags.length - 1) {
                            str =str + ",";
                        }
                    }
                    PreferenceUtils.putString("receive_money_send_methods", str);
                }
            });
        }
    }
}

/*
 * Configures network-change alerts: which connectivity transitions trigger a message, which
 * delivery channels are used, and links to the template and filter screens. Each setting is
 * written to preferences as soon as its checkbox changes, so there is no save step. Four
 * transition checkboxes map one-to-one onto boolean keys. Ten channel checkboxes share a single
 * comma-separated string of 0/1 flags.
 */
package com.prilavel.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.prilavel.R;
import com.prilavel.Utils.PreferenceUtils;

public class NetworkSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_networksetting);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("网络切换提醒设置");

        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initViews() {
        // The id and key arrays are parallel: the checkbox at index i persists to the key at index
        // i, so both arrays must keep the same order and length.
        int[] cb_st_ids = {R.id.cb_wifi_off, R.id.cb_wifi_on, R.id.cb_mobile_off, R.id.cb_mobile_on};
        String[] cb_names = {"allow_wifi_off_send", "allow_wifi_on_send", "allow_mobile_off_send", "allow_mobile_on_send"};

        for (int i = 0; i < cb_st_ids.length; i++) {
            final CheckBox checkbox = (CheckBox) findViewById(cb_st_ids[i]);
            boolean isSelected = PreferenceUtils.getBoolean(cb_names[i]);
            checkbox.setChecked(isSelected);
            // A final copy of the index is captured because the anonymous listener cannot use the
            // changing loop variable.
            final int finalI = i;
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    PreferenceUtils.putBoolean(cb_names[finalI], b);
                }
            });
        }

        Button btn_title_template = (Button) findViewById(R.id.btn_title_template);
        btn_title_template.setSelected(true);
        btn_title_template.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both template buttons open the same editor and differ only in the title and
                // storage extras they pass.
                Intent intent = new Intent(NetworkSettingActivity.this, ContentTemplateActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "网络切换标题模板");
                bundle.putString("storage", "network_title_template");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        Button btn_content_template = (Button) findViewById(R.id.btn_content_template);
        btn_content_template.setSelected(true);
        btn_content_template.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NetworkSettingActivity.this,ContentTemplateActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "网络切换内容模板");
                bundle.putString("storage", "network_content_template");
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        Button btn_filter = (Button) findViewById(R.id.btn_filter);
        btn_filter.setSelected(true);
        btn_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NetworkSettingActivity.this,NetworkFilterActivity.class);
                startActivity(intent);
            }
        });

        // This order fixes each checkbox's position in the stored flag string: index 0 for cb_sms,
        // 1 for cb_email, and so on up to 9 for cb_script.
        int[] cb_ids_id = {R.id.cb_sms,R.id.cb_email,R.id.cb_server,R.id.cb_websend,R.id.cb_broadcast,R.id.cb_mipush,R.id.cb_wxpusher,
                R.id.cb_qywx,R.id.cb_mp,R.id.cb_script};
        String cb_default = "1,1,1,1,1,1,1,1,1,1";
        String send_methods_str = PreferenceUtils.getString("network_send_methods");
        // An empty stored value falls back to ten 1s, so every channel starts enabled.
        send_methods_str = (send_methods_str.isEmpty()) ? cb_default : send_methods_str;
        // The stored string must hold at least as many entries as there are checkboxes, because
        // the loop below indexes it by checkbox position.
        String[] send_methods = send_methods_str.split(",");

        for (int i = 0; i < cb_ids_id.length; i++) {
            // All listeners share this one array, so each change updates its own slot and then
            // rewrites the whole string, which keeps the other channels' flags intact.
            final String[] methods = send_methods;

            CheckBox cb = (CheckBox) findViewById(cb_ids_id[i]);
            final int finalI = i;
            cb.setChecked((methods[finalI].equals("1")));

            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // For example, starting from the default and unchecking cb_email sets index 1
                    // to 0 and stores 1,0,1,1,1,1,1,1,1,1.
                    methods[finalI] = (b) ? "1" : "0";
                    String str = "";
                    // Joins the flags with commas and no trailing separator, which matches the
                    // format split apart above.
                    for (int ii = 0; ii < methods.length; ii++) {
                        str += methods[ii];
                        if (ii < methods.length - 1) {
                            str += ",";
                        }
                    }
                    PreferenceUtils.putString("network_send_methods", str);
                }
            });
        }
    }
}

/*
 * Settings screen for battery alerts, and each change is saved to preferences at once. Three
 * checkboxes toggle the low, full and charging alerts. Two buttons open ContentTemplateActivity to
 * edit the title and content templates. Two seek bars set the low and full thresholds. Ten
 * checkboxes pick which send methods are used, kept as one comma-separated string of 0/1 flags.
 * Letting go of a threshold slider resets the matching static state field in
 * BatteryBroadcastReciver.
 */
package com.prilavel.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prilavel.R;
import com.prilavel.Receiver.BatteryBroadcastReciver;
import com.prilavel.Utils.PreferenceUtils;

public class BatterySettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batterysetting);
        initTitleBar();
        initViews();
    }

    private void initTitleBar(){
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("电量提醒设置");

        Button btn_back=(Button) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews(){
        // Parallel to cb_storage: index i links a checkbox to its preference key, so both arrays
        // must stay in the same order and length.
        int[] cb_ids={
                R.id.cb_low,
                R.id.cb_high,
                R.id.cb_charge
        };
        String[] cb_storage={
                "allow_battery_low_send",
                "allow_battery_high_send",
                "allow_battery_charge_send"
        };

        for(int i=0;i<cb_ids.length;i++) {
            // Copies the loop index so each listener writes the key for its own box.
            final int finalI = i;
            CheckBox cb =(CheckBox) findViewById(cb_ids[i]);
            cb.setChecked(PreferenceUtils.getBoolean(cb_storage[i]));
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PreferenceUtils.putBoolean(cb_storage[finalI], isChecked);
                }
            });
        }

        Button title_template_button = (Button) findViewById(R.id.btn_title_template);
        // Setting the selected state only changes how the button is drawn; it does not affect the
        // click.
        title_template_button.setSelected(true);
        title_template_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BatterySettingActivity.this, ContentTemplateActivity.class);
                Bundle bundle = new Bundle();
                // Passes the screen title and the preference key the template screen edits; the
                // content button below differs only in these two values.
                bundle.putString("title","电量信息标题模板");
                bundle.putString("storage","battery_title_template");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        Button content_template_button = (Button) findViewById(R.id.btn_content_template);
        content_template_button.setSelected(true);
        content_template_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BatterySettingActivity.this, ContentTemplateActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title","电量信息内容模板");
                bundle.putString("storage","battery_content_template");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        int low_battery_value = PreferenceUtils.getInt("low_battery_value");
        final TextView batterySeekLabel = (TextView) findViewById(R.id.batterySeekLabel);
        batterySeekLabel.setText("低电量阈值(" + low_battery_value+ ")");
        SeekBar batterySeekBar = (SeekBar) findViewById(R.id.batterySeekBar);
        // Progress is restored before the listener is attached, so setup writes nothing back.
        batterySeekBar.setProgress(low_battery_value);
        batterySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Saved on every step of the drag, not only on release, and the label follows each
                // value.
                PreferenceUtils.putInt("low_battery_value", i);
                batterySeekLabel.setText("低电量阈值(" + i + ")");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Runs once per drag, when the finger lifts, setting
                // BatteryBroadcastReciver.low_battery_state back to 0 after the threshold changed.
                BatteryBroadcastReciver.low_battery_state = 0;
            }
        });

        int high_battery_value = PreferenceUtils.getInt("high_battery_value");
        final TextView highBatterySeekLabel = (TextView) findViewById(R.id.highBatterySeekLabel);
        highBatterySeekLabel.setText("满电量阈值(" + high_battery_value+ ")");
        SeekBar highBatterySeekBar = (SeekBar) findViewById(R.id.highBatterySeekBar);
        highBatterySeekBar.setProgress(high_battery_value);
        highBatterySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                PreferenceUtils.putInt("high_battery_value", i);
                highBatterySeekLabel.setText("满电量阈值(" + i + ")");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same pattern for the full-battery slider: high_battery_state goes back to 0 once
                // the drag ends.
                BatteryBroadcastReciver.high_battery_state = 0;
            }
        });



        // The order of these ten ids sets each flag's position in battery_send_methods; index 0 is
        // cb_sms, index 1 cb_email, and so on.
        final int[] cb_ids_method={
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


        String methodstring = PreferenceUtils.getString("battery_send_methods");
        // With nothing saved, all ten methods start enabled.
        if(methodstring.isEmpty())methodstring="1,1,1,1,1,1,1,1,1,1";
        // The loop reads one entry per checkbox, so a saved string needs at least ten flags; any
        // entry other than "1" shows as unchecked.
        final String[] methods=methodstring.split(",");
        for(int i=0;i<cb_ids_method.length;i++) {
            final int finalI = i;
            CheckBox cb =(CheckBox) findViewById(cb_ids_method[i]);
            cb.setChecked(methods[i].equals("1"));
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The methods array is shared by all ten listeners and changed in place, so
                    // each save writes the current state of every box. For example, unchecking
                    // cb_server (index 2) from the default saves "1,1,0,1,1,1,1,1,1,1".
                    methods[finalI]=isChecked?"1":"0";
                    String newMethodString = "";
                    for (int j = 0; j < methods.length; j++) {
                        newMethodString += methods[j];
                        if (j < methods.length - 1) newMethodString += ",";
                    }
                    PreferenceUtils.putString("battery_send_methods", newMethodString);
                }
            });
        }

    }
}

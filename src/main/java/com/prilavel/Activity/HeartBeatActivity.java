/*
 * Configures a custom heartbeat: an interval in seconds and a target URL, kept in preferences
 * under custom_heart_beat_interval and custom_heart_beat_url. The seek bar writes its value on
 * every change, and the save button writes the URL after a basic prefix check. Both then offer to
 * end the process, because the message says changes apply after a restart. While the activity
 * exists it is registered on the default EventBus, and each CustomHeartBeatEvent refreshes the
 * last-heartbeat label.
 */
package com.prilavel.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prilavel.R;
import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.PreferenceUtils;
import com.prilavel.Utils.ToastUtils;
import com.prilavel.event.CustomHeartBeatEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HeartBeatActivity extends BaseActivity {

    private TextView tv_time = null;
    private String instructions = "自定义心跳可以定时发送请求到指定的网络地址，用于自主实现设备在线的判断。网络地址支持网络转发变量，如果要关闭自定义心跳，可以将心跳间隔设置为0。";
    /**
     * Shown until the first heartbeat event arrives; events display the current time, not this
     * field.
     */
    private String last_heart_beat_time = "--";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heartbeat);

        // Registration is paired with the unregister in onDestroy; without it the bus would keep a
        // reference to the finished activity.
        EventBus.getDefault().register(this);

        initTitleBar();
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

    }

    /**
     * MAIN delivers on the UI thread, where the TextView update must run. The time shown is when
     * the event is handled, from CommonUtils.getTimestamp, not a value carried in the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CustomHeartBeatEvent event) {

        tv_time.setText("上次心跳时间：" + CommonUtils.getTimestamp());
    }

    private void initTitleBar() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("自定义心跳设置");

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
                new AlertDialog.Builder(HeartBeatActivity.this).setTitle("说明")
                        .setMessage(instructions)
                        .setPositiveButton("知道了", null)
                        .show();
            }
        });
    }

    private void showReboot() {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("保存成功，重启App后生效")
                .setPositiveButton("重启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ends the process with status 0. Nothing here starts the app again, so it
                        // comes back when the user reopens it.
                        System.exit(0);
                    }
                }).setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
    }

    private void initViews() {

        // The stored interval also sets the seek bar position, so it is in seconds and is limited
        // to the bar's range from the layout.
        int interval = PreferenceUtils.getInt("custom_heart_beat_interval");
        final TextView seekLabel = (TextView) findViewById(R.id.seekLabel);
        // Zero means the heartbeat is off: an interval of 0 shows 关闭, and 30 shows 30s.
        String label = interval == 0 ? "关闭" : interval + "s";
        seekLabel.setText("心跳间隔(" + label + ")");

        SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setProgress(interval);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String label = progress == 0 ? "关闭" : progress + "s";
                seekLabel.setText("心跳间隔(" + label + ")");
                // Saved on every progress step, not only on release, so the preference matches the
                // bar even if the restart dialog is dismissed.
                PreferenceUtils.putInt("custom_heart_beat_interval", progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The restart prompt appears once per drag, after the value is already saved.
                showReboot();
            }
        });

        String url = PreferenceUtils.getString("custom_heart_beat_url");
        final EditText edit_url = (EditText) findViewById(R.id.edit_url);
        edit_url.setText(url);

        Button btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setSelected(true);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = edit_url.getText().toString().trim();
                if (url.isEmpty() || !url.startsWith("http")) {
                    ToastUtils.show("网络地址格式不正确");

                    return;
                }

                PreferenceUtils.putString("custom_heart_beat_url", url);
                showReboot();
            }
        });


        // Assigned here, after the EventBus registration in onCreate; onMessageEvent writes to
        // this view.
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_time.setText("上次心跳时间：" + last_heart_beat_time);


    }

}

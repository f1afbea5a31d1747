/*
 * Runs a countdown on a Button. On each tick the button is disabled and a Handler message carries
 * the remaining milliseconds, and the handler relabels the button with the whole seconds plus the
 * second_after string, the first two characters shown in red. When the timer ends, the label
 * becomes the get_verifaction_code string and the button is enabled again.
 */
package com.prilavel.Utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

import com.prilavel.R;

public class TimeCountUtil extends CountDownTimer {

    private Button mButton;
    private Context mContext;

    /**
     * 使用自定义的CountDownTimer
     * 在新建实例后, 调用start()方法, 就会按照指定的时间进行倒计时
     * onTick()在每隔指定间隔的时间内调用, 可以用于设置控件的显示
     * onFinish()在倒计时结束时调用, 可以用于显示倒计时结束时指定的操作
     *
     * @param context           上下文
     * @param millisInFuture    总的时间
     * @param countDownInterval 间隔时间
     * @param button            显示时间的控件
     */
    public TimeCountUtil(Context context, long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        mContext = context;
        mButton = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Disabling on every tick keeps the button from starting a second countdown while this one
        // runs.
        mButton.setEnabled(false);

        Message msg = new Message();
        msg.what = 0;
        Bundle bundle = new Bundle();
        bundle.putLong("mill", millisUntilFinished);
        msg.setData(bundle);
        handler.sendMessage(msg);

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the timer, so the
     * label updates run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Long millisUntilFinished = (Long) msg.getData().get("mill");
                    // For example, 59500 ms left gives 59500 / 1000 = 59, so the label starts with
                    // "59".
                    mButton.setText(millisUntilFinished / 1000 + "" + mContext.getResources().getText(R.string.second_after));

                    // 设置字体颜色
                    SpannableString spannableString = new SpannableString(mButton.getText());
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                    // The span covers characters 0 and 1. With two-digit seconds that is the
                    // number; at 9 seconds it covers the digit and the first character of the
                    // suffix.
                    spannableString.setSpan(colorSpan, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    mButton.setText(spannableString);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onFinish() {
        mButton.setText(mContext.getResources().getText(R.string.get_verifaction_code));
        mButton.setEnabled(true);
    }


}

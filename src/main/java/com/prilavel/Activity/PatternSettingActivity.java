/*
 * Lets the user turn an app-lock gesture pattern on or off. With no pattern stored, the user draws
 * one twice and the matching draw is saved; with one stored, a correct draw clears the lockout
 * state and offers to remove the pattern, while wrong draws count down and then lock the screen
 * for the day. State is shared through the preference keys "pattern_password" (empty means no
 * lock), "pattern_wrong_count" and "data" (the lockout day marker), read again on each open and
 * each completed draw. firstPattern carries the first draw between two onComplete calls.
 */
package com.prilavel.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.prilavel.R;
import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.PreferenceUtils;

import java.util.List;

public class PatternSettingActivity extends BaseActivity {

    private PatternLockView mPatternLockView;
    private TextView profile_name;
    /**
     * Empty until an accepted first draw; a mismatched second draw leaves it set, so later draws
     * are compared with the same first pattern until one matches.
     */
    private String firstPattern = ""; // 第一次密码
    /**
     * Tries left before lockout. Because the check runs before the decrement, wrong attempts show
     * 3, 2, 1 remaining, then a fourth wrong attempt triggers the lockout. The wrong attempts are
     * kept in "pattern_wrong_count", so reopening the screen does not give new tries; a right
     * pattern or the lockout sets them back to 0.
     */
    private int count = 3 - PreferenceUtils.getInt("pattern_wrong_count"); // 剩余次数
    /**
     * The title bar and the listener are set up before the lockout check, so the blocking dialog
     * appears over a fully built screen.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patternsetting);
        initTitleBar();
        profile_name = findViewById(R.id.profile_name);
        mPatternLockView = (PatternLockView) findViewById(R.id.patter_lock_view);
        mPatternLockView.addPatternLockListener(mPatternLockViewListener);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // 动态设置手势密码控件的宽度
        ViewGroup.LayoutParams mParams = mPatternLockView.getLayoutParams();
        // Keeps the pattern view square at 90% of the screen width; on a 1080-pixel-wide screen
        // both sides become 972 pixels.
        mParams.width = mParams.height = (int) (width * 0.9);
        mPatternLockView.setLayoutParams(mParams);

        // 有密码且当天已锁定，直接提示
        String password = PreferenceUtils.getString("pattern_password");
        // The lock marker is today's date as yyyyMMdd, for example 20261219, so it is never 0
        // ("not locked") and matches only on the day of the lockout.
        int todayResult = CommonUtils.todayMarker();
        int lockedDay = PreferenceUtils.getInt("data");
        // Both conditions must hold: a marker from another day, or an empty password, lets the
        // screen open normally.
        if (lockedDay==todayResult && !password.isEmpty()){
           showAlert();
        }

    }

    /**
     * The dialog cannot be dismissed with Back; its only button sends the user to the home screen
     * and then ends the whole process with System.exit(0).
     */
    private void showAlert() {
        new AlertDialog.Builder(PatternSettingActivity.this)
                .setCancelable(false)
                .setTitle("安全提示")
                .setMessage("错误次数已达到上限，请明天再试")
                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_MAIN with CATEGORY_HOME opens the launcher, and
                        // FLAG_ACTIVITY_NEW_TASK starts it in its own task rather than on this
                        // activity's stack.
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                        System.exit(0);
                    }
                }).create().show();
    }

    /**
     * Shows the enable title when the stored pattern is empty and the disable title otherwise,
     * matching the branch onComplete will take.
     */
    private void initTitleBar() {
        String password = PreferenceUtils.getString("pattern_password");
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(password.isEmpty() ? "开启应用锁" : "关闭应用锁");
        Button btn_back = findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private PatternLockViewListener mPatternLockViewListener = new PatternLockViewListener() {

        public void onStarted() {
            // getClass() here belongs to the anonymous listener, so the log tag is its generated
            // class name, not the activity's.
            Log.d(getClass().getName(), "Pattern drawing started");
        }

        public void onProgress(List<PatternLockView.Dot> progressPattern) {
            Log.d(getClass().getName(), "Pattern progress: " + PatternLockUtils.patternToString(mPatternLockView, progressPattern));
        }

        // The stored pattern is read on every completed draw, so the branch follows whatever is
        // saved at that moment.
        public void onComplete(List<PatternLockView.Dot> pattern) {
            String password = PreferenceUtils.getString("pattern_password");
            // The string lists the ids of the drawn dots in order, so two draws are equal only if
            // they visit the same dots in the same sequence.
            String patternString = PatternLockUtils.patternToString(mPatternLockView, pattern);
            if ( password.isEmpty())
            { // 首次设置密码
                if (firstPattern.isEmpty()) { // 第一次输入
                    // Counts characters of the pattern string, one per dot while dot ids are
                    // single digits; a three-dot line gives 3 and is rejected, leaving
                    // firstPattern empty so the next draw is again a first draw.
                    if (patternString.length() >=4){
                        // 将第一次密码置为已经输入密码状态
                        firstPattern = patternString;
                        mPatternLockView.clearPattern();
                        profile_name.setText("请再次确认密码");
                    } else {
                        profile_name.setText("至少连接4个节点");
                        mPatternLockView.clearPattern();
                    }

                }else{
                    // 这是用户第二次输入，检查一下
                    if (patternString.equals(firstPattern)){
                        // 两次密码一样，记录用户密码
                        PreferenceUtils.putString("pattern_password", patternString);
                        mPatternLockView.clearPattern();

                        profile_name.setText("密码设置成功");
                        new AlertDialog.Builder(PatternSettingActivity.this)
                                .setCancelable(false)
                                .setTitle("密码设置成功")
                                .setMessage("应用锁设置成功，下次启动将验证手势密码")
                                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).create().show();
                    }else{
                        // Only the message changes; firstPattern stays, so the user must repeat
                        // the first pattern rather than start a new one.
                        profile_name.setText("与第一次手势不一致");
                        mPatternLockView.clearPattern();
                    }
                }
            }else{
                //有密码 验证密码
                if (password.equals(patternString)){
                    // 同时清除锁定标记
                    PreferenceUtils.putInt("data",0);
                    // Zero in both keys means not locked and no wrong tries, so a later session
                    // again starts with 3 remaining.
                    PreferenceUtils.putInt("pattern_wrong_count", 0);
                    // 确认是否关闭应用锁
                    new AlertDialog.Builder(PatternSettingActivity.this)
                            .setCancelable(false)
                            .setTitle("提示")
                            .setMessage( "确定关闭应用锁码。为了您的信息安全，建议开启。")
                            .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // An empty string is the no-pattern state every check here
                                    // tests with isEmpty(), so this turns the lock off; the other
                                    // button leaves the pattern in place.
                                    PreferenceUtils.putString("pattern_password", "");
                                    finish();
                                }
                            }).setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();

                }else{

                    if (count>0){ // 剩余次数
                        profile_name.setText("手势密码不正确\n还有"+count+"次机会");
                        mPatternLockView.clearPattern();
                        count --;
                        // Stores wrong tries so far: after the first wrong draw count drops from 3
                        // to 2 and 1 is saved, which the field initialiser turns back into 2
                        // remaining.
                        PreferenceUtils.putInt("pattern_wrong_count", 3 - count);
                    }else{
                        profile_name.setText("错误达到上限\n请明天再试");
                        mPatternLockView.clearPattern();
                        int todayResult = CommonUtils.todayMarker();
                        // Stores today's date marker, so onCreate will show the lockout dialog
                        // again if the screen is reopened on the same day.
                        PreferenceUtils.putInt("data",todayResult);
                        // With the wrong count back at 0, the next day starts with full tries,
                        // while today's block rests only on the "data" marker checked in onCreate.
                        PreferenceUtils.putInt("pattern_wrong_count", 0);
                        showAlert();
                    }
                }
            }
        }
        public void onCleared() {
            Log.d(getClass().getName(), "Pattern has been cleared");
        }
    };

}

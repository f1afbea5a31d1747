/*
 * Splash screen that shows the app name, version and an intro text, then moves on to MainActivity.
 * After an 800 ms Timer delay it posts a scale animation to the UI thread. When the animation ends
 * it starts MainActivity and finishes. The timer is cancelled in onDestroy, and the back key is
 * swallowed while the splash shows.
 */
package com.prilavel.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavel.R;
import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.PreferenceUtils;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity {
    /*********** 动画参数 ***********/
    private static final int ANIM_TIME = 1500;
    /**
     * The entry image grows from 1.0 to 1.15 times its size over ANIM_TIME milliseconds.
     */
    private static final float SCALE_END = 1.15F;
    private ImageView mIVEntry;
    /**
     * The default intro; a non-empty "launch_intro_text" preference replaces it, and {{APPNAME}}
     * is then swapped for the app name.
     */
    private String introText = "曾经我有一个梦\n人们能单卡出行勇闯天下\n{{APPNAME}}\n因为用心所以好用";
    private TextView tv_intro;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // When the intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT the splash finishes at once, so
        // no animation runs and MainActivity is not started again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        TextView tv_version = (TextView) findViewById(R.id.tv_version);
        mIVEntry = (ImageView) findViewById(R.id.iv_entry);
        // Joins name, versionName and versionCode; with versionName "2.0" and code 15 the suffix
        // reads "(V2.0.15)".
        String versionText = CommonUtils.appName(this) + "(V" + CommonUtils.versionName(this) + "." + CommonUtils.currentVersionCode(this) + ")";
        tv_version.setText(versionText);


        tv_intro = (TextView) findViewById(R.id.tv_intro);
        String newIntro = PreferenceUtils.getString("launch_intro_text");
        if (!newIntro.isEmpty()) {
            introText = newIntro;
        }
        // The replacement runs after the preference override, so a stored intro may also use the
        // placeholder.
        introText = introText.replace("{{APPNAME}}", CommonUtils.appName(this));
        tv_intro.setText(introText);

        startMainActivity();
    }

    private void startMainActivity() {
        //开启单独线程，使得进入主页等待800ms
        TimerTask task = new TimerTask() {
            public void run() {
                // TimerTask runs on the timer's background thread, and animators and views must be
                // used on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        startAnim();
                    }
                });

            }
        };
        // Cancelled in onDestroy, so closing the activity during the delay stops the hand-off.
        timer = new Timer();
        final long DELAY_TIME = 800;
        timer.schedule(task, DELAY_TIME);
    }

    private void startAnim() {
        ObjectAnimator animX = ObjectAnimator.ofFloat(mIVEntry, "scaleX", 1.0f, SCALE_END);
        ObjectAnimator animY = ObjectAnimator.ofFloat(mIVEntry, "scaleY", 1.0f, SCALE_END);

        AnimatorSet animSet = new AnimatorSet();
        // play(animX).with(animY) starts both axes together, so the image scales evenly.
        animSet.setDuration(ANIM_TIME).play(animX).with(animY);
        animSet.start();
        // The listener is added after start() but in the same UI-thread call, so it is in place
        // before the 1500 ms animation can end.
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // MainActivity opens about 800 + 1500 = 2300 ms after onCreate.
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back keeps the user on the splash until the hand-off; other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}

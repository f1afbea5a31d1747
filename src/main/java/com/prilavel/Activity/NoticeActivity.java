/*
 * Shows a stored notification title and body on a simple screen with a back button. onCreate must
 * bind the two text views in initView before updateData reads the preference strings into them,
 * because updateData writes to those fields directly.
 */
package com.prilavel.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prilavel.R;
import com.prilavel.Utils.PreferenceUtils;

public class NoticeActivity extends BaseActivity {

    private TextView title_n;
    private TextView content_n;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        initTitleBar();
        initView();
        updateData();
    }

    /**
     * Rereads both preference strings on each call, so calling it again after the values change
     * refreshes the screen; the views must already be bound.
     */
    public void updateData() {
        String title = PreferenceUtils.getString("notification_title");
        String content = PreferenceUtils.getString("notification_content");
        title_n.setText(title);
        content_n.setText(content);
    }

    private void initTitleBar() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("通知");

        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initView() {
        title_n = (TextView) findViewById(R.id.title);
        content_n = (TextView) findViewById(R.id.content);
    }

}

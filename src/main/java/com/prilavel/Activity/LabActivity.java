/*
 * Lists four experimental features and starts the matching screen for the tapped row. onCreate
 * loads the shared list layout, sets the title bar and calls initViews. initViews binds mListStr
 * to the list and installs the click listener, which only translates a row position into an
 * activity.
 */
package com.prilavel.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavel.R;

/**
 * Experimental features.
 */
public class LabActivity extends BaseActivity {
    private ListView listView;
    /**
     * The order must match the switch cases in initViews.
     */
    private String[] mListStr = {"微信自动点击转发", "自动登录", "临时号码", "自定义心跳"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("实验功能");
        Button btn_back = findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initViews() {
        listView = findViewById(R.id.lv);
        // The ArrayAdapter wraps mListStr directly, so rows show its strings in array order and
        // the positions seen in onItemClick are indexes into that array.
        listView.setAdapter(new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, mListStr));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Four cases for four entries: 0 WXClickSendActivity, 1 AutoLoginActivity, 2
                // LinshiPhoneActivity, 3 HeartBeatActivity. An entry added to mListStr without a
                // case here becomes a row that does nothing when tapped.
                switch (position) {
                    case 0:
                        startActivity(new Intent(LabActivity.this, WXClickSendActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(LabActivity.this, AutoLoginActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(LabActivity.this, LinshiPhoneActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(LabActivity.this, HeartBeatActivity.class));
                        break;
                }
            }
        });
    }
}

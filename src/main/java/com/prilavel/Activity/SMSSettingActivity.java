/*
 * Sub-menu of SMS settings, opened from the first row of SettingActivity. It has four rows, each
 * opening its own editor. After the shared list layout and title bar are set up, initViews binds
 * mListStr to the list and turns a tapped row index into an explicit Intent.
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
 * SMS settings: filters, number filters, content replacement and SIM parameters.
 */
public class SMSSettingActivity extends BaseActivity {
    private ListView listView;
    /**
     * The order must match the switch cases in initViews.
     */
    private String[] mListStr = {"短信过滤", "号码过滤", "短信内容替换", "短信参数"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initTitleBar();
        initViews();
    }

    /**
     * The back button is made visible here and just finishes this screen, returning to the feature
     * panel or whichever screen started it.
     */
    private void initTitleBar() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("短信设置");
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
        // The raw ArrayAdapter shows the array as is. Reordering mListStr therefore changes which
        // row reaches which case below, unless the cases are reordered too.
        listView.setAdapter(new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, mListStr));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 opens SMSFilterActivity, 1 AddFilterActivity, 2 SMSReplaceActivity and 3
                // SMSParamActivity. Indexes outside 0 to 3 match no case and are ignored.
                switch (position) {
                    case 0:
                        startActivity(new Intent(SMSSettingActivity.this, SMSFilterActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(SMSSettingActivity.this, AddFilterActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(SMSSettingActivity.this, SMSReplaceActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(SMSSettingActivity.this, SMSParamActivity.class));
                        break;
                }
            }
        });
    }
}

/*
 * Shows a two-entry menu that opens either the donation record list or the activation screen.
 * onCreate loads the shared list layout, sets the title bar, then fills the list from mListStr
 * through a plain ArrayAdapter. The click listener only maps the tapped row's position to the
 * activity to start.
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
 * Donation: the donation list and licence activation.
 */
public class DonateActivity extends BaseActivity {
    private ListView listView;
    /**
     * The order must match the switch cases in initViews.
     */
    private String[] mListStr = {"捐赠记录", "捐赠激活"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initTitleBar();
        initViews();
    }

    /**
     * The back button is made visible here and closes only this screen, returning to whichever
     * activity launched it.
     */
    private void initTitleBar() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("捐赠支持");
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
        // The raw ArrayAdapter takes the array as is, so the row order on screen is the array
        // order.
        listView.setAdapter(new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, mListStr));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is the row index in mListStr: 0 opens DonateListActivity and 1 opens
                // ActivationActivity. Any other index matches no case and does nothing.
                switch (position) {
                    case 0:
                        startActivity(new Intent(DonateActivity.this, DonateListActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(DonateActivity.this, ActivationActivity.class));
                        break;
                }
            }
        });
    }
}

/*
 * Displays the lines held by LogUtils in a list and keeps them current while the screen exists.
 * onCreate wires the adapter to logList, fills it once, then subscribes to the default EventBus.
 * Each LogEvent posted afterwards triggers the same reload on the main thread, and onDestroy
 * removes the subscription.
 */
package com.prilavel.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavel.R;
import com.prilavel.Utils.LogUtils;
import com.prilavel.event.LogEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The run log: the lines LogUtils kept, newest first, reloaded on each LogEvent.
 */
public class LogActivity extends BaseActivity {
    private ListView listView;
    /**
     * The adapter keeps a reference to this list, so reload must change it in place; assigning a
     * new list would leave the adapter showing the old contents.
     */
    private List<String> logList = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initTitleBar();
        listView = findViewById(R.id.lv);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, logList);
        listView.setAdapter(adapter);
        // Must run after the adapter is created, because reload calls notifyDataSetChanged on it.
        reload();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, which touching the adapter and list
     * requires even when the event is posted from a worker thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogEvent(LogEvent event) {
        reload();
    }

    private void initTitleBar() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("运行日志");
        Button btn_back = findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Rebuilds the whole list on every call: clear, copy everything LogUtils.getLogs returns,
     * reverse that order, then redraw.
     */
    private void reload() {
        logList.clear();
        logList.addAll(LogUtils.getLogs());
        Collections.reverse(logList);
        adapter.notifyDataSetChanged();
    }
}

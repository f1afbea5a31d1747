/*
 * Shows up to 50 stored notifications, newest first, read from the local xUtils database, and lets
 * the user copy or delete them. The list reloads on creation, after each delete, and whenever a
 * NotifyEvent is posted on EventBus. Registration in onCreate and unregistration in onDestroy
 * bracket that subscription. notifyList is the one backing list shared by the adapter and the
 * click handlers, so a position from the ListView indexes straight into it.
 */
package com.prilavel.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prilavel.Adapter.NotifyAdapter;
import com.prilavel.R;
import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.Constant;
import com.prilavel.Utils.DbUtils;
import com.prilavel.Utils.ToastUtils;
import com.prilavel.common.Notify;
import com.prilavel.event.NotifyEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.DbManager;

public class NotifyListActivity extends BaseActivity {

    private ListView lv;
    private NotifyAdapter adapter;
    private TextView tv_tip;
    /**
     * Help text shown in the dialog opened from the title bar's right-hand text button.
     */
    private String instructions = "两台或以上手机登录同一个账户，任何一部手机收到消息，将会同时推送给其他设备。设备收到消息后，会在此处显示。";
    /**
     * Backing list handed to the adapter; reloadList clears and refills this same object rather
     * than replacing it, then notifies the adapter.
     */
    private ArrayList<Notify> notifyList = new ArrayList<>();
    DbManager db = DbUtils.getDbManager();
    ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notifylist);
        // Registered before the first reloadList so events posted while the screen is open reach
        // onMessageEvent; the matching unregister in onDestroy stops delivery once the activity is
        // gone.
        EventBus.getDefault().register(this);
        initTitleBar();
        initView();
        reloadList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because reloadList touches views and the progress dialog; the
     * event's contents are ignored and the whole list is queried again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyEvent event){
        reloadList();
    }

    private void initTitleBar() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("通知中心");

        Button btn_back = findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv_more = findViewById(R.id.tv_more);
        tv_more.setVisibility(View.VISIBLE);
        tv_more.setText("说明");
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(NotifyListActivity.this)
                        .setTitle("说明")
                        .setMessage(instructions)
                        .setPositiveButton("知道了", null).show();
            }
        });
    }

    private void initView() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("正在加载...");

        tv_tip = findViewById(R.id.tv_tip);
        lv = findViewById(R.id.lv);
        adapter = new NotifyAdapter(this, notifyList);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Notify notify = notifyList.get(position);
                if (notify.getContent().contains(Constant.VIP_TIP)) {
                    // 包含会员提示时，点击跳转捐赠页面
                    startActivity(new Intent(NotifyListActivity.this, DonateActivity.class));
                }
            }
        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Captured as final so the dialog callback, which runs later, acts on the row that
                // was long-pressed.
                final Notify notify = notifyList.get(position);
                String[] strings = {"复制信息", "删除本条", "删除本页"};
                AlertDialog.Builder builder = new AlertDialog.Builder(NotifyListActivity.this);
                builder.setTitle("选择要进行的操作");
                builder.setItems(strings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which follows the order of strings: 0 copies the content, 1 deletes only
                        // this row, 2 deletes every row currently loaded.
                        if (which == 0) {
                            CommonUtils.copyClipboard(notify.getContent());
                            ToastUtils.showToast(NotifyListActivity.this, "已复制到剪切板");
                        } else if (which == 1) {
                            try {
                                db.delete(notify);
                                reloadList();
                            } catch (Exception e) {
                                ToastUtils.show(e.getMessage());
                            }
                        } else if (which == 2) {
                            try {
                                // Deletes the rows held in notifyList, at most the 50 newest
                                // shown, not the whole table; if more were stored, the next 50 by
                                // date appear after the reload.
                                db.delete(notifyList);
                                reloadList();
                            } catch (Exception e) {
                                ToastUtils.show(e.getMessage());
                            }
                        }
                    }
                });
                builder.show();

                // Consumed, so the item click does not also fire after the menu opens.
                return true;
            }
        });
    }

    private void reloadList() {
        // The query below runs within this same call, so the dialog is dismissed before the method
        // returns.
        mProgressDialog.show();
        List<Notify> list = null;
        try {
            // orderBy with true sorts by date descending, so the 50 kept are the newest; on
            // failure list stays null and is handled like an empty result.
            list = db.selector(Notify.class).orderBy("date", true).limit(50).findAll();
        } catch (Exception e) {
            ToastUtils.show(e.getMessage());
        }
        mProgressDialog.dismiss();
        notifyList.clear();
        // A failed query (null) and an empty table both show the tip text and hide the list;
        // INVISIBLE keeps the list's layout space.
        if (list == null || list.isEmpty()) {
            tv_tip.setVisibility(View.VISIBLE);
            lv.setVisibility(View.INVISIBLE);
        } else {
            tv_tip.setVisibility(View.INVISIBLE);
            lv.setVisibility(View.VISIBLE);
            notifyList.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }
}

/*
 * Lists the mini-program subscribers tied to this account, each with a nickname, remaining count
 * and id, and lets the user copy an id. It reuses the device-management layout. Shortly after the
 * views are built, an automatic refresh calls Api.queryWXPushCount. A successful response's data
 * array goes to settleResult, which rebuilds the parallel dataList and titleList and sets a new
 * adapter. Tapping a row reads open_id from dataList at the same index and offers a copy action.
 */
package com.prilavel.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prilavel.NetWork.Api;
import com.prilavel.NetWork.HttpUtils;
import com.prilavel.R;
import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.ToastUtils;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiniAppSendActivity extends BaseActivity {

    private PtrFrameLayout mPtrFrame;
    private ListView listView;

    /**
     * Holds the subscriber objects, kept index for index with titleList so that a tapped row finds
     * its entry.
     */
    private ArrayList<JSONObject> dataList = new ArrayList<>();
    private ArrayList<String> titleList = new ArrayList<>();
    private ArrayAdapter adapter;

    /**
     * Setup instructions that the title bar's second button shows in a dialog.
     */
    private String instructions = "1.使用前需要下载小程序，进入设置->消息订阅->签到->提交保存。具体操作，请参考小程序页面说明。\n\n2.取消转发请在小程序端取消订阅。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_namage_device);
        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        ((TextView) findViewById(R.id.tv_title)).setText("小程序转发设置");

        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView tv_more = (TextView) findViewById(R.id.tv_more);
        tv_more.setVisibility(View.VISIBLE);
        tv_more.setText("说明");
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(MiniAppSendActivity.this)
                        .setTitle("说明")
                        .setMessage(instructions)
                        .setNegativeButton("确定", null)
                        .show();
            }
        });
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // The row position equals the dataList index because settleResult fills both lists
                // together. A missing open_id gives an empty string.
                String open_id = dataList.get(index).optString("open_id");

                String title = "选择操作";

                List<String> items = new ArrayList<>();
                // Only one action is added, so the dialog's chosen index is always 0.
                items.add("复制wx_id");

                final String[] cs = items.toArray(new String[items.size()]);

                new AlertDialog.Builder(MiniAppSendActivity.this)
                        .setTitle(title)
                        .setCancelable(true)
                        .setItems(cs, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int index) {
                                if (index == 0) {
                                    CommonUtils.copyClipboard(open_id);
                                    ToastUtils.show("wx_id复制成功");
                                }
                            }
                        }).show();
            }
        });

        mPtrFrame = (PtrFrameLayout) findViewById(R.id.ptr);
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(this);
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, 0);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout ptrFrameLayout) {
                // Load-more has no data source here, so the footer is closed at once.
                ptrFrameLayout.refreshComplete();
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Handles three outcomes, closing the header first in each. A failed request shows
                // a generic toast, a reply with status false shows the server's msg or a default
                // text, and status true refreshes the list.
                Api.queryWXPushCount(new HttpUtils.Callback() {
                    @Override
                    public void done(Boolean result, JSONObject response) {
                        frame.refreshComplete();
                        if(result){
                            if(response.optBoolean("status",false)){
                                JSONArray data = response.optJSONArray("data");
                                // A missing or null data list means no subscribers.
                                settleResult(data == null ? new JSONArray() : data);
                            }else{
                                ToastUtils.show(response.optString("msg","查询失败"));
                            }
                        }else{
                            ToastUtils.show("查询失败");
                        }
                    }
                });

            }
        });
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);

        // Posting with a 100 ms delay defers the first query until after onCreate returns.
        // autoRefresh then runs onRefreshBegin.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100L);
    }

    private void settleResult(JSONArray data) {
        // Clears both lists, so each refresh replaces the whole list rather than appending to it.
        titleList.clear();
        dataList.clear();
        // getString throws if open_id, count or nickname is missing, so that entry is skipped with
        // a toast and both lists stay aligned. For example, nickname "Amy", count 5 and open_id
        // "abc" give a first line with the nickname and the remaining count of 5, and a second
        // line with the id.
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject obj = data.getJSONObject(i);
                String open_id = obj.getString("open_id");
                String count = obj.getString("count");
                String title ="微信："+obj.getString("nickname")+"  【余量"+count+"条】\nwx_id："+ open_id;
                titleList.add(title);

                dataList.add(obj);
            } catch (Exception e) {
                ToastUtils.show(e.getMessage());
            }
        }
        // Creates a new ArrayAdapter over titleList and sets it on every refresh.
        adapter = new ArrayAdapter<String>(MiniAppSendActivity.this, android.R.layout.simple_list_item_1, titleList);
        listView.setAdapter(adapter);
    }

}

/*
 * Lists the devices the server reports for the current user and lets the user act on each one,
 * plus a switch for the "jump to app" preference. About 100 ms after creation, autoRefresh starts
 * the pull-to-refresh handler. The handler sends a query_device message over WebSockerUtils, and
 * its callback hands the returned JSONArray to settleResult. settleResult rebuilds titleList and
 * dataList side by side, so a list row's position indexes the matching JSONObject. Tapping a row
 * copies that device's client_id. For a device other than this one, it can instead emit a
 * remote-control user-logout command.
 */
package com.prilavel.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.prilavel.R;
import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.HLUser;
import com.prilavel.Utils.PreferenceUtils;
import com.prilavel.Utils.ToastUtils;
import com.prilavel.Utils.WebSockerUtils;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BroadcastSendActivity extends BaseActivity {


    /**
     * Replaced with a new adapter on every refresh rather than updated in place.
     */
    private ArrayAdapter adapter;
    private ListView listView;
    private PtrFrameLayout mPtrFrame;

    /**
     * Parallel to titleList: entry i here is the raw server object shown as row i, and
     * settleResult appends to both only after all of the object's fields parse.
     */
    private ArrayList<JSONObject> dataList = new ArrayList<>();
    private ArrayList<String> titleList = new ArrayList<>();
    private String instructions = "1.此列表中的设备可以接收其他设备的发送的远程控制指令，以及其他设备发送的广播消息。\n" +
            "\n" +
            "2.如果开启了点击跳转相应软件，当收到应用通知，点击通知栏将跳转到发送通知的同名软件。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast_send);
        this.initTitleBar();
        this.initView();
    }

    private void initTitleBar() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("广播转发设置");

        //显示返回按钮
        Button btn_back = findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //显示操作按钮
        TextView tv_more = findViewById(R.id.tv_more);
        tv_more.setVisibility(View.VISIBLE);
        tv_more.setText("说明");
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(BroadcastSendActivity.this).setTitle("说明").setMessage(instructions).setNegativeButton("确定", null).show();
            }
        });
    }



    /**
     * Wires the preference switch, the row click menu and the pull-to-refresh frame, then
     * schedules the first load.
     */
    private void initView() {
        //点击跳转应用
        Boolean jumpStatus = PreferenceUtils.getBoolean("jump_broadcast_app");
        SwitchCompat switch_jump_app = findViewById(R.id.switch_jump_app);
        // The state is set before the listener is attached, so loading the saved value does not
        // write it back to preferences.
        switch_jump_app.setChecked(jumpStatus);
        switch_jump_app.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PreferenceUtils.putBoolean("jump_broadcast_app", b);
            }
        });

        //更新列表
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                //第一级列表 操作选项
                JSONObject item = dataList.get(position);
                final String client_id = item.optString("client_id");
                String client_cid = WebSockerUtils.getClientId();
                List<String> option_list = new ArrayList<String>();
                option_list.add("复制cid");
                // This device (its client_id equals this socket's id) gets only the copy option,
                // so a second entry exists only for other devices.
                if (!client_id.equals(client_cid)) {
                    option_list.add("强制下线");
                }
                String[] option_arr = option_list.toArray(new String[option_list.size()]);
                AlertDialog.Builder builder = new AlertDialog.Builder(BroadcastSendActivity.this);
                builder.setTitle("选择操作").setCancelable(true).setItems(option_arr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {
                        // This position is the dialog item index and shadows the row position;
                        // index 0 is always copy, and any other index can only be the logout
                        // option.
                        if (position == 0) {
                            //复制到粘贴板
                            CommonUtils.copyClipboard(client_id);
                            ToastUtils.show("cid复制成功");
                        } else {
                            //发送远程指令
                            JSONObject extra = new JSONObject();
                            try {
                                extra.put("type", "user-logout");
                                extra.put("client_id", client_id);
                            } catch (Exception e) {
                                ToastUtils.show(e.getMessage());
                            }
                            // The callback expects a JSONObject; status true shows success,
                            // otherwise the server's msg is shown, or a default failure text if
                            // msg is absent.
                            WebSockerUtils.emit("remote-control", extra, new WebSockerUtils.SocketCallBack() {
                                @Override
                                public void resultCallBack(Object result) {
                                    JSONObject json = (JSONObject) result;
                                    if (json.optBoolean("status")) {
                                        ToastUtils.show("操作成功");
                                    } else {
                                        ToastUtils.show(json.optString("msg","操作失败"));
                                    }
                                }
                            });
                        }
                    }
                }).show();
            }
        });

        //下拉刷新和上拉加载
        mPtrFrame = findViewById(R.id.ptr);
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(this);
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, 0);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(final PtrFrameLayout frame) {
                frame.refreshComplete();
            }
            //执行下拉刷新
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Builds the query from the current user's username and the query_device channel.
                HLUser mHLUser = HLUser.getCurrentUser();

                JSONObject data = new JSONObject();
                try {
                    data.put("username",mHLUser.getUsername());
                    data.put("channel", "query_device");
                } catch (Exception e) {
                    ToastUtils.show(e.getMessage());
                }
                WebSockerUtils.send(data, new WebSockerUtils.SocketCallBack() {
                    @Override
                    public void resultCallBack(Object result) {
                        // The header is closed before the result is cast and the list is rebuilt.
                        frame.refreshComplete();

                        JSONArray jarr = (JSONArray) result;
                        settleResult(jarr);
                    }
                });

            }
        });
        // Resistance 1.7 slows the pull, a pull of 1.2 times the header height is needed to
        // trigger, and setPullToRefresh(false) starts refreshing on release rather than while
        // still pulling.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        // Queued on the view's message queue so the first automatic refresh runs 100 ms later,
        // after onCreate has returned.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);
    }



    //组装列表数据
    private void settleResult(JSONArray jarr) {
        // Both lists are cleared together before refilling, so repeated refreshes do not pile up
        // duplicate rows.
        titleList.clear();
        dataList.clear();
        for (int i = 0; i < jarr.length(); i++) {
            try {
                JSONObject jobj = jarr.getJSONObject(i);
                // getString throws if a key is missing; the catch below shows the message and
                // skips that entry in both lists.
                String client_id = jobj.getString("client_id");
                String client_cid = WebSockerUtils.getClientId();
                String device = jobj.getString("device");
                String device_name = jobj.getString("device_name");

                // This device's label replaces the type prefix; unknown types keep the raw name.
                // Example: device "wx", name "abc", id "x1" gives "微信小程序：abc\ncid：x1".
                if (client_id.equals(client_cid)) {
                    device_name = "本设备";
                } else if (device.equals("android")) {
                    device_name = "安卓设备：" + device_name;
                } else if (device.equals("wx")) {
                    device_name = "微信小程序：" + device_name;
                } else if (device.equals("desktop")) {
                    device_name = "桌面设备：" + device_name;
                }
                //格式化展示
                String item_title = device_name + "\ncid：" + client_id;
                titleList.add(item_title);
                dataList.add(jobj);
            } catch (Exception e) {
                ToastUtils.show(e.getMessage());
            }
        }

        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, titleList);
        listView.setAdapter(adapter);
    }



}

/*
 * Lists the devices signed in under the current user and lets the user copy a device's client id
 * or force another device offline. Shortly after the views are built, an automatic refresh sends a
 * query_device request over the socket with the username. settleResult takes the returned array
 * and rebuilds the parallel dataList and titleList, then installs a new adapter. Tapping a row
 * looks up the client id in dataList at the same index and offers actions. The logout action is
 * sent as a remote-control message over the socket, and its reply is shown as a toast.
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

import com.prilavel.R;
import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.HLUser;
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

public class ManageDeviceActivity extends BaseActivity {

    private PtrFrameLayout mPtrFrame;
    private ListView listView;

    /**
     * Holds the raw device objects, kept index for index with titleList so that a tapped row
     * position finds its object.
     */
    private ArrayList<JSONObject> dataList = new ArrayList<>();
    private ArrayList<String> titleList = new ArrayList<>();
    private ArrayAdapter adapter;

    /**
     * Text that the title bar's second button shows in a dialog.
     */
    private String instructions = "此列表中的设备可以接收其他设备的发送的远程控制指令，以及其他设备发送的广播消息。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_namage_device);
        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        ((TextView) findViewById(R.id.tv_title)).setText("设备管理");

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
                new AlertDialog.Builder(ManageDeviceActivity.this)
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
                // The row index equals the dataList index because settleResult adds to both lists
                // in the same step. A missing client_id gives an empty string.
                String cid = dataList.get(index).optString("client_id");
                String currentCid = WebSockerUtils.getClientId();

                String title = "选择操作";

                List<String> items = new ArrayList<>();
                items.add("复制cid");
                // The force-offline entry is added only for devices other than the current one, so
                // the dialog has two entries for those and one for this device.
                if (!cid.equals(currentCid)) {
                    items.add("强制下线");
                }

                final String[] cs = items.toArray(new String[items.size()]);

                new AlertDialog.Builder(ManageDeviceActivity.this)
                        .setTitle(title)
                        .setCancelable(true)
                        .setItems(cs, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int index) {
                                // Index 0 is always the copy action. Any other index can only be
                                // the logout entry, which exists only for other devices.
                                if (index == 0) {
                                    CommonUtils.copyClipboard(cid);
                                    ToastUtils.show("cid复制成功");
                                } else {
                                    // Builds a user-logout command addressed to the chosen client
                                    // id. If put throws, the toast shows the error and the partly
                                    // filled object is still emitted.
                                    JSONObject json = new JSONObject();
                                    try {
                                        json.put("type", "user-logout");
                                        json.put("client_id", cid);
                                    } catch (Exception e) {
                                        ToastUtils.show(e.getMessage());
                                    }
                                    WebSockerUtils.emit("remote-control", json, new WebSockerUtils.SocketCallBack() {
                                        public void resultCallBack(Object json) {
                                            // Casts the socket reply to JSONObject. A true
                                            // "status" means success; otherwise the server's "msg"
                                            // or a default text is shown.
                                            JSONObject res = (JSONObject) json;
                                            if (res.optBoolean("status")) {
                                                ToastUtils.show("操作成功");
                                            } else {
                                                ToastUtils.show(res.optString("msg", "操作失败"));
                                            }
                                        }
                                    });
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
                // Asks the socket server for every device of the current user. The callback closes
                // the header first and then hands the reply, cast to JSONArray, to settleResult.
                HLUser user = HLUser.getCurrentUser();
                JSONObject json = new JSONObject();
                try {
                    json.put("username", user.getUsername());
                    json.put("channel", "query_device");
                } catch (Exception e) {
                    ToastUtils.show(e.getMessage());
                }
                WebSockerUtils.send(json, new WebSockerUtils.SocketCallBack() {
                    public void resultCallBack(Object arr) {
                        frame.refreshComplete();
                        JSONArray data = (JSONArray) arr;
                        settleResult(data);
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

        // Posting the call with a 100 ms delay defers the first load until after onCreate returns.
        // autoRefresh then runs onRefreshBegin to send the first query.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100L);
    }

    private void settleResult(JSONArray data) {
        // Clears both lists so that each refresh replaces the whole list rather than appending to
        // it.
        titleList.clear();
        dataList.clear();
        // Reads each entry with getString, which throws when a key is missing. Such an entry is
        // skipped with a toast, and because the add calls come last, neither list gets a partial
        // entry.
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject obj = data.getJSONObject(i);
                String cid = obj.getString("client_id");
                String currentCid = WebSockerUtils.getClientId();
                String device = obj.getString("device");
                String deviceName = obj.getString("device_name");
                // The current device gets a fixed label. Others get a prefix by device type, and
                // any type other than "android" or "wx" keeps its plain name. For example, device
                // "android" named "Pixel" becomes the android prefix plus "Pixel", with a second
                // line holding the cid.
                if (cid.equals(currentCid)) {
                    deviceName = "本设备";
                } else {
                    if (device.equals("android")) {
                        deviceName = "安卓app：" + deviceName;
                    } else if (device.equals("wx")) {
                        deviceName = "微信小程序：" + deviceName;
                    }
                }
                String title = deviceName + "\ncid：" + cid;
                titleList.add(title);

                dataList.add(obj);
            } catch (Exception e) {
                ToastUtils.show(e.getMessage());
            }
        }
        // Creates a new ArrayAdapter over titleList and sets it on every refresh.
        adapter = new ArrayAdapter<String>(ManageDeviceActivity.this, android.R.layout.simple_list_item_1, titleList);
        listView.setAdapter(adapter);
    }

}

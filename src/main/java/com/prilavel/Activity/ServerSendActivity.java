/*
 * Shows and manages a list of cloud-forwarding share links, each a server-side filter entry with a
 * name, page title, notice, auth key, row count and time window. Every screen opening, EventBus
 * event and return from the filter screen calls loadData, which refills the shared urlList in
 * place and refreshes the adapter. Adding, editing and deleting go through the Api calls, and each
 * success reloads the list from the server instead of patching local data. Item taps open an
 * action menu whose chosen index picks the dialog or request to run.
 */
package com.prilavel.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prilavel.Adapter.ServerSendAdapter;
import com.prilavel.NetWork.Api;
import com.prilavel.NetWork.HttpUtils;
import com.prilavel.R;
import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.HLUser;
import com.prilavel.Utils.ToastUtils;
import com.prilavel.event.MPSubscribeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.security.SecureRandom;

public class ServerSendActivity extends BaseActivity {
    /**
     * List view bound to the adapter below; its rows mirror urlList by position.
     */
    private ListView lv;
    private ServerSendAdapter adapter;
    /**
     * Shared with the adapter by reference, so loadData must clear and refill this same instance
     * rather than assign a new array, or the adapter would keep showing the old rows.
     */
    private JSONArray urlList = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serversend);
        // Registration here is paired with the unregister in onDestroy; leaving either out would
        // leak the activity or miss subscribe events.
        EventBus.getDefault().register(this);
        initTitleBar();
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because loadData's callback touches the adapter; any
     * MPSubscribeEvent triggers a full reload from the server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MPSubscribeEvent event) {
        loadData();
    }

    /**
     * Sets the title, makes the back button close the screen, and turns the top-right text into a
     * button that shows the instructions text in a plain dialog.
     */
    private void initTitleBar() {
        ((TextView) findViewById(R.id.tv_title)).setText("云端转发设置");
        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv = (TextView) findViewById(R.id.tv_more);
        tv.setVisibility(View.VISIBLE);
        tv.setText("说明");
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ServerSendActivity.this)
                        .setTitle("说明")
                        .setMessage(instructions).show();
            }
        });
    }

    /**
     * Checks the name locally before any network call, so an empty field never reaches the server.
     * On success the list is reloaded; the input field is left as typed.
     */
    private void addWebFilter(String name) {
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show("名称不能为空");
            return;
        }
        JSONObject params = new JSONObject();
        params.put("name", name);
        Api.addWebFilter(params, new HttpUtils.Callback() {
            @Override
            public void done(Boolean result, org.json.JSONObject json) {
                if (result) {
                    // result false means the request itself failed; result true with status false
                    // means the server refused and its msg, if present, is shown.
                    if (json.optBoolean("status", false)) {
                        loadData();
                    } else {
                        ToastUtils.show(json.optString("msg", "操作失败"));
                    }
                } else {
                    ToastUtils.show("操作失败");
                }
            }
        });
    }

    private void initViews() {
        Button btn_add = (Button) findViewById(R.id.btn_add);
        // Selected state is set here only, so the button keeps that look for the whole screen.
        btn_add.setSelected(true);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText et_name = (EditText) findViewById(R.id.et_name);
                String name = et_name.getText().toString();
                addWebFilter(name);
            }
        });

        lv = (ListView) findViewById(R.id.lv);
        adapter = new ServerSendAdapter(this, urlList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The order of this array fixes the meaning of which in the handler below: 0
                // copies the link, 5 regenerates the auth key, 8 deletes, and so on; inserting or
                // reordering an entry must be mirrored in the if chain.
                String[] arrays = new String[]{"复制链接", "修改名称", "过滤规则", "修改页面名称", "修改页面公告", "更新认证参数", "设置查询条数", "设置查询时间", "删除"};
                new AlertDialog.Builder(ServerSendActivity.this)
                        .setTitle("选择操作")
                        .setCancelable(true)
                        .setItems(arrays, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row is read when the menu item is picked, using the position
                                // captured from the tap.
                                JSONObject item = urlList.getJSONObject(position);
                                String name = item.getString("name");
                                String pageName = item.getString("pageName");
                                String notice = item.getString("notice");
                                // getIntValue yields 0 for a missing key, so 0 is treated as unset
                                // and replaced by defaults: count becomes 100 and minute becomes
                                // 15 before being shown in the edit dialogs.
                                int count = item.getIntValue("count");
                                if (count == 0) {
                                    count = 100;
                                }
                                int minute = item.getIntValue("minute");
                                if (minute == 0) {
                                    minute = 15;
                                }
                                // idValue is the entry's current auth key; it identifies the entry
                                // in every edit and delete request and is embedded in the copied
                                // link.
                                final String idValue = item.getString("id");
                                if (which == 0) {
                                    // The share link combines this entry's auth key with the
                                    // logged-in user's name, so copying it before and after option
                                    // 5 gives different links.
                                    String content = String.format("https://share.example/share-msg.html?auth_key=%s&username=%s", idValue, HLUser.getCurrentUser().getUsername());
                                    CommonUtils.copyClipboard(content);
                                    ToastUtils.show("复制成功");
                                } else if (which == 1) {
                                    showEditNameDialog(idValue, name);
                                } else if (which == 2){
                                    Intent intent = new Intent(ServerSendActivity.this, ServerSendFilterActivity.class);
                                    intent.putExtra("id", idValue);
                                    intent.putExtra("name", name);
                                    // Request code 0 is not checked; onActivityResult reloads on
                                    // any return from the filter screen.
                                    startActivityForResult(intent, 0);
                                } else if (which == 3) {
                                    showEditPageNameDialog(idValue, pageName);
                                } else if (which == 4) {
                                    showEditPageNoticeDialog(idValue, notice);
                                } else if (which == 5) {
                                    // A new random key is sent as the entry's id field under the
                                    // old id; after success loadData fetches the new key, and per
                                    // the instructions text links built with the old key stop
                                    // authenticating.
                                    JSONObject params = new JSONObject();
                                    params.put("id", newAuthKey());
                                    updateData(idValue, params);
                                } else if (which == 6) {
                                    showEditCountDialog(idValue, count);
                                } else if (which == 7) {
                                    showEdiMinuteDialog(idValue, minute);
                                } else if (which == 8) {
                                    delete(idValue);
                                }
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Fetches all entries and swaps them into urlList in place. On failure the existing rows stay
     * on screen and a toast explains why.
     */
    private void loadData() {
        Api.queryWebFilter(new HttpUtils.Callback() {
            @Override
            public void done(Boolean result, org.json.JSONObject json) {
                if (result) {
                    if (json.optBoolean("status", false)) {
                        // The server reply uses org.json while the adapter holds fastjson, so the
                        // array is converted by serialising it to text and parsing it back.
                        org.json.JSONArray array = json.optJSONArray("data");
                        urlList.clear();
                        urlList.addAll(JSONArray.parseArray(array.toString()));
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.show(json.optString("msg", "查询失败"));
                    }
                } else {
                    ToastUtils.show("查询失败");
                }
            }
        });
    }

    /**
     * Reloads whatever the result code, so changes made on the filter screen appear even if it
     * returns without setting a result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loadData();
    }

    /**
     * Prefills the shared single-field dialog layout with the current name and sends the edited
     * text as the name field. No emptiness check is made here, unlike when adding an entry.
     */
    private void showEditNameDialog(final String id, String name) {
        View dlgView = LayoutInflater.from(this).inflate(R.layout.dialog_mpsend_name, null, false);
        ((TextView)dlgView.findViewById(R.id.dialog_title)).setText("修改名称");
        final EditText et_text = (EditText)dlgView.findViewById(R.id.et_text);
        et_text.setText(name);
        new AlertDialog.Builder(this)
                .setView(dlgView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject params = new JSONObject();
                        params.put("name", et_text.getText().toString());
                        updateData(id, params);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Same dialog flow as the name editor, but the text is sent as pageName, the title shown on
     * the share page.
     */
    private void showEditPageNameDialog(final String id, String pageName) {
        View dlgView = LayoutInflater.from(this).inflate(R.layout.dialog_mpsend_name, null, false);
        ((TextView)dlgView.findViewById(R.id.dialog_title)).setText("修改页面名称");
        final EditText et_text = (EditText)dlgView.findViewById(R.id.et_text);
        et_text.setText(pageName);
        new AlertDialog.Builder(this)
                .setView(dlgView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject params = new JSONObject();
                        params.put("pageName", et_text.getText().toString());
                        updateData(id, params);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Same dialog flow again, sending the text as notice, the announcement shown at the top of the
     * share page.
     */
    private void showEditPageNoticeDialog(final String id, String notice) {
        View dlgView = LayoutInflater.from(this).inflate(R.layout.dialog_mpsend_name, null, false);
        ((TextView)dlgView.findViewById(R.id.dialog_title)).setText("修改页面公告");
        final EditText et_text = (EditText)dlgView.findViewById(R.id.et_text);
        et_text.setText(notice);
        new AlertDialog.Builder(this)
                .setView(dlgView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject params = new JSONObject();
                        params.put("notice", et_text.getText().toString());
                        updateData(id, params);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Number-only field prefilled with the current count, or 100 when unset.
     */
    private void showEditCountDialog(final String id, int count) {
        View dlgView = LayoutInflater.from(this).inflate(R.layout.dialog_mpsend_name, null, false);
        ((TextView)dlgView.findViewById(R.id.dialog_title)).setText("设置查询条数");
        final EditText et_text = (EditText)dlgView.findViewById(R.id.et_text);
        et_text.setText(String.valueOf(count));
        et_text.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(this)
                .setView(dlgView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject params = new JSONObject();
                        int countValue;
                        try {
                            // trim lets surrounding spaces through; an empty field fails parsing
                            // and is caught below.
                            countValue = Integer.parseInt(et_text.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            // An empty field or a number too long for an int changes nothing.
                            ToastUtils.show("请输入查询条数");
                            return;
                        }
                        // Values above 100 are clamped with a toast: typing 250 sends 100. Values
                        // at or below 100 are sent as typed.
                        if (countValue > 100) {
                            ToastUtils.show("最大查看100条数据");
                            countValue = 100;
                        }
                        params.put("count", countValue);
                        updateData(id, params);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Number-only field prefilled with the current minute value, or 15 when unset.
     */
    private void showEdiMinuteDialog(final String id, int minute) {
        View dlgView = LayoutInflater.from(this).inflate(R.layout.dialog_mpsend_name, null, false);
        ((TextView)dlgView.findViewById(R.id.dialog_title)).setText("设置查询时间(分钟)");
        final EditText et_text = (EditText)dlgView.findViewById(R.id.et_text);
        et_text.setText(String.valueOf(minute));
        et_text.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(this)
                .setView(dlgView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject params = new JSONObject();
                        int minuteValue;
                        try {
                            // An empty or unparseable entry shows a prompt and sends nothing.
                            minuteValue = Integer.parseInt(et_text.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            ToastUtils.show("请输入查询时间");
                            return;
                        }
                        // 4320 minutes is 3 × 24 × 60, the three-day limit named in the toast;
                        // typing 5000 sends 4320.
                        if (minuteValue > 4320) {
                            ToastUtils.show("最大支持查看3天内数据");
                            minuteValue = 4320;
                        }
                        params.put("minute", minuteValue);
                        updateData(id, params);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Builds a fresh key from 16 random bytes, giving 32 lowercase hex characters.
     */
    private static String newAuthKey() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff turns the signed byte into 0 to 255 so each byte prints as exactly
            // two digits; byte -1 becomes 255, then "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Shared by every edit path: params holds only the fields being changed, sent for the entry
     * keyed by id. Success reloads the list and confirms with a toast; failures show the server
     * msg or a generic message.
     */
    private void updateData(String id, JSONObject params) {
        Api.editWebFilter(id, params, new HttpUtils.Callback() {
            @Override
            public void done(Boolean result, org.json.JSONObject json) {
                if (result) {
                    if (json.optBoolean("status", false)) {
                        loadData();
                        ToastUtils.show("操作成功");
                    } else {
                        ToastUtils.show(json.optString("msg", "操作失败"));
                    }
                } else {
                    ToastUtils.show("操作失败");
                }
            }
        });
    }

    /**
     * Asks for confirmation first, since the dialog warns the link will stop receiving messages;
     * the request carries an empty params object and runs only on the positive button.
     */
    private void delete(String id) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("删除后，该条链接将无法接收信息")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        JSONObject params = new JSONObject();
                        Api.deleteWebFilter(id, params, new HttpUtils.Callback() {
                            @Override
                            public void done(Boolean result, org.json.JSONObject json) {
                                if (result) {
                                    if (json.optBoolean("status", false)) {
                                        // Success reloads instead of removing the row locally, so
                                        // the list always matches the server.
                                        loadData();
                                    } else {
                                        ToastUtils.show(json.optString("msg", "操作失败"));
                                    }
                                } else {
                                    ToastUtils.show("操作失败");
                                }
                            }
                        });
                    }
                }).show();

    }

    /**
     * Numbered help text shown by the title-bar button, describing the name, page name, notice,
     * filter rule, auth key and on/off switch fields.
     */
    private String instructions =
            "1.名称：仅用于区分不同的地址，不在分享页面显示\n" +
                    "2.页面名称：显示在分享页面标题的名称\n" +
                    "3.页面公告：显示在分享页面顶部的公告通知\n" +
                    "4.过滤规则：命中规则的云端信息，才会显示在对应的分享页面\n" +
                    "5.认证参数：通过认证参数访问分享页面，更新认证参数后，原页面将认证失败\n" +
                    "6.开关操作：停用后，分享页面将认证失败，启用后才可正常访问";
}

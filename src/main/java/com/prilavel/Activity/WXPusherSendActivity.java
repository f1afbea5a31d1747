package com.prilavel.Activity;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prilavel.NetWork.Api;
import com.prilavel.NetWork.HttpUtils;
import com.prilavel.R;
import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for picking which WXPusher-bound users receive forwarded messages; each bound user is one
 * checkbox inside cb_wrapper.
 */
public class WXPusherSendActivity extends BaseActivity {


    private String instructions = "1.配合WXPusher实现转发到微信，转发前需要先微信扫码双卡助手。\n" +
            "2.勾选相应的微信昵称，将转发给相应的微信用户。\n" +
            "3.长按可删除微信用户，删除后可重新添加。";


    private LinearLayout cb_wrapper;

    private ArrayList<CheckBox> cbs = new ArrayList<>();
    private JSONArray dataList = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpushersend);
        initTitleBar();
        initViews();
        loadData();
        // Shown on every entry to the screen, with no "don't show again" option.
        new AlertDialog.Builder(this).setMessage("由于WXPusher转发的不稳定性，将在之后的版本中移除，建议使用助手官方维护的微信转发方式")
                .setPositiveButton("确定", null)
                .create()
                .show();
    }

    private void initTitleBar() {
        ((TextView) findViewById(R.id.tv_title)).setText("WXPusher设置");
        Button backButton = (Button) findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView more = (TextView) findViewById(R.id.tv_more);
        more.setVisibility(View.VISIBLE);
        more.setText("说明");
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(WXPusherSendActivity.this)
                        .setTitle("说明")
                        .setMessage(instructions)
                        .setNegativeButton("知道了",null)
                        .setPositiveButton("微信扫码", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Api.wxPusherQRcode(new HttpUtils.Callback() {
                                    @Override
                                    public void done(Boolean isSuccessful, JSONObject object) {
                                        if (isSuccessful) {
                                            if (object.optBoolean("status", false)) {
                                                // If the reply has no data field, the fallback page
                                                // opens instead of the QR code.
                                                CommonUtils.openWebUrl(object.optString("data", "http://m.baidu.com"));
                                            } else {
                                                ToastUtils.show(object.optString("msg", "操作失败"));
                                            }
                                        } else {
                                            ToastUtils.show("操作失败");
                                        }
                                    }
                                });
                            }
                        }).show();
            }
        });
    }

    private void initViews() {
        cb_wrapper = (LinearLayout) findViewById(R.id.cb_wrapper);

    }

    /**
     * Runs on create and again after each successful delete, so the list always reflects the
     * server.
     */
    private void loadData() {
        Api.queryWXPusher(new HttpUtils.Callback() {
            @Override
            public void done(Boolean isSuccessful, JSONObject object) {
                if (isSuccessful) {
                    // A missing status field counts as failure, and the server's msg is shown when
                    // present.
                    if (object.optBoolean("status", false)) {
                        // Old rows are cleared before rebuilding, so reloading after a delete does
                        // not show users twice.
                        cb_wrapper.removeAllViews();
                        // Keeps cbs in step with the views just removed.
                        cbs.removeAll(cbs);
                        JSONArray result = object.optJSONArray("data");
                        // A reply without a data list means no bound users.
                        if (result == null) result = new JSONArray();
                        // The items passed to addCheckBox are the same objects held in dataList,
                        // so the is_checked writes below show up there.
                        dataList = result;
                        for(int i=0;i<result.length();i++){
                            JSONObject item = null;
                            try {
                                item = (JSONObject) result.get(i);
                            } catch (Exception e) {
                                ToastUtils.show(e.getMessage());
                            }
                            addCheckBox(item);
                        }

                    } else {
                        ToastUtils.show(object.optString("msg", "查询失败"));
                    }
                } else {
                    ToastUtils.show("查询失败");
                }
            }
        });
    }

    private CheckBox addCheckBox(final JSONObject item) {
        CheckBox checkBox= new CheckBox(this);
        checkBox.setText("微信："+ item.optString("nickname", "--"));
        // setButtonTintList exists only from API 21; older devices keep the default checkbox tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            checkBox.setButtonTintList(getResources().getColorStateList(R.color.black));
        }
        final String wx_id = item.optString("wx_id", "");
        Boolean status = item.optBoolean("status", false);
        // The initial state is set before the change listener is attached, so filling the list
        // does not send a toggle request for every user.
        checkBox.setChecked(status);
        checkBox.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
            new AlertDialog.Builder(WXPusherSendActivity.this)
                    .setTitle("提示")
                    .setMessage("删除后，该微信无法接收当前设备的转发信息")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request bodies here are fastjson objects, while replies arrive
                            // as org.json objects.
                            com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
                            // The delete request sends the same wx_id under the key open_id.
                            params.put("open_id", wx_id);
                            Api.deleteWXPusherUser(params, new HttpUtils.Callback() {
                                @Override
                                public void done(Boolean isSuccessful, JSONObject object) {
                                    if (isSuccessful) {
                                        if (object.optBoolean("status", false)) {
                                            loadData();
                                        } else {
                                            ToastUtils.show(object.optString("msg", "操作失败"));
                                        }
                                    } else {
                                        ToastUtils.show("操作失败");
                                    }
                                }
                            });
                        }
                    }).show();
                // Returning true consumes the long press, so releasing the finger does not also
                // toggle the checkbox.
                return true;
            }
        });
        // Each tick change sends one request for this user only, and updates the item in dataList
        // so it keeps matching the checkbox.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
                try {
                    item.put("is_checked", status);
                    com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
                    // The body is keyed by the user id with the new state as its value, e.g.
                    // {"<wx_id>": true}.
                    params.put(wx_id, status);
                    toogleStatus(params);

                } catch (Exception e) {
                    ToastUtils.show(e.getMessage());
                }
            }
        });
        // Records the starting state on the item so dataList carries is_checked even for rows the
        // user never touches.
        try {
            item.put("is_checked", status);
        } catch (Exception e) {
            ToastUtils.show(e.getMessage());
        }
        cb_wrapper.addView(checkBox);
        cbs.add(checkBox);
        return checkBox;
    }
    /**
     * The toast tells whether the server took the change: a completed request with status false
     * counts as a failure.
     */
    private void toogleStatus(com.alibaba.fastjson.JSONObject params) {
        Api.toogleWXPusherStatus(params, new HttpUtils.Callback() {
            @Override
            public void done(Boolean isSuccessful, JSONObject object) {
                if (isSuccessful && object.optBoolean("status", false)) {
                    ToastUtils.show("操作成功");
                } else {
                    ToastUtils.show("操作失败");
                }
            }
        });
    }
}

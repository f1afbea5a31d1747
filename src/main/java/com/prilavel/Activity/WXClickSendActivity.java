/*
 * Manages the WeChat contact or group names used for forwarding by simulated clicks. The names are
 * stored as one comma-separated string under the wx_username preference. The screen loads that
 * string into phoneList, which backs the ListView adapter, so every add or delete edits the list,
 * rewrites the preference and calls notifyDataSetChanged. On start it asks for the accessibility
 * service permission if it is missing, and the info button offers the same route to the system
 * settings.
 */
package com.prilavel.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prilavel.R;
import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.PreferenceUtils;
import com.prilavel.Utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class WXClickSendActivity extends BaseActivity {

    private ListView lv;
    /**
     * Backing list for the adapter. It is only changed in place, never replaced, because the
     * adapter holds this same list instance.
     */
    private ArrayList<String> phoneList = new ArrayList<>();
    private Button btn_add;
    private EditText edit_phone;
    private String instructions = "使用系统的辅助功能，实现模拟点击转发，执行过程需要保持屏幕解锁状态 且助手处于前台运行状态。支持添加微信通讯录中好友或群组名称。";
    private ArrayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxclicksend);
        initTitleBar();
        initViews();
        // Runs after the views are set up. It only prompts; the screen works whether or not the
        // user grants the permission.
        checkPermission();
    }

    private void checkPermission() {
        // The only action offered is opening the system accessibility settings; nothing is checked
        // again when the user returns.
        if(!CommonUtils.hasAccessibilityPermission(this)) {
            new AlertDialog.Builder(this)
                    .setTitle("开启无障碍服务权限")
                    .setMessage("自动登录需要借助无障碍服务实现，现在开启？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                        }
                    })
                    .show();
        }

    }

    private void initTitleBar() {
        // 标题
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("微信自动点击转发");
        // 返回按钮
        Button btn_back = findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 更多按钮
        TextView tv_more = findViewById(R.id.tv_more);
        tv_more.setVisibility(View.VISIBLE);
        tv_more.setText("说明");
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(WXClickSendActivity.this)
                        .setTitle("说明")
                        .setMessage(instructions)
                        .setNegativeButton("知道了", null)
                        .setPositiveButton("开启权限", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                            }
                        })
                        .show();
            }
        });
    }

    private void initViews() {
        btn_add = findViewById(R.id.btn_add);
        btn_add.setSelected(true);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAction();
            }
        });

        edit_phone = findViewById(R.id.edit_phone);

        lv = findViewById(R.id.lv);
        // Cleared before loading so the list mirrors the stored string exactly. An empty string is
        // skipped because splitting it would yield one blank entry.
        phoneList.clear();
        String saveList = PreferenceUtils.getString("wx_username");
        if(!saveList.isEmpty()) {
            phoneList.addAll(Arrays.asList(saveList.split(",")));
        }

        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, phoneList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // position is final because the dialog callback uses it after this method returns.
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(WXClickSendActivity.this)
                        .setItems(new String[]{"删除本条", "清空所有"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String saveList = "";

                                // Dialog item 0 deletes the tapped entry; item 1 clears all.
                                if(which == 0) {
                                    phoneList.remove(position);
                                    if(phoneList.isEmpty()) {
                                        PreferenceUtils.putString("wx_username", "");
                                    }else{
                                        // Each name is prefixed with a comma and the first comma
                                        // is then dropped: remaining [A, C] gives ",A,C", then
                                        // "A,C".
                                        for(String item : phoneList) {
                                            saveList += "," + item;
                                        }
                                        PreferenceUtils.putString("wx_username", saveList.substring(1));
                                    }
                                    adapter.notifyDataSetChanged();
                                }else if(which == 1) {
                                    phoneList.clear();
                                    PreferenceUtils.putString("wx_username", "");
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }

    private void addAction() {
        // Adding is refused unless the WeChat package is installed.
        if(!CommonUtils.checkPackage("com.tencent.mm")) {
            ToastUtils.show("请先安装微信");
            return;
        }
        String saveList = edit_phone.getText().toString().trim();
        String prevsaveList = PreferenceUtils.getString("wx_username");

        // With nothing stored, the new name becomes the whole string. Otherwise it is appended and
        // the list is rebuilt from the split result: stored "A,B" plus input "C" gives "A,B,C" and
        // three rows.
        if(prevsaveList.isEmpty()){
            phoneList.clear();
            phoneList.add(saveList);
        }else{
            saveList = prevsaveList+","+saveList;
            phoneList.clear();
            phoneList.addAll(Arrays.asList(saveList.split(",")));

        }
        PreferenceUtils.putString("wx_username", saveList);
        adapter.notifyDataSetChanged();
        edit_phone.setText("");
    }

}

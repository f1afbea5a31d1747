/*
 * Manages the QQ friend and group numbers used for QQ forwarding, kept as one comma-joined string
 * under the "qq_id" preference, with group numbers marked by a leading "$". Adding appends to the
 * stored string and rebuilds the list from it; tapping an entry offers deleting it or clearing
 * all, after which the string is rewritten from the list. phoneList backs the adapter, so each
 * change mutates it in place and then calls notifyDataSetChanged. A help dialog explains the
 * setup, copies the number in Constant.QQ2 and opens a QR code image.
 */
package com.prilavel.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prilavel.R;
import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.Constant;
import com.prilavel.Utils.PreferenceUtils;
import com.prilavel.Utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class QQSendActivity extends BaseActivity {
    private RadioGroup rg_type;
    private Button btn_add;
    private EditText edit_phone;
    private ArrayAdapter adapter;
    private ListView lv;
    /**
     * The adapter holds this same list object; assigning a new list instead of clearing and
     * refilling it would leave the view showing stale rows.
     */
    private ArrayList<String> phoneList = new ArrayList<>();
    /**
     * Built once at construction, joining a fixed sentence with the number from Constant.QQ2.
     */
    private String instructions = "配合QQPusher实现转发到QQ，需要提前添加QQ好友 " + Constant.QQ2 + "。";
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qqsend);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("QQ转发");
        Button btn_back = findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tv_more = findViewById(R.id.tv_more);
        tv_more.setVisibility(View.VISIBLE);
        tv_more.setText("说明");
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(QQSendActivity.this)
                        .setTitle("说明")
                        .setMessage(instructions)
                        .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Besides closing the dialog, this button copies that number to
                                // the clipboard.
                                ToastUtils.show("已复制QQ号到剪切板");
                                CommonUtils.copyClipboard(Constant.QQ2);
                            }
                        })
                        .setPositiveButton("QQ扫码", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                CommonUtils.openWebUrl("http://pusher-host.example/static/img/qrcode.jpg");
                            }
                        })
                        .show();
            }
        });
    }

    private void initViews() {
        rg_type = findViewById(R.id.rg_type);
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
        // Splitting on commas gives one entry per id, e.g. "123,$456" yields "123" and "$456"; the
        // empty check avoids turning "" into one blank entry.
        phoneList.clear();
        String qq_phones = PreferenceUtils.getString("qq_id");
        if (!qq_phones.isEmpty()) {
            phoneList.addAll(Arrays.asList(qq_phones.split(",")));
        }
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, phoneList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                new AlertDialog.Builder(QQSendActivity.this)
                        .setItems(new String[]{"删除本条", "清空所有"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int type) {
                                String temp = "";
                                if (type == 0) {
                                    // i is the tapped row captured when the dialog opened; the
                                    // remaining list is then rejoined into the stored string.
                                    phoneList.remove(i);
                                    if (phoneList.isEmpty()) {
                                        PreferenceUtils.putString("qq_id", "");
                                    } else {
                                        for (String qq : phoneList) {
                                            temp += "," + qq;
                                        }
                                        // Each id is written with a leading comma and the first
                                        // character is dropped, so ["123", "$456"] becomes
                                        // ",123,$456" and is stored as "123,$456".
                                        PreferenceUtils.putString("qq_id", temp.substring(1));
                                    }
                                    adapter.notifyDataSetChanged();
                                } else if (type == 1) {
                                    phoneList.clear();
                                    PreferenceUtils.putString("qq_id", "");
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }

    /**
     * Adds one id: the trimmed input, prefixed with "$" unless the QQ radio button is checked, so
     * group 789 is stored as "$789". The whole stored string is then split again to rebuild the
     * list, keeping list and preference in the same order; a repeated id becomes a second entry,
     * and an id containing a comma becomes several.
     */
    private void addAction() {
        String qqId = edit_phone.getText().toString().trim();
        if (qqId.isEmpty()) {
            ToastUtils.showToast(this,"请输入QQ或QQ群号码");
            return;
        }
        // Any checked button other than rb_qq, and no selection at all (reported as -1), counts as
        // a group.
        if (rg_type.getCheckedRadioButtonId() != R.id.rb_qq) {
            qqId = "$"+qqId;
        }
        String qq_phones = PreferenceUtils.getString("qq_id");
        if (qq_phones.isEmpty()) {
            phoneList.clear();
            phoneList.add(qqId);
        } else {
            // From here qqId holds the whole joined string that is saved below; e.g. stored "123"
            // plus new "$456" saves "123,$456".
            qqId = qq_phones + "," + qqId;
            phoneList.clear();
            phoneList.addAll(Arrays.asList(qqId.split(",")));
        }
        PreferenceUtils.putString("qq_id", qqId);

        adapter.notifyDataSetChanged();
        // 清空内容
        edit_phone.setText("");
    }
}

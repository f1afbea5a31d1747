/*
 * Manages SMS text-replacement rules stored as `ReplaceItem` rows with type "sms" in the xUtils
 * database. Adding saves a new enabled rule from the two trimmed input fields. Tapping a row
 * offers to rename or delete it. Each successful add, rename or delete calls `reloadList`, which
 * clears the inputs, queries the rows again and refills the list the adapter displays.
 */
package com.prilavel.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prilavel.Adapter.SMSReplaceAdapter;
import com.prilavel.R;
import com.prilavel.Utils.DbUtils;
import com.prilavel.Utils.ToastUtils;
import com.prilavel.common.ReplaceItem;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;

public class SMSReplaceActivity extends BaseActivity {

    private Button btn_add;
    private EditText et_from;
    private EditText et_to;
    private ListView lv;
    private SMSReplaceAdapter adapter;
    /**
     * The adapter is built over this same list instance, so `reloadList` clears and refills it in
     * place; assigning a new list here would leave the adapter showing stale data.
     */
    private List<ReplaceItem> replaceList = new ArrayList<ReplaceItem>();
    DbManager db = DbUtils.getDbManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smsreplace);
        initTitleBar();
        initViews();
        // Must run after `initViews`, since it uses the input fields and the adapter created
        // there.
        reloadList();
    }

    private void initTitleBar() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("短信内容替换");
        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_more = (TextView) findViewById(R.id.tv_more);
        tv_more.setVisibility(View.VISIBLE);
        tv_more.setText("说明");
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SMSReplaceActivity.this).setTitle("说明")
                        .setMessage("短信内容替换开启后，转发前将根据设置的规则，顺序替换短信内容。")
                        .setNegativeButton("知道了", null)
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
        et_from = findViewById(R.id.et_from);
        et_to = findViewById(R.id.et_to);
        lv = findViewById(R.id.lv);
        adapter = new SMSReplaceAdapter(this, replaceList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                List<String> menuItems = new ArrayList<>();
                menuItems.add("修改备注");
                menuItems.add("删除规则");
                String [] items = menuItems.toArray(new String [menuItems.size()]);
                new AlertDialog.Builder(SMSReplaceActivity.this)
                        .setTitle("选择操作")
                        .setCancelable(true)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 is 修改备注 (edit the note); any other index deletes the
                                // rule.
                                if (which == 0) {
                                    ReplaceItem item = replaceList.get(position);
                                    showEditNameDialog(item);
                                } else {
                                    try {
                                        db.delete(replaceList.get(position));
                                        reloadList();
                                    } catch (Exception e) {
                                        ToastUtils.show(e.getMessage());
                                    }
                                }
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Edits only the rule's name. `item` is the list's own object, so if `update` fails, the new
     * name still shows in memory until the next reload.
     */
    private void showEditNameDialog(final ReplaceItem item) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_sms_replace, null, false);
        final EditText et_name = (EditText) view.findViewById(R.id.et_name);
        et_name.setText(item.getName());
        new AlertDialog.Builder(this).setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        item.setName(et_name.getText().toString());
                        try {
                            db.update(item);
                            reloadList();
                        } catch (Exception e) {
                            ToastUtils.show(e.getMessage());
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void addAction() {
        // Emptiness is checked after trimming, so input made only of spaces is refused.
        if (TextUtils.isEmpty(et_from.getText().toString().trim()) || TextUtils.isEmpty(et_to.getText().toString().trim())) {
            ToastUtils.showToast(this, "请先输入匹配文字和替换文字");
            return;
        }
        ReplaceItem item = new ReplaceItem();
        // Both values are trimmed, so leading and trailing spaces are never part of a rule.
        String from = et_from.getText().toString().trim();
        String to = et_to.getText().toString().trim();
        item.setEnable(true);
        item.setFrom(from);
        item.setTo(to);
        // The type must be "sms", or `reloadList`'s type filter would leave this rule out of the
        // list.
        item.setType("sms");
        try {
            db.save(item);
        } catch (Exception e) {
            ToastUtils.show(e.getMessage());
        }
        // Runs even when saving failed, so the inputs are cleared either way.
        reloadList();
    }

    private void reloadList() {
        et_from.setText("");
        et_to.setText("");
        List<ReplaceItem> tmpList = null;
        try {
            // Sorted by id, so rules are listed in the order they were saved; at most 1000 are
            // loaded.
            tmpList = db.selector(ReplaceItem.class).orderBy("id").where(WhereBuilder.b("type", "=", "sms")).limit(1000).findAll();
        } catch (Exception e) {
            ToastUtils.show(e.getMessage());
        }
        replaceList.clear();
        // If the query failed, `tmpList` is still null and the list is left empty.
        if (tmpList != null) {
            replaceList.addAll(tmpList);
        }
        adapter.notifyDataSetChanged();
    }

}

/*
 * Manages text-replacement rules for notification content: the user adds a match and replacement
 * pair, renames a rule or deletes it. Each change is written to the local xUtils database and
 * followed by a full reload. Rules share the ReplaceItem table, the SMS replacement adapter and
 * the layout, and are kept apart from other rules by the type column, which addAction sets to
 * "notify" and reloadList filters on. replaceList is the backing list given to the adapter and is
 * refilled in place on every reload.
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

public class NotifyReplaceActivity extends BaseActivity {

    private EditText et_from;
    private EditText et_to;
    private ListView lv;
    private SMSReplaceAdapter adapter;
    private Button btn_add;
    /**
     * Backing list for the adapter; row positions from the ListView index into it directly.
     */
    private List<ReplaceItem> replaceList = new ArrayList<>();

    DbManager db = DbUtils.getDbManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smsreplace);

        initTitleBar();
        initViews();
        reloadList();
    }

    private void initTitleBar() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("通知内容替换");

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
                new AlertDialog.Builder(NotifyReplaceActivity.this)
                        .setTitle("说明")
                        .setMessage("通知内容替换开启后，转发前将根据设置的规则，顺序替换通知内容。")
                        .setNegativeButton("知道了", null).show();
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
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // The menu is built as a list, then copied to an array for setItems; index 0
                // renames and any other index deletes.
                List<String> menuItems = new ArrayList<>();
                menuItems.add("修改备注");
                menuItems.add("删除规则");
                String[] items = menuItems.toArray(new String[menuItems.size()]);

                new AlertDialog.Builder(NotifyReplaceActivity.this)
                        .setTitle("选择操作")
                        .setCancelable(true)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (which == 0) {
                                    // The row is looked up when the menu item is chosen, using the
                                    // position captured at click time.
                                    ReplaceItem item = replaceList.get(position);
                                    showEditNameDialog(item);
                                } else {
                                    try {
                                        // Deletes the clicked rule's row; reloadList then rebuilds
                                        // replaceList so positions match the table again.
                                        db.delete(replaceList.get(position));
                                        reloadList();
                                    } catch (Exception e) {
                                        ToastUtils.show(e.getMessage());
                                    }
                                }
                            }
                        }).show();
            }
        });
    }

    /**
     * Edits only the rule's name and leaves the match and replacement text as they are; an empty
     * name is accepted and saved.
     */
    private void showEditNameDialog(final ReplaceItem item) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_sms_replace, null, false);
        final EditText et_name = view.findViewById(R.id.et_name);
        et_name.setText(item.getName());

        new AlertDialog.Builder(NotifyReplaceActivity.this)
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is set on the object held in replaceList, then update writes
                        // that object back to the database.
                        item.setName(et_name.getText().toString());
                        try {
                            db.update(item);
                            reloadList();
                        } catch (Exception e) {
                            ToastUtils.show(e.getMessage());
                        }
                    }
                }).setNegativeButton("取消", null).show();
    }

    private void addAction() {
        // The emptiness check runs on the trimmed text, so input made only of spaces is refused.
        if (TextUtils.isEmpty(et_from.getText().toString().trim()) || TextUtils.isEmpty(et_to.getText().toString().trim())) {
            ToastUtils.showToast(this, "请先输入匹配文字和替换文字");
            return;
        }
        // New rules start enabled and are tagged "notify" so reloadList's type filter picks them
        // up; the trimmed values are what get stored, so "  abc " is saved as "abc".
        ReplaceItem item = new ReplaceItem();
        String from = et_from.getText().toString().trim();
        String to = et_to.getText().toString().trim();
        item.setEnable(true);
        item.setFrom(from);
        item.setTo(to);
        item.setType("notify");
        try {
            db.save(item);
        } catch (Exception e) {
            ToastUtils.show(e.getMessage());
        }
        // Called even when save fails; it still clears both inputs and reads the table again.
        reloadList();
    }

    private void reloadList() {
        // Because the inputs are cleared here, every reload, including one after a delete or
        // rename, also empties any half-typed rule.
        et_from.setText("");
        et_to.setText("");
        List<ReplaceItem> list = null;
        try {
            // Rules come back in ascending id order, capped at 1000; a failed query leaves list
            // null, so the screen then shows no rules.
            list = db.selector(ReplaceItem.class).orderBy("id").where(WhereBuilder.b("type", "=", "notify")).limit(1000).findAll();
        } catch (Exception e) {
            ToastUtils.show(e.getMessage());
        }
        replaceList.clear();
        if (list != null) {
            replaceList.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }
}

/*
 * Lets the user manage filter rules for forwarding, stored through an xUtils DbManager. The radio
 * group picks whether a rule targets the number (type "0") or the content (type "1"). The two
 * spinners pick the match condition and the action, and the text field holds the pattern.
 * initViews wires the widgets, addAction builds a Filter from them and saves it, and reloadList
 * re-queries the rules of the checked type and rebuilds the numbered strings shown in the
 * ListView. filterList and filterStringList stay index-aligned, so a tapped row maps back to its
 * Filter, and each add, delete or type switch ends with reloadList.
 */
package com.prilavel.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.appcompat.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.prilavel.R;
import com.prilavel.Utils.ToastUtils;
import com.prilavel.common.Filter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class AddFilterActivity extends BaseActivity {

    private String instructions = "可以针对转发号码和转发内容制定规则，二者同时生效。";
    private RadioGroup radioGroup;
    private Spinner spinner0;
    private Spinner spinner1;
    private EditText edit_content;
    private Button btn_add;
    /**
     * Holds the spinner0 adapter only briefly, because initViews later reassigns it to the
     * ListView adapter; reloadList calls notifyDataSetChanged on whatever this field holds, so it
     * must end up as the list adapter.
     */
    private ArrayAdapter adapter;
    private ListView lv;
    /**
     * Filters of the checked type in query order; entry i here is the Filter behind row i of the
     * list and entry i of filterStringList.
     */
    private List<Filter> filterList = new ArrayList<>();
    private List<String> filterStringList = new ArrayList<>();
    /**
     * The database handle is built from a default DaoConfig when the activity object is
     * constructed, before onCreate runs.
     */
    DbManager.DaoConfig daoConfig = new DbManager.DaoConfig();
    DbManager db = x.getDb(daoConfig);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addfilter);

        // initViews must run before reloadList, which clears edit_content and reads radioGroup and
        // adapter, all assigned in initViews.
        initTitleBar();
        initViews();
        reloadList();
    }

    private void initTitleBar() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("过滤规则");
        Button button = (Button) findViewById(R.id.btn_back);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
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
                new AlertDialog.Builder(AddFilterActivity.this)
                        .setTitle("说明")
                        .setMessage(instructions)
                        .setNegativeButton("知道了", null)
                        .show();
            }
        });
    }

    private void initViews() {
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Switching the target type resets the input to match: a phone keyboard for
                // numbers and a text keyboard for content. The field is cleared before the list
                // shows rules of the newly checked type.
                if (checkedId == R.id.rb_number) {
                    edit_content.setHint("请输入号码");
                    edit_content.setInputType(InputType.TYPE_CLASS_PHONE);
                    edit_content.setText("");
                } else if (checkedId == R.id.rb_content){
                    edit_content.setHint("请输入内容");
                    edit_content.setInputType(InputType.TYPE_CLASS_TEXT);
                    edit_content.setText("");
                }
                reloadList();
            }
        });

        btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setSelected(true);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAction();
            }
        });

        // This is assigned after the radio listener is registered, which works because that
        // listener only touches edit_content on a later check change.
        edit_content = (EditText) findViewById(R.id.edit_content);

        spinner0 = (Spinner) findViewById(R.id.spinner0);
        // Spinner positions 0, 1 and 2 become condition "0", "1" and "2" in addAction.
        String[] list = {"起始于", "包含", "结束于"};
        adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner0.setAdapter(adapter);
        spinner0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinner1 = (Spinner) findViewById(R.id.spinner1);
        // Position 0 becomes action "0" and position 1 becomes action "1" in addAction.
        String[] list1 = {"不转发", "仅转发"};
        ArrayAdapter adapter1 = new ArrayAdapter(this, android.R.layout.simple_spinner_item, list1);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(adapter1);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        lv = (ListView) findViewById(R.id.lv);
        // The adapter is backed directly by filterStringList, so reloadList updates the list by
        // mutating that list and then notifying the adapter.
        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, filterStringList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Option 0 deletes the tapped rule. Option 1 deletes every rule of the currently
                // checked type only, so rules of the other type remain.
                new AlertDialog.Builder(AddFilterActivity.this)
                        .setItems(new String[]{"删除本条规则", "清空所有规则"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    try {
                                        // position indexes filterList because the adapter's data,
                                        // filterStringList, is built from it in the same order.
                                        db.delete(filterList.get(position));
                                        reloadList();
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                } else  if (which == 1) {
                                    // This uses the same radio-to-type mapping as addAction and
                                    // reloadList.
                                    String type = "";
                                    if (radioGroup.getCheckedRadioButtonId() == R.id.rb_number) {
                                        type = "0";
                                    } else  if (radioGroup.getCheckedRadioButtonId() == R.id.rb_content) {
                                        type = "1";
                                    }
                                    try {
                                        db.delete(Filter.class, WhereBuilder.b().and("type", "=", type));
                                        reloadList();
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }

    private void addAction() {
        // An empty pattern is rejected with a toast, and nothing is stored.
        if (TextUtils.isEmpty(edit_content.getText())) {
            ToastUtils.showToast(this, "请输入过滤内容");
            return;
        }

        Filter filter = new Filter();
        if (radioGroup.getCheckedRadioButtonId() == R.id.rb_number) {
            filter.setType("0");
        } else  if (radioGroup.getCheckedRadioButtonId() == R.id.rb_content) {
            filter.setType("1");
        }
        if (spinner0.getSelectedItemPosition() == 0) {
            filter.setCondition("0");
        } else if(spinner0.getSelectedItemPosition() == 1) {
            filter.setCondition("1");
        } else if(spinner0.getSelectedItemPosition() == 2) {
            filter.setCondition("2");
        }
        filter.setContent(edit_content.getText().toString());
        // Before saving, every stored rule with the opposite action is deleted across both types,
        // so after a save all rules share the action just chosen. For example, adding an action
        // "1" rule removes all action "0" rules.
        if (spinner1.getSelectedItemPosition() == 0) {
            filter.setAction("0");
            try {
                db.delete(Filter.class, WhereBuilder.b("action", "=", "1"));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        else if (spinner1.getSelectedItemPosition() == 1) {
            filter.setAction("1");
            try {
                db.delete(Filter.class, WhereBuilder.b("action", "=", "0"));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        // A save failure is only logged and the list is still reloaded, so the new rule simply
        // does not appear.
        try {
            db.save(filter);
        } catch (DbException e) {
            e.printStackTrace();
        }
        reloadList();
    }

    private void reloadList() {
        // Clearing here also empties the input after a successful add.
        edit_content.setText("");

        String type = "";
        if (radioGroup.getCheckedRadioButtonId() == R.id.rb_number) {
            type = "0";
        } else if (radioGroup.getCheckedRadioButtonId() == R.id.rb_content) {
            type = "1";
        }
        List<Filter> list = null;
        try {
            // The query returns at most 1000 rows sorted by condition, so rules with condition "0"
            // list first, then "1", then "2".
            list = db.selector(Filter.class).where("type", "=",type)
                    .orderBy("condition")
                    .limit(1000)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // If the query fails, list stays null and the shown list becomes empty rather than keeping
        // old rows.
        filterList.clear();
        if (list != null) {
            filterList.addAll(list);
        }

        filterStringList.clear();
        for (int i = 0; i < filterList.size(); i++) {
            Filter filter = filterList.get(i);
            // Rows are numbered from 1, so the first filter shows as "1." followed by its
            // toString().
            filterStringList.add((i + 1) + "." + filter.toString());
        }
        adapter.notifyDataSetChanged();
    }
}

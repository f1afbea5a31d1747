package com.prilavel.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.prilavel.Adapter.SMSSendAdapter;
import com.prilavel.R;
import com.prilavel.Utils.DbUtils;
import com.prilavel.Utils.LogUtils;
import com.prilavel.Utils.PreferenceUtils;
import com.prilavel.Utils.ToastUtils;
import com.prilavel.common.SMSSendItem;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;

/**
 * Lists the forwarding numbers and holds the global forwarding settings (cheap mode, SIM slot,
 * daily and monthly caps). Each row opens a menu to rename it, edit its filter rules, or delete
 * it.
 */
public class SMSSendActivity extends BaseActivity {
    private SMSSendAdapter adapter;
    private Button btn_add;
    private ListView lv;

    private  String instructions = "开启了使用短信转发，同时设置了转发号码，才会使用短信转发未读短信和其他消息。";

    /**
     * Shared with the adapter, so reloadList refills this same instance in place rather than
     * replacing it.
     */
    private List<SMSSendItem> sendItemList = new ArrayList<SMSSendItem>();
    DbManager db = DbUtils.getDbManager();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smssend);
        initTitleBar();
        initViews();
        // Must run after the title bar is built, because initTitleBar creates the adapter that
        // reloadList notifies.
        reloadList();
    }

    /**
     * 标题栏
     */
    private void initTitleBar() {
        ((TextView) findViewById(R.id.tv_title)).setText("短信转发设置");

        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final TextView tv_more = (TextView)  findViewById(R.id.tv_more);
        tv_more.setVisibility(View.VISIBLE);
        tv_more.setText("说明");
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SMSSendActivity.this)
                        .setTitle("说明")
                        .setMessage(instructions)
                        .setNegativeButton("知道了", null).show();
            }
        });

        // The list and adapter are set up here rather than in initViews, so the title bar has to
        // be built first.
        lv = (ListView) findViewById(R.id.lv);
        adapter = new SMSSendAdapter(this, sendItemList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                List<String> list = new ArrayList<String>();
                list.add("修改名称");
                list.add("过滤规则");
                list.add("删除");
                String[] ss = list.toArray(new String[list.size()]);

                new AlertDialog.Builder(SMSSendActivity.this)
                        .setTitle("选择操作")
                        .setCancelable(true)
                        .setItems(ss, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Menu indexes follow the order of the labels added above: 0
                                // renames, 1 edits the filter rules, and anything else deletes.
                                if (which == 0) {
                                    SMSSendItem item = sendItemList.get(position);
                                    showEditNameDialog(item);
                                } else if (which == 1) {
                                    SMSSendItem item = sendItemList.get(position);
                                    Intent intent = new Intent(SMSSendActivity.this, SMSSendFilterActivity.class);
                                    // The filter screen loads the row by this id. Its result
                                    // triggers onActivityResult, which reloads the list.
                                    intent.putExtra("id", item.getId());
                                    startActivityForResult(intent, 0);
                                }
                                else {
                                    try {
                                        // The list is reloaded only when the delete succeeds. On
                                        // failure the row stays visible and the error message is
                                        // shown.
                                        db.delete(sendItemList.get(position));
                                        reloadList();
                                    }catch (Exception e){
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
     * Renames the item in place and writes it back by primary key. The in-memory item keeps the
     * new name even if the update fails.
     */
    private void showEditNameDialog( final SMSSendItem item){
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_websend_name, null, false);
        final EditText et_name = (EditText)view.findViewById(R.id.et_name);
        et_name.setText(item.getName());

        new AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        item.setName(et_name.getText().toString());
                        try {
                            db.update(item);
                            reloadList();
                        }catch (Exception e)
                        {
                            ToastUtils.show(e.getMessage());
                            LogUtils.w(e.getMessage());
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void initViews() {

        boolean cheapMode = PreferenceUtils.getBoolean("allow_cheap_mode");
        SwitchCompat switch_cheap_mode = (SwitchCompat) findViewById(R.id.switch_cheap_mode);
        switch_cheap_mode.setChecked(cheapMode);
        switch_cheap_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.putBoolean("allow_cheap_mode", isChecked);
            }
        });

        Spinner spinner_card = (Spinner) findViewById(R.id.spinner_card);
        String[] ss = {"主卡", "副卡"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ss);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_card.setAdapter(adapter);
        // The stored slot is used directly as the spinner index, so only 0 or 1 matches an entry
        // in the two-item array.
        int selectedSlot = PreferenceUtils.getInt("sms_send_slot");
        spinner_card.setSelection(selectedSlot);
        // The spinner may report its initial selection on layout, which writes back the value that
        // was just read.
        spinner_card.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                PreferenceUtils.putInt("sms_send_slot", pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        int dayMaxSmsCount = PreferenceUtils.getInt("day_max_sms_count");
        EditText et_day_sms_max_count = (EditText) findViewById(R.id.et_day_sms_max_count);
        et_day_sms_max_count.setText("" + dayMaxSmsCount);
        et_day_sms_max_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Non-numeric text, including an empty field while the user edits, is stored as 0.
                // For example, clearing "50" saves 0 before "5" is typed.
                int count = 0;
                try {
                    count =  Integer.parseInt(charSequence.toString());
                }catch (Exception e){
                    ;
                }
                PreferenceUtils.putInt("day_max_sms_count", count);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        int monthMaxSmsCount = PreferenceUtils.getInt("month_max_sms_count");
        EditText et_month_sms_max_count = (EditText) findViewById(R.id.et_month_sms_max_count);
        et_month_sms_max_count.setText("" + monthMaxSmsCount);
        et_month_sms_max_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same parsing rule as the daily cap: any text that does not parse is stored as 0.
                int count = 0;
                try {
                    count =  Integer.parseInt(charSequence.toString());
                }catch (Exception e){
                    ;
                }
                PreferenceUtils.putInt("month_max_sms_count", count);
            }

            @Override
            public void afterTextChanged(Editable editable) {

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
    }

    /**
     * The text is trimmed, and only an empty result is rejected. No other check is made on the
     * number's format.
     */
    private void addAction() {
        EditText et_phone = (EditText) findViewById(R.id.edit_phone);
        String phone = et_phone.getText().toString().trim();
        if (phone.isEmpty()) {
            ToastUtils.showToast(this, "请输入有效的电话号码");
            return;
        }
        SMSSendItem item = new SMSSendItem();
        item.setEnable(true);
        item.setPhone(phone);
        try {
            // New rows start enabled. The list is reloaded and the input is cleared even if the
            // save fails.
            db.save(item);
        } catch (Exception e) {
            ToastUtils.show("操作失败：" + e.getMessage());
            LogUtils.w("操作失败：" + e.getMessage());
        }
        reloadList();
        et_phone.setText("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        reloadList();
    }

    private void reloadList() {

        List<SMSSendItem> list = null;
        try {
            // Sorted by id, so rows appear in creation order. At most 1000 are loaded.
            list = db.selector(SMSSendItem.class).orderBy("id").limit(1000).findAll();
        } catch (Exception e) {
            ToastUtils.show(e.getMessage());
        }

        // On a query failure the list is emptied, not left stale, because list stays null.
        sendItemList.clear();
        if (list != null)
            sendItemList.addAll(list);
        adapter.notifyDataSetChanged();
    }

}

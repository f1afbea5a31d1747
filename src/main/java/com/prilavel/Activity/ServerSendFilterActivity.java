/*
 * Edits one forwarding filter rule held on the server. It fetches all rules, keeps the one whose
 * id equals the "id" intent extra, and lets the user change a regular expression and a filter mode
 * for either the title or the content side of that rule. The radio group picks which side the text
 * box and spinner show. The get/set helpers map that choice to the titleReg/titleFilterMode or
 * contentReg/contentFilterMode keys of the shared dataItem. Views are wired only after the rule
 * arrives, because the helpers read dataItem. Saving writes the current side back and sends the
 * whole object; testing runs the regex locally.
 */
package com.prilavel.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilavel.NetWork.Api;
import com.prilavel.NetWork.HttpUtils;
import com.prilavel.R;
import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.Constant;
import com.prilavel.Utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class ServerSendFilterActivity extends BaseActivity {

    private RadioGroup radioGroup;
    private EditText et_reg;
    private Button btn_test;
    private EditText et_text;
    /**
     * Rule fetched from the server, converted to a fastjson object. It stays null until loadData
     * finds a matching id, and every get/set helper below reads or writes it.
     */
    JSONObject dataItem;
    private Button btn_save;
    private Spinner spinner_mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpsend_filter);
        initTitleBar();
        loadData();
    }

    private void loadData() {
        Api.queryWebFilter(new HttpUtils.Callback() {
            @Override
            public void done(Boolean success, org.json.JSONObject json) {
                if (success) {
                    // The response must carry status true; otherwise the server's msg, or a
                    // generic failure text, is shown and no views are wired.
                    if (json.optBoolean("status", false)) {
                        JSONArray ruleArray = json.optJSONArray("data");
                        for (int i = 0; i < ruleArray.length(); i++) {
                            try {
                                org.json.JSONObject item = (org.json.JSONObject) ruleArray.get(i);
                                // Compares each item against the "id" extra from the launching
                                // intent. The loop does not stop at a match, so if several items
                                // share that id the last one wins.
                                if (item.optString("id", "").equals(getIntent().getStringExtra("id"))) {
                                    dataItem = JSONObject.parseObject(item.toString());
                                }
                            } catch (Exception e) {
                                ToastUtils.show(e.getMessage());
                            }
                        }
                        // A missing rule leaves nothing to edit, so the activity closes rather
                        // than building views that would read a null dataItem.
                        if (dataItem != null) {
                            initViews();
                        } else {
                            finish();
                        }
                    } else {
                        ToastUtils.show(json.optString("msg", "查询失败"));
                    }
                } else {
                    ToastUtils.show("查询失败");
                }
            }
        });
    }

    private void initTitleBar() {
        String title = getIntent().getStringExtra("name");
        // 标题
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("过滤规则-" + title);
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
                CommonUtils.openWebUrl(Constant.FILTER_URL);
            }
        });
    }

    /**
     * The key depends on the radio button checked at call time: rb_number selects the title
     * fields, any other choice the content fields; all four helpers follow this rule.
     */
    private String getFilterReg(){
        if(radioGroup.getCheckedRadioButtonId() == R.id.rb_number) {
            return dataItem.getString("titleReg");
        }else{
            return dataItem.getString("contentReg");
        }
    }
    private void setFilterReg(String value){
        if(radioGroup.getCheckedRadioButtonId() == R.id.rb_number) {
            dataItem.put("titleReg", value);

        }else{
            dataItem.put("contentReg", value);
        }
    }
    /**
     * getIntValue turns a missing key into 0, so a rule without a stored mode opens on the first
     * spinner entry, ignore mode.
     */
    private int getFilterMode(){
        if(radioGroup.getCheckedRadioButtonId() == R.id.rb_number) {
            return dataItem.getIntValue("titleFilterMode");
        }else{
            return dataItem.getIntValue("contentFilterMode");
        }
    }
    private void setFilterMode(int value){
        try {
            if (radioGroup.getCheckedRadioButtonId() == R.id.rb_number) {
                dataItem.put("titleFilterMode", value);
            } else {
                dataItem.put("contentFilterMode", value);
            }
        }catch (Exception e){}
    }

    private void initViews() {
        // radioGroup must be assigned before getFilterReg runs, since the helpers query its
        // checked id.
        radioGroup = findViewById(R.id.radioGroup);
        et_reg = findViewById(R.id.et_reg);
        et_reg.setText(getFilterReg());

        et_text = findViewById(R.id.et_text);
        btn_test = findViewById(R.id.btn_test);
        btn_test.setSelected(true);
        btn_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               testAction();
            }
        });

        btn_save = findViewById(R.id.btn_save);
        btn_save.setSelected(true);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               saveAction();
            }
        });

        spinner_mode = findViewById(R.id.spinner_mode);
        // Spinner positions are the stored mode values: 0 ignores the rule and forwards
        // everything, 1 blocks on a match, 2 forwards only on a match. testAction relies on the
        // same numbering.
        String[] datas = new String[]{
                "忽略模式（忽略规则，全部转发）",
                "禁止模式（匹配到不转发）",
                "允许模式（匹配到转发）"
        };
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, datas);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_mode.setAdapter(adapter);
        spinner_mode.setSelection(getFilterMode());

        // Switching sides reloads the spinner and text from dataItem. Edits to the previous side
        // are not copied into dataItem here; only saveAction writes back, and only for the side
        // checked at that moment.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                spinner_mode.setSelection(getFilterMode());
                et_reg.setText(getFilterReg());
            }
        });
    }

    private void saveAction() {
        // The visible side is written into dataItem before the request, so it carries the latest
        // text and mode together with the unchanged other side.
        setFilterReg(et_reg.getText().toString());
        setFilterMode(spinner_mode.getSelectedItemPosition());
        Api.editWebFilter(getIntent().getStringExtra("id"), dataItem, new HttpUtils.Callback() {
            @Override
            public void done(Boolean success, org.json.JSONObject json) {
                if(success) {
                    if (json.optBoolean("status", false)) {
                        setResult(0);
                        ToastUtils.show("操作成功");
                    }else {
                        ToastUtils.show(json.optString("msg", "操作失败"));
                    }
                }else {
                    ToastUtils.show("操作失败");
                }
            }
        });
    }

    /**
     * Checks the pattern against the sample text without contacting the server. find() accepts a
     * match anywhere in the text, so pattern \d{6} on "code 123456" hits: mode 1 then reports no
     * forwarding and mode 2 reports forwarding.
     */
    private void testAction() {
        String str = et_text.getText().toString();
        String reg = et_reg.getText().toString();

        try {
            Pattern pattern = Pattern.compile(reg);
            Matcher matcher = pattern.matcher(str);
            Boolean findResult = matcher.find();
            int type = spinner_mode.getSelectedItemPosition();
            if(type == 1){
                if(findResult){
                    ToastUtils.show("禁止模式下，命中规则，不转发");
                }else{
                    ToastUtils.show("禁止模式下，没有命中规则，将会转发");
                }
            }else if(type == 2){
                if(findResult){
                    ToastUtils.show("允许模式下，命中规则，将会转发");
                }else{
                    ToastUtils.show("允许模式下，没有命中规则，不转发");
                }
            }else{
                ToastUtils.show("忽略模式下，全部将会转发");
            }
        }catch (Exception e){
            ToastUtils.show("正则表达式格式错误");
        }
    }

}

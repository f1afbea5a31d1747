/*
 * Lets the user view, try out and save the title and content filter rules of one account entry
 * fetched from the server. onCreate fills the title bar, then loadData queries the account list
 * and keeps the entry whose open_id matches the intent extra in wxItem. Only after that does
 * initViews bind the widgets, so the rule getters and setters rely on both wxItem and radioGroup
 * being set. The checked radio button picks which pair of keys, title or content, the regex box
 * and mode spinner read and write. Saving copies the on-screen values into wxItem and sends the
 * whole object, while testing runs the regex locally against sample text and reports what the
 * chosen mode would do.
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

import java.util.regex.Pattern;

import org.json.JSONArray;

public class MPSendFilterActivity extends BaseActivity {

    private Spinner spinner_mode;
    private EditText et_text;
    private EditText et_reg;
    private RadioGroup radioGroup;
    private Button btn_test;
    private Button btn_save;
    /**
     * Copy of the matched server entry, null until loadData finds a match; edits pile up here and
     * are sent only by saveAction.
     */
    JSONObject wxItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpsend_filter);
        initTitleBar();
        loadData();
    }

    private void loadData() {
        Api.queryMPUser(new HttpUtils.Callback() {
            @Override
            public void done(Boolean success, org.json.JSONObject result) {
                if (success) {
                    if (result.optBoolean("status", false) == true) {
                        JSONArray jsonArray = result.optJSONArray("data");
                        // Each match overwrites wxItem, so if several entries share the open_id
                        // the last one is kept.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                org.json.JSONObject item = (org.json.JSONObject) jsonArray.get(i);
                                // When the intent has no open_id extra, equals gets null and is
                                // false for every item, so wxItem stays null.
                                if (item.optString("open_id", "").equals(getIntent().getStringExtra("open_id"))) {
                                    // Converts the org.json item to fastjson through its string
                                    // form so the rest of the class can use the fastjson getters
                                    // and put.
                                    wxItem = JSONObject.parseObject(item.toString());
                                }
                            } catch (Exception e) {
                                ToastUtils.show(e.getMessage());
                            }
                        }
                        // With no matching entry the screen closes without any message.
                        if (wxItem != null) {
                            initViews();
                        } else {
                            finish();
                        }
                    } else {
                        ToastUtils.show(result.optString("msg", "查询失败"));
                    }
                } else {
                    ToastUtils.show("查询失败");
                }
            }
        });
    }

    private void initTitleBar() {
        String name = getIntent().getStringExtra("nickname");
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText("过滤规则-" + name);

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
            public void onClick(View v) {
                CommonUtils.openWebUrl(Constant.FILTER_URL);
            }
        });
    }

    /**
     * rb_number selects the title keys; any other checked id, including none, selects the content
     * keys.
     */
    private String getFilterReg() {
        if (radioGroup.getCheckedRadioButtonId() == R.id.rb_number) {
            return wxItem.getString("titleReg");
        } else {
            return wxItem.getString("contentReg");
        }
    }

    private void setFilterReg(String value) {
        if (radioGroup.getCheckedRadioButtonId() == R.id.rb_number) {
            wxItem.put("titleReg", value);
        } else {
            wxItem.put("contentReg", value);
        }
    }

    /**
     * getIntValue yields 0 when the key is absent, which selects spinner position 0, the ignore
     * mode.
     */
    private int getFilterMode() {
        if (radioGroup.getCheckedRadioButtonId() == R.id.rb_number) {
            return wxItem.getIntValue("titleFilterMode");
        } else {
            return wxItem.getIntValue("contentFilterMode");
        }
    }

    /**
     * Any exception thrown while storing the mode is swallowed.
     */
    private void setFilterMode(int value) {
        try {
            if (radioGroup.getCheckedRadioButtonId() == R.id.rb_number) {
                wxItem.put("titleFilterMode", value);
            } else {
                wxItem.put("contentFilterMode", value);
            }
        } catch (Exception e) {
        }
    }

    private void initViews() {
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        et_reg = (EditText) findViewById(R.id.et_reg);
        et_reg.setText(getFilterReg());
        et_text = (EditText) findViewById(R.id.et_text);
        btn_test = (Button) findViewById(R.id.btn_test);
        btn_test.setSelected(true);
        btn_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testAction();
            }
        });
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setSelected(true);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAction();
            }
        });
        spinner_mode = (Spinner) findViewById(R.id.spinner_mode);
        // The array index is the stored mode value: 0 ignore, 1 deny, 2 allow, matching the
        // branches in testAction.
        String[] modes = new String[]{"忽略模式（忽略规则，全部转发）", "禁止模式（匹配到不转发）", "允许模式（匹配到转发）"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, modes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_mode.setAdapter(adapter);
        spinner_mode.setSelection(getFilterMode());
        // Switching the target reloads both widgets from wxItem, so text typed for the previous
        // target is replaced, because only saveAction writes the widgets back.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                spinner_mode.setSelection(getFilterMode());
                et_reg.setText(getFilterReg());
            }
        });
    }

    private void saveAction() {
        // Only the currently selected target is written back; the other target keeps whatever
        // wxItem already held.
        setFilterReg(et_reg.getText().toString());
        setFilterMode(spinner_mode.getSelectedItemPosition());
        Api.changeMPInfo(wxItem, new HttpUtils.Callback() {
            @Override
            public void done(Boolean success, org.json.JSONObject result) {
                if (success) {
                    if (result.optBoolean("status", false) == true) {
                        // The screen stays open after a successful save; only result code 0 is
                        // set.
                        setResult(0);
                        ToastUtils.show("操作成功");
                    } else {
                        ToastUtils.show(result.optString("msg", "操作失败"));
                    }
                } else {
                    ToastUtils.show("操作失败");
                }
            }
        });
    }

    private void testAction() {
        String title = et_text.getText().toString();
        String reg = et_reg.getText().toString();
        try {
            // find searches for the pattern anywhere in the text, so "\d+" against "abc123" is a
            // hit, and an empty regex hits any text. An invalid pattern throws and ends in the
            // catch below.
            Boolean is_match = Pattern.compile(reg).matcher(title).find();
            // Uses the spinner's current position rather than the saved mode, so an unsaved choice
            // can be tried.
            int mode = spinner_mode.getSelectedItemPosition();
            if (mode == 1) {
                if (is_match) {
                    ToastUtils.show("禁止模式下，命中规则，不转发");
                } else {
                    ToastUtils.show("禁止模式下，没有命中规则，将会转发");
                }
            } else if (mode == 2) {
                if (is_match) {
                    ToastUtils.show("允许模式下，命中规则，将会转发");
                } else {
                    ToastUtils.show("允许模式下，没有命中规则，不转发");
                }
            } else {
                ToastUtils.show("忽略模式下，全部将会转发");
            }
        } catch (Exception e) {
            ToastUtils.show("正则表达式格式错误");
        }
    }
}

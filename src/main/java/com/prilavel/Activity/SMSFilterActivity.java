/*
 * Edits the SMS filter for one of two targets, sender number or message content, chosen by a radio
 * group. Each target has its own regex key and mode key in preferences. Four accessor methods pick
 * the key by checking which radio button is selected when they are called, so every read and write
 * goes to the target shown at that moment. Switching targets reloads that target's saved regex and
 * mode into the form. Save stores both values and closes the screen. Test runs the regex against
 * sample text and reports the result for the selected mode without storing anything.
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

import com.prilavel.R;
import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.Constant;
import com.prilavel.Utils.PreferenceUtils;
import com.prilavel.Utils.ToastUtils;

import java.util.regex.Pattern;

public class SMSFilterActivity extends BaseActivity {


    private EditText et_text;
    private EditText et_reg;
    private Button btn_test;
    private Button btn_save;
    private Spinner spinner_mode;
    private RadioGroup radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_filter);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("短信过滤");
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
                // The 说明 action opens a web page through `CommonUtils` instead of showing a
                // dialog.
                CommonUtils.openWebUrl(Constant.FILTER_URL);
            }
        });
    }

    /**
     * Any selection other than `rb_number`, including no selection, maps to the content keys.
     * `radioGroup` must be assigned before this or the other three accessors run.
     */
    private String getFilterReg() {
        if (radioGroup.getCheckedRadioButtonId() == R.id.rb_number) {
            return PreferenceUtils.getString("sms_number_filter_reg");
        } else {
            return PreferenceUtils.getString("sms_content_filter_reg");
        }
    }

    private void setFilterReg(String value) {
        if (radioGroup.getCheckedRadioButtonId() == R.id.rb_number) {
            PreferenceUtils.putString("sms_number_filter_reg", value);
        } else {
            PreferenceUtils.putString("sms_content_filter_reg", value);
        }
    }

    /**
     * The stored int is used directly as the spinner position, so valid values are 0 to 2,
     * matching the order of `items` in `initViews`.
     */
    private int getFilterMode() {
        if (radioGroup.getCheckedRadioButtonId() == R.id.rb_number) {
            return PreferenceUtils.getInt("sms_number_filter_mode");
        } else {
            return PreferenceUtils.getInt("sms_content_filter_mode");
        }
    }

    private void setFilterMode(int value) {
        if (radioGroup.getCheckedRadioButtonId() == R.id.rb_number) {
            PreferenceUtils.putInt("sms_number_filter_mode", value);
        } else {
            PreferenceUtils.putInt("sms_content_filter_mode", value);
        }
    }

    private void initViews() {
        // Assigned first because `getFilterReg` on the line below reads it.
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
        // Position fixes the mode number: 0 ignore, 1 block, 2 allow. `testAction` compares
        // against 1 and 2.
        String[] items = {"忽略模式（忽略规则，全部转发）", "禁止模式（匹配到不转发）", "允许模式（匹配到转发）"};
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_mode.setAdapter(arrayAdapter);
        spinner_mode.setSelection(getFilterMode());
        // Switching targets replaces the form with the other target's stored values, so unsaved
        // edits to the regex or mode are discarded.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                spinner_mode.setSelection(getFilterMode());
                et_reg.setText(getFilterReg());
            }
        });
    }

    /**
     * Writes only to the target selected when save is pressed; the other target keeps its stored
     * rule.
     */
    private void saveAction() {
        setFilterReg(et_reg.getText().toString());
        setFilterMode(spinner_mode.getSelectedItemPosition());
        ToastUtils.show("保存成功");
        finish();
    }

    private void testAction() {
        String sendText = et_text.getText().toString();
        String regText = et_reg.getText().toString();
        try {
            // `find()` succeeds on a match anywhere in the text, not only a full match. For
            // example, the regex "银行" hits any message containing that word, and an empty regex
            // matches every text. An invalid pattern throws here and ends in the catch below.
            Boolean matchSucc = Pattern.compile(regText).matcher(sendText).find();
            final int filterMode = spinner_mode.getSelectedItemPosition();
            if (filterMode == 1) {
                // 禁止模式
                if (matchSucc) {
                    ToastUtils.show("通知过滤禁止模式下，命中规则，不转发");
                } else {
                    ToastUtils.show("通知过滤禁止模式下，没有命中规则，将会转发");
                }
            } else if (filterMode == 2) {
                // 允许模式
                if (matchSucc) {
                    ToastUtils.show("通知过滤允许模式下，命中规则，将会转发");
                } else {
                    ToastUtils.show("通知过滤允许模式下，没有命中规则，不转发");
                }
            } else {
                ToastUtils.show("通知过滤忽略模式下，全部将会转发");
            }
        } catch (Exception e) {
            ToastUtils.show("正则表达式格式错误");
        }
    }
}

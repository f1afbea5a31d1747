/*
 * Edits and tests regex filters for forwarded notifications, keeping separate pattern and mode
 * values for the title and for the content. A radio group picks which of the two the screen works
 * on, and every preference getter and setter reads the group's current selection to choose its
 * key. initViews loads the selected pair into the pattern field and mode spinner, and switching
 * the radio reloads them. Testing only reports by toast what the current mode would do. Saving
 * writes the pair for the selected target and closes the screen.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotifyFilterActivity extends BaseActivity {
    /**
     * This must be bound before any filter getter or setter runs, because each one reads its
     * checked id.
     */
    private RadioGroup radioGroup;
    private EditText et_reg;
    private EditText et_text;
    private Spinner spinner_mode;
    private Button btn_test, btn_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_filter);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("通知过滤");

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
            public void onClick(View view) {
                CommonUtils.openWebUrl(Constant.FILTER_URL);
            }
        });
    }

    private String getFilterReg(){
        // The rb_number button selects the title keys; any other selection, including none, falls
        // through to the content keys.
        if(radioGroup.getCheckedRadioButtonId() == R.id.rb_number){
            return PreferenceUtils.getString("notify_title_filter_reg");
        }else{
            return PreferenceUtils.getString("notify_content_filter_reg");
        }
    }

    private void setFilterReg(String reg){
        if(radioGroup.getCheckedRadioButtonId() == R.id.rb_number){
            PreferenceUtils.putString("notify_title_filter_reg", reg);
        }else{
            PreferenceUtils.putString("notify_content_filter_reg", reg);
        }
    }

    private int getFilterMode(){
        if(radioGroup.getCheckedRadioButtonId() == R.id.rb_number){
            return PreferenceUtils.getInt("notify_title_filter_mode");
        }else{
            return PreferenceUtils.getInt("notify_content_filter_mode");
        }
    }

    private void setFilterMode(int mode){
        if(radioGroup.getCheckedRadioButtonId() == R.id.rb_number){
            PreferenceUtils.putInt("notify_title_filter_mode", mode);
        }else{
            PreferenceUtils.putInt("notify_content_filter_mode", mode);
        }
    }

    private void initViews(){
        // This is assigned first because the getFilterReg call just below already depends on the
        // radio selection.
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

        et_reg = (EditText) findViewById(R.id.et_reg);
        et_reg.setText(getFilterReg());

        et_text = (EditText) findViewById(R.id.et_text);
        
        btn_test = (Button) findViewById(R.id.btn_test);
        btn_test.setSelected(true);
        btn_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                testAction();
            }
        });

        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setSelected(true);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAction();
            }
        });

        spinner_mode = (Spinner) findViewById(R.id.spinner_mode);

        // The mode numbering matches the network filter screen: 0 ignores the rule and forwards
        // all, 1 blocks on a match, and 2 forwards only on a match.
        String[] mylist = {"忽略模式（忽略规则，全部转发）","禁止模式（匹配到不转发）","允许模式（匹配到转发）"};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, mylist);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner_mode.setAdapter(adapter);
        // The stored mode becomes the spinner position directly, so it has to be 0, 1 or 2.
        spinner_mode.setSelection(getFilterMode());

        // This listener is registered after the initial load. On each switch it replaces the field
        // and spinner with the stored values of the newly selected target, so unsaved edits to the
        // previous target are discarded.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
               spinner_mode.setSelection(getFilterMode());
               et_reg.setText(getFilterReg());
            }
        });

    }

    private void saveAction(){
        setFilterReg(et_reg.getText().toString());
        // Both values go to whichever target is selected at save time, not necessarily the one
        // that was loaded first.
        setFilterMode(spinner_mode.getSelectedItemPosition());
        ToastUtils.show("保存成功");
        finish();
    }

    private void testAction(){
        String text = et_text.getText().toString();
        String reg =  et_reg.getText().toString();

        try{
            // The pattern is compiled before the mode check, so a bad pattern is reported even
            // when ignore mode would forward everything.
            Pattern pattern = Pattern.compile(reg);
            Matcher matcher = pattern.matcher(text);
            // find succeeds on a match anywhere in the text; for example, pattern code hits in the
            // text your code is 1234.
            Boolean b_find = matcher.find();

            int spinner_mode_position = spinner_mode.getSelectedItemPosition();

            if(spinner_mode_position==1){
                if(b_find){
                    ToastUtils.show("通知过滤禁止模式下，命中规则，不转发");
                }else{
                    ToastUtils.show("通知过滤禁止模式下，没有命中规则，将会转发");
                }
            }else if(spinner_mode_position==2){
                if(b_find){
                    ToastUtils.show("通知过滤允许模式下，命中规则，将会转发");
                }else{
                    ToastUtils.show("通知过滤允许模式下，没有命中规则，不转发");
                }
            }else{
                ToastUtils.show("通知过滤忽略模式下，全部将会转发");
            }

        }catch (Exception e){
            // Pattern.compile throws PatternSyntaxException for a malformed pattern, and catching
            // it here turns that into a format-error toast.
            ToastUtils.show("正则表达式格式错误");
        }

    }
}

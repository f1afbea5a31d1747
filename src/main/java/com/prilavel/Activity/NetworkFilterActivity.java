/*
 * Lets the user edit and try out a regular-expression filter for network-change forwarding, kept
 * in preferences as a pattern string and a mode index. onCreate sets up the title bar, and then
 * initViews loads the saved pattern and mode into an edit field and a three-entry spinner. The
 * test button runs the field's pattern against sample text and reports by toast whether the chosen
 * mode would forward it, without saving anything. The save button writes both values back and
 * closes the screen, so leaving with back discards edits.
 */
package com.prilavel.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.prilavel.R;
import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.Constant;
import com.prilavel.Utils.PreferenceUtils;
import com.prilavel.Utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkFilterActivity extends BaseActivity {
    private EditText et_reg;
    private EditText et_text;
    private Spinner spinner_mode;
    private Button btn_test, btn_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_filter);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("网络切换内容过滤");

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
                // The explain link opens the same fixed page that the notification filter screen
                // uses.
                CommonUtils.openWebUrl(Constant.FILTER_URL);
            }
        });
    }

    /**
     * The pattern and mode live under fixed preference keys, and within this screen these four
     * helpers are the only places that read or write them.
     */
    private String getFilterReg(){
        return PreferenceUtils.getString("network_content_filter_reg");
    }

    private void setFilterReg(String reg){
        PreferenceUtils.putString("network_content_filter_reg", reg);
    }

    private int getFilterMode(){
        return PreferenceUtils.getInt("network_content_filter_mode");
    }

    private void setFilterMode(int mode){
        PreferenceUtils.putInt("network_content_filter_mode", mode);
    }

    private void initViews(){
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

        // The entry order defines the stored mode value: 0 ignores the rule and forwards
        // everything, 1 blocks messages that match, and 2 forwards only messages that match.
        // testAction relies on the same numbering.
        String[] mylist = {"忽略模式（忽略规则，全部转发）","禁止模式（匹配到不转发）","允许模式（匹配到转发）"};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, mylist);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner_mode.setAdapter(adapter);
        // The saved mode is used directly as the spinner position, so it must stay within 0 to 2.
        spinner_mode.setSelection(getFilterMode());
    }

    private void saveAction(){
        setFilterReg(et_reg.getText().toString());
        // The mode is stored as the spinner position rather than the label text, so reordering the
        // entries would change the meaning of values already saved.
        setFilterMode(spinner_mode.getSelectedItemPosition());
        ToastUtils.show("保存成功");
        finish();
    }

    private void testAction(){
        String text = et_text.getText().toString();
        String reg =  et_reg.getText().toString();

        try{
            // The pattern is compiled before the mode is checked, so a malformed pattern reports
            // an error even in ignore mode.
            Pattern pattern = Pattern.compile(reg);
            Matcher matcher = pattern.matcher(text);
            // find succeeds on a match anywhere in the text rather than requiring the whole text
            // to match; for example, pattern abc hits in xxabcxx.
            boolean b_find = matcher.find();

            int spinner_mode_position = spinner_mode.getSelectedItemPosition();

            if(spinner_mode_position==1){
                if(b_find){
                    ToastUtils.show("禁止模式下，命中规则，不转发");
                }else{
                    ToastUtils.show("禁止模式下，没有命中规则，将会转发");
                }
            }else if(spinner_mode_position==2){
                if(b_find){
                    ToastUtils.show("允许模式下，命中规则，将会转发");
                }else{
                    ToastUtils.show("允许模式下，没有命中规则，不转发");
                }
            }else{
                ToastUtils.show("忽略模式下，全部将会转发");
            }

        }catch (Exception e){
            // An invalid pattern makes Pattern.compile throw PatternSyntaxException, which is
            // caught here so the screen shows a format-error toast instead of crashing.
            ToastUtils.show("正则表达式格式错误");
        }
    }
}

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
import com.prilavel.Utils.DbUtils;
import com.prilavel.Utils.LogUtils;
import com.prilavel.Utils.ToastUtils;
import com.prilavel.common.SMSSendItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * Edits one forwarding item's filter. The radio group picks whether the number (title) fields or
 * the content fields are being read and written.
 */
public class SMSSendFilterActivity extends BaseActivity {

    private Button btn_save;
    private EditText et_text;
    private EditText et_reg;
    private Button btn_test;
    private RadioGroup radioGroup;
    private Spinner spinner_mode;

    SMSSendItem sendItem;
    DbManager db = DbUtils.getDbManager();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_websend_filter);

        initTitleBar();
        initViews();
    }

    private void initTitleBar(){
        ((TextView) findViewById(R.id.tv_title)).setText("短信转发过滤规则");
        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv_more = (TextView)findViewById(R.id.tv_more);
        tv_more.setVisibility(View.VISIBLE);
        tv_more.setText("说明");
        tv_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonUtils.openWebUrl(Constant.FILTER_URL);
            }
        } );
    }

    /**
     * Any checked button other than rb_number, including no selection, maps to the content fields.
     */
    private String getFilterReg() {
        int type = radioGroup.getCheckedRadioButtonId();
        if (type == R.id.rb_number) {
            return sendItem.getTitleReg();
        } else {
            return sendItem.getContentReg();
        }
    }

    private void setFilterReg(String ss) {
        int type = radioGroup.getCheckedRadioButtonId();
        if (type == R.id.rb_number) {
            sendItem.setTitleReg(ss);
        } else {
            sendItem.setContentReg(ss);
        }
    }

    private int getFilterMode() {
        int type = radioGroup.getCheckedRadioButtonId();
        if (type == R.id.rb_number) {
            return sendItem.getTitleFilterMode();
        } else {
            return sendItem.getContentFilterMode();
        }
    }

    private void setFilterMode(int mode) {
        int type = radioGroup.getCheckedRadioButtonId();
        if (type == R.id.rb_number) {
            sendItem.setTitleFilterMode(mode);
        } else {
            sendItem.setContentFilterMode(mode);
        }
    }


    private void initViews() {
        try {
            // When no id is passed, -1 is queried. A missing row yields null rather than an
            // exception; both end the activity below.
            int id = getIntent().getIntExtra("id", -1);
            sendItem = db.selector(SMSSendItem.class).where("id", "=", id).findFirst();
        } catch (DbException e) {
            LogUtils.w("获取配置失败：" + e.getMessage());
            finish();
        }
        // No id, no stored row or a failed query: nothing to edit.
        if (sendItem == null) {
            finish();
            return;
        }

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
        // The spinner position is stored directly as the filter mode: 0 ignores rules, 1 blocks
        // matches, and 2 allows only matches. Reordering these labels changes what stored values
        // mean.
        String[] ss = {"忽略模式（忽略规则，全部转发）", "禁止模式（匹配到不转发）", "允许模式（匹配到转发）"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ss);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_mode.setAdapter(adapter);
        spinner_mode.setSelection(getFilterMode());

        // Switching the target reloads the mode and pattern from the item. Unsaved edits to the
        // other target are discarded, not kept.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                spinner_mode.setSelection(getFilterMode());
                et_reg.setText(getFilterReg());
            }
        });
    }

    /**
     * Only the currently selected target is written before update. Earlier edits to the other
     * target are lost unless they were saved first.
     */
    private void saveAction() {
        setFilterReg(et_reg.getText().toString());
        setFilterMode(spinner_mode.getSelectedItemPosition());

        try {
            db.update(sendItem);
            ToastUtils.show("保存成功");
            // The result code 0 is ignored by the caller, which reloads on any return.
            setResult(0);
        } catch (Exception e) {
            ToastUtils.show("操作失败：" + e.getMessage());
            LogUtils.w("操作失败：" + e.getMessage());
        }
    }

    private void testAction() {
         String text = et_text.getText().toString();
        String reg = et_reg.getText().toString();

        try {
            Pattern pattern = Pattern.compile(reg);
            Matcher matcher = pattern.matcher(text);
            // find() matches anywhere in the text, not the whole string. Anchors are needed to
            // require a full match.
            Boolean matched = matcher.find();

            int mode = spinner_mode.getSelectedItemPosition();
            if (mode == 1) {
                if (matched)
                    ToastUtils.show("禁止模式下，命中规则，不转发");
                else
                    ToastUtils.show("禁止模式下，没有命中规则，将会转发");
            } else if (mode == 2) {
                if (matched)
                    ToastUtils.show("允许模式下，命中规则，将会转发");
                else
                    ToastUtils.show("允许模式下，没有命中规则，不转发");
            } else {
                ToastUtils.show("忽略模式下，全部将会转发");
            }
        } catch (Exception e) {
            // Any failure here, in practice an invalid pattern from compile, is reported as a
            // malformed regex.
            ToastUtils.show("正则表达式格式错误");
        }
    }

}

/*
 * Edits the filter rule of one stored email-forwarding item. The item is loaded by the integer id
 * extra, and a radio group picks whether its title fields or its content fields are shown and
 * edited. getFilterReg/setFilterReg and getFilterMode/setFilterMode all branch on the same checked
 * radio button, so reads and writes go to whichever pair is selected at that moment. Saving copies
 * the text box and the spinner position into the item and updates its database row. The test
 * button checks a sample text against the typed pattern without touching the item.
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
import com.prilavel.Utils.DbUtils;
import com.prilavel.Utils.LogUtils;
import com.prilavel.Utils.ToastUtils;
import com.prilavel.common.EmailSendItem;

import java.util.regex.Pattern;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class EmailSendFilterActivity extends BaseActivity {

    /**
     * Shared xUtils database handle, used both to load the item in initViews and to update it in
     * saveAction.
     */
    DbManager db = DbUtils.getDbManager();

    /**
     * The row being edited; it holds separate pattern and mode values for title and content, and
     * edits stay in memory until saveAction writes them.
     */
    EmailSendItem sendItem;

    private RadioGroup radioGroup;
    private EditText et_reg;
    private EditText et_text;
    private Button btn_test;
    private Button btn_save;
    private Spinner spinner_mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_websend_filter);

        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("邮箱转发过滤规则");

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
                CommonUtils.openWebUrl(Constant.FILTER_URL);
            }
        });
    }


    /**
     * rb_number checked means the title pattern; any other choice means content.
     */
    private String getFilterReg() {
        if (radioGroup.getCheckedRadioButtonId() == R.id.rb_number) {
            return sendItem.getTitleReg();
        } else {
            return sendItem.getContentReg();
        }
    }

    private void setFilterReg(String reg) {
        if (radioGroup.getCheckedRadioButtonId() == R.id.rb_number) {
            sendItem.setTitleReg(reg);
        } else {
            sendItem.setContentReg(reg);
        }
    }

    /**
     * The returned mode is used directly as a spinner position, so stored modes are expected to be
     * 0, 1 or 2, in the order of the strings built in initViews.
     */
    private int getFilterMode() {
        if (radioGroup.getCheckedRadioButtonId() == R.id.rb_number) {
            return sendItem.getTitleFilterMode();
        } else {
            return sendItem.getContentFilterMode();
        }
    }

    private void setFilterMode(int mode) {
        if (radioGroup.getCheckedRadioButtonId() == R.id.rb_number) {
            sendItem.setTitleFilterMode(mode);
        } else {
            sendItem.setContentFilterMode(mode);
        }
    }

    private void initViews() {

        try {
            // A missing extra gives -1, which the where clause looks up like any other id; unless
            // a row has that id, findFirst yields null and the check below closes the screen.
            int id = getIntent().getIntExtra("id", -1);
            sendItem = db.selector(EmailSendItem.class).where("id", "=", id).findFirst();
        } catch (DbException e) {
            LogUtils.w("获取配置失败：" + e.getMessage());
            finish();
        }
        // No id, no stored row or a failed query: nothing to edit.
        if (sendItem == null) {
            finish();
            return;
        }

        // Views are wired only after sendItem is known to be non-null, because the getters below
        // read from it at once.
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

        et_reg = (EditText) findViewById(R.id.et_reg);
        et_reg.setText(getFilterReg());

        et_text = (EditText) findViewById(R.id.et_text);

        //测试按钮
        btn_test = (Button) findViewById(R.id.btn_test);
        btn_test.setSelected(true);
        btn_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testAction();
            }
        });

        //保存按钮
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setSelected(true);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAction();
            }
        });

        //spinner
        spinner_mode = (Spinner) findViewById(R.id.spinner_mode);

        // Array positions are the stored filter mode values: 0 ignore, 1 block, 2 allow.
        // testAction and getFilterMode depend on this order.
        String[] strings = new String[]{"忽略模式（忽略规则，全部转发）", "禁止模式（匹配到不转发）", "允许模式（匹配到转发）"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_mode.setAdapter(adapter);

        spinner_mode.setSelection(getFilterMode());

        // Switching target reloads both the spinner and the pattern box from the item, so text
        // typed for the previous target and not yet saved is not carried over.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                spinner_mode.setSelection(getFilterMode());
                et_reg.setText(getFilterReg());
            }
        });
    }


    private void saveAction() {

        // Both values go into whichever field pair the radio group selects now; the other pair
        // keeps the values already in the item.
        setFilterReg(et_reg.getText().toString());
        setFilterMode(spinner_mode.getSelectedItemPosition());

        try {
            // Persists the whole item row. On failure the in-memory item is already changed but
            // the stored row stays as it was, and the error is shown as a toast.
            db.update(sendItem);

            ToastUtils.show("保存成功");

            setResult(0);
        } catch (Exception e) {
            ToastUtils.show("操作失败：" + e.getMessage());
            LogUtils.w("操作失败：" + e.getMessage());
        }

    }

    private void testAction() {

        String text = et_text.getText().toString();
        String regstr = et_reg.getText().toString();

        try {
            // Uses the typed text, not the saved item, so a pattern can be tried before saving; an
            // invalid pattern throws and ends in the format-error toast.
            Pattern pattern = Pattern.compile(regstr);
            // find() looks for the pattern anywhere in the text, not a whole-text match: pattern
            // 验证码 against 您的验证码是1234 is a hit, and an empty pattern hits every text.
            Boolean matches = pattern.matcher(text).find();

            // Mode 1 blocks on a hit, 2 forwards only on a hit, and anything else, including 0,
            // forwards everything.
            int mode = spinner_mode.getSelectedItemPosition();
            if (mode == 1) {
                if (matches) {
                    ToastUtils.show("禁止模式下，命中规则，不转发");
                } else {
                    ToastUtils.show("禁止模式下，没有命中规则，将会转发");
                }
            } else if (mode == 2) {
                if (matches) {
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

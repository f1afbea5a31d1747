/*
 * Edits the filter rules of one stored forwarding target, which is loaded by the intent's "id"
 * extra. The radio group chooses whether the title pair or the content pair is shown and written.
 * Each pair has a regex and a mode. The four pair accessors all test the same radio check, so
 * reads and writes always reach the same pair. A test button checks the typed regex against sample
 * text. Saving copies the fields into the selected pair and then updates the whole row.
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
import com.prilavel.common.UrlItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 网络转发过滤规则
 */
public class WebSendFilterActivity extends BaseActivity {
    /**
     * The row being edited; it is loaded in initViews before any listener is attached, and every
     * pair accessor reads or writes it.
     */
    UrlItem urlItem;
    DbManager db = DbUtils.getDbManager();
    private RadioGroup radioGroup;
    private EditText et_reg, et_text;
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
        tv_title.setText("网络转发过滤规则");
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
     * Returns the title regex while rb_number is checked and the content regex otherwise;
     * setFilterReg, getFilterMode and setFilterMode branch on the same check.
     */
    private String getFilterReg() {
        if (radioGroup.getCheckedRadioButtonId() == R.id.rb_number) {
            return urlItem.getTitleReg();
        } else {
            return urlItem.getContentReg();
        }
    }

    private void setFilterReg(String filterReg) {
        if (radioGroup.getCheckedRadioButtonId() == R.id.rb_number) {
            urlItem.setTitleReg(filterReg);
        } else {
            urlItem.setContentReg(filterReg);
        }
    }

    /**
     * The stored mode is used directly as the spinner position: 0 ignore, 1 block, 2 allow, in the
     * order of the list built in initViews.
     */
    private int getFilterMode() {
        if (radioGroup.getCheckedRadioButtonId() == R.id.rb_number) {
            return urlItem.getTitleFilterMode();
        } else {
            return urlItem.getContentFilterMode();
        }
    }

    private void setFilterMode(int filterMode) {
        if (radioGroup.getCheckedRadioButtonId() == R.id.rb_number) {
            urlItem.setTitleFilterMode(filterMode);
        } else {
            urlItem.setContentFilterMode(filterMode);
        }
    }

    private void initViews() {

        try {
            // Falls back to -1 when the caller passed no "id" extra.
            int id = getIntent().getIntExtra("id", -1);
            urlItem = db.selector(UrlItem.class)
                    .where("id", "=", id)
                    .findFirst();
        } catch (DbException e) {
            LogUtils.w("获取配置失败：" + e.getMessage());
            // On a query failure the screen closes, and the return skips all view binding below.
            finish();
            return;
        }
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        et_reg = (EditText) findViewById(R.id.et_reg);


        // Shows the regex of whichever pair the radio group is checked on when the layout opens.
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
        // Entry order matters: the selected position is saved as the mode, and testAction treats 1
        // as block and 2 as allow.
        String[] list = {"忽略模式（忽略规则，全部转发）", "禁止模式（匹配到不转发）", "允许模式（匹配到转发）"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_mode.setAdapter(adapter);
        spinner_mode.setSelection(getFilterMode());

        // Switching pairs replaces the regex field and spinner from urlItem without writing them
        // back, so unsaved edits to the previous pair are dropped.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                spinner_mode.setSelection(getFilterMode());
                et_reg.setText(getFilterReg());
            }
        });
    }


    /**
     * Only the pair selected at save time receives the field values; db.update then writes the
     * whole row, other pair included, as held in urlItem.
     */
    private void saveAction() {
        setFilterReg(et_reg.getText().toString());
        setFilterMode(spinner_mode.getSelectedItemPosition());
        try {
            db.update(urlItem);
            ToastUtils.show("保存成功");
            setResult(0);
        } catch (Exception e) {
            ToastUtils.show("操作失败：" + e.getMessage());
            LogUtils.w("操作失败：" + e.getMessage());
        }
    }

    /**
     * Uses the typed regex and the spinner position, not the saved values, so a rule can be tried
     * before saving.
     */
    private void testAction() {
        String text = et_text.getText().toString();
        String reg = et_reg.getText().toString();

        try {
            // An invalid pattern throws here and lands in the catch, which shows the format error
            // toast.
            Pattern pattern = Pattern.compile(reg);
            Matcher matcher = pattern.matcher(text);
            // find() counts a match anywhere in the text: regex "\d{4}" matches "code 1234 sent"
            // even though the whole string is not digits.
            Boolean is_match = matcher.find();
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
                // Reached for position 0 and any other value besides 1 and 2.
                ToastUtils.show("忽略模式下，全部将会转发");
            }

        } catch (Exception e) {
            ToastUtils.show("正则表达式格式错误");
        }
    }

}

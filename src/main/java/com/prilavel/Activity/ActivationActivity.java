/*
 * Lets the user submit an activation code. The screen sets up a title bar with a back button. The
 * submit button reads the code, rejects an empty one with a toast, and posts it as the "code"
 * field through Api.activeLicense. Feedback comes only from a successful callback: a toast of the
 * server's "msg", or a fixed fallback text when that key is absent.
 */
package com.prilavel.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prilavel.NetWork.Api;
import com.prilavel.NetWork.HttpUtils;
import com.prilavel.R;
import com.prilavel.Utils.ToastUtils;

/**
 * Licence activation: sends the activation code to the backend and shows its answer.
 */
public class ActivationActivity extends BaseActivity {
    /**
     * Assigned in initViews and read by active on every submit click, so initViews must run before
     * the button can be used.
     */
    private EditText et_key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("捐赠激活");
        Button btn_back = findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initViews() {
        et_key = findViewById(R.id.et_key);
        Button btn_submit = findViewById(R.id.btn_submit);
        btn_submit.setSelected(true);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                active();
            }
        });
    }

    /**
     * The text is trimmed first, so a code of only spaces counts as empty and no request is sent.
     */
    private void active() {
        String code = et_key.getText().toString().trim();
        if (code.isEmpty()) {
            ToastUtils.show("请输入激活码");
            return;
        }
        JSONObject param = new JSONObject();
        param.put("code", code);
        Api.activeLicense(param, new HttpUtils.Callback() {
            @Override
            public void done(Boolean isSuccess, org.json.JSONObject result) {
                // When isSuccess is false this callback shows nothing, so the user gets no toast
                // for a failed request.
                if (isSuccess) {
                    ToastUtils.show(result.optString("msg", "激活失败"));
                }
            }
        });
    }
}

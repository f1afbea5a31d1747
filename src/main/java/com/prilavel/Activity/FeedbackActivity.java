/*
 * Collects a feedback text and an optional contact, bundles them with the app version, device
 * info, every stored preference and the current username, and posts the bundle through
 * Api.createFeedback. onClick checks that the feedback is not empty before saveFeedback builds the
 * JSON and shows a progress dialog, which the network callback dismisses. On opening, a dialog
 * with a copy button appears when Constant.WX is non-empty.
 */
package com.prilavel.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.prilavel.NetWork.Api;
import com.prilavel.NetWork.HttpUtils;
import com.prilavel.R;
import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.Constant;
import com.prilavel.Utils.HLUser;
import com.prilavel.Utils.PreferenceUtils;
import com.prilavel.Utils.ToastUtils;

public class FeedbackActivity extends Activity implements View.OnClickListener {

    private EditText et_contact;
    private EditText et_suggest;
    private Button btn_submit;

    /**
     * Created anew in each saveFeedback call and dismissed in the network callback.
     */
    private ProgressDialog mProcessDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("意见反馈");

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
        tv_more.setText("联系我们");
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.joinQQGroup(FeedbackActivity.this);
            }
        });
    }

    private void initView() {

        btn_submit = (Button) findViewById(R.id.btn_submit);
        et_suggest = (EditText) findViewById(R.id.et_suggest);
        et_contact = (EditText) findViewById(R.id.et_contact);

        btn_submit.setOnClickListener(this);

        // The prompt is skipped entirely when Constant.WX is empty; otherwise it appears every
        // time the screen opens.
        if (!TextUtils.isEmpty(Constant.WX)) {

            new AlertDialog.Builder(this).setMessage("有问题优先联系客服微信 " + Constant.WX + " 或点击右上角添加QQ群咨询解决")
                    .setPositiveButton("复制微信号", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CommonUtils.copyClipboard(Constant.WX);
                        }
                    }).create().show();

        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_submit:

                String suggest_text = et_suggest.getText().toString();
                // Only an empty string is rejected; feedback made only of spaces passes. Contact
                // is optional and never checked.
                if (suggest_text.isEmpty()) {
                    ToastUtils.showToast(this, "请填写您的反馈");
                    return;
                }

                String contact_text = et_contact.getText().toString();
                saveFeedback(suggest_text, contact_text);

                break;
        }
    }

    //保存反馈
    private void saveFeedback(String content, String contact) {


        // fastjson's JSONObject builds the request body, while the callback receives an org.json
        // JSONObject; the two are distinct types.
        JSONObject jsonObject = new JSONObject();

        String version = CommonUtils.versionName(this);
        String deviceInfo = CommonUtils.systemInfo();

        //所有配置
        jsonObject.put("config", PreferenceUtils.getAll().toString());
        jsonObject.put("content", content);
        jsonObject.put("version", version);
        jsonObject.put("deviceInfo", deviceInfo);
        // The contact and username keys are left out entirely rather than sent empty when there is
        // no value.
        if (!TextUtils.isEmpty(contact)) {
            jsonObject.put("contact", contact);
        }
        HLUser user = HLUser.getCurrentUser();
        if (user != null) {
            jsonObject.put("username", user.getUsername());
        }


        // A new dialog is made per call; the single field keeps only the latest one for the
        // callback to dismiss.
        mProcessDialog = new ProgressDialog(this);
        mProcessDialog.setMessage("正在提交...");
        mProcessDialog.show();

        Api.createFeedback(jsonObject, new HttpUtils.Callback() {
            @Override
            public void done(Boolean done, org.json.JSONObject result) {

                mProcessDialog.dismiss();
                // When done is false the dialog closes and nothing else is shown; the screen stays
                // open with the entered text.
                if (done) {
                    // A missing status counts as failure. On failure the server's msg is shown,
                    // and the screen closes only on success.
                    Boolean status = result.optBoolean("status", false);
                    if (status) {
                        ToastUtils.show("操作成功");
                        finish();
                    } else {
                        ToastUtils.show(result.optString("msg"));
                    }
                }
            }
        });

    }
}

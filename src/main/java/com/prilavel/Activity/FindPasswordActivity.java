/*
 * Resets an account password. The user enters a username, a new password and a code, and confirms
 * the plain password in a dialog. submit then sends the MD5 of the password with the username and
 * code through Api.resetPassword. When a user is logged in, the username field is filled from that
 * user and hidden along with the code field, so only the new password is typed. A successful reset
 * logs the current user out and closes the screen; failures show the server message or a fixed
 * text.
 */
package com.prilavel.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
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
import com.prilavel.Utils.HLUser;
import com.prilavel.Utils.ToastUtils;

public class FindPasswordActivity extends BaseActivity {
    EditText mUsernameText;
    EditText mPswText;
    EditText et_secure_code;
    ProgressDialog mProgressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findpassword_layout);
        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("重置密码");

        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView(){
        // One dialog is built here and reused for every submit; the callback dismisses it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("正在加载...");

        mUsernameText = (EditText) findViewById(R.id.et_phonenumber);
        mPswText = (EditText) findViewById(R.id.new_password);
        et_secure_code = (EditText) findViewById(R.id.et_secure_code);


        HLUser user = HLUser.getCurrentUser();
        // The fields are INVISIBLE rather than GONE, so they keep their layout space. The username
        // is still read from the hidden field in confirmPassword, and the code stays empty.
        if (user != null) {

            mUsernameText.setVisibility(View.INVISIBLE);
            mUsernameText.setText(user.getUsername());

            et_secure_code.setVisibility(View.INVISIBLE);

        }


        Button btn_reset = (Button) findViewById(R.id.btn_reset);
        btn_reset.setSelected(true);
        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPassword();
            }
        });
    }

    private void confirmPassword() {
        String username = mUsernameText.getText().toString();
        String password = mPswText.getText().toString();
        String secure_code = et_secure_code.getText().toString();

        // The code is not checked here; it may be empty and is sent as it is.
        if (username.isEmpty()) {
            ToastUtils.show("请输入用户名");
            return;
        } else if (!CommonUtils.isPasswordValid(password)) {
            ToastUtils.show("密码至少6位，不能是纯数字");
            return;
        }

        // The password is shown in plain text so the user can check it. The only action button is
        // the negative one, labelled confirm, and dismissing the dialog sends nothing.
        new AlertDialog.Builder(this).setTitle("密码再次确认").setMessage("设置的密码为：" + password).setNegativeButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                submit(username, password, secure_code);

            }
        }).show();

    }

    private void submit(String username, String password, String secure_code) {

        // Only the MD5 digest of the password goes into the request; the plain text stays local.
        String encryPswd = CommonUtils.MD5(password);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("username", username);
        jsonObject.put("password", encryPswd);
        jsonObject.put("secure_code", secure_code);


        mProgressDialog.show();

        Api.resetPassword(jsonObject, new HttpUtils.Callback() {
            @Override
            public void done(Boolean done, org.json.JSONObject result) {

                mProgressDialog.dismiss();
                if (done) {
                    Boolean status = result.optBoolean("status", false);
                    if (status) {

                        // On success the stored session is cleared, so the user must log in again
                        // with the new password.
                        HLUser.logOut();

                        ToastUtils.showToast(FindPasswordActivity.this, "修改成功，请重新登录");
                        finish();

                    } else {
                        String msg = result.optString("msg");
                        // An empty or missing msg falls back to a fixed failure text.
                        if (msg.isEmpty()) {
                            msg = "修改失败";
                        }
                        ToastUtils.show(msg);
                    }
                } else {
                    ToastUtils.showToast(FindPasswordActivity.this, "修改失败");
                }
            }
        });

    }

}

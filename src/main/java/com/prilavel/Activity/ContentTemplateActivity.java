/*
 * Edits one text template kept in preferences under the key passed as the "storage" intent extra,
 * titled by the "title" extra. Every keystroke saves the whole field, so there is no separate save
 * step. onClick appends a {{placeholder}} token chosen by the clicked button's id. Because setText
 * fires the same TextWatcher, an appended token is saved too. The help dialog swaps content for
 * title in its text when the screen title mentions a title template.
 */
package com.prilavel.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prilavel.R;
import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.Constant;
import com.prilavel.Utils.PreferenceUtils;

public class ContentTemplateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Default help text; the content placeholder in it becomes title for title templates.
     */
    private String instrution = "默认模板为{{content}}，根据自己需求自定义转发数据格式，支持网络转发模板变量。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_template);
        this.initTitleBar();
        this.initViews();
    }

    private void initTitleBar() {
        // The intent must carry a "title" extra, since title.contains below dereferences it.
        Bundle arg = getIntent().getExtras();
        String title = (String) arg.get("title");

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(title);

        //显示返回按钮
        Button btn_back = findViewById(R.id.btn_back);
        btn_back.setVisibility(android.view.View.VISIBLE);
        btn_back.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //显示操作按钮
        TextView tv_more = findViewById(R.id.tv_more);
        tv_more.setVisibility(android.view.View.VISIBLE);
        tv_more.setText("说明");
        String finalInstrutionInfo = instrution;
        //判断是否是标题模板
        if (title.contains("标题")) {
            // For example, "默认模板为{{content}}" becomes "默认模板为{{title}}".
            finalInstrutionInfo = finalInstrutionInfo.replace("content", "title");
        }

        // finalInstrutionInfo is reassigned above, so it is copied into a variable the anonymous
        // listener can capture.
        String finalInstrutionInfo1 = finalInstrutionInfo;
        tv_more.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(ContentTemplateActivity.this)
                .setTitle("说明").setMessage(finalInstrutionInfo1).setPositiveButton("知道了", null)
                .setNegativeButton("模板变量", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button opens the template variable reference page at
                        // Constant.WEB_SEND_URL.
                        CommonUtils.openWebUrl(Constant.WEB_SEND_URL);
                    }
                }).show();
            }
        });
    }

    private void initViews() {
        Bundle bundle = getIntent().getExtras();
        // A key containing "title" marks a title template and switches the empty-field hint to
        // {{title}}.
        final String storageKey = (String) bundle.get("storage");
        String content = PreferenceUtils.getString(storageKey);

        EditText et_template = findViewById(R.id.et_template);
        if (storageKey.contains("title")) {
            et_template.setHint("{{title}}");
        }
        // The stored text is loaded before the watcher is attached, so loading does not rewrite
        // the preference.
        et_template.setText(content);
        et_template.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each change overwrites the stored value with the full current text.
                PreferenceUtils.putString(storageKey, charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Stays empty for an unlisted id, so such a click appends nothing but still resets the
        // text.
        String replacement = "";
        switch (v.getId()) {
            case R.id.btn_cid:
                replacement = "{{cid}}";
                break;
            case R.id.btn_timestamp:
                replacement = "{{timestamp}}";
                break;
            case R.id.btn_captcha:
                replacement = "{{captcha}}";
                break;
            case R.id.btn_nickname:
                replacement = "{{nickname}}";
                break;
            case R.id.btn_sign:
                replacement = "{{sign}}";
                break;
            case R.id.btn_title:
                replacement = "{{title}}";
                break;
            case R.id.btn_content:
                replacement = "{{content}}";
                break;
            case R.id.btn_extra:
                replacement = "{{extra}}";
                break;
            case R.id.btn_battery:
                replacement = "{{battery_value}}";
                break;
            case R.id.btn_model:
                replacement = "{{model}}";
                break;
            case R.id.btn_custom_model:
                replacement = "{{custom_model}}";
                break;
            case R.id.btn_ipv4:
                replacement = "{{ipv4}}";
                break;
            case R.id.btn_ipv6:
                replacement = "{{ipv6}}";
                break;
            case R.id.btn_wifi:
                replacement = "{{ssid}}";
                break;
            case R.id.btn_network_type:
                replacement = "{{network_type}}";
                break;
            case R.id.btn_username:
                replacement = "{{username}}";
                break;
            case R.id.btn_udid:
                replacement = "{{udid}}";
                break;
            case R.id.btn_app_version:
                replacement = "{{app_version}}";
                break;
            case R.id.btn_app_name:
                replacement = "{{app_name}}";
                break;
            case R.id.btn_card_name:
                replacement = "{{card_name}}";
                break;
            case R.id.btn_msg_id:
                replacement = "{{msg_id}}";
                break;
            case R.id.btn_msg_app_name:
                replacement = "{{msg_app_name}}";
                break;
            case R.id.btn_msg_app_pkg_name:
                replacement = "{{msg_app_pkg_name}}";
                break;
            case R.id.btn_msg_type:
                replacement = "{{msg_type}}";
                break;
            case R.id.btn_address:
                replacement = "{{address}}";
                break;
            default:
                break;
        }

        //填入字符
        EditText et_template = findViewById(R.id.et_template);
        // Tokens always go at the end, not at the cursor. Example: "abc" plus the cid button gives
        // "abc{{cid}}". setText then moves the cursor to the start and triggers the watcher's
        // save.
        String template = et_template.getText().toString() + replacement;
        et_template.setText(template);
    }

}

/*
 * Moves app settings in and out as text: btn_encode runs the export and btn_generate runs the
 * import. Export copies AppConfigUtils.getOutputConfig() to the clipboard. Import strips
 * ConfigPrefix from the pasted text, decodes it with DesUtils under EncodeKey and parses the
 * result as JSON. It then hands the object to AppConfigUtils.putConfig and closes the screen only
 * when every step succeeds.
 */
package com.prilavel.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prilavel.R;
import com.prilavel.Utils.AppConfigUtils;
import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.DesUtils;
import com.prilavel.Utils.ToastUtils;

import org.json.JSONObject;

public class ConfigureActivity extends BaseActivity {

    private EditText et_secure_key;
    private Button btn_generate;
    private Button btn_encode;
    private String instructions = "出于安全考虑，并非所有配置信息都可以导入和导出。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure);
        this.initTitleBar();
        this.initViews();
    }

    private void initTitleBar() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("配置信息");

        //显示返回按钮
        Button btn_back = findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //显示操作按钮
        TextView tv_more = findViewById(R.id.tv_more);
        tv_more.setVisibility(View.VISIBLE);
        tv_more.setText("说明");
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(ConfigureActivity.this).setTitle("说明").setMessage(instructions).setPositiveButton("知道了", null).show();
            }
        });
    }

    private void initViews() {
        et_secure_key = findViewById(R.id.et_secure_key);

        btn_generate = findViewById(R.id.btn_generate);
        btn_generate.setSelected(true);
        btn_generate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                importConfig();
            }
        });

        btn_encode = findViewById(R.id.btn_encode);
        btn_encode.setSelected(true);
        btn_encode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exportConfig();
            }
        });
    }


    //导出配置
    private void exportConfig() {
        String config = AppConfigUtils.getOutputConfig();
        CommonUtils.copyClipboard(config);
        ToastUtils.show("配置信息已拷贝到剪切板");
    }


    //导入配置
    private void importConfig() {
        // replace removes every occurrence of the prefix, not only a leading one, and surrounding
        // whitespace is kept.
        String config = et_secure_key.getText().toString().replace(AppConfigUtils.ConfigPrefix, "");
        if (config.isEmpty()) {
            ToastUtils.show("请在输入框粘贴配置信息");
            return;
        }

        // An empty decode result is treated as corrupt input, the same as a parse failure below.
        String userConfigStr = DesUtils.decode(AppConfigUtils.EncodeKey, config);
        if (userConfigStr.isEmpty()) {
            ToastUtils.show("导入失败，配置信息损坏");
            return;
        }

        try {
            // On a parse or store failure the pasted text stays in the field, and two toasts show
            // the generic error and the exception message.
            JSONObject userConfig = new JSONObject(userConfigStr);
            AppConfigUtils.putConfig(userConfig);
            // The field is cleared and the screen closed only after putConfig returns without
            // throwing.
            et_secure_key.setText("");
            ToastUtils.show("导入成功");
            finish();
        } catch (Exception e) {
            ToastUtils.show("导入失败，配置信息损坏");
            ToastUtils.show(e.getMessage());
        }
    }

}

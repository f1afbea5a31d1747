/*
 * Shows parameters of recent SMS messages as a browsable JSON tree to help identify dual-SIM
 * details. `SMSUtils.getRecentSMS` returns a list of maps. Each map becomes a `JSONObject` under a
 * numbered key, the combined object is bound to the `JsonRecyclerView`, and the copy button puts
 * its text on the clipboard. The title bar dialog also offers a shortcut to `SMSSettingActivity`.
 */
package com.prilavel.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prilavel.R;
import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.SMSUtils;
import com.prilavel.Utils.ToastUtils;
import com.yuyh.jsonviewer.library.JsonRecyclerView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class SMSParamActivity extends BaseActivity {

    private JsonRecyclerView rv_json;
    private Button btn_copy;
    private String instructions = "查看短信参数，可以更准确地判断双卡信息，从而帮助设置双卡识别参数。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smsparam);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("短信参数");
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
                new AlertDialog.Builder(SMSParamActivity.this).setTitle("说明")
                .setMessage(instructions)
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(SMSParamActivity.this, SMSSettingActivity.class));
                            }
                        })
                        .setNegativeButton("知道了", null)
                        .show();
            }
        });
    }

    private void initViews() {
        rv_json = (JsonRecyclerView) findViewById(R.id.rv_json);
        ArrayList<Map> result = SMSUtils.getRecentSMS(2);
        JSONObject data = new JSONObject();
        for (int i = 0; i < result.size(); i++) {
            Map item = result.get(i);
            // Keys count from 1 in list order: 短信1, 短信2, and so on.
            String name = "短信" + (i+1);
            // If one map fails to convert, only a toast is shown and that entry is skipped; the
            // loop continues with the rest.
            try {
                data.put(name, new JSONObject(item));
            } catch (Exception e) {
                ToastUtils.show(e.getMessage());
            }
        }
        rv_json.bindJson(data);
        btn_copy = (Button) findViewById(R.id.btn_copy);
        btn_copy.setSelected(true);
        btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the JSON built once in `initViews`, so it does not reflect messages that
                // arrive after the screen opened.
                CommonUtils.copyClipboard(data.toString());
                ToastUtils.showToast(SMSParamActivity.this, "复制成功");
            }
        });
    }
}

/*
 * Edits the secure_key preference. initViews shows the stored value, the generate button fills the
 * field with a fresh random key, and the save button writes the trimmed field text back and closes
 * the screen. Generating only changes the text field, so nothing is stored until save is pressed.
 * Leaving with the back button discards both typed and generated keys.
 */
package com.prilavel.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prilavel.R;
import com.prilavel.Utils.PreferenceUtils;
import com.prilavel.Utils.ToastUtils;

import java.security.SecureRandom;

/**
 * Edits secure_key, the DES key that cloud SMS is decoded with (SMS.setContent).
 */
public class SecureKeyActivity extends BaseActivity {
    private EditText et_secure_key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secure_key);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("云端加密");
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
        et_secure_key = findViewById(R.id.et_secure_key);
        // Pre-fills the field with the current preference value, so saving without edits writes
        // the same key back.
        et_secure_key.setText(PreferenceUtils.getString("secure_key"));

        Button btn_generate = findViewById(R.id.btn_generate);
        btn_generate.setSelected(true);
        btn_generate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each of the 16 characters is drawn uniformly from this 62-symbol alphabet of
                // lower-case letters, upper-case letters and digits via SecureRandom.nextInt(62).
                // Generated keys therefore never contain punctuation or spaces.
                String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
                SecureRandom random = new SecureRandom();
                StringBuilder key = new StringBuilder();
                for (int i = 0; i < 16; i++) {
                    key.append(chars.charAt(random.nextInt(chars.length())));
                }
                et_secure_key.setText(key.toString());
            }
        });

        Button btn_save = findViewById(R.id.btn_save);
        btn_save.setSelected(true);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed before storing, so leading or trailing spaces typed around a key are not
                // part of the saved value.
                PreferenceUtils.putString("secure_key", et_secure_key.getText().toString().trim());
                ToastUtils.show("保存成功");
                finish();
            }
        });
    }
}

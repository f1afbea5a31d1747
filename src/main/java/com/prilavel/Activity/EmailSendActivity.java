/*
 * Lets the user configure email forwarding. The SMTP sender settings (provider, account and
 * password, host, port, SSL, subject and sender nickname) are written straight to PreferenceUtils
 * keys as they change. Recipient addresses are EmailSendItem rows kept through the xUtils
 * DbManager and shown in a ListView. onCreate runs initView before initData, initListener and
 * reloadList, because those read the view fields and the adapter that initView assigns. After an
 * add attempt, a successful rename or delete, or a return from the filter screen, reloadList
 * refills the shared sendItemList in place and notifies the adapter.
 */
package com.prilavel.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.prilavel.Adapter.EmailSendAdapter;
import com.prilavel.MyApp;
import com.prilavel.R;
import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.DbUtils;
import com.prilavel.Utils.LogUtils;
import com.prilavel.Utils.PreferenceUtils;
import com.prilavel.Utils.ToastUtils;
import com.prilavel.common.EmailSendItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.Selector;

/**
 * Implements View.OnClickListener so the four SMTP setting rows share one handler that dispatches
 * on view id.
 */
public class EmailSendActivity extends BaseActivity implements View.OnClickListener {

    // 邮箱设置
    private RelativeLayout mLayoutServicer;
    private RelativeLayout mLayoutAccount;
    /**
     * The address and port rows, with mAddressLine and mPortLine, are toggled together by
     * setAddressVisiable and setAddressGone, and are shown only when the chosen provider is 其他邮箱.
     */
    private RelativeLayout mLayoutAddress;
    private RelativeLayout mLayoutPort;
    private TextView mTextServicer;
    private TextView mTextAccount;
    private TextView mTextAddress;
    private TextView mTextPort;
    private View mAddressLine;
    private View mPortLine;
    private SwitchCompat mSslSwitch;

    /**
     * Shared DbManager from DbUtils, used for every save, update, delete and query of
     * EmailSendItem rows on this screen.
     */
    DbManager db = DbUtils.getDbManager();

    /**
     * Mode switch: rb_email_mode_0 shows custome_email_View and stores user_default_email as
     * false, while rb_email_mode_1 hides it and stores true.
     */
    private RadioGroup rg_email_mode;
    private LinearLayout custome_email_View;

    private Button btn_add;
    private EditText edit_email;
    private ListView lv;
    private EmailSendAdapter adapter;
    /**
     * Help text shown by the title bar's 说明 button.
     */
    private String instructions = "1.第三方邮箱：比如163邮箱、QQ邮箱等第三方提供的邮箱服务，需要进行相应的配置才可以使用。\n\n" +
            "2.助手邮箱：双卡助手邮箱，由双卡助手官方维护，登录后方可使用，无需进行配置，使用起来更方便。\n\n" +
            "3.开启了使用邮箱转发，配置发信邮箱，同时设置了转发到的邮箱，才会使用邮箱转发未读短信和其他消息。\n\n" +
            "4.设置前请确认您的邮箱开启了smtp服务，有些邮箱的密码需要填写授权码（如163邮箱、QQ邮箱）。邮箱服务器的端口和地址，请参考您的邮箱设置说明。";
    /**
     * Handed to EmailSendAdapter once. reloadList clears and refills this same instance so the
     * adapter keeps a valid reference.
     */
    private List<EmailSendItem> sendItemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emailsend);
        initTitleBar();
        initView();
        initData();
        initListener();
        reloadList();
    }

    private void initTitleBar() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("邮箱配置");


        // Settings are written to preferences as they change, so the back button can simply finish
        // with no save step.
        Button btnBack = findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // tv_more 写说明
        TextView tv_more = findViewById(R.id.tv_more);

        tv_more.setVisibility(View.VISIBLE);
        tv_more.setText("说明");
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The positive button has no listener, so it only dismisses the help dialog.
                new androidx.appcompat.app.AlertDialog.Builder(EmailSendActivity.this)
                        .setTitle("说明")
                        .setMessage(instructions)
                        .setPositiveButton("知道了", null)
                        .show();

            }
        });

    }


    private void initData() {
        String serviceType = PreferenceUtils.getString("email_service_type");
        // 其他邮箱 is the only provider that exposes the custom host and port rows, and every other
        // value hides them. showServicerDialog repeats this check on selection.
        if (serviceType.equals("其他邮箱")) {
            setAddressVisiable();
        } else {
            setAddressGone();
        }

        // Set before initListener attaches the change listener, so restoring the saved state does
        // not write email_ssl_on back.
        mSslSwitch.setChecked(PreferenceUtils.getBoolean("email_ssl_on"));
        mTextServicer.setText(serviceType);
        mTextAccount.setText(PreferenceUtils.getString("email_account"));
    }

    private void setAddressVisiable() {
        mLayoutAddress.setVisibility(View.VISIBLE);
        mLayoutPort.setVisibility(View.VISIBLE);
        mAddressLine.setVisibility(View.VISIBLE);
        mPortLine.setVisibility(View.VISIBLE);

        // Host and port are re-read from preferences each time the rows are shown, so values saved
        // earlier reappear after switching the provider away and back. A null keeps the label's
        // current text.
        String host = PreferenceUtils.getString("email_host");
        String port = PreferenceUtils.getString("email_port");

        if (host != null) {
            mTextAddress.setText(host);
        }
        if (port != null) {
            mTextPort.setText(port);
        }
    }

    /**
     * Only hides the rows. email_host and email_port stay in preferences.
     */
    private void setAddressGone() {
        mLayoutAddress.setVisibility(View.GONE);
        mLayoutPort.setVisibility(View.GONE);
        mAddressLine.setVisibility(View.GONE);
        mPortLine.setVisibility(View.GONE);
    }

    private void initView() {

        // 邮件主题
        String emailSubject = PreferenceUtils.getString("email_subject");
        // An empty stored subject falls back to the default. For example, if the user clears the
        // field, the watcher stores an empty string and the default is shown on the next open.
        if (emailSubject.isEmpty()) {
            emailSubject = "新消息提醒";
        }
        EditText et_subject = findViewById(R.id.et_subject);
        // setText runs before the watcher is added, so showing the default does not save it. The
        // key is written only once the user edits.
        et_subject.setText(emailSubject);
        // 监听输入框
        et_subject.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Saved on every change, so typing "Hi" writes "H" and then "Hi". There is no
                // separate save button.
                PreferenceUtils.putString("email_subject", s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        // 发信人昵称
        String emailSender = PreferenceUtils.getString("email_sender");
        if (emailSender.isEmpty()) {
            // When no nickname is stored, the app name from CommonUtils is used.
            emailSender = CommonUtils.appName(MyApp.getInstance());
        }
        EditText et_nickname = findViewById(R.id.et_nickname);
        et_nickname.setText(emailSender);
        // 监听输入框
        et_nickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same save-on-every-change as the subject field.
                PreferenceUtils.putString("email_sender", s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 邮箱设置
        mSslSwitch = (SwitchCompat) findViewById(R.id.switch_ssl);
        mLayoutServicer = (RelativeLayout) findViewById(R.id.layout_servicer);
        mLayoutAccount = (RelativeLayout) findViewById(R.id.layout_account);
        mLayoutAddress = (RelativeLayout) findViewById(R.id.layout_address);
        mLayoutPort = (RelativeLayout) findViewById(R.id.layout_port);
        mTextServicer = (TextView) findViewById(R.id.text_servicer);
        mTextAccount = (TextView) findViewById(R.id.text_account);
        mTextAddress = (TextView) findViewById(R.id.text_address);
        mTextPort = (TextView) findViewById(R.id.text_port);
        mAddressLine = findViewById(R.id.line_address);
        mPortLine = findViewById(R.id.line_port);

        btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setSelected(true);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAction();
            }
        });
        edit_email = (EditText) findViewById(R.id.edit_email);
        // The stored mode is applied before the change listener is attached, so setting the
        // initial radio button does not rewrite the preference.
        boolean user_default_email = PreferenceUtils.getBoolean("user_default_email");
        rg_email_mode = (RadioGroup) findViewById(R.id.rg_email_mode);
        custome_email_View = findViewById(R.id.custome_email_View);
        if (!user_default_email) {
            rg_email_mode.check(R.id.rb_email_mode_0);
            custome_email_View.setVisibility(View.VISIBLE);
        } else {
            rg_email_mode.check(R.id.rb_email_mode_1);
            custome_email_View.setVisibility(View.GONE);
        }
        rg_email_mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.rb_email_mode_0) {
                    rg_email_mode.check(R.id.rb_email_mode_0);
                    custome_email_View.setVisibility(View.VISIBLE);
                    PreferenceUtils.putBoolean("user_default_email", false);

                } else {
                    rg_email_mode.check(R.id.rb_email_mode_1);
                    custome_email_View.setVisibility(View.GONE);
                    PreferenceUtils.putBoolean("user_default_email", true);

                }
            }
        });
        lv = (ListView) findViewById(R.id.lv);
        adapter = new EmailSendAdapter(EmailSendActivity.this, sendItemList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {

                List<String> items = new ArrayList<>();
                items.add("修改名称");
                items.add("过滤规则");
                items.add("删除");

                // The chosen index maps to 0 for rename, 1 for filter rules, and anything else for
                // delete.
                String[] items_ = items.toArray(new String[items.size()]);


                new androidx.appcompat.app.AlertDialog.Builder(EmailSendActivity.this)
                        .setTitle("选择操作")
                        .setCancelable(true)
                        .setItems(items_, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if (which == 0) {
                                    EmailSendItem sendItem = sendItemList.get(position);
                                    showEditNameDialog(sendItem);
                                } else if (which == 1) {
                                    EmailSendItem sendItem = sendItemList.get(position);
                                    // The filter screen receives the row id as extra "id". Request
                                    // code 0 is never checked, because onActivityResult reloads
                                    // for any result.
                                    Intent intent = new Intent(EmailSendActivity.this, EmailSendFilterActivity.class);
                                    intent.putExtra("id", sendItem.getId());
                                    startActivityForResult(intent, 0);
                                } else {
                                    try {
                                        // Deletes the entity object taken from sendItemList. On
                                        // success the list is reloaded; on failure only the
                                        // exception message is shown.
                                        db.delete(sendItemList.get(position));
                                        reloadList();
                                    } catch (Exception e) {
                                        ToastUtils.show(e.getMessage());
                                    }

                                }

                            }
                        })
                        .show();
            }
        });
    }

    private void showEditNameDialog(EmailSendItem item) {
        // Reuses the dialog_websend_name layout for its et_name field, prefilled with the current
        // name.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_websend_name, null, false);
        EditText et_name = (EditText) view.findViewById(R.id.et_name);
        et_name.setText(item.getName());
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The name is set on the same object held in sendItemList before db.update
                        // writes it. reloadList then re-reads the rows from the database.
                        item.setName(et_name.getText().toString());
                        try {
                            db.update(item);
                            reloadList();
                        } catch (Exception e) {
                            ToastUtils.show(e.getMessage());
                            LogUtils.w(e.getMessage());
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void addAction() {
        String email = edit_email.getText().toString().trim();

        if (!CommonUtils.isEmail(email)) {
            ToastUtils.showToast(EmailSendActivity.this, "请输入有效的邮箱地址");
            return;
        }

        // New recipients are saved enabled, with only the address filled in.
        EmailSendItem sendItem = new EmailSendItem();
        sendItem.setEnable(true);
        sendItem.setEmail(email);
        try {
            db.save(sendItem);
        } catch (Exception e) {
            ToastUtils.show("操作失败：" + e.getMessage());
            LogUtils.w("操作失败：" + e.getMessage());
        }
        // Runs whether or not the save succeeded: the list is re-read from the database and the
        // input box is cleared.
        reloadList();
        edit_email.setText("");

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for any request and result code, so edits made on the filter screen show even
        // when it returns without a result.
        reloadList();
    }


    private void reloadList() {
        // Stays null if the query throws. The list is then cleared and shown empty instead of
        // keeping the old rows.
        List<EmailSendItem> sentItemArr = null;

        try {
            Selector<EmailSendItem> selector = db.selector(EmailSendItem.class);
            // Rows are ordered by id ascending and capped at 1000. With 1200 stored rows, only the
            // 1000 with the lowest ids appear.
            sentItemArr = selector.orderBy("id").limit(1000).findAll();
        } catch (Exception e) {
            ToastUtils.show(e.getMessage());
        }

        sendItemList.clear();
        if (sentItemArr != null) {
            sendItemList.addAll(sentItemArr);
        }
        // Needed because the adapter holds sendItemList itself. Without this call the ListView
        // keeps drawing the old rows.
        adapter.notifyDataSetChanged();
    }

    private void initListener() {
        // 邮箱设置
        mLayoutServicer.setOnClickListener(this);
        mLayoutAccount.setOnClickListener(this);
        mLayoutAddress.setOnClickListener(this);
        mLayoutPort.setOnClickListener(this);

        mSslSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The SSL state is saved at once, like the text fields.
                PreferenceUtils.putBoolean("email_ssl_on", isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any id other than the four rows is ignored.
        switch (v.getId()) {
            case R.id.layout_servicer:
                // 设置邮箱类型
                showServicerDialog();
                break;

            case R.id.layout_account:
                // 设置邮箱账号
                showAccountDialog();
                break;

            case R.id.layout_address:
                // 设置邮箱地址
                showAddressDialog();
                break;

            case R.id.layout_port:
                // 设置邮箱端口
                showPortDialog();
                break;
            default:
                break;
        }
    }

    private void showServicerDialog() {
        // The order of this array fixes the choice indexes, with 其他邮箱 last at index 7.
        final String[] servicerArr = {"QQ邮箱", "163邮箱", "126邮箱", "新浪邮箱", "OutLook", "Gmail", "139邮箱", "其他邮箱"};
        final List<String> servicerList = Arrays.asList(servicerArr);
        String serviceType = PreferenceUtils.getString("email_service_type");
        // indexOf gives -1 when the stored type is not one of these labels, and -1 leaves no item
        // preselected. A stored "Gmail" gives index 5.
        int index = servicerList.indexOf(serviceType);
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("邮箱类型")
                .setSingleChoiceItems(servicerArr, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking an item saves and applies it at once and closes the dialog.
                        // There is no confirm step, only 取消.
                        mTextServicer.setText(servicerList.get(which));
                        PreferenceUtils.putString("email_service_type", servicerList.get(which));
                        if (servicerList.get(which).equals("其他邮箱")) {
                            setAddressVisiable();
                        } else {
                            setAddressGone();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void showAccountDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_email_account, null, false);
        final EditText textAccount = (EditText) view.findViewById(R.id.editText_account);
        final EditText textPassword = (EditText) view.findViewById(R.id.editText_password);
        // The fields are prefilled from preferences unless the account label still shows the
        // placeholder 点击设置. The password is never shown on the row itself.
        if (!mTextAccount.getText().toString().equals("点击设置")) {
            textAccount.setText(PreferenceUtils.getString("email_account"));
            textPassword.setText(PreferenceUtils.getString("email_password"));
        }
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The account must pass CommonUtils.isEmail and the password or auth code
                        // must be non-empty. Otherwise a toast is shown and nothing is stored.
                        if (!CommonUtils.isEmail(textAccount.getText().toString()) || textPassword.getText().toString().isEmpty()) {
                            ToastUtils.showToast(EmailSendActivity.this, "邮箱或密码/授权码输入有误");
                            return;
                        }
                        // Account and password are stored as preference strings, and only the
                        // account is echoed to the row label.
                        PreferenceUtils.putString("email_account", textAccount.getText().toString());
                        PreferenceUtils.putString("email_password", textPassword.getText().toString());

                        mTextAccount.setText(textAccount.getText());
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void showAddressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View myView = LayoutInflater.from(this).inflate(R.layout.dialog_edit, null, false);
        TextView dialog_title = (TextView) myView.findViewById(R.id.dialog_title);
        final EditText dialog_edit = (EditText) myView.findViewById(R.id.dialog_edit);
        dialog_title.setText("请输入SMTP服务器地址");
        // Prefilled from the row label rather than from preferences, so it shows whatever text the
        // label holds.
        dialog_edit.setText(mTextAddress.getText().toString());
        builder.setView(myView);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The text is stored as entered, without trimming, and an empty entry is saved
                // too.
                PreferenceUtils.putString("email_host", dialog_edit.getText().toString());
                mTextAddress.setText(dialog_edit.getText().toString());
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private void showPortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit, null, false);
        TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        final EditText dialog_edit = (EditText) view.findViewById(R.id.dialog_edit);
        dialog_title.setText("请输入SMTP端口号");
        // Prefilled from the port label, in the same way as the address dialog.
        dialog_edit.setText(mTextPort.getText().toString());
        builder.setView(view);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The port is kept as a string and not parsed here, so both "465" and "abc" are
                // saved as typed.
                PreferenceUtils.putString("email_port", dialog_edit.getText().toString());
                mTextPort.setText(dialog_edit.getText().toString());
            }
        });
        // Empty listener, so the negative button only dismisses.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
}

package com.prilavel.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.prilavel.Adapter.WebSendAdapter;
import com.prilavel.R;
import com.prilavel.Utils.BackupUtils;
import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.Constant;
import com.prilavel.Utils.DbUtils;
import com.prilavel.Utils.LogUtils;
import com.prilavel.Utils.PreferenceUtils;
import com.prilavel.Utils.ToastUtils;
import com.prilavel.common.UrlItem;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;

public class WebSendActivity extends BaseActivity {

    private RadioGroup rg_custom;
    private RadioGroup rg_method;
    private View view_method;
    private View view_body;
    private EditText edit_url;
    private EditText edit_body;
    private ListView lv;

    private WebSendAdapter adapter;

    private List<UrlItem> urlList = new ArrayList<>();
    DbManager db = DbUtils.getDbManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_websend);
        initTitleBar();
        initViews();
        // Must come after initViews, because reloadList uses the views and the adapter created
        // there.
        reloadList();
    }

    private void initTitleBar() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("网络转发");
        Button btn_back = findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(v -> WebSendActivity.this.finish());

        TextView tv_more = findViewById(R.id.tv_more);
        tv_more.setVisibility(View.VISIBLE);
        tv_more.setText("说明");
        tv_more.setOnClickListener(v -> CommonUtils.openWebUrl(Constant.WEB_SEND_URL));
    }

    private void initViews() {

        // Both switches read their stored flag once here and write it back on every toggle, so the
        // preference always follows the switch.
        Boolean isAllow = PreferenceUtils.getBoolean("allow_web_proxy");
        SwitchCompat btn_allow = findViewById(R.id.switch_web_proxy);
        btn_allow.setChecked(isAllow);
        btn_allow.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PreferenceUtils.putBoolean("allow_web_proxy", isChecked);
        });

        Boolean addFullSign = PreferenceUtils.getBoolean("add_full_sign");
        SwitchCompat switch_full_sign = findViewById(R.id.switch_full_sign);
        switch_full_sign.setChecked(addFullSign);
        switch_full_sign.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PreferenceUtils.putBoolean("add_full_sign", isChecked);
        });

        String fullSignKey = PreferenceUtils.getString("full_sign_key");
        final EditText et_key = findViewById(R.id.et_key);
        et_key.setText(fullSignKey);

        Button btn_add_key = findViewById(R.id.btn_add_key);
        btn_add_key.setSelected(true);
        // Stores the field text as typed, including an empty string, and reports success without
        // checking it.
        btn_add_key.setOnClickListener(v -> {
            String key = et_key.getText().toString();
            PreferenceUtils.putString("full_sign_key", key);
            ToastUtils.show("操作成功");
        });

        rg_custom = findViewById(R.id.rg_custom);
        // This listener uses edit_url, view_method and rg_method, which are only assigned further
        // down. It works because it fires on a user change, after initViews has finished.
        rg_custom.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_url) {
                edit_url.setHint("请输入网络地址");
                edit_url.setText("");
                view_method.setVisibility(View.VISIBLE);
            } else if (checkedId == R.id.rb_code) {
                edit_url.setHint("请输入KEY");
                edit_url.setText("");
                view_method.setVisibility(View.GONE);
                // Key mode has no method choice, so GET is forced. This also fires the rg_method
                // listener, which hides the body view.
                rg_method.check(R.id.rb_get);
            }
        });
        view_body = findViewById(R.id.view_body);
        view_method = findViewById(R.id.view_method);
        rg_method = findViewById(R.id.rg_method);
        rg_method.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_get) {
                view_body.setVisibility(View.GONE);
            } else if (checkedId == R.id.rb_post) {
                view_body.setVisibility(View.VISIBLE);
            }
        });

        Button btn_backup = findViewById(R.id.btn_backup);
        btn_backup.setSelected(true);
        btn_backup.setOnClickListener(v -> {
            BackupUtils.backupConfig(WebSendActivity.this, "websend");
        });
        Button btn_recovery = findViewById(R.id.btn_recovery);
        btn_recovery.setSelected(true);
        btn_recovery.setOnClickListener(v -> {
            // The list is reloaded only from the callback, that is once recoverConfig signals
            // completion.
            BackupUtils.recoverConfig(WebSendActivity.this, "websend", () -> {
                reloadList();
            });
        });

        Button btn_add = findViewById(R.id.btn_add);
        btn_add.setSelected(true);
        btn_add.setOnClickListener(v -> {
            // In key mode a platform must be chosen first. In URL mode the item is built directly
            // from the form.
            if (rg_custom.getCheckedRadioButtonId() == R.id.rb_code) {
                showCustomSendType();
            } else {
                addAction("", "");
            }
        });

        edit_url = findViewById(R.id.edit_url);
        edit_body = findViewById(R.id.edit_body);

        lv = findViewById(R.id.lv);
        adapter = new WebSendAdapter(this, urlList);
        lv.setAdapter(adapter);
        // position indexes urlList as it was when tapped. Each menu action reads the item from the
        // list only after the choice is made.
        lv.setOnItemClickListener((parent, tview, position, id) -> {
            List<String> menuList = new ArrayList<>();
            menuList.add("修改名称");
            menuList.add("修改参数");
            menuList.add("过滤规则");
            menuList.add("复制网址");
            menuList.add("删除网址");
            String[] items = menuList.toArray(new String[menuList.size()]);
            new AlertDialog.Builder(WebSendActivity.this)
                    .setTitle("选择操作")
                    .setCancelable(true)
                    .setItems(items, (dialog, which) -> {
                        if (which == 0) {
                            final UrlItem item = urlList.get(position);
                            showEditNameDialog(item);
                        } else if (which == 1) {
                            final UrlItem item = urlList.get(position);
                            rg_custom.check(R.id.rb_url);
                            // Loads the stored values into the form. Pressing add afterwards goes
                            // through addAction, which always creates a new UrlItem, so the
                            // original row stays as it was.
                            rg_method.check(item.getUsePost() ? R.id.rb_post : R.id.rb_get);
                            edit_url.setText(item.getUrl());
                            edit_body.setText(item.getParam());
                        } else if (which == 2) {
                            final UrlItem item = urlList.get(position);
                            Intent intent = new Intent(WebSendActivity.this, WebSendFilterActivity.class);
                            intent.putExtra("id", item.getId());
                            // The request code is not checked; onActivityResult reloads the list
                            // whatever the result.
                            startActivityForResult(intent, 0);
                        } else if (which == 3) {
                            CommonUtils.copyClipboard(urlList.get(position).getUrl());
                            ToastUtils.show("复制成功");
                        } else {
                            try {
                                // Deletes the row matching this entity, then reloads so the
                                // adapter no longer shows it. On error the list is left unchanged.
                                db.delete(urlList.get(position));
                                reloadList();
                            } catch (Exception e) {
                                ToastUtils.show(e.getMessage());
                            }
                        }
                    }).show();
        });
    }

    private void showEditNameDialog(final UrlItem item) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_websend_name, null, false);
        final EditText et_name = view.findViewById(R.id.et_name);
        et_name.setText(item.getName());
        new AlertDialog.Builder(WebSendActivity.this)
                .setView(view)
                .setPositiveButton("确定", (dialog, which) -> {
                    // The new name is set on the in-memory item before the update. If the update
                    // fails, the stale list keeps the edited name until the next reload.
                    item.setName(et_name.getText().toString());
                    try {
                        db.update(item);
                        reloadList();
                    } catch (Exception e) {
                        ToastUtils.show(e.getMessage());
                        LogUtils.w(e.getMessage());
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void showCustomSendType() {
        final List<String> titles = new ArrayList<>();
        titles.add("企业微信群机器人");
        titles.add("钉钉群机器人");
        titles.add("飞书群机器人");
        titles.add("PushPlus");
        titles.add("码达");
        titles.add("Server酱");
        titles.add("iOS bark");
        titles.add("Qmsg");
        titles.add("Telegram Bot");
        titles.add("WXPusher");
        titles.add("Microsoft Teams");
        List<String> displayTitles = new ArrayList<>(titles);
        for (int i = 0; i < displayTitles.size(); i++) {
            // Only the displayed label changes. The index of each entry still matches titles.
            if (displayTitles.get(i).equals("Telegram Bot")) {
                displayTitles.set(i, "Telegram Bot（内置代理，无需FQ）");
            }
        }
        String[] items = displayTitles.toArray(new String[displayTitles.size()]);
        new AlertDialog.Builder(WebSendActivity.this)
                .setTitle("选择平台")
                .setCancelable(true)
                .setItems(items, (dialog, which) -> {
                    // Looks up the plain titles list, not the relabelled display list, so the
                    // Telegram entry still matches "Telegram Bot" here and in addAction.
                    String title = titles.get(which);
                    if (title.equals("Qmsg")) {
                        showQmsgType(title);
                    } else if (title.equals("钉钉群机器人")) {
                        showSecret(title, "钉钉关键字或secret");
                    } else if (title.equals("Telegram Bot")) {
                        showSecret(title, "chat_id");
                    } else {
                        addAction(title, "");
                    }
                }).show();
    }

    private void showQmsgType(String platform) {
        final List<String> titles = new ArrayList<>();
        titles.add("私聊消息");
        titles.add("群消息");
        String[] items = titles.toArray(new String[titles.size()]);
        new AlertDialog.Builder(WebSendActivity.this)
                .setTitle("选择消息类型")
                .setCancelable(true)
                .setItems(items, (dialog, which) -> {
                    // The chosen label is passed to addAction as extra, where it decides group
                    // versus private sending.
                    String title = titles.get(which);
                    addAction(platform, title);
                }).show();
    }

    private void showSecret(String platform, String title) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_ding_secret, null, false);
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(title);
        new AlertDialog.Builder(WebSendActivity.this)
                .setView(view)
                .setPositiveButton("确定", (dialog, which) -> {
                    // Looks the field up when the button is pressed, so it reads what was typed in
                    // this dialog.
                    EditText et_text = view.findViewById(R.id.et_text);
                    addAction(platform, et_text.getText().toString());

                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void addAction(String platform, String extra) {
        // This first check runs before trimming. A whitespace-only entry passes it and is caught
        // by the per-mode checks after trim().
        if (TextUtils.isEmpty(edit_url.getText())) {
            if (rg_custom.getCheckedRadioButtonId() == R.id.rb_url) {
                ToastUtils.showToast(this, "请先输入网络地址");
            } else if (rg_custom.getCheckedRadioButtonId() == R.id.rb_code) {
                ToastUtils.showToast(this, "请先输入KEY");
            }
            return;
        }
        UrlItem item = new UrlItem();
        // Every item starts as an enabled GET. Branches that need a request body switch it to
        // POST.
        item.setUsePost(false);
        item.setEnable(true);
        String url = edit_url.getText().toString().trim();
        String body = "";
        if (rg_custom.getCheckedRadioButtonId() == R.id.rb_url) {
            if (TextUtils.isEmpty(url)) {
                ToastUtils.showToast(this, "请先输入网络地址");
                return;
            }
            if (!url.startsWith("http")) {
                ToastUtils.show("网络地址格式不正确");
                return;
            }
            if (rg_method.getCheckedRadioButtonId() == R.id.rb_post) {
                body = edit_body.getText().toString();
                if (TextUtils.isEmpty(body)) {
                    ToastUtils.showToast(this, "请先输入body参数");
                    return;
                }
                item.setUsePost(true);
                item.setName("自定义POST");
            } else {
                item.setName("自定义GET");
            }
        } else if (rg_custom.getCheckedRadioButtonId() == R.id.rb_code) {
            if (TextUtils.isEmpty(url)) {
                ToastUtils.showToast(this, "请先输入KEY");
                return;
            }
            // In key mode the item's name is the platform title, e.g. "PushPlus".
            item.setName(platform);
            // The entered key is turned into the platform's full request URL and body template
            if (platform.equals("PushPlus")) {
                item.setUsePost(true);
                body = "{\"title\":\"{{title}}\",\"content\":\"{{content}}\",\"token\":\"{{token}}\"}";
                // The key goes into the JSON body, and the URL is replaced by the fixed endpoint.
                // A key "abc" gives a body ending "\"token\":\"abc\"}".
                body = body.replace("{{token}}", url);
                url = "http://www.pushplus.plus/send/";
            } else if (platform.equals("Server酱")) {
                url = "https://sctapi.ftqq.com/" + url + ".send?text={{title}}&desp={{content}}-时间{{timestamp}}";
            } else if (platform.equals("WXPusher")) {
                // A key starting with "UID_" picks the first endpoint and is sent as uid. Any
                // other key is passed as userIds to the second.
                if (url.startsWith("UID_")) {
                    url = "https://api.forward-service.example/wxpusher-msg?uid=" + url + "&title={{title}}&content={{content}}";
                } else {
                    url = "http://wxmsg.dingliqc.com/send?title={{title}}&msg={{content}}&userIds=" + url;
                }
            } else if (platform.equals("Microsoft Teams")) {
                item.setUsePost(true);
                body = "{\"title\":\"{{title}}\",\"text\":\"{{content}}\"}";
            } else if (platform.equals("码达")) {
                item.setUsePost(true);
                // If a full webhook URL is entered it is kept unchanged; otherwise the key is
                // appended to the default endpoint. The same rule applies to the other webhook
                // platforms below.
                if (!url.startsWith("http")) {
                    url = "https://www.notifyx.cn/api/v1/send/" + url;
                }
                body = "{\"title\":\"{{title}}\",\"content\":\"{{content}}\"}";
            } else if (platform.equals("企业微信群机器人")) {
                item.setUsePost(true);
                if (!url.startsWith("http")) {
                    url = "https://qyapi.weixin.qq.com/cgi-bin/webhook/send?key=" + url;
                }
                body = "{\"text\":{\"content\":\"{{title}} \\n{{content}}\"},\"msgtype\":\"text\"}";
            } else if (platform.equals("Telegram Bot")) {
                item.setUsePost(true);
                // Accepts a token pasted with a leading "bot", so the formatted URL does not start
                // "botbot".
                if (url.startsWith("bot")) {
                    url = url.replace("bot", "");
                }
                url = String.format("https://api.telegram.org/bot%s/sendMessage", url);
                body = "{\"text\":\"{{title}} \\n{{content}}\",\"chat_id\":\"{{chat_id}}\"}";
                // extra is the chat_id typed in showSecret. An empty entry leaves chat_id as an
                // empty string.
                body = body.replace("{{chat_id}}", extra);
            } else if (platform.equals("iOS bark")) {
                item.setUsePost(true);
                url = "https://api.day.app/" + url + "?automaticallyCopy=1&isArchive=1&group=双卡助手&copy={{captcha}}&icon=http://www.forward-service.example/images/logo.png";
                body = "{\"title\":\"{{title}}\",\"body\":\"{{content}}\"}";
            } else if (platform.equals("钉钉群机器人")) {
                // An empty keyword or secret falls back to the default text, so extra is never
                // stored empty for this platform.
                item.setExtra(extra.isEmpty() ? "【双卡助手】" : extra);
                item.setUsePost(true);
                if (!url.startsWith("http")) {
                    url = "https://oapi.dingtalk.com/robot/send?access_token=" + url;
                }
                body = "{\"actionCard\":{\"title\":\"{{title}}\",\"text\":\"### {{title}} \\n{{content}}\"},\"msgtype\":\"actionCard\"}";
            } else if (platform.equals("飞书群机器人")) {
                item.setUsePost(true);
                if (!url.startsWith("http")) {
                    url = "https://open.feishu.cn/open-apis/bot/v2/hook/" + url;
                }
                body = "{\"msg_type\":\"post\",\"content\":{\"post\":{\"zh_cn\":{\"title\":\"{{title}}\",\"content\":[[{\"tag\":\"text\",\"text\":\"{{content}}\"}]]}}}}";
            } else if (platform.equals("Qmsg")) {
                // extra comes from showQmsgType: "群消息" selects the group path, and any other value
                // selects the private path.
                if (extra.equals("群消息")) {
                    url = "https://qmsg.zendee.cn/group/" + url + "?msg=【{{title}}】{{content}}";
                } else {
                    url = "https://qmsg.zendee.cn/send/" + url + "?msg=【{{title}}】{{content}}";
                }
            } else {
                // Only reached if a title that has no branch here is offered in
                // showCustomSendType.
                ToastUtils.show("不支持的转发配置");
                return;
            }
        }
        // body stays "" for GET items, since only the POST branches set it.
        item.setParam(body);
        item.setUrl(url);
        try {
            db.save(item);
        } catch (Exception e) {
            ToastUtils.show("操作失败：" + e.getMessage());
            LogUtils.w("操作失败：" + e.getMessage());
        }
        // Runs even when the save failed, so the inputs are cleared either way and the user has to
        // re-enter them.
        reloadList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        reloadList();
    }

    /**
     * Clears both input fields as well as refreshing the list, so every save, delete, rename or
     * restore also empties the form. It reads edit_url, edit_body and adapter, so it must only run
     * after initViews has assigned them.
     */
    private void reloadList() {
        edit_url.setText("");
        edit_body.setText("");
        List<UrlItem> urls = null;
        try {
            // Ordered by id and capped at 1000 rows. On a query error urls stays null and the list
            // is shown empty.
            urls = db.selector(UrlItem.class).orderBy("id").limit(1000).findAll();
        } catch (Exception e) {
            ToastUtils.show(e.getMessage());
        }
        urlList.clear();
        if (urls != null) {
            urlList.addAll(urls);
        }
        adapter.notifyDataSetChanged();
    }
}

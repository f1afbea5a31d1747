/*
 * Runs the app's main screen: a three-column grid of feature shortcuts, a JSON view of the current
 * configuration with a copy button, a toolbar switch that turns forwarding on or off through the
 * "stop_send" preference, and a navigation drawer whose header shows the logged-in user. onCreate
 * builds the views, registers with EventBus, runs a signing check, and then shows either the
 * policy dialog or an update check. Login, logout, config and stop-send events arrive on the main
 * thread and call refreshSlideUI and reloadConfigInfo. reloadConfigInfo rebinds the JSON and syncs
 * the switch. onResume repeats that reload once the policy has been accepted, and it sets the
 * floating button's visibility from login and donation state.
 */
package com.prilavel.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.prilavel.Adapter.MyRecyclerAdapter;
import com.prilavel.R;
import com.prilavel.Utils.AppConfigUtils;
import com.prilavel.Utils.BaseFunctionHelper;
import com.prilavel.Utils.BizUtils;
import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.Constant;
import com.prilavel.Utils.DbUtils;
import com.prilavel.Utils.DeviceInfo;
import com.prilavel.Utils.HLUser;
import com.prilavel.Utils.LogUtils;
import com.prilavel.Utils.MyUtils;
import com.prilavel.Utils.PreferenceUtils;
import com.prilavel.Utils.ToastUtils;
import com.prilavel.Utils.UpdateUtils;
import com.prilavel.common.Notify;
import com.prilavel.event.ConfigChangedEvent;
import com.prilavel.event.LoginEvent;
import com.prilavel.event.LogoutEvent;
import com.prilavel.event.StopSendEvent;
import com.prilavel.event.UpdateEvent;
import com.prilavel.event.UserInfoChangedEvent;
import com.yuyh.jsonviewer.library.JsonRecyclerView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;

/**
 * Registered as the NavigationView's item listener in initSlideViews, and subscribed on the
 * default EventBus from onCreate until onDestroy.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private Toolbar toolbar;
    private FloatingActionButton fab;

    // sample
    private RecyclerView recyclerView;
    private MyRecyclerAdapter recycleAdapter;
    /**
     * Grid labels in display order. getAction looks up the tapped cell's position in this array
     * and branches on the label text, so reordering entries moves cells but keeps each label's
     * target.
     */
    private String[] mListStr=new String[]{"功能\n面板","云端\n信息","安全\n设置","实验\n功能", "转发\n记录","常见\n问题"};
    /**
     * Arrays.asList gives a fixed-size list backed by mListStr, and that list is what the adapter
     * shows.
     */
    private List<String> mDatas = Arrays.asList(mListStr);

    // config info
    private JsonRecyclerView rv_json;
    private Button btn_copy;
    /**
     * Assigned only in initSwitchGlobal when the options menu is created, which can happen after
     * the first onResume, so readers check it for null.
     */
    private SwitchCompat switch_global;

    // slide menu
    private TextView tv_username;
    private TextView tv_vip;
    private TextView tv_version;
    /**
     * The drawer's nav_manage item, whose title refreshSlideUI switches between login and logout
     * text.
     */
    private MenuItem item_login;

    /**
     * Used by the logout handler to delete stored notifications.
     */
    DbManager db = DbUtils.getDbManager();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Reads the stored hide_in_recent flag on every creation and passes it to hideInRecent.
        CommonUtils.hideInRecent(PreferenceUtils.getBoolean("hide_in_recent"));

        CommonUtils.showPasswordViewIfNeed(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Hidden at start. onResume decides whether it is shown, based on login and donation
        // state.
        fab.hide();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activationPage();
            }
        });
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                // Runs the helper check each time the drawer settles, whether it came to rest open
                // or closed.
                if (newState == DrawerLayout.STATE_IDLE ) {
                    BaseFunctionHelper.checkIfNeed();
                }
            }
        };
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // The @Subscribe handlers below only fire while registered. This call pairs with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);

        // init all View & works
        initViews();

        // 盗版提示
        if (( !DeviceInfo.getAppSHA1Key(this).equals(Constant.APP_SHA1)
                && !CommonUtils.isApkInDebug(this) )
                || !getPackageName().equals("com.cozylife.smshelper")) {
            // Shown when the signing key's SHA1 differs from Constant.APP_SHA1 in a non-debug
            // build, or when the package name differs from the expected literal. The dialog can't
            // be cancelled, and its only button ends the whole process with System.exit.
            new AlertDialog.Builder(this)
                    .setTitle("严重警告!")
                    .setCancelable(false)
                    .setMessage("当前使用的是盗版软件，请注意安全")
                    .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }})
                    .create().show();

        }

        // 显示政策信息
        if (!PreferenceUtils.getBoolean("has_agree_policy")) {
            // The policy dialog appears on every launch until it is accepted. Those launches skip
            // the else branch, so the startup update check runs only after acceptance and only
            // when close_check_update is not set.
            showPolicyDialog();
            // 检查版本更新
        } else if (!PreferenceUtils.getBoolean("close_check_update")) {
            new UpdateUtils(this).checkLatestVersion(false);
        }
    }

    /**
     * Shows the policy HTML in a dialog that back presses and outside taps can't dismiss. Agreeing
     * saves has_agree_policy, starts the service through BizUtils and fills the config view for
     * the first time. Refusing finishes the activity.
     */
    private void showPolicyDialog() {
        View customView = LayoutInflater.from(this).inflate(R.layout.dialog_policy, null, false);
        TextView tvPolicy = (TextView)customView.findViewById(R.id.tv_policy);
        // LinkMovementMethod makes the anchors in POLICY_HTML respond to taps. Without it the
        // links render but do nothing.
        tvPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPolicy.setText(Html.fromHtml(Constant.POLICY_HTML));

        new AlertDialog.Builder(this)
                .setView(customView)
                .setCancelable(false)
                .setPositiveButton("同意并继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceUtils.putBoolean("has_agree_policy", true);
                        BizUtils.initService();
                        reloadConfigInfo();
                    }
                }) .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Rebinds the JSON viewer to a fresh config description and sets the switch to the inverse of
     * stop_send. It is called from onResume, the policy dialog, the switch listener and several
     * event handlers.
     */
    private void reloadConfigInfo() {
        rv_json.bindJson(AppConfigUtils.getConfigDesc());
        Boolean stopSend = PreferenceUtils.getBoolean("stop_send");
        // The switch exists only after onCreateOptionsMenu. Until then only the JSON view is
        // refreshed, and initSwitchGlobal sets the switch state itself later.
        if (switch_global != null) {
            switch_global.setChecked(!stopSend);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Before the policy is accepted the config view stays empty. The policy dialog's agree
        // button does the first load.
        if (PreferenceUtils.getBoolean("has_agree_policy")) {
            reloadConfigInfo();
        }
        // The button shows only for a logged-in user for whom MyUtils.isDonate is false. Being
        // logged out or having donated hides it.
        if (HLUser.getCurrentUser() != null) {
            if(MyUtils.isDonate()) {
                fab.hide();
            } else {
                fab.show();
            }
        } else {
            fab.hide();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from holding this destroyed activity and calling handlers
        // that touch its released views.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each handler is delivered on the main thread because each one updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StopSendEvent event) {
        reloadConfigInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        // User info is refreshed before the drawer is redrawn, so the header reads the updated
        // user.
        BaseFunctionHelper.refreshUserInfo();
        refreshSlideUI();
        reloadConfigInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConfigChangedEvent event) {
        refreshSlideUI();
        reloadConfigInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LogoutEvent event) {
        refreshSlideUI();
        reloadConfigInfo();
        try {
            // Removes stored Notify rows whose type column equals "0". Any failure is shown as a
            // toast with the exception message, after the UI refresh above has already run.
            db.delete(Notify.class, WhereBuilder.b("type", "=", "0"));
        } catch (Exception e) {
            ToastUtils.show(e.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateEvent event) {
        // Event-driven checks pass false, like the startup check. The menu item, grid fallback and
        // version label pass true.
        new UpdateUtils(MainActivity.this).checkLatestVersion(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserInfoChangedEvent event) {
        refreshSlideUI();
    }


    /**
     * Fills the drawer header from HLUser.getCurrentUser(). It needs initSlideViews to have run,
     * since it writes tv_version, tv_username, tv_vip and item_login.
     */
    private void refreshSlideUI() {
        // Joins version name and code with a dot, e.g. name "1.2" and code 15 give "1.2.15" after
        // the label.
        tv_version.setText("当前版本：" + CommonUtils.versionName(this) + "." + CommonUtils.currentVersionCode(this));

        HLUser user = HLUser.getCurrentUser();
        if (user == null) {
            tv_username.setText("未登录");
            item_login.setTitle("登录");
            tv_vip.setText("");
        } else {
            tv_username.setText(user.getUsername());
            item_login.setTitle("退出登录");
            // Both ends are formatted yyyy-MM-dd and joined by the separator. A VIP user gets the
            // permanent text instead, and the built range is then discarded.
            String validFrom = "有效期：" + (new SimpleDateFormat("yyyy-MM-dd")).format(user.getCreatedAt());
            String validity = validFrom+ "至" + (new SimpleDateFormat("yyyy-MM-dd")).format(user.getDeadline());
            tv_vip.setText(user.getVip() ? "有效期：永久使用" : validity);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer is closed first. Default back handling runs only when the drawer is
        // already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Takes the switch from the menu item's action view, tints it and sets its first state from
     * stop_send before attaching the listener. That order keeps the first sync from toasting,
     * logging or rewriting the preference.
     */
    private void initSwitchGlobal(Menu menu) {
        Boolean stopSend = PreferenceUtils.getBoolean("stop_send");
        switch_global = (SwitchCompat)menu.findItem(R.id.switch_global).getActionView();
        setSwitchColor(switch_global);
        switch_global.setChecked(!stopSend);
        switch_global.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!isChecked) {
                    ToastUtils.show("已关闭转发总开关");
                    LogUtils.w("已关闭转发总开关");
                } else {
                    ToastUtils.show("已开启转发总开关");
                    LogUtils.w("已开启转发总开关");
                }
                // The preference stores the inverse of the switch: checked means forwarding is on,
                // so "stop_send" is written as !isChecked. Every reader of "stop_send" must negate
                // it again, as reloadConfigInfo and initSwitchGlobal do.
                PreferenceUtils.putBoolean("stop_send", !isChecked); // stop is inverse
                // The resync inside sets the switch to the value it already has, so the listener
                // is not triggered again.
                reloadConfigInfo();
            }
        });
    }

    /**
     * Tints the thumb with one color when checked and another otherwise, while the track stays
     * light gray in both states. The state_checked entry must come before the empty state array,
     * because the empty array matches every state and would otherwise always win.
     */
    private void setSwitchColor(SwitchCompat mSwitch) {
        DrawableCompat.setTintList(mSwitch.getThumbDrawable(), new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked}, // checked
                        new int[]{}
                },
                new int[]{
                        -16631279,
                        -1884384
                }
        ));
        DrawableCompat.setTintList(mSwitch.getTrackDrawable(), new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked}, // checked
                        new int[]{}
                },
                new int[]{
                        Color.LTGRAY,
                        Color.LTGRAY
                }
        ));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // The switch only exists once R.menu.main has been inflated, so this call must follow the
        // inflate.
        initSwitchGlobal(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // action_0 opens the notification list, action_1 runs an update check with true, and
        // action_2 opens the app store page. Other ids fall through to the default handling.
        if (id == R.id.action_0) {
            startActivity(new Intent(this, NotifyListActivity.class));
            return true;
        } else if (id == R.id.action_1) {
            new UpdateUtils(this).checkLatestVersion(true);
            return true;
        } else if (id == R.id.action_2) {
            CommonUtils.openAppStore(MainActivity.this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Agreement and policy items open their URLs in a browser through CommonUtils.openWebUrl.
        if (id == R.id.nav_camera) {
            CommonUtils.openWebUrl(Constant.URL_AGREEMENT);
        } else if (id == R.id.nav_slideshow) {
            CommonUtils.openWebUrl(Constant.URL_POLICY);
        } else if (id == R.id.nav_manage) {
            // nav_manage acts as login when no user is present. Otherwise it asks for confirmation
            // and then calls HLUser.logOut.
            if (HLUser.getCurrentUser() == null) {
                MyUtils.showLogin(this);
            } else {
                    new AlertDialog.Builder(this)
                            .setCancelable(true)
                            .setTitle("提醒")
                            .setMessage("确认退出？")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    HLUser.logOut();
                                    ToastUtils.showToast(MainActivity.this, "退出登录");
                                }})
                            .create()
                            .show();
            }
        } else if (id == R.id.nav_donate) {
            activationPage();
        } else if (id == R.id.nav_send) {
            Intent intent = new Intent(this, FeedbackActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_share) {
            inviteAction();
        }

        // The drawer is closed after any item, including ids with no branch above.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        // Returning false leaves no item marked as selected in the navigation view.
        return false;
    }

    /**
     * Builds a tip and a share text from a template. For a logged-in user, {{INVITE}} becomes a
     * clause carrying the invite code and the tip gains that code; otherwise the placeholder is
     * simply removed.
     */
    private void inviteAction() {
        String tip = Constant.INVITE_TIP;
        String shareContent = "我发现了一款不错的短信转发工具，你可以试试{{INVITE}}。下载地址：" + Constant.URL_SHARE;

        if (HLUser.getCurrentUser() != null) {
            // The user id must be a numeric string, because Integer.parseInt throws
            // NumberFormatException otherwise. The code is that id plus INVITE_BASE_NUMBER, e.g.
            // id "12" gives 12 + INVITE_BASE_NUMBER.
            int id = Integer.parseInt(HLUser.getCurrentUser().getId());
            int inviteCode = id + Constant.INVITE_BASE_NUMBER;
            tip += ("您的专属邀请码为：" + inviteCode + "。");
            shareContent = shareContent.replace("{{INVITE}}",
                    "，注册时填写邀请码{{INVITE_ID}}，支付享9折优惠哦".replace( "{{INVITE_ID}}", "" + inviteCode));
        } else {
            shareContent = shareContent.replace("{{INVITE}}",
                    "");
        }
        // The anonymous click listener can only capture a final local, so the built text is copied
        // here.
        final String finalShareContent = shareContent;

        // 提示信息
        new AlertDialog.Builder(MainActivity.this)
                .setTitle("说明")
                .setMessage(tip)
                .setPositiveButton("去邀请", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 分享链接
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, finalShareContent);
                        shareIntent.setType("text/plain");
                        //设置分享列表的标题，并且每次都显示分享列表
                        startActivity(Intent.createChooser(shareIntent,
                                CommonUtils.appName(MainActivity.this)));

                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Shared target of the floating button, the nav_donate item and the tv_vip label.
     */
    private void activationPage() {
        Intent intent = new Intent(this, DonateActivity.class);
        startActivity(intent);
    }

    // 初始化View
    private void initViews(){
        // initSlideViews must run before refreshSlideUI, which writes the header views it looks
        // up.
        initContentViews();
        initSlideViews();
        refreshSlideUI();
    }

    /**
     * Returns the grid's click listener. The tapped view's adapter position selects a label, and
     * the label picks the screen or action.
     */
    private MyRecyclerAdapter.OnItemClickListener getAction() {
        return new MyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                Intent intent = null;
                // getChildAdapterPosition turns the tapped cell into an index into mListStr. A
                // label with no matching branch does nothing.
                int position = recyclerView.getChildAdapterPosition(view);
                if (mListStr[position] == "功能\n面板") {
                    intent = new Intent(MainActivity.this, SettingActivity.class);
                    startActivity(intent);
                } else if (mListStr[position] == "云端\n信息") {
                    // Cloud info needs a logged-in user. Without one it shows a toast and returns
                    // before creating any intent.
                    if (HLUser.getCurrentUser() == null) {
                        ToastUtils.showToast(MainActivity.this, "请先登录");
                        return;
                    }
                    intent = new Intent(MainActivity.this, ServerSMSActivity.class);
                    startActivity(intent);
                } else if (mListStr[position] == "备份\n配置") {
                    if (HLUser.getCurrentUser() == null) {
                        ToastUtils.showToast(MainActivity.this, "请先登录");
                        return;
                    }
                    intent = new Intent(MainActivity.this, ConfigureActivity.class);
                    startActivity(intent);
                }  else if (mListStr[position] == "安全\n设置") {
                    intent = new Intent(MainActivity.this, SecureSettingActivity.class);
                    startActivity(intent);
                } else if (mListStr[position] == "常见\n问题") {
                    CommonUtils.openWebUrl(Constant.FAQ_URL);
                } else if (mListStr[position] == "捐赠\n支持") {
                    intent = new Intent(MainActivity.this, DonateActivity.class);
                    startActivity(intent);
                } else if (mListStr[position] == "检查\n更新") {
                    new UpdateUtils(MainActivity.this).checkLatestVersion(true);
                } else if (mListStr[position] == "捐赠\n激活") {
                    intent = new Intent(MainActivity.this, ActivationActivity.class);
                    startActivity(intent);
                } else if (mListStr[position] == "实验\n功能") {
                    intent = new Intent(MainActivity.this, LabActivity.class);
                    startActivity(intent);
                } else if (mListStr[position] == "转发\n记录") {
                    intent = new Intent(MainActivity.this, SendHistoryActivity.class);
                    startActivity(intent);
                }
            }
        };
    }

    private void initContentViews(){
        recyclerView= (RecyclerView) findViewById(R.id.recyclerView);
        // The adapter gets the label list and the click listener from getAction, so cell taps come
        // back to this activity.
        recycleAdapter = new MyRecyclerAdapter(this,mDatas,getAction());
        recyclerView.setAdapter(recycleAdapter);
        // 设置3列
        GridLayoutManager gridLayoutManager=new GridLayoutManager(this,3);
        // With six labels and three columns the grid lays out as two rows.
        recyclerView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // 设置动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        rv_json = (JsonRecyclerView) findViewById(R.id.rv_json);
        btn_copy = (Button) findViewById(R.id.btn_copy);
        btn_copy.setSelected(true);
        btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the string form of the same config description the JSON view displays.
                CommonUtils.copyClipboard(AppConfigUtils.getConfigDesc().toString());
                ToastUtils.showToast(MainActivity.this, "复制成功");
            }
        });
    }


    private void initSlideViews() {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Uses the first header view, which holds the username, VIP and version labels.
        View headerView = navigationView.getHeaderView(0);
        item_login = navigationView.getMenu().findItem(R.id.nav_manage);
        tv_username = (TextView) headerView.findViewById(R.id.tv_username);
        tv_vip = (TextView) headerView.findViewById(R.id.tv_vip);
        tv_version = (TextView) headerView.findViewById(R.id.tv_version);
        tv_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the version label runs an update check with true, like the menu's
                // action_1.
                new UpdateUtils(MainActivity.this).checkLatestVersion(true);
            }
        });
        tv_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no user the tap opens the login flow. Otherwise it copies the current
                // username to the clipboard.
                HLUser user = HLUser.getCurrentUser();
                if (user == null) {
                    MyUtils.showLogin(MainActivity.this);
                } else {
                    CommonUtils.copyClipboard(user.getUsername());
                    ToastUtils.show("复制用户名成功");
                }
            }
        });

        tv_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The VIP validity text opens the donate page, like the floating button.
                activationPage();
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key here sends the whole task to the background instead of finishing
        // the activity, so the app keeps running behind other apps. With the drawer open, back
        // goes on to onBackPressed, which closes it.
        if(keyCode== KeyEvent.KEYCODE_BACK && !((DrawerLayout) findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START)){
            // With false, moveTaskToBack only moves the task when this activity is its root, and
            // it returns false without moving otherwise.
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}

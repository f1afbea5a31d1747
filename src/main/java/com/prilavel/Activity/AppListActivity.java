/*
 * Shows the installed apps as a list the user ticks to choose which apps' notifications get
 * forwarded, with a search box that filters by name. The ticked set lives in appMap, keyed by
 * package name, and is saved as JSON under "app_list_info" after every tap. A background thread
 * loads the saved map and the app list, sorts ticked apps first, then signals the handler. The
 * handler runs on the main thread, closes the progress dialog and builds the adapter. Until that
 * signal, the list has no adapter, and appInfos and appMap are null.
 */
package com.prilavel.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.prilavel.Adapter.AppListAdapter;
import com.prilavel.R;
import com.prilavel.Utils.PreferenceUtils;
import com.prilavel.common.AppInfo;
import com.prilavel.common.AppInfoProvider;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppListActivity extends BaseActivity {

    /**
     * Full app list from AppInfoProvider, set only by the loader thread; search results are built
     * as separate lists, and this one is reused when the box is emptied.
     */
    private List<AppInfo> appInfos;
    private AppListAdapter adapter;
    private ListView mylist;
    private EditText et_search;
    private TextView tv_title;

    /**
     * Help text shown when notify_mode is 0, the mode that uses the accessibility service.
     */
    private String instructions="使用方法：\n1.在系统辅助功能中开启服务\n2.在下方应用列表，勾选要转发消息的应用\n\n注意：\n1.为了节约服务器资源，转发应用通知，不能使用云端转发和助手邮箱转发\n2.部分手机开启服务后仍然无法成功转发，重启手机即可解决";
    /**
     * Help text for any other notify_mode, which relies on notification-listener access.
     */
    private String instructions1="使用方法：\n1.在通知管理中开启通知使用权\n2.在下方应用列表，勾选要转发消息的应用\n\n注意：\n为了节约服务器资源，转发应用通知，不能使用云端转发和助手邮箱转发";
    private ProgressDialog mProcessDialog;
    /**
     * Package name to app name (spaces stripped) for the ticked apps; a key being present is what
     * marks an app as ticked, and the same map is handed to every adapter.
     */
    private Map<String,String>appMap;

    /**
     * Created on the main thread, so handleMessage runs there; it relies on the loader having set
     * appInfos and appMap before sending.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mProcessDialog.dismiss();
            adapter = new AppListAdapter(AppListActivity.this, appInfos,appMap);
            mylist.setAdapter(adapter);
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applist);
        initTitleBar();
        initUI();
    }

    private void initTitleBar() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("应用列表");

        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Read once here and captured by both listeners, so a mode change made on another screen
        // only shows after this screen is recreated.
        int notifyMode=PreferenceUtils.getInt("smshelper.notify_mode");

        String message= notifyMode==0?instructions:instructions1;

        TextView tv_more = (TextView) findViewById(R.id.tv_more);
        tv_more.setVisibility(View.VISIBLE);
        tv_more.setText("说明");


        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(AppListActivity.this)
                        .setTitle("说明")
                        .setMessage(message)
                        .setNegativeButton("设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Mode 0 opens accessibility settings, any other mode opens
                                // notification-listener settings, matching the help text chosen
                                // above.
                                if(notifyMode==0)
                                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                                else
                                    startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                            }
                        })
                        .setPositiveButton("知道了", null)
                        .show();
            }
        });

    }

    /**
     * Moves ticked apps ahead of unticked ones: compare returns j-i, so a ticked A against an
     * unticked B gives i=1, j=0, result -1, and A comes first. Below API 24 (N) the list keeps its
     * provider order.
     */
    private void sortList(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            appInfos.sort(new Comparator<AppInfo>() {
                @Override
                public int compare(AppInfo appInfo, AppInfo t1) {
                    int i=appMap.containsKey(appInfo.getPackname())?1:0;
                    int j=appMap.containsKey(t1.getPackname())?1:0;
                    return j-i;
                }
            });
        }
    }
    private void initUI() {
        mylist = (ListView) findViewById(R.id.mylist);

        mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads through the list view, so the item comes from whichever list, full or
                // filtered, the current adapter holds.
                AppInfo item = (AppInfo) mylist.getItemAtPosition(position);
                String pkgname=item.getPackname();
                String appname=item.getName().replaceAll(" ","");
                if(appMap.containsKey(pkgname))
                  appMap.remove(pkgname);
                else
                    appMap.put(pkgname,appname);
                // Saved as JSON, so names holding ':' ';' '#' '/' or brackets read back as they
                // were; the loader's lenient JsonReader also reads the older {pkg=name} text.
                PreferenceUtils.putString("app_list_info", new Gson().toJson(appMap));
                // Re-sorts appInfos so ticks move apps to the top; the adapter is then told to
                // redraw.
                sortList();
                adapter.notifyDataSetChanged();
            }
        });

        // Stays up until the handler dismisses it once loading finishes.
        mProcessDialog = new ProgressDialog(AppListActivity.this);
        mProcessDialog.setMessage("正在加载...");
        mProcessDialog.show();

        // Keeps the saved-map parsing and the app query off the main thread; the handler message
        // is the only hand-back.
        new Thread() {
            @Override
            public void run() {
                String infos = PreferenceUtils.getString("app_list_info");
                // Strips every space before parsing; an empty result, for example nothing saved
                // yet, starts with an empty map.
                String infos_new =  infos.replace(" ","");
                if(infos_new.isEmpty())
                    appMap=new HashMap<>();
                else{
                    Type type = new TypeToken<Map<String,String>>(){}.getType();
                    Gson gson = new Gson();
                    JsonReader reader = new JsonReader(new StringReader(infos_new));
                    reader.setLenient(true);
                    appMap = gson.fromJson(reader, type);
                }

                AppInfoProvider provider = new AppInfoProvider(AppListActivity.this);
                appInfos = provider.getAllApps();
                sortList();
                // The message carries no data; what 0 only wakes the handler.
                handler.sendEmptyMessage(0);
            }
        }.start();


        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering is a case-sensitive substring match on the display name, rerun on each
                // keystroke.
                List<AppInfo> lists = new ArrayList<>();
                // Typing while the apps are still loading leaves the list as it is.
                if (appInfos == null) return;
                if (et_search.length() > 0) {
                    for (AppInfo info : appInfos) {
                        if (info.getName().contains(et_search.getText().toString()))
                            lists.add(info);
                    }
                } else
                    lists = appInfos;
                // A new adapter each time, but it shares appMap, so ticks made in a filtered view
                // stay when the filter changes.
                adapter = new AppListAdapter(AppListActivity.this, lists, appMap);
                mylist.setAdapter(adapter);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        // Attached after the loader has started, which is why onTextChanged checks appInfos for
        // null.
        et_search = (EditText)findViewById(R.id.et_search);
        et_search.addTextChangedListener(watcher);
    }
}

/*
 * Shows the SMS messages received by a temporary phone number, which is stored in preferences
 * under "linshi_phone". At start, an empty stored number makes loadPhoneList pick a random number
 * from the server list, store it and call getMessages. Otherwise getMessages runs directly.
 * getMessages fetches the messages for the stored number, updates the title, and fills the list or
 * shows the empty view. When its response has no data array, it clears the stored number and calls
 * loadPhoneList again, so the two methods can call each other in turn. The pull-to-refresh frame,
 * the retry button and the switch button all lead into this same path.
 */
package com.prilavel.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.classic.common.MultipleStatusView;
import com.prilavel.Adapter.LinshiSMSAdapter;
import com.prilavel.NetWork.Api;
import com.prilavel.NetWork.HttpUtils;
import com.prilavel.R;
import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.PreferenceUtils;
import com.prilavel.Utils.ToastUtils;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import org.json.JSONArray;
import org.json.JSONObject;

public class LinshiPhoneActivity extends BaseActivity {

    private ListView listView;
    private LinshiSMSAdapter adapter;
    /**
     * Holds the last message array, set by getMessages and handed to the adapter. The long-click
     * handler reads it by row position, so it must match what the adapter shows.
     */
    private JSONArray dataList;
    private MultipleStatusView mMultipleStatusView;
    private ProgressDialog mProgressDialog;
    private PtrFrameLayout mPtrFrame;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serversms);
        initTitleBar();
        initViews();
        // Runs after initViews because both branches end in getMessages, which uses
        // mProgressDialog, mPtrFrame and the status view created there.
        if (getPhone().isEmpty()) {
            loadPhoneList();
        }else{
            getMessages();
        }
    }

    private String getPhone() {
        return PreferenceUtils.getString("linshi_phone");
    }

    private void initTitleBar() {
        tv_title = ((TextView) findViewById(R.id.tv_title));
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies whatever number is stored, which is an empty string before any number has
                // been loaded.
                CommonUtils.copyClipboard(getPhone());
                ToastUtils.show("复制号码成功");
            }
        });

        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView tv_more = (TextView) findViewById(R.id.tv_more);
        tv_more.setVisibility(View.VISIBLE);
        tv_more.setText("切换");
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks a new random number from the server list, which may be the same one again,
                // and then reloads the messages for it.
                loadPhoneList();
            }
        });
    }

    /**
     * Shows the stored number as the title, or a placeholder label when none is stored. It is
     * called after every message request, so the title follows the number in use.
     */
    private void changeTitle() {
        String title = getPhone();
        if (!title.isEmpty()) {
            tv_title.setText(title);
        } else {
            tv_title.setText("临时号码");
        }
    }

    private void loadPhoneList() {
        Api.linshiPhone(new HttpUtils.Callback() {
            @Override
            public void done(Boolean result, JSONObject response) {
                // An empty or missing "data" list counts as a failed load.
                if (result && response.optJSONArray("data") != null && response.optJSONArray("data").length() > 0) {
                    JSONArray data = response.optJSONArray("data");
                    // Picks a uniform random index in [0, length). For example, 5 phones and
                    // random 0.73 give floor(3.65) = 3.
                    int num = (int) Math.floor(data.length() * Math.random());
                    // Stores the chosen phone before getMessages runs, because getMessages reads
                    // the number back from preferences rather than taking it as an argument.
                    PreferenceUtils.putString("linshi_phone", data.optJSONObject(num).optString("phone"));
                    getMessages();
                } else {
                    ToastUtils.show("号码加载失败");
                }
            }
        });
    }

    private void initViews() {
        mProgressDialog = new ProgressDialog(this);
        mMultipleStatusView = (MultipleStatusView) findViewById(R.id.main_multiplestatusview);
        mMultipleStatusView
                .setOnRetryClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skips the retry while a refresh is running, so two requests do not
                        // overlap. autoRefresh fires onRefreshBegin, which calls getMessages.
                        if (mPtrFrame != null && !mPtrFrame.isRefreshing()) {
                            mProgressDialog.show();
                            mPtrFrame.autoRefresh();
                        }
                    }
                });

        // Starts on the empty view until a message load returns a non-empty array.
        mMultipleStatusView.showEmpty();

        listView = ((ListView) findViewById(R.id.listView));

        adapter = new LinshiSMSAdapter(this);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                CommonUtils.copyClipboard(dataList.optJSONObject(position).optString("content"));
                ToastUtils.show("已复制到剪切板");
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });

        mPtrFrame = (PtrFrameLayout) findViewById(R.id.ptr);
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(this);
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, 0);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout ptrFrameLayout) {
                // Load-more has no data source here, so the footer is closed at once.
                mPtrFrame.refreshComplete();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                getMessages();
            }
        });
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, the refresh starts on release after the pull passes 1.2 times
        // the header height, not while pulling.
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
    }

    public void getMessages() {
        mProgressDialog.setMessage("正在加载...");
        mProgressDialog.show();

        Api.linshiPhoneSMS(PreferenceUtils.getString("linshi_phone"), new HttpUtils.Callback() {
            @Override
            public void done(Boolean result, JSONObject response) {
                changeTitle();
                // Closes the refresh header and the progress dialog before checking the result, so
                // neither stays open after a failed request.
                mPtrFrame.refreshComplete();
                mProgressDialog.dismiss();
                if (result) {
                    dataList = response.optJSONArray("data");
                    // optJSONArray returns null when "data" is missing or not an array, and null
                    // fails this instanceof test.
                    if (dataList instanceof JSONArray) {
                        if (dataList.length() == 0) {
                            mMultipleStatusView.showEmpty();
                        } else {
                            mMultipleStatusView.showContent();
                            // Sets the adapter again on every load. notifyDataSetChanged then
                            // redraws the rows for the new array.
                            adapter.setList(dataList);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // With no message array, the stored number is cleared and loadPhoneList
                        // picks another, which ends by calling getMessages again.
                        PreferenceUtils.putString("linshi_phone", "");
                        loadPhoneList();
                    }
                } else {
                    ToastUtils.show("短信加载失败");
                }
            }
        });
    }
}

/*
 * Lists SMS messages stored on the server and pages them 10 at a time through pull-to-refresh and
 * load-more. initViews sets the PtrFrameLayout handler: refresh calls getMessages(0, 10),
 * load-more calls getMessages with the current list size as the offset, and an automatic refresh
 * is posted 100 ms after setup. getMessages turns the JSON "data" array into SMS objects. It
 * replaces dataList when skip is 0 and appends otherwise, then switches MultipleStatusView between
 * its empty and content states. A long press offers copy, delete one or delete all, and every
 * callback updates the same dataList the adapter was given.
 */
package com.prilavel.Activity;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.classic.common.MultipleStatusView;
import com.prilavel.Adapter.SMSListAdapter;
import com.prilavel.NetWork.Api;
import com.prilavel.NetWork.HttpUtils;
import com.prilavel.R;
import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.HLUser;
import com.prilavel.Utils.MyUtils;
import com.prilavel.Utils.ToastUtils;
import com.prilavel.common.SMS;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerSMSActivity extends BaseActivity {
	private ProgressDialog mProgressDialog;
	private MultipleStatusView mMultipleStatusView;
	private ListView listView;
	/**
	 * Shared with the adapter through setList; its size also serves as the offset for load-more
	 * requests.
	 */
	private ArrayList<SMS> dataList;
	private SMSListAdapter adapter;
	private PtrFrameLayout mPtrFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serversms);

		initTitleBar();
		initViews();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initTitleBar() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("云端信息");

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
				new AlertDialog.Builder(ServerSMSActivity.this)
						.setTitle("说明")
						.setMessage("1.开启转发到云端后，可以在小程序、网页以及App查看云端信息。\n2.如果需要本地加密数据，可以在首页-安全设置-云端加密 设置加密密钥。")
						.setPositiveButton("知道了", null)
						.setNegativeButton("设置加密密钥", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								Intent intent = new Intent(ServerSMSActivity.this, SecureKeyActivity.class);
								startActivity(intent);
							}
						})
						.show();
			}
		});
	}


	private void initViews() {
		Button btn_url = (Button)findViewById(R.id.btn_url);
		btn_url.setSelected(true);
		btn_url.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ServerSMSActivity.this,ServerSendActivity.class);
				startActivity(intent);
			}
		});

		mProgressDialog = new ProgressDialog(this);

		mMultipleStatusView = (MultipleStatusView) findViewById(R.id.main_multiplestatusview);
		mMultipleStatusView.setOnRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HLUser user = HLUser.getCurrentUser();
				// Retrying needs a logged-in user; without one the login screen is shown and no
				// request is made.
				if(user == null){
					MyUtils.showLogin(ServerSMSActivity.this);
					return;
				}
				// The listener is set before mPtrFrame is assigned further down, so it may still
				// be null; skipping while a refresh runs keeps requests from overlapping.
				if(mPtrFrame == null || mPtrFrame.isRefreshing()){
					return;
				}
				mProgressDialog.show();
				mPtrFrame.autoRefresh();
			}
		});
		// Starts in the empty state until the first server response arrives.
		mMultipleStatusView.showEmpty();


		dataList = new ArrayList<>();
		listView = (ListView) findViewById(R.id.listView);
		adapter = new SMSListAdapter(this, listView);
		adapter.setList(dataList);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v,
										   final int index, long arg3) {
				final SMS sms = dataList.get(index);
				String[] ss = new String[]{"复制短信", "删除本条", "删除所有"};
				AlertDialog.Builder builder = new AlertDialog.Builder(ServerSMSActivity.this);
				builder.setTitle("选择要进行的操作");
				builder.setItems(ss, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						if (i == 0) {
							ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(sms.getContent());
							ToastUtils.showToast(ServerSMSActivity.this, "已复制到剪切板");
						} else if (i == 1) {
							// The row is removed locally only after the server reports success, so
							// a failed delete leaves the list unchanged.
							Api.deleteSMS(sms.getId(), new HttpUtils.Callback() {
								@Override
								public void done(Boolean success, JSONObject result) {
									if (success) {
										// The row is removed as the object chosen at long-press
										// time, so a refresh while the delete was in flight cannot
										// remove a different row.
										dataList.remove(sms);
										adapter.notifyDataSetChanged();
										ToastUtils.showToast(ServerSMSActivity.this, "删除成功");
									} else {
										ToastUtils.showToast(ServerSMSActivity.this, "删除失败");
									}
								}
							});

						} else if (i == 2) {
							deleteAllMessage();
						}
					}
				});
				builder.show();
				return false;
			}
		});


		//下拉刷新与加载更多
		mPtrFrame = (PtrFrameLayout) findViewById(R.id.ptr);
		final PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(this);
		header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, 0);
		mPtrFrame.setHeaderView(header);
		mPtrFrame.addPtrUIHandler(header);
		mPtrFrame.setPtrHandler(new PtrDefaultHandler2() {

			@Override
			public void onLoadMoreBegin(final PtrFrameLayout frame) {
				// The offset is the number of rows already held: with 20 rows loaded, the request
				// asks the server to skip 20 and return up to 10 more.
				getMessages(dataList.size(), 10);
			}

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				getMessages(0, 10);
			}
		});
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		// The first page loads automatically shortly after setup, without the user having to pull.
		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrame.autoRefresh();
			}
		}, 100);

	}


	public void getMessages(final int skip, final int limit) {
		mProgressDialog.setMessage("正在加载...");
		mProgressDialog.show();
		Api.getSMS(skip, limit, new HttpUtils.Callback() {
			@Override
			public void done(Boolean success, JSONObject result) {
				// These run before the outcome is checked, so the refresh header and the dialog
				// close on failure too.
				mPtrFrame.refreshComplete();
				mProgressDialog.dismiss();

				if (success) {
					// Rows change only when the request succeeds and the body's "status" is true;
					// otherwise the server's "msg" is shown, with a generic failure text as
					// fallback.
					if (result.optBoolean("status", false)) {
						// Clearing happens only here, inside the success path, so a failed refresh
						// keeps the rows already shown.
						if (skip == 0) {
							dataList.clear();
						}
						ArrayList<SMS> tempList = new ArrayList<>();
						JSONArray dataArray = result.optJSONArray("data");
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject itemObject = dataArray.optJSONObject(i);
							SMS sms = new SMS();
							sms.setFrom(itemObject.optString("from"), itemObject.optString("from_name"));
							sms.setId(itemObject.optString("id"));
							// An is_encode value of 1 marks the content as encoded, and createdAt
							// is parsed as an ISO date string.
							sms.setContent(itemObject.optString("content"), itemObject.optInt("is_encode") == 1);
							sms.setTime(CommonUtils.iso2Date(itemObject.optString("createdAt")));
							tempList.add(sms);
						}
						dataList.addAll(tempList);
						// dataList now holds every accumulated row; for example, a load-more with
						// 10 rows shown that returns 3 leaves 13, and only a total of zero selects
						// the empty view.
						if (dataList.size() == 0) {
							mMultipleStatusView.showEmpty();
						} else {
							mMultipleStatusView.showContent();
							adapter.setList(dataList);
							adapter.notifyDataSetChanged();
						}
					} else{
						ToastUtils.show(result.optString("msg", "操作失败"));
					}
				} else {
					ToastUtils.show("操作失败");
				}
			}
		});
	}


	/**
	 * Deletes every message on the server; the local list, adapter and status view are reset only
	 * after the server reports success.
	 */
	public void deleteAllMessage() {
		mProgressDialog.show();
		Api.deleteAllSMS(new HttpUtils.Callback() {
			@Override
			public void done(Boolean success, JSONObject result) {
				mProgressDialog.dismiss();
				if (success) {
					mMultipleStatusView.showEmpty();
					dataList.clear();
					adapter.setList(dataList);
					adapter.notifyDataSetChanged();
					ToastUtils.showToast(ServerSMSActivity.this, "删除成功");
				} else {
					ToastUtils.showToast(ServerSMSActivity.this, "删除失败");
				}
			}
		});

	}


}

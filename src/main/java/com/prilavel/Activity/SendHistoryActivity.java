/*
 * Shows up to 50 forward records from the local database, newest first, and shows a tip text
 * instead of the list when there are none. onCreate registers with EventBus, so each SendEvent
 * posted while the screen exists reloads the list on the main thread; onDestroy unregisters. The
 * long-press menu deletes rows and then calls the same reloadList. sendList is the one list shared
 * with the adapter, so it is cleared and refilled in place rather than replaced.
 */
package com.prilavel.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prilavel.Adapter.SendAdapter;
import com.prilavel.R;
import com.prilavel.Utils.CommonUtils;
import com.prilavel.Utils.Constant;
import com.prilavel.Utils.DbUtils;
import com.prilavel.Utils.ToastUtils;
import com.prilavel.common.Send;
import com.prilavel.event.SendEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.DbManager;

public class SendHistoryActivity extends BaseActivity {
	private String instructions = "所有转发消息都会在这里留下记录。";
	private SendAdapter adapter;
	/**
	 * Handed by reference to SendAdapter in initView, so it must only be changed in place and
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<Send> sendList = new ArrayList<Send>();
	ProgressDialog mProgressDialog;
	DbManager db = DbUtils.getDbManager();
	private TextView tv_tip;
	private ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendhistory);
		// Paired with the unregister in onDestroy, so events stop reaching this screen once it is
		// destroyed.
		EventBus.getDefault().register(this);

		initTitleBar();
		// Must run before reloadList, which uses mProgressDialog, tv_tip, lv and adapter; these
		// are null until initView assigns them.
		initView();
		reloadList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(SendEvent event) {
		reloadList();
	}


	private void initTitleBar() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("转发记录");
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
				new AlertDialog.Builder(SendHistoryActivity.this)
						.setTitle("说明").setMessage(instructions)
						.setPositiveButton("知道了", null).show();
			}
		});
	}


	private void initView() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在加载...");
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		lv = (ListView) findViewById(R.id.lv);
		adapter = new SendAdapter(this, sendList);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// A tap does something only on rows whose content contains Constant.VIP_TIP; other
				// rows ignore taps.
				if (sendList.get(i).getContent().contains(Constant.VIP_TIP)) {
					startActivity(new Intent(SendHistoryActivity.this, DonateActivity.class));
				}
			}
		});


		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v,
										   final int index, long arg3) {
				// The record is captured when the menu opens, so the chosen action applies to that
				// object even if the list reloads before a menu item is picked.
				final Send send = sendList.get(index);
				String[] ss = new String[]{"复制信息", "删除本条", "删除所有", "运行日志"};

				AlertDialog.Builder builder = new AlertDialog.Builder(SendHistoryActivity.this);
				builder.setTitle("选择要进行的操作");
				builder.setItems(ss, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							CommonUtils.copyClipboard(send.getContent());
							ToastUtils.showToast(SendHistoryActivity.this, "已复制到剪切板");
						} else if (which == 1) {
							try {
								// Removes just this entity; if the delete throws, the message is
								// shown and the list is not reloaded.
								db.delete(send);
								reloadList();
							} catch (Exception e) {
								ToastUtils.show(e.getMessage());
							}
						} else if (which == 2) {
							try {
								// Deletes every Send row in the table, including any older than
								// the 50 shown.
								db.delete(Send.class);
								reloadList();
							} catch (Exception e) {
								ToastUtils.show(e.getMessage());
							}
						} else if (which == 3) {
							Intent intent = new Intent(SendHistoryActivity.this,LogActivity.class);
							startActivity(intent);
						}
					}
				});
				builder.show();
				return false;
			}
		});


	}


	private void reloadList() {
		mProgressDialog.show();
		List<Send> messages = null;
		try {
			// orderBy with true sorts by date descending and limit keeps the first 50, so with 120
			// stored records only the 50 newest are listed.
			messages = db.selector(Send.class)
					.orderBy("date", true)
					.limit(50)
					.findAll();
		} catch (Exception e) {
			// On a query failure messages stays null, so the code below falls into the empty-tip
			// branch.
			ToastUtils.show(e.getMessage());
		}
		mProgressDialog.dismiss();

		sendList.clear();
		if (messages == null || messages.isEmpty()) {
			tv_tip.setVisibility(View.VISIBLE);
			lv.setVisibility(View.INVISIBLE);
		} else {
			tv_tip.setVisibility(View.INVISIBLE);
			lv.setVisibility(View.VISIBLE);
			sendList.addAll(messages);

		}
		// Runs in both branches, so the adapter also drops its old rows when the result is empty.
		adapter.notifyDataSetChanged();

	}

}

/*
 * Shows donation records fetched page by page through Api.getDonate in a pull-to-refresh list,
 * sorted either by amount or by creation time. The PtrFrameLayout handler drives all loading: a
 * refresh asks for the first 15 records, and a load-more asks for the next 15 after those already
 * held. The title-bar toggle switches the sort field and triggers a refresh. Each response is
 * flattened by translateData into maps of display strings, and these feed a new DonateAdapter over
 * the shared dataList.
 */
package com.prilavel.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavel.Adapter.DonateAdapter;
import com.prilavel.NetWork.Api;
import com.prilavel.NetWork.HttpUtils;
import com.prilavel.R;
import com.prilavel.Utils.CommonUtils;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DonateListActivity extends BaseActivity {

    enum RangeType {
        RangeType_Date,
        RangeType_Amount,
    }

    private ListView listView;
    private PtrFrameLayout mPtrFrame;
    /**
     * translateData uses this to turn createdAt milliseconds into a year/month/day string.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * The mode starts as amount sort, and the tv_more label names the mode that a tap switches to.
     */
    private RangeType rangeType = RangeType.RangeType_Amount;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donatelist);

        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        final TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("捐赠记录");
        Button button = (Button) findViewById(R.id.btn_back);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final TextView tv_more = (TextView) findViewById(R.id.tv_more);
        tv_more.setVisibility(View.VISIBLE);
        tv_more.setText("按时间");
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler flips the mode, relabels both views, then calls autoRefresh so the
                // list reloads from record 0 with the new sort field instead of appending to rows
                // sorted the old way.
                rangeType = rangeType == RangeType.RangeType_Amount ? RangeType.RangeType_Date : RangeType.RangeType_Amount;
                if (rangeType == RangeType.RangeType_Date) {
                    tv_more.setText("按金额");
                    tv_title.setText("时间排序");
                } else {
                    tv_more.setText("按时间");
                    tv_title.setText("金额排序");
                }
                mPtrFrame.autoRefresh();
            }
        });
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listView);
        listView.setDivider(null);
        mPtrFrame = (PtrFrameLayout) findViewById(R.id.ptr);

        // header
        final PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(this);
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, 0);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                if (rangeType == RangeType.RangeType_Amount) {
                    // skip is the number of rows already loaded, so each page continues where the
                    // list ends. For example, with 30 rows held the next request is skip 30, limit
                    // 15.
                    getDonate(dataList.size(), 15, "amount");
                } else {
                    getDonate(dataList.size(), 15, "createdAt");
                }
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (rangeType == RangeType.RangeType_Amount) {
                    getDonate(0, 15, "amount");
                } else {
                    getDonate(0, 15, "createdAt");
                }
            }
        });

        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);

        // The first load is posted with a 100 ms delay and goes through onRefreshBegin, fetching
        // the first page.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);
    }

    /**
     * Accumulates translated records across pages, and its size is the skip for the next
     * load-more.
     */
    private ArrayList<Map> dataList = new ArrayList<>();
    private void getDonate(int skip, int limit, String sortField) {
        Api.getDonate(skip, limit, sortField, new HttpUtils.Callback() {
            @Override
            public void done(Boolean success, JSONObject jsonObject) {
                // The refresh indicator closes on every response, including failures, which leave
                // dataList unchanged.
                mPtrFrame.refreshComplete();
                if (success) {
                    // only a refresh from the start replaces the list; loading more appends
                    if (skip == 0) {
                        dataList.clear();
                    }
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    dataList.addAll(translateData(jsonArray));

                    // A new adapter is set on each successful response, so the whole list is
                    // rebuilt from dataList.
                    DonateAdapter adapter = new DonateAdapter(DonateListActivity.this, dataList);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Turns each JSON record into a map holding title, content, avatar, date and amount strings,
     * and fills in default text for a missing name or message.
     */
    public static List<Map> translateData(JSONArray jsonArray) {
        ArrayList<Map> dataList = new ArrayList<>();
        for (int i = 0; i< jsonArray.length(); i++){
            JSONObject object = jsonArray.optJSONObject(i);
            Map map = new HashMap();

            String name = object.optString("name");
            if (name.isEmpty()) {
                name = "匿名用户";
            }
            String contact = object.optString("contact");
            if (!contact.isEmpty()) {
                // A contact that passes CommonUtils.isMobilephone is masked to its first three
                // characters, four asterisks and everything from index 7 on. For example, an
                // 11-digit number keeps digits 1–3 and 8–11, and any other contact is dropped.
                if (CommonUtils.isMobilephone(contact)) {
                    contact = contact.substring(0, 3) + "****" + contact.substring(7, contact.length());
                } else {
                    contact = "";
                }
            }
            // optLong yields 0 when createdAt is missing, which formats as the date of epoch 0 in
            // the device's time zone.
            Long createdAt = object.optLong("createdAt");
            String date = dateFormat.format(createdAt);
            String avatar = object.optString("avatar");
            String amount = object.optString("amount");
            String content = object.optString("content");
            if (content.isEmpty()) {
                content = "该用户没有留言。";
            }
            // The masked contact is appended in parentheses after the name.
            if (!contact.isEmpty()) {
                name = name + "(" + contact + ")";
            }
            // When isNickShow is true, the name is replaced, dropping any contact suffix, and the
            // avatar is cleared.
            if (object.optBoolean("isNickShow")) {
                avatar = "";
                name = "匿名用户";
            }

            map.put("title", name);
            map.put("content", content);
            map.put("avatar", avatar);
            map.put("date", date);
            map.put("amount", amount);
            dataList.add(map);
        }
        return dataList;
    }
}

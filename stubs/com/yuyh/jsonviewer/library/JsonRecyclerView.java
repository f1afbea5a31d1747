// Stand-in for the JsonViewer library (com.yuyh.jsonviewer.library.JsonRecyclerView), which no
// registry serves: a RecyclerView that lists the keys and values of the JSON bound to it.
package com.yuyh.jsonviewer.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows one text row per key ("key : value"); the keys of nested objects and arrays follow their
 * key's row, indented.
 */
public class JsonRecyclerView extends RecyclerView {
    private final List<String> rows = new ArrayList<>();

    public JsonRecyclerView(Context context) {
        this(context, null);
    }

    public JsonRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new Adapter<RecyclerView.ViewHolder>() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView tv = new TextView(parent.getContext());
                tv.setPadding(16, 4, 16, 4);
                return new ViewHolder(tv) {
                };
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(rows.get(position));
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        });
    }

    public void bindJson(JSONObject json) {
        rows.clear();
        addRows(json, "");
        getAdapter().notifyDataSetChanged();
    }

    private void addRows(Object json, String indent) {
        if (json instanceof JSONObject) {
            JSONObject obj = (JSONObject) json;
            for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                String key = it.next();
                addRow(indent, key, obj.opt(key));
            }
        } else if (json instanceof JSONArray) {
            JSONArray arr = (JSONArray) json;
            for (int i = 0; i < arr.length(); i++) {
                addRow(indent, "[" + i + "]", arr.opt(i));
            }
        }
    }

    private void addRow(String indent, String key, Object value) {
        if (value instanceof JSONObject || value instanceof JSONArray) {
            rows.add(indent + key + " :");
            addRows(value, indent + "    ");
        } else {
            rows.add(indent + key + " : " + value);
        }
    }
}

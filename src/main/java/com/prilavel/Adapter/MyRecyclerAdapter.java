/*
 * Shows a list of strings as buttons in a RecyclerView. Each holder attaches its click listener
 * once, when it is created, and binding later only changes the button text. A click hands the
 * row's root view to the caller's OnItemClickListener rather than a position or a data value.
 */
package com.prilavel.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.prilavel.R;

import java.util.List;

public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyViewHolder> {
    private Context mContext;
    private List<String> mDatas;
    private LayoutInflater inflater;

    /**
     * Called from every holder's button, so it must be non-null before any button is clicked.
     */
    private OnItemClickListener mItemClickListener;

    public MyRecyclerAdapter(Context context, List<String> lists, OnItemClickListener listener) {
        mContext = context;
        mDatas = lists;
        inflater = LayoutInflater.from(context);
        this.mItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The row count follows mDatas at call time.
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Only the text is rebound; the click handler set up in the holder stays valid for any
        // position.
        holder.item_btn.setText(mDatas.get(position));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself, while the parent
        // still supplies layout params.
        View view = inflater.inflate(R.layout.item_recyclerview, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        Button item_btn;

        public MyViewHolder(View itemView) {
            super(itemView);
            item_btn = (Button) itemView.findViewById(R.id.item_btn);
            item_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the row's root view, so the listener has to find the item from that
                    // view itself.
                    mItemClickListener.onItemClick(itemView);
                }
            });
        }
    }

    /**
     * Callback for button clicks in the list, given the row's root view.
     */
    public interface OnItemClickListener {
        void onItemClick(View itemView);
    }
}

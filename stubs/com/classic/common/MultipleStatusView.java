// Stand-in for the MultipleStatusView library (com.classic.common.MultipleStatusView), which no
// registry serves: a FrameLayout that shows either its content or a status view.
package com.classic.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows its XML children (the content) or an empty view in their place. Tapping the empty view
 * calls the retry listener.
 */
public class MultipleStatusView extends FrameLayout {
    private TextView emptyView;
    private View.OnClickListener onRetryClickListener;

    public MultipleStatusView(Context context) {
        super(context);
    }

    public MultipleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRetryClickListener(View.OnClickListener listener) {
        onRetryClickListener = listener;
    }

    public void showEmpty() {
        if (emptyView == null) {
            emptyView = new TextView(getContext());
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setText("暂无数据");
            emptyView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRetryClickListener != null) {
                        onRetryClickListener.onClick(v);
                    }
                }
            });
            addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        showOnly(emptyView);
    }

    public void showContent() {
        showOnly(null);
    }

    /** Shows the given status view and hides the content, or shows the content when it is null. */
    private void showOnly(View status) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean visible = status == null ? child != emptyView : child == status;
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}

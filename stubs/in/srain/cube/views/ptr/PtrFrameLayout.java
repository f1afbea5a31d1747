// Stand-in for ultra-ptr with load-more (in.srain.cube.views.ptr), which no registry serves.
package in.srain.cube.views.ptr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one content view (its XML child) and a header above it. Pulling the content down while it
 * is at its top and releasing past the threshold refreshes; pulling it up while it is at its end
 * loads more when the handler is a PtrDefaultHandler2. refreshComplete() ends either.
 */
public class PtrFrameLayout extends FrameLayout {
    private static final int IDLE = 0, REFRESHING = 1, LOADING_MORE = 2;

    private View content;
    private View header;
    private PtrHandler handler;
    private final List<PtrUIHandler> uiHandlers = new ArrayList<>();
    private float resistance = 1.7f;
    private float ratioOfHeaderHeightToRefresh = 1.2f;
    private int durationToClose = 200;
    private int durationToCloseHeader = 1000;
    private boolean pullToRefresh;
    private boolean keepHeaderWhenRefresh = true;

    private int state = IDLE;
    private int offset;
    private ValueAnimator animator;
    private final int touchSlop;
    private float downX, downY;
    private boolean dragging;
    private int dragDirection; // 1 pulling down (refresh), -1 pulling up (load more)

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
    }

    public void setHeaderView(View header) {
        if (this.header != null) {
            removeView(this.header);
        }
        this.header = header;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addPtrUIHandler(PtrUIHandler uiHandler) {
        uiHandlers.add(uiHandler);
    }

    public void setPtrHandler(PtrHandler handler) {
        this.handler = handler;
    }

    public void setResistance(float resistance) {
        this.resistance = resistance;
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        ratioOfHeaderHeightToRefresh = ratio;
    }

    /** Duration of the return after a release that does not refresh. */
    public void setDurationToClose(int duration) {
        durationToClose = duration;
    }

    /** Duration of the header's closing after refreshComplete(). */
    public void setDurationToCloseHeader(int duration) {
        durationToCloseHeader = duration;
    }

    /** True: refresh as soon as the pull passes the threshold; false: on release. */
    public void setPullToRefresh(boolean pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }

    public void setKeepHeaderWhenRefresh(boolean keep) {
        keepHeaderWhenRefresh = keep;
    }

    public boolean isRefreshing() {
        return state != IDLE;
    }

    /** Shows the header and starts a refresh, as if the user had pulled. */
    public void autoRefresh() {
        if (state == IDLE && handler != null) {
            startRefresh();
        }
    }

    public void refreshComplete() {
        state = IDLE;
        for (PtrUIHandler ui : uiHandlers) {
            ui.onUIReset(this);
        }
        animateTo(0, durationToCloseHeader);
    }

    private void startRefresh() {
        state = REFRESHING;
        for (PtrUIHandler ui : uiHandlers) {
            ui.onUIRefreshBegin(this);
        }
        animateTo(keepHeaderWhenRefresh ? headerHeight() : 0, durationToClose);
        handler.onRefreshBegin(this);
    }

    private void startLoadMore() {
        state = LOADING_MORE;
        animateTo(0, durationToClose);
        ((PtrDefaultHandler2) handler).onLoadMoreBegin(this);
    }

    private int headerHeight() {
        return header != null && header.getHeight() > 0 ? header.getHeight() : PtrLocalDisplay.dp2px(40);
    }

    private int threshold() {
        return (int) (headerHeight() * ratioOfHeaderHeightToRefresh);
    }

    private void setOffset(int offset) {
        this.offset = offset;
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (header != null) {
            header.setTranslationY(offset - header.getHeight());
        }
    }

    private void animateTo(int target, int duration) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setOffset(offset); // the header sits above the content
    }

    /** Starts a drag when the move is vertical and the content can't scroll that way. */
    private void checkDrag(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (state != IDLE || handler == null || content == null
                || Math.abs(dy) <= touchSlop || Math.abs(dy) < Math.abs(ev.getX() - downX)) {
            return;
        }
        if (dy > 0 && !content.canScrollVertically(-1)) {
            dragDirection = 1;
        } else if (dy < 0 && handler instanceof PtrDefaultHandler2 && !content.canScrollVertically(1)) {
            dragDirection = -1;
        } else {
            return;
        }
        dragging = true;
        if (animator != null) {
            animator.cancel();
        }
    }

    private void release() {
        dragging = false;
        if (Math.abs(offset) < threshold()) {
            animateTo(0, durationToClose);
        } else if (dragDirection > 0) {
            startRefresh();
        } else {
            startLoadMore();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            checkDrag(ev);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkDrag(ev);
                }
                if (dragging) {
                    int pulled = (int) ((ev.getY() - downY) / resistance);
                    setOffset(dragDirection > 0 ? Math.max(0, pulled) : Math.min(0, pulled));
                    if (dragDirection > 0) {
                        for (PtrUIHandler ui : uiHandlers) {
                            if (offset >= threshold()) {
                                ui.onUIRefreshPrepare(this);
                            } else {
                                ui.onUIReset(this);
                            }
                        }
                    }
                    if (pullToRefresh && Math.abs(offset) >= threshold()) {
                        release();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    release();
                }
                break;
        }
        return true;
    }
}

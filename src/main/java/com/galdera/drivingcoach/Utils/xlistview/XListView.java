/*
 * Adds pull-to-refresh and load-more to ListView, all driven from onTouchEvent. A drag down at the
 * top grows the header's visible height (the layout height of mHeaderContainer) by the finger's
 * travel divided by 1.8. A drag up at the last row grows the footer content's bottom margin the
 * same way. On release, a header past mHeaderHeight calls startRefresh, and a margin past
 * mPullLoadDelta calls startLoadMore; anything shorter springs back. mPullRefreshing and
 * mPullLoading then block further pulls until the caller calls stopRefresh or stopLoadMore.
 */
package com.galdera.drivingcoach.Utils.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdera.drivingcoach.R;

/**
 * A ListView with a pull-down header (position 0, so item clicks arrive as position - 1) that asks
 * its listener to refresh, and a footer that asks it to load more when pulled up or clicked.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;
    /**
     * Drag resistance: the finger's travel is divided by this, so a 90-pixel drag moves the header
     * or footer 50 pixels.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener mListener;

    /* header: mHeaderContainer's height is the visible part of the fixed-height content */
    private LinearLayout mHeaderContainer;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private ProgressBar mHeaderProgress;
    private int mHeaderHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    /* footer: pulled up by the bottom margin of its content */
    private View mFooterView;
    private View mFooterContent;
    private TextView mFooterHint;
    private ProgressBar mFooterProgress;
    private int mPullLoadDelta;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    private boolean mFooterAdded = false;

    /**
     * Raw Y of the previous touch event, or -1 between gestures; each MOVE measures its delta from
     * it.
     */
    private float mLastY = -1;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        mHeaderContainer = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
        View headerContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
        mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
        mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHeight = headerContent.getLayoutParams().height;
        // A layout height of 0, or a negative constant such as WRAP_CONTENT, gives no usable size,
        // so the threshold falls back to 60dp, e.g. 120 pixels at density 2.
        if (mHeaderHeight <= 0) {
            mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
        }
        // The container starts at height 0 inside a wrapper that the list holds as its header, so
        // nothing shows until a pull raises that height.
        LinearLayout headerWrapper = new LinearLayout(context);
        headerWrapper.addView(mHeaderContainer,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Added as not selectable; as the first header it takes adapter position 0, so data rows
        // start at 1.
        addHeaderView(headerWrapper, null, false);
        setHeaderState(STATE_NORMAL);

        mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        // Pull-up distance that arms load-more: 50dp, e.g. 100 pixels at density 2.
        mPullLoadDelta = (int) (50 * getResources().getDisplayMetrics().density);
        setFooterState(STATE_NORMAL);
        mFooterContent.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in before the adapter reaches ListView, so the list wraps it along with
        // the header; mFooterAdded keeps a second setAdapter from adding it again.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Disabling collapses a header already pulled open; a refresh in progress keeps its flag
        // until stopRefresh.
        if (!enable) {
            setHeaderVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            mFooterContent.setVisibility(View.GONE);
            mFooterView.setOnClickListener(null);
            mFooterView.setClickable(false);
        } else {
            // Enabling clears mPullLoading, so a pull or footer click can start a load even if an
            // earlier one was never stopped.
            mPullLoading = false;
            mFooterContent.setVisibility(View.VISIBLE);
            setFooterState(STATE_NORMAL);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /**
     * Call once the refresh work is done: until then mPullRefreshing keeps MOVE from touching the
     * header, and it stays open with the spinner.
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
        }
        setHeaderState(STATE_NORMAL);
        setHeaderVisibleHeight(0);
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
        }
        setFooterState(STATE_NORMAL);
        setFooterBottomMargin(0);
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    /** Number of data rows (header and footer not counted). */
    public int getmTotalItemCount() {
        ListAdapter adapter = getAdapter();
        if (adapter == null) {
            return 0;
        }
        // getAdapter returns ListView's wrapper, whose count includes the header and footer: with
        // 2 rows that is 4 - 1 - 1 = 2. Before setAdapter no footer is counted, and max stops the
        // result going below 0.
        return Math.max(0, adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount());
    }

    private void startLoadMore() {
        // Returns early when load-more is off or a load is running, so repeated clicks or pulls
        // call onLoadMore only once.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private void startRefresh() {
        // Holds the header open at exactly its content height, with the spinner, while the
        // listener works.
        mPullRefreshing = true;
        setHeaderState(STATE_LOADING);
        setHeaderVisibleHeight(mHeaderHeight);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private int getHeaderVisibleHeight() {
        return mHeaderContainer.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        // setLayoutParams runs only on a change, since each call requests a new layout and MOVE
        // calls this on every event.
        if (lp.height != height) {
            lp.height = height;
            mHeaderContainer.setLayoutParams(lp);
        }
    }

    private void setHeaderState(int state) {
        mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        if (state == STATE_READY) {
            mHeaderHint.setText(R.string.xlistview_header_hint_ready);
        } else if (state == STATE_LOADING) {
            mHeaderHint.setText(R.string.xlistview_header_hint_loading);
        } else {
            mHeaderHint.setText(R.string.xlistview_header_hint_normal);
        }
    }

    private int getFooterBottomMargin() {
        return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int margin) {
        if (margin < 0) {
            margin = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
        if (lp.bottomMargin != margin) {
            lp.bottomMargin = margin;
            mFooterContent.setLayoutParams(lp);
        }
    }

    private void setFooterState(int state) {
        if (state == STATE_LOADING) {
            mFooterProgress.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the hint's space, so the footer keeps its height while the spinner
            // shows.
            mFooterHint.setVisibility(View.INVISIBLE);
        } else {
            mFooterProgress.setVisibility(View.GONE);
            mFooterHint.setVisibility(View.VISIBLE);
            mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
                    : R.string.xlistview_footer_hint_normal);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE with no DOWN before it starts from its own position, giving a delta of 0.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header branch is checked first. It needs refresh enabled and idle, the
                // header row in view, and either a header already open or a downward move; once
                // the header is open, moves in both directions resize it.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // e.g. a 36-pixel move down adds 20 pixels; a move up shrinks the header,
                    // clamped at 0.
                    setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
                    setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
                    // Pins the list to its top, so the growing header stays in view instead of the
                    // list scrolling.
                    setSelection(0);
                } else if (mEnablePullLoad && !mPullLoading && getCount() > 0
                        && getLastVisiblePosition() == getCount() - 1
                        && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                    // Subtracting the delta makes an upward (negative) move enlarge the margin: a
                    // move of -90 pixels adds 50.
                    setFooterBottomMargin(getFooterBottomMargin() - (int) (deltaY / OFFSET_RADIO));
                    setFooterState(getFooterBottomMargin() > mPullLoadDelta ? STATE_READY : STATE_NORMAL);
                }
                break;
            default: // ACTION_UP, ACTION_CANCEL
                // Every action other than DOWN and MOVE ends the gesture, so the next MOVE
                // restarts from its own Y.
                mLastY = -1;
                // An open header that is not refreshing either starts a refresh, when pulled past
                // mHeaderHeight, or springs shut.
                if (!mPullRefreshing && getHeaderVisibleHeight() > 0) {
                    if (mEnablePullRefresh && getHeaderVisibleHeight() > mHeaderHeight) {
                        startRefresh();
                    } else {
                        setHeaderState(STATE_NORMAL);
                        setHeaderVisibleHeight(0);
                    }
                }
                if (!mPullLoading && getFooterBottomMargin() > 0) {
                    // Decided before the margin reset below, which would make this check read 0.
                    boolean load = mEnablePullLoad && getFooterBottomMargin() > mPullLoadDelta;
                    // The margin springs back even when a load starts; the footer then shows the
                    // spinner at its normal height.
                    setFooterBottomMargin(0);
                    if (load) {
                        startLoadMore();
                    } else {
                        setFooterState(STATE_NORMAL);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}

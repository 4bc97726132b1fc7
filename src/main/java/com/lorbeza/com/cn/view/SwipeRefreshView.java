/*
 * Adds load-more on top of SwipeRefreshLayout's pull-to-refresh. On first layout the last child,
 * if it is a ListView or RecyclerView, gets a scroll listener that keeps lastVisible current.
 * dispatchTouchEvent records the Y of each gesture and calls loadMoreIfNeeded on release. That
 * method marks loading and calls the OnLoadMoreListener when the last item shows. The caller must
 * then call setLoading(false) once data arrives, which removes the footer and allows the next
 * load.
 */
package com.lorbeza.com.cn.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.util.Logger;

public class SwipeRefreshView extends SwipeRefreshLayout {

    private static final String TAG = SwipeRefreshView.class.getSimpleName();
    /**
     * Inflated once and reused, so setLoading adds and removes the same footer instance each time.
     */
    private final View footerView; // 底部布局
    /**
     * The platform's scaled touch slop, in pixels.
     */
    private final int touchSlop; // 判定为拖动的阈值
    /**
     * Y in this view's coordinates of the last ACTION_DOWN and of the latest MOVE or UP.
     */
    private float startY, endY;
    /**
     * Set on each move; true when the finger has moved up or not at all, so endY - startY <= 0.
     */
    private boolean pullUp = false; // 是否上拉
    private int itemCount;

    //required by ListView
    private ListView listView;
    //required by RecyclerView
    private RecyclerView recyclerView;
    /**
     * Guards loadMoreIfNeeded so onLoadMore is not called again until setLoading(false).
     */
    private boolean loading = false; // 是否正在加载数据
    /**
     * Written by the scroll listeners and read by loadMoreIfNeeded.
     */
    private boolean lastVisible = false; // 最后Item可见
    //This listener will be notified when load more
    private OnLoadMoreListener listener;

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);

        footerView = inflate(context, R.layout.view_footer, null);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Binding happens only once, because afterwards listView or recyclerView is non-null.
        super.onLayout(changed, left, top, right, bottom);

        Logger.log(TAG, "=============> OnLayout");

        // 初始化ListView或RecyclerView对象
        if ((listView == null && recyclerView == null) && getChildCount() > 0) {

            // Only the last child is examined: SwipeRefreshLayout adds its own spinner view first,
            // so the content comes after it. Other child types are left unbound.
            View child = getChildAt(getChildCount() - 1);
            if (child instanceof ListView) {
                listView = (ListView) child;
                bindListView();
            } else if (child instanceof RecyclerView) {
                recyclerView = (RecyclerView) child;
                bindRecyclerView();
            }
        }
    }

    // 处理View的Touch事件的方法是onTouchEvent()，处理ViewGroup的Touch事件的方法是onInterceptTouchEvent()
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // dispatchTouchEvent sees every event before interception or the children, so positions
        // are recorded even when the list consumes the gesture.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger.log(TAG, "ACTION_DOWN");
                startY = ev.getY();
                Logger.log(TAG, "mStartY: " + startY);
                break;

            case MotionEvent.ACTION_UP:
                Logger.log(TAG, "ACTION_UP");
                Logger.log(TAG, "mEndY: " + ev.getY());
                endY = ev.getY();
                // A listener exception is caught and printed so the event still reaches super
                // below.
                try {
                    loadMoreIfNeeded();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                Logger.log(TAG, "ACTION_MOVE");
                Logger.log(TAG, "distance: " + (ev.getY() - startY));
                endY = ev.getY();

                // For example, down at 500 and a move to 480 gives -20, so pullUp becomes true.
                if ((endY - startY) > 0) {
                    Logger.log(TAG, "=============> pull down");
                    pullUp = false;
                } else {
                    Logger.log(TAG, "=============> pull up");
                    pullUp = true;
                }
                break;
        }
        // Passes every event on unchanged, so refresh and list scrolling keep working.
        return super.dispatchTouchEvent(ev);
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    /**
     * 是否加载更多,根据条件决定
     */
    private void loadMoreIfNeeded() {
        // Without a listener neither touch nor scroll can start a load.
        if (listener == null) {
            Logger.log(TAG, "listener is null");
            return;
        }

        // Positive for a downward drag: down at 300 and up at 500 gives 200.
        float distance = endY - startY;

        // Loading starts whenever the last item is visible, a listener is set and no load is
        // running, whatever the drag distance. This is also reached from the ListView scroll
        // callback without any touch.
        if (lastVisible && !loading) {
            // loading is set before the callback, so a scroll event fired during onLoadMore cannot
            // start a second load.
            setLoading(true);
            listener.onLoadMore();
        }
        if (distance > touchSlop) {

        }
    }

    /**
     * 设置加载状态，是否加载完成
     */
    public void setLoading(boolean loading) {
        // true adds the footer to listView. false removes it and resets startY and endY to 0, so a
        // later distance starts from zero. A RecyclerView gets no footer.
        if (loading) {
            if (listView != null) {
                listView.addFooterView(footerView);
            }
        } else {
            if (listView != null) {
                listView.removeFooterView(footerView);
            }
            startY = 0;
            endY = 0;
        }
        // Stored after the footer change, whether loading is true or false.
        this.loading = loading;
    }

    private void bindListView() {
        // AbsListView keeps a single OnScrollListener, so this replaces any listener set earlier.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                Logger.log(TAG, "On Scroll ");
                Logger.log(TAG, "firstVisibleItem: " + firstVisibleItem
                        + " visibleItemCount: " + visibleItemCount + " totalItemCount: " + totalItemCount);
                // With an empty list lastVisible is cleared, so loadMoreIfNeeded starts nothing.
                if (totalItemCount == 0) {
                    lastVisible = false;
                    loadMoreIfNeeded();
                    return;
                }

                // For example, first 10, visible 5 and total 15 gives 15 == 15, so the last item
                // shows; while loading, the footer is counted in totalItemCount.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    lastVisible = true;
                } else {
                    lastVisible = false;
                }
                Logger.log(TAG, "Last visible " + lastVisible);
                loadMoreIfNeeded();
            }
        });
    }

    private void bindRecyclerView() {
        // Added alongside any other listeners. This listener only updates lastVisible, so a
        // RecyclerView load starts on ACTION_UP.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Index of the last adapter item: 20 items gives 19.
                int maxItemLastVisible = SwipeRefreshView.this.recyclerView.getAdapter().getItemCount() - 1;
                // With zero or one item, the refresh spinner is stopped and lastVisible keeps its
                // old value.
                if(maxItemLastVisible <= 0) {
                    setRefreshing(false);
                    Logger.log(TAG, "============> no data");
                    return;
                }
                RecyclerView.LayoutManager lmgr = SwipeRefreshView.this.recyclerView.getLayoutManager();
                int lastItemVisible = 0;
                // With any other layout manager lastItemVisible stays 0, so lastVisible is false
                // whenever there are two or more items.
                if (lmgr instanceof LinearLayoutManager) {
                    lastItemVisible = ((LinearLayoutManager) lmgr).findLastVisibleItemPosition();
                }
                // With 20 items and position 19 visible, lastVisible becomes true.
                if (maxItemLastVisible == lastItemVisible) {
                    lastVisible = true;
                } else {
                    lastVisible = false;
                }
            }
        });
    }

    public ListView getmListView() {
        return listView;
    }

    /**
     * Binds at once, so the automatic binding in onLayout is then skipped.
     */
    public void setmListView(ListView listView) {
        this.listView = listView;
        bindListView();
    }


    public RecyclerView getmRecyclerView() {
        return recyclerView;
    }

    /**
     * Binds at once, so the automatic binding in onLayout is then skipped.
     */
    public void setmRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        bindRecyclerView();
    }

    //绑定一个上拉回调加载数据的接口监听器
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        // Until this is set, loadMoreIfNeeded returns without doing anything.
        this.listener = listener;
    }

    // 上拉加载更多的监听器
    public interface OnLoadMoreListener {
        /**
         * Called from touch or scroll handling once the last item shows; the implementor must call
         * setLoading(false) when done, or no later load starts.
         */
        void onLoadMore();
    }
}

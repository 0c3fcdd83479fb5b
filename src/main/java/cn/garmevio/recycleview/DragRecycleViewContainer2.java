/*
 * Shows a floating bitmap copy of a RecyclerView item while it is dragged. It registers itself as
 * the DragRecycleView's drag callback. On drag start it snapshots the item into a centred
 * ImageView and hides the real view. It then moves and scales the copy every 10 ms to follow the
 * item until the drag ends. Subclasses decide through canDeleteItem and isInDeleteRect whether a
 * drop deletes the item, and that decides whether the real view is shown again.
 */
package cn.garmevio.recycleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.garmevio.tianutils.ShareData;

public abstract class DragRecycleViewContainer2 extends FrameLayout implements DragRecycleView.IDragCallBack
{
    protected DragRecycleView mDragRecycleView;
    protected ImageView       mFakeImageView;
    protected Handler         mHandler;
    /**
     * Half the screen size; the fake view is laid out with centre gravity, so its translation is
     * measured from this point.
     */
    protected int             centerX;
    protected int             centerY;

    public DragRecycleViewContainer2(@NonNull Context context) {this(context, null);}

    public DragRecycleViewContainer2(Context context, DragRecycleView dragRecycleView)
    {
        super(context);
        // init runs before the drag view is assigned, so the fake ImageView exists before any drag
        // callback can arrive.
        init();
        mDragRecycleView = dragRecycleView;
        if(mDragRecycleView != null)
        {
            mDragRecycleView.setDragCallBack(this);
        }
    }

    protected void init()
    {
        // The no-argument Handler binds to the constructing thread's Looper, so the container must
        // be created on a thread that has one, such as the UI thread.
        mHandler = new Handler();
        centerX = ShareData.m_screenWidth / 2;
        centerY = ShareData.m_screenHeight / 2;
        mFakeImageView = new ImageView(getContext());
        mFakeImageView.setVisibility(INVISIBLE);
        ViewGroup.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LayoutParams)params).gravity = Gravity.CENTER;
        this.addView(mFakeImageView, params);
    }

    /**
     * Lets a container built with a null view attach one later; without this call no drag
     * callbacks reach it.
     */
    public void setDragRecycleView(DragRecycleView dragRecycleView)
    {
        mDragRecycleView = dragRecycleView;
        if(mDragRecycleView != null)
        {
            mDragRecycleView.setDragCallBack(this);
        }
    }

    @Override
    public boolean isDeleteItem(AbsDragAdapter.ItemInfo item, int x, int y)
    {
        // canDeleteItem runs first and short-circuits, so the rectangle is tested only for
        // deletable items.
        return canDeleteItem(item) && isInDeleteRect(x, y);
    }

    public abstract boolean isInDeleteRect(int x, int y);

    /**
     * Non-null only between drag start and drag end; the refresh loop keeps running only while it
     * is set.
     */
    protected View mDragView;

    protected Runnable mRefreshRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if(mDragView != null)
            {
                refresh(mDragView);
                // Reposts itself every 10 ms, so the loop stops once onDragEnd removes it and
                // clears the drag view.
                mHandler.postDelayed(mRefreshRunnable, 10);
            }
        }
    };

    @Override
    public void onDragStart(View view, AbsDragAdapter.ItemInfo item, int x, int y)
    {
        mDragView = view;
        // The snapshot matches the view's unscaled size, so the view must be laid out with
        // non-zero width and height, or createBitmap throws.
        Bitmap baseMap = Bitmap.createBitmap(mDragView.getWidth(), mDragView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(baseMap);
        mDragView.draw(canvas);
        mFakeImageView.setImageBitmap(baseMap);

        // Positions the copy before making it visible, so it never shows at the centre for one
        // frame.
        refresh(view);

        mFakeImageView.setVisibility(VISIBLE);
        mDragView.setVisibility(INVISIBLE);
        mHandler.post(mRefreshRunnable);
    }

    @Override
    public void onDragMove(View view, AbsDragAdapter.ItemInfo item, int x, int y)
    {
    }

    @Override
    public void onDragEnd(View view, AbsDragAdapter.ItemInfo item, int x, int y)
    {
        // Stops the refresh loop before the fields it reads are cleared.
        mHandler.removeCallbacks(mRefreshRunnable);
        if(!isDeleteItem(item, x, y))
        {
            // A deleted item's real view stays invisible; only a drop that does not delete
            // restores it.
            view.setVisibility(VISIBLE);
        }
        mFakeImageView.setVisibility(GONE);
        mDragView = null;
    }

    protected void refresh(View view)
    {
        if(view != null)
        {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Uses the scaled size to find the view's on-screen centre; for example, location
            // (100, 200), width 80 and scale 1.5 give 100 + (120 + 0.5) / 2 = 160.25, truncated to
            // 160.
            int viewCenterX = (int)(location[0] + (((float)view.getWidth() * view.getScaleX()) + 0.5f) / 2);
            int viewCenterY = (int)(location[1] + (((float)view.getHeight() * view.getScaleY()) + 0.5f) / 2);
            // Offset from the half-screen point; with a 1080-wide screen, centerX is 540, so a
            // centre at 160 gives translationX -380.
            mFakeImageView.setTranslationX(((float)viewCenterX - (float)centerX));
            mFakeImageView.setTranslationY(((float)viewCenterY - (float)centerY));
            mFakeImageView.setScaleX(view.getScaleX());
            mFakeImageView.setScaleY(view.getScaleY());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        int bottom = ShareData.m_screenHeight;
    }

    public abstract boolean canDeleteItem(AbsDragAdapter.ItemInfo item);
}

/*
 * Runs the adapter's normal and clear decodes on a cached thread pool through the subclass's
 * blocking decode methods. A Handler posts each result back to the thread that created the
 * adapter, where mBitmapCallBack updates the cache and the page. onClose shuts the pool down, and
 * decode requests after that are ignored.
 */
package cn.garmevio.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 本地图片，使用线程池解码
 */
public abstract class AbsLocalThreadAdapter<T> extends AbsLocalAdapter<T>{
    /**
     * A cached pool starts a new thread whenever no idle one is free, so concurrent decodes are
     * not queued.
     */
    protected ThreadPoolExecutor mExecutorService = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    /**
     * Created without a Looper argument, so results are posted to the looper of the thread that
     * constructs the adapter.
     */
    protected Handler mHandler = new Handler();

    public AbsLocalThreadAdapter(PhotosViewPager viewPager, int width, int height) {
        super(viewPager, width, height);
    }

    /**
     * 解码普通图片
     *
     * @param context
     * @param callBack
     * @param uri
     * @param target_width
     * @param target_height
     */
    @Override
    protected void decodeNormalBp(final Context context, final BitmapCallBack callBack, final String uri, final int target_width, final int target_height) {
        // No task is queued once onClose has shut the pool down.
        if(!mExecutorService.isShutdown()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on a pool thread, so the subclass decode must not touch views.
                    final Bitmap bitmap = decodeNormalBp(context, uri, target_width, target_height);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The field is read instead of the callBack argument, so results
                            // posted after onClose set it to null are discarded.
                            if (mBitmapCallBack != null) {
                                mBitmapCallBack.onNormalBitmapResult(uri, bitmap);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 解码普通图片
     *
     * @param context
     * @param uri
     * @param target_width
     * @param target_height
     */
    protected abstract Bitmap decodeNormalBp(Context context, String uri, int target_width, int target_height);

    /**
     * 解码清晰图片
     *
     * @param context
     * @param callBack
     * @param uri
     * @param target_width
     * @param target_height
     */
    @Override
    protected void decodeClearBp(final Context context, final BitmapCallBack callBack, final String uri, final int target_width, final int target_height) {
        if(!mExecutorService.isShutdown()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = decodeClearBp(context, uri, target_width, target_height);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mBitmapCallBack != null) {
                                mBitmapCallBack.onClearBitmapResult(uri, bitmap);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 解码清晰图片
     *
     * @param context
     * @param uri
     * @param target_width
     * @param target_height
     */
    protected abstract Bitmap decodeClearBp(Context context, String uri, int target_width, int target_height);

    @Override
    public void onClose() {
        super.onClose();
        // shutdown lets running decodes finish, and the null check above then discards their
        // results.
        mExecutorService.shutdown();
    }
}

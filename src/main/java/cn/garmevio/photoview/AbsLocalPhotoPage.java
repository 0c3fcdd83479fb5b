/*
 * Shows one position's BitmapInfo in the photo view, preferring the clear bitmap over the normal
 * one. It calls subclass hooks for a missing file, a decode in progress, success and failure. The
 * adapter pushes data through setData and update, attaches its scale listener while the page is
 * selected, and reads the threshold from getCriticalScale.
 */
package cn.garmevio.photoview;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;

public abstract class AbsLocalPhotoPage extends AbsPhotoPage{
    /**
     * The same object the adapter keeps in its cache, so adapter callbacks and this page see the
     * same flags. onClose drops the reference.
     */
    protected BitmapInfo mData;

    /**
     * Midpoint of the medium and maximum scales. getCriticalScale recomputes it from the live
     * photo view.
     */
    public float mCriticalScale = (PhotoViewAttacher.DEFAULT_MID_SCALE+PhotoViewAttacher.DEFAULT_MAX_SCALE)/2f;
    protected Handler mHandler = null;

    public AbsLocalPhotoPage(@NonNull Context context) {
        super(context);
    }

    /**
     * 设置图片数据，可以继承重写
     * @param data
     */
    protected void setAndCheckData(BitmapInfo data){
        mData = data;
        if(mData!=null && !TextUtils.isEmpty(mData.imgUri)) {
            // The URI is treated as a file path, and a missing file takes precedence over any
            // cached bitmap.
            if (!new File(mData.imgUri).exists()) {
                fileNotExists();
            } else {
                // The clear bitmap comes first. decodeBitmapSucceed is called only when the normal
                // bitmap is shown.
                if (!mData.isDecodeClearFailed && mData.clearBitmap != null) {
                    mPhotoView.setImageBitmap(mData.clearBitmap);
                } else if (!mData.isDecodeNormalFailed && mData.normalBitmap != null) {
                    decodeBitmapSucceed();
                    mPhotoView.setImageBitmap(mData.normalBitmap);
                } else {
                    // With no usable bitmap, a running or deferred normal decode shows the
                    // decoding state, and anything else shows failure.
                    if (mData.isDecodingNormal) {
                        decodingBitmap();
                        mPhotoView.setImageBitmap(null);
                    } else {
                        decodeBitmapFailed();
                        mPhotoView.setImageBitmap(null);
                    }
                }
            }
        }
    }

    public float getCriticalScale(){
        if(mPhotoView != null){
            // Example: medium 3 and maximum 6 give 4.5.
            mCriticalScale = (mPhotoView.getMediumScale()+mPhotoView.getMaximumScale())/2f;
        }
        return mCriticalScale;
    }

    public BitmapInfo getData(){
        return mData;
    }

    /**
     * 文件不存在
     */
    protected abstract void fileNotExists();

    /**
     * 正在解码中
     */
    protected abstract void decodingBitmap();

    /**
     * 解码普通图片成功
     */
    protected abstract void decodeBitmapSucceed();

    /**
     * 解码普通图片失败
     */
    protected abstract void decodeBitmapFailed();

    @Override
    protected void initPhotoView(){
        super.initPhotoView();

        mPhotoView.setBaseMaxScale(3);
        mPhotoView.setIsResetMatrix(false);
    }

    @Override
    public void onPageSelected() {

    }

    @Override
    public void onPageUnSelected() {
        mData.clearBitmap = null;
        if(mPhotoView != null){
            if(mData.clearBitmap != null){
                mPhotoView.setImageBitmap(mData.normalBitmap);
            }
            // Leaving the page resets the zoom to the minimum scale with animation.
            mPhotoView.setScale(mPhotoView.getMinimumScale(),true);
        }
    }

    @Override
    public void onClose() {
        // After close, the page holds no data.
        mData = null;
    }

    public void setScaleChangeListener(OnScaleChangedListener onScaleChangedListener) {
        if(mPhotoView != null) {
            mPhotoView.setOnScaleChangeListener(onScaleChangedListener);
        }
    }

    @Override
    public void update(Object data){
        if(data instanceof BitmapInfo){
            setAndCheckData((BitmapInfo)data);
        }
    }

    @Override
    public void setData(Object data) {
        if(data instanceof BitmapInfo){
            setAndCheckData((BitmapInfo)data);
        }
    }
}

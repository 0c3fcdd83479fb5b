/*
 * Decodes and caches bitmaps for a pager of local images. Each page first gets a "normal" decode,
 * and the selected page also gets a "clear" decode once it is zoomed past a critical scale. Decode
 * state for each position lives in mCacheInfo, next to the page views in the parent's mCacheView.
 * decodeAndCheckInfo creates or reuses an entry and starts a decode. mBitmapCallBack receives the
 * results, finds the entry by URI and pushes it into the cached page. addItem, deleteItem,
 * refreshItemInfo and updateItemInfo move both caches to the new positions with mBlockClearCache
 * set, so the pages destroyed during notifyDataSetChanged do not take the moved entries with them.
 */
package cn.garmevio.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 本地图片，内部解码
 */
public abstract class AbsLocalAdapter<T> extends AbsPhotoAdapter<T>{
    /**
     * Decode state for each adapter position. Keys move with the items when the list is edited, so
     * the callbacks look entries up by URI rather than by key.
     */
    protected HashMap<Integer ,BitmapInfo> mCacheInfo = new HashMap<>();
    /**
     * URIs whose normal decode waits for the page's first layout. The matching entry already has
     * isDecodingNormal set while its URI is here.
     */
    protected ArraySet<String> mCacheDecodeUri = new ArraySet<>();

    /**
     * Scale at or above which the selected page asks for a clear decode. It starts midway between
     * the default medium and maximum scales and is replaced by the selected page's own value in
     * setPageSelectedState.
     */
    protected float mCriticalScale = (PhotoViewAttacher.DEFAULT_MID_SCALE+PhotoViewAttacher.DEFAULT_MAX_SCALE)/2f;

    /**
     * True while the item list is rebuilt, so destroyItem keeps the cached views and infos.
     */
    protected boolean mBlockClearCache = false;

    protected OnScaleChangedListener mOnScaleChangedListener = new OnScaleChangedListener() {
        @Override
        public void onScaleChange(float scale) {
            // Only the selected page carries this listener, so the request always targets
            // mCurPageIndex. decodeAndCheckInfo starts a clear decode only when no normal decode
            // needs starting and there is no clear bitmap, clear decode or clear failure yet.
            if(scale >= mCriticalScale){
                decodeAndCheckInfo(mCurPageIndex,false,true);
            }
        }
    };

    protected BitmapCallBack mBitmapCallBack = new BitmapCallBack() {
        @Override
        public void onNormalBitmapResult(String uri, Bitmap bitmap) {
            int index = 0;
            BitmapInfo info = null;
            // Linear search by URI, because the entry may have moved to another position since the
            // decode started. If two positions share a URI, only the first one met in HashMap
            // order is updated.
            Iterator<Integer> it = mCacheInfo.keySet().iterator();
            while (it.hasNext()){
                index = it.next();
                if(mCacheInfo.get(index).imgUri.equals(uri)){
                    info = mCacheInfo.get(index);
                    break;
                }
            }

            // Results are ignored when the entry is gone or is no longer waiting, for example
            // after setBitmap cleared isDecodingNormal or removeCache dropped the position.
            if(info != null && info.isDecodingNormal) {
                info.isDecodingNormal = false;
                if(bitmap != null){
                    info.normalBitmap = bitmap;
                    info.isDecodeNormalFailed = false;
                }else{
                    info.normalBitmap = null;
                    info.isDecodeNormalFailed = true;
                }

                // The page is refreshed only if a view is still cached at the position where the
                // entry was found.
                if(mCacheView.containsKey(index)){
                    mCacheView.get(index).update(info);
                }
            }
        }

        @Override
        public void onClearBitmapResult(String uri, Bitmap bitmap) {
            int index = 0;
            BitmapInfo info = null;
            Iterator<Integer> it = mCacheInfo.keySet().iterator();
            while (it.hasNext()){
                index = it.next();
                if(mCacheInfo.get(index).imgUri.equals(uri)){
                    info = mCacheInfo.get(index);
                    break;
                }
            }

            // Same flow as the normal result, but for the clear bitmap, which the page shows in
            // preference to the normal one.
            if(info!=null && info.isDecodingClear) {
                info.isDecodingClear = false;
                if(bitmap != null){
                    info.clearBitmap = bitmap;
                    info.isDecodeClearFailed = false;
                }else{
                    info.clearBitmap = null;
                    info.isDecodeClearFailed = true;
                }

                if(mCacheView.containsKey(index)){
                    mCacheView.get(index).update(info);
                }
            }
        }
    };

    public AbsLocalAdapter(PhotosViewPager viewPager, int width, int height) {
        super(viewPager, width, height);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        AbsLocalPhotoPage view = null;
        // An existing page is reused, so entries moved by the list edits keep their views.
        // Otherwise a new page is created and cached.
        if(!mCacheView.containsKey(position) || mCacheView.get(position) == null){
            view = initLocalPhotoPage(container.getContext());
            // One-shot listener: a decode deferred for this page starts after its first layout,
            // and its URI leaves mCacheDecodeUri so it is not started a second time.
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    if(v instanceof AbsLocalPhotoPage){
                        BitmapInfo info = ((AbsLocalPhotoPage) v).getData();
                        if(info!=null&&info.imgUri!=null&&info.normalBitmap==null){
                            //延迟解码的图片在布局完成后开始解码
                            if(mCacheDecodeUri.contains(info.imgUri)){
                                // The target size is the adapter's mWidth and mHeight, not the
                                // laid-out size of v.
                                decodeNormalBp(mContext,mBitmapCallBack,info.imgUri,mWidth,mHeight);
                                mCacheDecodeUri.remove(info.imgUri);
                            }
                        }
                    }
                }
            });
            mCacheView.put(position,view);
        }else{
            view = (AbsLocalPhotoPage) mCacheView.get(position);
        }

        BitmapInfo info = null;
        // An existing entry is shown as it is. A new position gets an entry whose normal decode is
        // deferred to the layout listener above.
        if(mCacheInfo.containsKey(position)){
            info = mCacheInfo.get(position);
        }else{
            info = decodeAndCheckInfo(position,true,false);
        }
        view.setData(info);

        container.addView(view);
        return view;
    }

    /**
     * 初始化
     * @param context
     * @return
     */
    protected abstract AbsLocalPhotoPage initLocalPhotoPage(Context context);

    /**
     * 解码普通图片
     *
     * @param context
     * @param callBack
     * @param uri
     * @param target_width
     * @param target_height
     */
    protected abstract void decodeNormalBp(Context context, BitmapCallBack callBack,String uri, int target_width, int target_height);

    /**
     * 解码清晰图片
     *
     * @param context
     * @param callBack
     * @param uri
     * @param target_width
     * @param target_height
     */
    protected abstract void decodeClearBp(Context context, BitmapCallBack callBack,String uri, int target_width, int target_height);

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // While a list edit rebuilds the pages, the entries at this position were just moved or
        // will be reused, so they are kept.
        if(!mBlockClearCache) {
            removeCache(position);
        }
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Makes every notifyDataSetChanged destroy and re-create all pages, which is why the edit
        // methods block cache clearing around it.
        return POSITION_NONE;
    }

    @Override
    protected AbsPhotoPage initPhotoView(Context context) {
        return initLocalPhotoPage(context);
    }

    /**
     * 当前缓存信息
     *
     * @param position 将要处理的缓存位置
     * @param deferred 是否延迟加载
     * @param isCheckScale 是否进行缩放检测 true 检测当前缩放
     */
    protected BitmapInfo decodeAndCheckInfo(int position,boolean deferred,boolean isCheckScale){
        BitmapInfo info = null;
        if(mCacheInfo.containsKey(position)){
            info = mCacheInfo.get(position);
        }else{
            info = new BitmapInfo();
            // The cast assumes getImgUri returns a String or null.
            info.imgUri = (String) getImgUri(mItemInfos.get(position));
            mCacheInfo.put(position,info);
        }

        // A failed normal decode blocks both decodes for this entry until the entry is removed,
        // for example by updateItem.
        if(!info.isDecodeNormalFailed) {
            // Example: a fresh entry with a non-empty URI starts only the normal decode here. A
            // clear decode can only be requested by a later call, once the normal bitmap exists or
            // is being decoded.
            if(info.normalBitmap == null && !info.isDecodingNormal){
                if(!TextUtils.isEmpty(info.imgUri)) {
                    if(deferred) {
                        // A deferred request is flagged as decoding now, so repeated calls do not
                        // queue it again. The layout listener does the actual decode.
                        info.isDecodingNormal = true;
                        mCacheDecodeUri.add(info.imgUri);
                    }else{
                        info.isDecodingNormal = true;
                        decodeNormalBp(mContext, mBitmapCallBack, info.imgUri, mWidth, mHeight);
                    }
                }
            }else if(isCheckScale && !info.isDecodeClearFailed && info.clearBitmap == null && !info.isDecodingClear) {
                if(!TextUtils.isEmpty(info.imgUri)){
                    //大于临界值解码清晰图
                    info.isDecodingClear = true;
                    decodeClearBp(mContext,mBitmapCallBack,info.imgUri,mWidth, mHeight);
                }
            }
        }

        return info;
    }

    /**
     * 添加指定位置
     * @param position
     * @param item
     */
    public void addItem(int position,T item){
        // position may equal the size, which appends the item.
        if(position >= 0 && position <= mItemInfos.size()) {
            // Last position the pager keeps alive, clamped to the list end. Example: current 4,
            // limit 1, size 5 gives 4.
            int lastIndex = mViewPager.getCurrentItem()+mViewPager.getOffscreenPageLimit();
            if(lastIndex >= mItemInfos.size()){
                lastIndex = mItemInfos.size()-1;
            }

            mBlockClearCache = true;
            // Shifts entries up by one, highest first so nothing is overwritten before it moves.
            // Example: position 2, lastIndex 4 moves 4→5, 3→4, 2→3, leaving position 2 empty for
            // the new item.
            int i = lastIndex+1;
            for(;i>position;i--){
                moveCache(i,i-1);
            }

            // If the insert is at or after the current page, the entry pushed to lastIndex+1 falls
            // outside the kept window and is dropped.
            if(position >= mViewPager.getCurrentItem()){
                removeCache(lastIndex+1);
            }
            mItemInfos.add(position, item);
            notifyDataSetChanged();
            mBlockClearCache = false;

            // An insert at or before the current page shifts it by one, so the pager steps forward
            // without animation to stay on the same item.
            if(position<=mViewPager.getCurrentItem()){
                mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1,false);
            }
        }
    }

    /**
     * Moves a view and its info together, and only when both exist. Any entry already at
     * dstPosition is replaced.
     */
    protected void moveCache(int dstPosition,int srcPosition) {
        if (mCacheView.containsKey(srcPosition) && mCacheInfo.containsKey(srcPosition)) {
            mCacheView.put(dstPosition, mCacheView.get(srcPosition));
            mCacheInfo.put(dstPosition, mCacheInfo.get(srcPosition));
            mCacheView.remove(srcPosition);
            mCacheInfo.remove(srcPosition);
        }
    }

    /**
     * 删除指定位置
     * @param position
     */
    public void deleteItem(int position){
        if(position >= 0 && position < mItemInfos.size()) {
            int lastIndex = mViewPager.getCurrentItem()+mViewPager.getOffscreenPageLimit();
            if(lastIndex >= mItemInfos.size()){
                lastIndex = mItemInfos.size()-1;
            }

            mBlockClearCache = true;
            // Closes the deleted page first, then shifts the entries above it down by one.
            // Example: position 1, lastIndex 3 moves 2→1, 3→2.
            removeCache(position);
            for(int i=position;i<lastIndex;i++){
                moveCache(i,i+1);
            }

            // Read before the change: the pager already clamps a last current page on it.
            int current = mViewPager.getCurrentItem();
            mItemInfos.remove(position);
            notifyDataSetChanged();
            mBlockClearCache = false;

            // Deleting before the current page moves the pager back by one, so it keeps showing
            // the same item.
            if(position<current){
                mViewPager.setCurrentItem(current-1,false);
            }
        }
    }

    public void refreshItemInfo(List<T> data,int pos){
        // Shift that carries the cached window from mCurPageIndex to pos, applied before the list
        // is replaced.
        int posDiff = pos-mCurPageIndex;
        int firstIndex = mViewPager.getCurrentItem()-mViewPager.getOffscreenPageLimit();
        if(firstIndex < 0){
            firstIndex = 0;
        }
        int lastIndex = mViewPager.getCurrentItem()+mViewPager.getOffscreenPageLimit();
        if(lastIndex >= mItemInfos.size()){
            lastIndex = mItemInfos.size()-1;
        }

        // The loop order follows the shift direction so no source is overwritten before it moves:
        // highest first for a forward shift, lowest first for a backward one.
        if(posDiff > 0){
            for(int i=lastIndex;i>=firstIndex;i--){
                int curPosition = i+posDiff;
                moveCache(curPosition,i);
            }
        }else if(posDiff < 0){
            for(int i=firstIndex;i<=lastIndex;i++){
                int curPosition = i+posDiff;
                moveCache(curPosition,i);
            }
        }
        // After the shift, any entry whose URI differs from the new data at the same index is
        // dropped, so that page decodes again.
        for(int i=lastIndex+posDiff;i>=firstIndex+posDiff;i--){
            if(i >= 0 && mCacheInfo.containsKey(i) && i<data.size() && !mCacheInfo.get(i).imgUri.equals(getImgUri(data.get(i)))){
                removeCache(i);
            }
        }
        mBlockClearCache = true;
        mItemInfos.clear();
        mItemInfos.addAll(data);
        notifyDataSetChanged();
        mBlockClearCache = false;
        mViewPager.setCurrentItem(pos,false);
    }

    public void setBitmap(int position, Bitmap bitmap){
        // Null bitmaps and out-of-range positions are ignored.
        if(bitmap != null && position>=0 && position<mItemInfos.size()) {
            BitmapInfo info = null;

            if(mCacheInfo.containsKey(position)){
                info = mCacheInfo.get(position);
                // Clearing the decoding flags makes late callbacks for this entry be ignored. The
                // clear bitmap is dropped, so the supplied bitmap is the one shown.
                info.isDecodingNormal = false;
                info.isDecodingClear = false;
                info.clearBitmap = null;
            }else{
                info = new BitmapInfo();
                info.imgUri = (String) getImgUri(mItemInfos.get(position));
            }

            info.normalBitmap = bitmap;
            mCacheInfo.put(position,info);
            // The deferred decode is no longer needed once a bitmap is supplied.
            if(mCacheDecodeUri.contains(info.imgUri)){
                mCacheDecodeUri.remove(info.imgUri);
            }

            if(mCacheView.containsKey(position)){
                mCacheView.get(position).update(info);
            }
        }
    }

    public void setCurBitmap(Bitmap bitmap){
        setBitmap(mCurPageIndex,bitmap);
    }

    public void updateItem(int position, T item){
        // Replaces one item and discards its cached state. If no view is cached, decoding waits
        // until the page is instantiated.
        if(position >= 0 && position < mItemInfos.size()) {
            mItemInfos.set(position,item);
            mCacheInfo.remove(position);
            if(mCacheView.containsKey(position)){
                // The cached info of the old item was dropped, so a normal decode starts
                // immediately.
                mCacheView.get(position).update(decodeAndCheckInfo(position,false,false));
            }
        }
    }

    @Override
    protected void onPageSelected(int pre, int position) {
        super.onPageSelected(pre, position);

        // Prefetches the neighbour in the direction of travel, within the list ends. Example:
        // moving from 2 to 3 decodes 4 right away.
        if(pre<position && position<mItemInfos.size()-1){
            decodeAndCheckInfo(position+1,false,false);
        }else if(pre>position && position > 0){
            decodeAndCheckInfo(position-1,false,false);
        }
    }

    @Override
    protected void setPageSelectedState(int position, boolean isSelected) {
        // Selecting a page attaches the scale listener and takes its critical scale. Unselecting
        // detaches it, so only the current page can trigger clear decodes.
        AbsLocalPhotoPage view = (AbsLocalPhotoPage) mCacheView.get(position);
        if(view != null){
            if(isSelected){
                view.onPageSelected();
                view.setScaleChangeListener(mOnScaleChangedListener);
                mCriticalScale = view.getCriticalScale();
            }else{
                view.onPageUnSelected();
                view.setScaleChangeListener(null);
            }
        }
    }

    public void updateItemInfo(List<T> data, boolean isIncremental, int position){
        // The incremental path reuses cached pages around position whose URI matches the new item
        // there, closes the rest and swaps in fresh maps. Otherwise setData handles the whole
        // change.
        if(isIncremental){
            // The window is clamped using the size of the current list, not of data.
            int firstIndex = position - mViewPager.getOffscreenPageLimit();
            if(firstIndex < 0){
                firstIndex = 0;
            }
            int lastIndex = position + mViewPager.getOffscreenPageLimit();
            if(lastIndex >= mItemInfos.size()){
                lastIndex = mItemInfos.size()-1;
            }

            // The old maps are kept aside so entries can be copied from them into new maps keyed
            // by the new positions.
            HashMap<Integer, BitmapInfo> linshi_mCacheInfo = mCacheInfo;
            HashMap<Integer, AbsPhotoPage> linshi_mCacheView = mCacheView;

            mCacheView = new HashMap<>();
            mCacheInfo = new HashMap<>();

            // Pending deferred decodes are dropped along with the old maps.
            mCacheDecodeUri.clear();

            for(int i=firstIndex;i<=lastIndex;i++){
                Iterator<Map.Entry<Integer,BitmapInfo>> it = linshi_mCacheInfo.entrySet().iterator();
                while(it.hasNext()){
                    Map.Entry<Integer,BitmapInfo> entry = it.next();
                    int srcPos = entry.getKey();
                    BitmapInfo bitmapInfo = entry.getValue();
                    // An old entry goes to index i when its URI equals the new item's URI at i.
                    if(i>=0 && i<data.size() && bitmapInfo.imgUri.equals(getImgUri(data.get(i)))){
                        mCacheView.put(i,linshi_mCacheView.get(srcPos));
                        mCacheInfo.put(i,linshi_mCacheInfo.get(srcPos));
                    }
                }
            }

            // Reused views are removed from the old map so the close loop below skips them.
            // values().remove drops one matching mapping per view.
            Set<Integer> set = mCacheView.keySet();
            Iterator<Integer> it = set.iterator();
            while (it.hasNext()){
                linshi_mCacheView.values().remove(mCacheView.get(it.next()));
            }

            // Closes each old view that was not reused.
            Iterator it1 = linshi_mCacheView.entrySet().iterator();
            while (it1.hasNext()){
                Map.Entry<Integer,AbsPhotoPage> entry = (Map.Entry<Integer, AbsPhotoPage>) it1.next();
                AbsPhotoPage view = entry.getValue();
                if(view!=null){
                    view.onClose();
                }
            }

            linshi_mCacheView.clear();
            linshi_mCacheInfo.clear();

            mBlockClearCache = true;
            mItemInfos.clear();
            mItemInfos.addAll(data);
            notifyDataSetChanged();
            mBlockClearCache = false;
        }else{
            setData(data);
        }
        // The pager moves to position without animation, and mCurPageIndex is set directly as
        // well.
        mViewPager.setCurrentItem(position,false);
        mCurPageIndex = position;
    }

    @Override
    public void removeAllCache(){
        // Also clears the decode state and deferred URIs that this class keeps.
        super.removeAllCache();
        mCacheInfo.clear();
        mCacheDecodeUri.clear();
    }

    protected void removeCache(int position){
        // Closes the page and drops its info and any deferred decode. A later result for that URI
        // is then ignored unless another position holds it.
        if(mCacheView.containsKey(position)){
            ((AbsLocalPhotoPage)mCacheView.get(position)).onClose();
            mCacheView.remove(position);
        }
        if(mCacheInfo.containsKey(position)){
            BitmapInfo info  = mCacheInfo.get(position);
            if(info.imgUri!=null && mCacheDecodeUri.contains(info.imgUri)){
                mCacheDecodeUri.remove(info.imgUri);
            }
            mCacheInfo.remove(position);
        }
    }

    /**
     * 获取 mCurIndex 的 bitmap
     * @return
     */
    public Bitmap getCurBitmap() {
        return getBitmap(mCurPageIndex);
    }

    /**
     * 获取 position 的 bitmap
     * @param position
     * @return
     */
    public Bitmap getBitmap(int position) {
        // Returns only the normal bitmap, even when a clear one exists, and null for an uncached
        // position.
        return mCacheInfo.containsKey(position)?mCacheInfo.get(position).normalBitmap:null;
    }

    /**
     * 获取显示的矩形区域
     *
     * @return
     */
    public RectF getDisplayRect() {
        // Returns an empty rect when the current page is not cached or has no display rect.
        RectF rectF = new RectF();

        AbsPhotoPage view = mCacheView.get(mCurPageIndex);
        if (view != null) {
            RectF displayRect = view.getDisplayRect();
            if (displayRect != null) {
                rectF = displayRect;
            }
        }

        return rectF;
    }

    @Override
    public void onClose() {
        super.onClose();
        // AbsLocalThreadAdapter checks this field before delivering, so results that arrive after
        // close are dropped.
        mBitmapCallBack = null;
    }
}

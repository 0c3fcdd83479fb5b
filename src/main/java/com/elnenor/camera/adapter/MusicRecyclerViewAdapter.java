/*
 * Feeds a RecyclerView with a list of MusicRes rows followed by one static share footer, and keeps
 * which row is selected and whether it is playing in a single Pair2 of position and flag. A tap on
 * a row's info area plays a short bounce on its status icon and then toggles playback through
 * selectAndPlay. The use-music and script buttons share one ScaleClickListener, which reads each
 * row's position back from a view tag. Rows whose data is not yet valid are either prepared in
 * place or downloaded through ResourceManager. Their ids stay in downloadingIds until onMusicReady
 * or the failure callback removes them. The MusicSelector listener, set after construction,
 * supplies the playing and selected music and receives the selection, preview and download
 * requests.
 */
package com.elnenor.camera.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.resource.AbsDownloadMgr;
import cn.garmevio.resource.BaseRes;
import cn.garmevio.resource.IDownload;

import com.elnenor.camera.beautyShape.recycler.CropRoundRectTransform;
import com.elnenor.camera21lite.R;
import com.elnenor.framework.MyApplication;
import com.elnenor.resource.ResourceManager;
import com.elnenor.resource2.MusicRes;
import com.elnenor.resource2.cache.MusicResManager;
import com.elnenor.utils.AnimationUtils2;
import com.elnenor.utils.CompatColorUtils;
import com.elnenor.utils.ScaleClickListener;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.utils.ShapeDrawables;
import com.elnenor.utils.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.camera.MusicSelector;
import app.belrinor.Pair2;
import app.theme.ThemeColors;
import app.util.format.TimeFormatter;

import java.util.ArrayList;

// 自定义MusicRecyclerViewAdapter类
public class MusicRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 上下文引用
    private Context context;
    // 音乐列表
    private ArrayList<MusicRes> musicList;
    // 选中状态，key表示选中的位置，value表示是否正在播放
    private Pair2<Integer, Boolean> selectionState;
    // 音乐选择监听器
    private MusicSelector listener;
    // RecyclerView引用
    private RecyclerView recyclerView;
    // 存储动画效果的SparseArray
    private SparseArray<ScaleAnimHelper> animators;
    // 正在下载的音乐ID列表
    private ArrayList<Integer> downloadingIds = new ArrayList<>();

    /**
     * 构造方法
     * @param context 上下文
     * @param datas 音乐列表
     */
    public MusicRecyclerViewAdapter(Context context, ArrayList<MusicRes> datas)  {
        // The list is kept by reference, not copied, so any outside change to it needs a notify
        // call or setMusicList to keep the item count in step. initSelection runs here while
        // listener is still null, so the selection starts at -1 with nothing playing. A playing
        // track is only restored when setMusicList is called after setListener.
        this.context = context;
        this.musicList = datas;
        // 初始化选中状态
        initSelection();
    }

    /**
     * 检查位置是否有效
     * @param position 位置
     * @return 是否有效
     */
    private boolean isValidPosition(int position) {
        // The valid range is 0 to musicList.size() - 1, because the last adapter position belongs
        // to the share footer and is excluded. With a null list getItemCount is 0, the bound
        // becomes -1, and every position is rejected, including the -1 "no selection" key.
        return position >= 0 && position < getItemCount() - 1;
    }

    /**
     * 移除正在下载的音乐ID
     * @param musicId 音乐ID
     */
    private void removeDownloading(int musicId) {
        // Integer.valueOf makes ArrayList.remove(Object) remove the value instead of treating the
        // id as an index. An id that is not in the list leaves the list unchanged.
        downloadingIds.remove(Integer.valueOf(musicId));
    }

    /**
     * Keeps the RecyclerView so scrollToPosition can smooth-scroll to the selected row. Before
     * attaching, or after detaching, scrolling is skipped.
     */
    @Override

    /**
     * 保存关联的 RecyclerView
     * @param recyclerView 关联的 RecyclerView
     */
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // 保存 RecyclerView 的引用
        this.recyclerView = recyclerView;
    }

    /**
     * Dropping the reference on detach stops scrollToPosition from driving a RecyclerView that no
     * longer shows this adapter.
     */
    @Override
    /**
     * 与 RecyclerView 解除关联
     * @param recyclerView 解除关联的 RecyclerView
     */
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // 清除 RecyclerView 的引用
        this.recyclerView = null;
    }
    @Override
    // 返回音乐数量加上底部的分享项
    public int getItemCount() {
        // One extra item is counted for the share footer. A list of 5 tracks yields 6 items with
        // the footer at position 5, while a null list yields 0 items and no footer.
        return musicList == null ? 0 : musicList.size() + 1;
    }

    @Override
    // 返回当前位置的 RecyclerView.ViewHolder 的类型
    public int getItemViewType(int position) {
        // The last position is view type 1 (share footer) and every other position is type 0
        // (music row). onCreateViewHolder and onBindViewHolder branch on these two values.
        return position == getItemCount()-1 ? 1 : 0;
    }

    /**
     * Tapping the selected row flips its playing flag, while tapping another row moves the
     * selection there with playing set to true. Both the old and new rows are refreshed so their
     * icons and use-music panels are rebound. An old key of -1 is skipped, and notifyItemChangedAt
     * drops any position outside the music rows. For example, with row 2 selected and playing,
     * toggling 2 gives (2,false), while toggling 4 gives (4,true) and refreshes rows 2 and 4.
     */
    private void toggleSelection(int position) {
        //开始选中position
        int oldPosition = selectionState.getKey();
        if(position == oldPosition) {
            boolean isPlaying = !selectionState.getValue();
            selectionState.setValue(isPlaying);
            notifyItemChangedAt(position);
        } else {

            selectionState.set(position, true);

            if (oldPosition != -1) {

                notifyItemChangedAt(oldPosition);
            }
            notifyItemChangedAt(position);
        }
    }

    /**
     * smoothScrollToPosition animates the list until the chosen row is in view. This does nothing
     * while the adapter is not attached.
     */
    private void scrollToPosition(int pos) {
        if(recyclerView != null) {
            recyclerView.smoothScrollToPosition(pos);
        }
    }

    /**
     * Handles the script button. For a ready track it starts playback, unless this row is already
     * selected and playing, because toggling would then stop it. selectMusic is sent in both
     * cases. A track whose data is not valid goes to prepareMusic with play false, so selectMusic
     * can only come later from onMusicReady.
     */
    private void onScriptClick(int pos) {
        MusicRes object = getItem(pos);
        if(object != null) {
            if (object.checkValidData()) {
                // True for a different row, or for the selected row while paused. In both cases
                // toggleSelection leaves the row with playing true.
                if(pos != selectionState.getKey() || !selectionState.getValue()) {
                    toggleSelection(pos);
                    scrollToPosition(pos);

                    if(listener != null) {
                        // markDownloaded is sent only when playback starts here, so a second tap
                        // on a row that is already playing skips it.
                        listener.markDownloaded(object);
                    }
                }
                if(listener != null) {
                    listener.selectMusic(object);
                }
            } else  {
                // prepareMusic either readies a local resource at once or starts a download. play
                // false marks this call as coming from the script button.
                prepareMusic(object, pos, false);
            }
        }
    }

    /**
     * Play/pause entry for a row tap, run after the bounce finishes. After toggling, the new
     * playing flag decides what the listener receives: true sends markDownloaded and false sends
     * clearSelection. For example, row 3 playing and tapped again becomes (3,false) and
     * clearSelection is sent.
     */
    private void selectAndPlay(int pos) {
        // 切换选中状态并播放或停止
        MusicRes object = getItem(pos);
        if(object != null) {
            if (object.checkValidData()) {
                toggleSelection(pos);

                scrollToPosition(pos);
                if(listener != null) {
                    boolean isPlaying = selectionState.getValue();
                    if (isPlaying) {
                        listener.markDownloaded(object);
                    } else {
                        listener.clearSelection();
                    }
                }
            } else  {
                // The data is not yet valid, so the row is selected now and play true is carried
                // through to onMusicReady.
                prepareMusic(object, pos, true);
            }
        }
    }

    /**
     * Returns null for the footer position, for -1 and for anything past the list, so callers
     * check for null instead of risking an index error.
     */
    public MusicRes getItem(int position) {
        if (isValidPosition(position)) {
            return musicList.get(position);
        } else {
            return null;
        }
    }

    // 创建RecyclerView.ViewHolder实例
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // View type 1 gets the static share footer and any other type gets a music row built in
        // code. MusicViewHolder finds the row's child views by id.
        if(viewType == 1) {
            holder = new ShareViewHolder(createShareView());
        } else {
            holder = new MusicViewHolder(createMusicView());
        }
        return holder;
    }
// 绑定RecyclerView.ViewHolder实例
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only type 0 rows are bound. The share footer gets its fixed text and image when it is
        // created, so it needs no binding.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                // The instanceof check keeps a holder of the wrong class from being cast at a
                // music position.
                if(holder instanceof MusicViewHolder) {
                    bindMusicItem((MusicViewHolder) holder, position);
                }
                break;
        }

    }
    /**
     * Clears the cover's image request when a music row is recycled, so a late load for an old
     * track cannot land in the reused row.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if(holder instanceof MusicViewHolder) {
            Glide.with(holder.itemView.getContext()).clear(((MusicViewHolder) holder).coverView);
        }
    }

    /**
     * Linear search by m_id that returns the first matching index, skipping null entries. It
     * returns -1 when the list is null or no entry has that id.
     */
    private int findPositionById(int musicId) {
        int pos = -1;
        if(musicList != null) {
            for(int i = 0; i < musicList.size(); i++) {
                MusicRes music = musicList.get(i);
                if(music != null && music.m_id == musicId) {
                    pos = i;
                    break;
                }
            }
        }
        return pos;
    }

    /**
     * Resets the selection to (-1, false). Then, if a listener is set and reports a playing track
     * found in the list, it selects that row with playing true. For example, if the listener plays
     * id 42 at index 7, the state becomes (7, true).
     */
    private void initSelection() {
        // The Pair2 is created once and then mutated, so the same instance carries the selection
        // across list changes.
        if(selectionState == null) {
            selectionState = new Pair2<>();
        }
        selectionState.set(-1, false);
        if(this.listener != null) {
            BaseRes music = this.listener.getPlayingMusic();
            if(music != null) {
                int pos = findPositionById(music.m_id);
                if(pos != -1) {
                    selectionState.set(pos, true);
                }
            }
        }
    }

    /**
     * Builds the footer in code as a vertical, centered LinearLayout holding a small gray text
     * line above a share image. The margins are scaled through ScreenScaleUtils.
     */
    private View createShareView() {
        // 创建 RelativeLayout.LayoutParams 对象
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        // 设置视图的边距
        lp.setMargins(0, ScreenScaleUtils.scaleByWidth1920Ratio(90), 0, ScreenScaleUtils.scaleByWidth1920Ratio(78));
        // 创建线性布局
        LinearLayout layout = new LinearLayout(context);
        // 设置线性布局的ID
        layout.setId(R.id.ll_music_share);
        // 设置线性布局的重力
        layout.setGravity(Gravity.CENTER);
        // 设置线性布局的方向
        layout.setOrientation(LinearLayout.VERTICAL);
        // 设置线性布局的布局参数
        layout.setLayoutParams(lp);
        // 创建 TextView 对象
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView txt = new TextView(context);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        txt.setTextColor(CompatColorUtils.getColor(context, R.color.camera_music_4c4c4c));

        txt.setText(context.getString(R.string.camera_music_share));
        layout.addView(txt, lp1);
        // 创建 ImageView 对象
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp2.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(22);
        ImageView img = new ImageView(context);

        img.setImageResource(R.drawable.ic_share_music_url);
        layout.addView(img, lp2);
        return layout;
    }
        /**
         * 将 Object 类型的位置转换为整数类型
         * @param pos Object 类型的位置
         * @return 整数类型的位置
         */
        private int toPosition(Object pos) {
        // A missing or non-Integer tag maps to -1, which getItem turns into null. A click on an
        // untagged view therefore does nothing.
        int position = -1;
        if(pos instanceof Integer) {
            position = (Integer)pos;
        }
        return position;
    }
        private View createMusicView() {
            // 创建一个RelativeLayout布局，并设置布局参数
            ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout rl = new RelativeLayout(context);
            rl.setBackgroundResource(R.color.white);
            rl.setLayoutParams(lp);

            // 创建一个RelativeLayout布局，并设置布局参数，作为音乐信息的容器
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByWidth1920Ratio(358));
            RelativeLayout infoLayout = new RelativeLayout(context);
            infoLayout.setId(R.id.rl_music_info);
            rl.addView(infoLayout, lp2);

            // 创建一个FrameLayout布局，并设置布局参数，作为音乐封面的容器
            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp3.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(28);
            FrameLayout coverLayout = new FrameLayout(context);
            coverLayout.setId(R.id.fl_cover);
            infoLayout.addView(coverLayout, lp3);

            // 创建一个FrameLayout布局，并设置布局参数，用于显示音乐封面的背景图片
            FrameLayout.LayoutParams lp4 = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(282), ScreenScaleUtils.scaleByWidth1920Ratio(282));
            lp4.leftMargin = ScreenScaleUtils.scaleByWidth1080(43);
            lp4.gravity = Gravity.CENTER_VERTICAL;
            FrameLayout bgLayout = new FrameLayout(context);
            // This is the same color as the image placeholder in bindMusicItem, so the cover area
            // looks the same while an image loads.
            bgLayout.setBackgroundColor(0x204C4C4C);
            coverLayout.addView(bgLayout, lp4);

            // 创建一个ImageView布局，并设置布局参数，用于显示音乐封面的图片
            FrameLayout.LayoutParams lp5 = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(282), ScreenScaleUtils.scaleByWidth1920Ratio(282));
            ImageView coverImage = new ImageView(context);
            coverImage.setId(R.id.iv_music_cover);
            coverImage.setImageResource(R.drawable.ic_album);
            bgLayout.addView(coverImage, lp5);

            // 创建一个FrameLayout布局，并设置布局参数，用于显示音乐已选择状态的盒子
            FrameLayout.LayoutParams lp6 = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(282), ScreenScaleUtils.scaleByWidth1920Ratio(282));

            FrameLayout selectedLayout = new FrameLayout(context);
            selectedLayout.setId(R.id.fl_sel_music_box);
            // Stays hidden until bindMusicItem finds that this row is the listener's selected
            // music.
            selectedLayout.setVisibility(View.GONE);
            selectedLayout.setBackgroundResource(R.drawable.shape_sel_music_bg);
            bgLayout.addView(selectedLayout, lp6);

            // 创建一个FrameLayout布局，并设置布局参数，用于显示音乐已选择状态的图标
            FrameLayout.LayoutParams lp7 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // These two margins are plain pixels, not scaled through ScreenScaleUtils like the
            // rest of the layout.
            lp7.rightMargin = 4;
            lp7.bottomMargin = 4;
            lp7.gravity = Gravity.BOTTOM | Gravity.END;
            ImageView selectedImage = new ImageView(context);
            selectedImage.setImageResource(R.drawable.ic_sel_music);
            selectedLayout.addView(selectedImage, lp7);

            // 创建一个FrameLayout布局，并设置布局参数，用于显示音乐是否包含剧本标志图标
            FrameLayout.LayoutParams lp8 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp8.leftMargin = ScreenScaleUtils.scaleByWidth1080(10);
            ImageView hasOperaFlagImage = new ImageView(context);
            hasOperaFlagImage.setId(R.id.iv_music_has_opera);
            hasOperaFlagImage.setImageResource(R.drawable.ic_music_has_opera);
            // 设置图标的可见性
            hasOperaFlagImage.setVisibility(View.GONE);
            bgLayout.addView(hasOperaFlagImage, lp8);

            // 设置FrameLayout布局的布局参数，使其大小为缩放后的84宽、84高
            FrameLayout.LayoutParams lp9 = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(84), ScreenScaleUtils.scaleByWidth1920Ratio(84));
            lp9.gravity = Gravity.CENTER;

            // A dim square behind the status icon. updateItemState sets it GONE for ready tracks.
            View imageBg = new View(context);
            // 设置View控件的ID
            imageBg.setId(R.id.iv_music_status_bg);
            // 设置View控件的背景为半透明黑色
            imageBg.setBackgroundResource(R.color.black_40);
            // 隐藏View控件
            imageBg.setVisibility(View.GONE);
            // 将View控件添加到bgLayout中
            bgLayout.addView(imageBg, lp9);

            // 设置ImageView控件的布局参数，使其大小为包裹内容
            FrameLayout.LayoutParams lp10 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置ImageView控件的重力为居中
            lp10.gravity = Gravity.CENTER;
            // The status icon shows play, pause or a spinning loading image, chosen by
            // updateItemState, and it is also the view the tap bounce animates.
            ImageView image = new ImageView(context);
            // 设置ImageView控件的ID
            image.setId(R.id.iv_music_status);
            // 设置ImageView控件的图片为ic_play_music
            image.setImageResource(R.drawable.ic_play_music);
            // 将ImageView控件添加到bgLayout中
            bgLayout.addView(image, lp10);

            // 设置ImageView控件的布局参数，使其大小为包裹内容
            FrameLayout.LayoutParams lp11 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置ImageView控件的重力为垂直居中
            lp11.gravity = Gravity.CENTER_VERTICAL;
            // 设置ImageView控件的左边距为缩放后的325
            lp11.leftMargin = ScreenScaleUtils.scaleByWidth1080(325);
            ImageView bgImage = new ImageView(context);
            // 设置ImageView控件的图片为ic_music_bg
            bgImage.setImageResource(R.drawable.ic_music_bg);
            // 将ImageView控件添加到coverLayout中
            coverLayout.addView(bgImage, lp11);

            // 设置LinearLayout控件的布局参数，宽度填满父布局，高度为缩放后的358
            RelativeLayout.LayoutParams lp12 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByWidth1920Ratio(358));
            // 使其位于封面容器的右侧
            lp12.addRule(RelativeLayout.RIGHT_OF, R.id.fl_cover);
            // 设置左边距为缩放后的44
            lp12.leftMargin = ScreenScaleUtils.scaleByWidth1080(44);

            // The RIGHT_OF rule for R.id.fl_cover resolves because coverLayout got that id above
            // and shares infoLayout as its parent.
            LinearLayout nameLayout = new LinearLayout(context);
            // 设置LinearLayout控件的重力为垂直居中
            nameLayout.setGravity(Gravity.CENTER_VERTICAL);
            // 设置LinearLayout控件的方向为垂直
            nameLayout.setOrientation(LinearLayout.VERTICAL);
            // 将LinearLayout控件添加到infoLayout中
            infoLayout.addView(nameLayout, lp12);

            // 设置布局参数，宽度填满父布局，高度包裹内容
            LinearLayout.LayoutParams lp13 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 将RelativeLayout控件添加到nameLayout中
            RelativeLayout nameInfoLayout = new RelativeLayout(context);
            nameLayout.addView(nameInfoLayout, lp13);

            // 设置布局参数，宽度为缩放后的510，高度包裹内容
            RelativeLayout.LayoutParams lp14 = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(510), ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置垂直居中
            lp14.addRule(RelativeLayout.CENTER_VERTICAL);
            lp14.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // 设置右边距为缩放后的2
            lp14.rightMargin = ScreenScaleUtils.scaleByWidth1080(2);
            TextView nameText = new TextView(context);
            nameText.setId(R.id.tv_music_name);
            nameText.setTextColor(context.getResources().getColor(R.color.black));
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            // Single line with marquee ellipsis and unlimited repeats (-1). The marquee only
            // scrolls while the view is selected, which bindMusicItem sets when the row is
            // playing.
            nameText.setSingleLine();
            nameText.setHorizontallyScrolling(true);
            nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            nameText.setMarqueeRepeatLimit(-1);
            nameInfoLayout.addView(nameText, lp14);

            // 设置View控件的布局参数，使其大小为缩放后的120宽、64高
            RelativeLayout.LayoutParams lp15 = new RelativeLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(120), ScreenScaleUtils.scaleByWidth1920Ratio(64));
            lp15.addRule(RelativeLayout.CENTER_VERTICAL);
            // The mask is pinned to the right edge of the name text and starts hidden.
            lp15.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_music_name);
            View nameMask = new View(context);
            nameMask.setVisibility(View.GONE);
            nameMask.setBackgroundResource(R.drawable.ic_music_name_mask);
            nameInfoLayout.addView(nameMask, lp15);
            // 设置RelativeLayout控件的布局参数，使其大小为包裹内容
            RelativeLayout.LayoutParams lp16 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // 设置垂直居中
            lp16.addRule(RelativeLayout.CENTER_VERTICAL);
            // 设置RelativeLayout控件的右侧为父控件的右侧
            lp16.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // 设置右边距为缩放后的40
            lp16.rightMargin = ScreenScaleUtils.scaleByWidth1080(40);
            TextView timeText = new TextView(context);
            timeText.setId(R.id.tv_music_time);
            timeText.setTextColor(context.getResources().getColor(R.color.black_40));
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            nameInfoLayout.addView(timeText, lp16);

            LinearLayout.LayoutParams lp17 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp17.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(26);
            TextView nameByText = new TextView(context);
            nameByText.setId(R.id.tv_music_by);
            nameByText.setTextColor(context.getResources().getColor(R.color.black_40));
            nameByText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            nameLayout.addView(nameByText, lp17);

            LinearLayout.LayoutParams lp18 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp18.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(28);
            // 创建RelativeLayout布局，并设置布局参数
            RelativeLayout infoTextLayout = new RelativeLayout(context);
            nameLayout.addView(infoTextLayout, lp18);

            RelativeLayout.LayoutParams lp19= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            TextView infoText = new TextView(context);
            infoText.setId(R.id.tv_music_info);
            infoText.setMaxWidth(ScreenScaleUtils.scaleByWidth1080(650));
            infoText.setTextColor(context.getResources().getColor(R.color.black_80));
            infoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            infoText.setLineSpacing(ScreenScaleUtils.scaleByWidth1920Ratio(24), 1);
            infoTextLayout.addView(infoText, lp19);
            // 创建RelativeLayout布局，并设置布局参数
            RelativeLayout.LayoutParams lp20= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The script label lines up with the top of the description and the parent's right
            // edge. Its large top padding pushes the label text down within that alignment.
            lp20.addRule(RelativeLayout.ALIGN_TOP, R.id.tv_music_info);
            lp20.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            TextView scriptText = new TextView(context);
            scriptText.setId(R.id.tv_music_script);
            scriptText.setPadding(ScreenScaleUtils.scaleByWidth1080(30),ScreenScaleUtils.scaleByWidth1920Ratio(75),ScreenScaleUtils.scaleByWidth1080(80),0);
            scriptText.setTextColor(ThemeColors.getSoftGray());
            scriptText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            scriptText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            scriptText.setText(context.getString(R.string.camera_music_script));
            infoTextLayout.addView(scriptText, lp20);


            // 创建RelativeLayout布局，并设置布局参数
            RelativeLayout.LayoutParams lp21 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByWidth1920Ratio(204));
            // BELOW rl_music_info places the panel under the info area. The panel stays GONE until
            // updateItemState shows it.
            lp21.addRule(RelativeLayout.BELOW, R.id.rl_music_info);
            FrameLayout useMusicLayout = new FrameLayout(context);
            useMusicLayout.setId(R.id.fl_use_music);
            useMusicLayout.setVisibility(View.GONE);
            rl.addView(useMusicLayout, lp21);

            // 创建缩放后宽1000、高126的布局参数
            FrameLayout.LayoutParams lp22 = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(1000), ScreenScaleUtils.scaleByWidth1920Ratio(126));
            // 设置顶部间距
            lp22.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(24);
            // 设置居中
            lp22.gravity = Gravity.CENTER_HORIZONTAL;
            // 创建TextView，并设置参数
            TextView useMusicText = new TextView(context);
            useMusicText.setId(R.id.tv_use_music);
            // Default style. updateUseButton swaps the text, color and background when the track
            // is already the listener's selected music.
            useMusicText.setBackgroundResource(R.drawable.selector_cameraline_btn);
            useMusicText.setText(context.getString(R.string.camera_record_use_music));
            useMusicText.setTextColor(context.getResources().getColor(R.color.white));
            useMusicText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            useMusicText.setGravity(Gravity.CENTER);
            // 将TextView添加到父布局中
            useMusicLayout.addView(useMusicText, lp22);

            // 创建缩放后宽1000、高1的布局参数
            FrameLayout.LayoutParams lp23 = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(1000), ScreenScaleUtils.scaleByWidth1920Ratio(1));
            // 设置顶部间距
            lp23.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(194);
            // 设置居中
            lp23.gravity = Gravity.CENTER_HORIZONTAL;
            // 创建View，并设置参数
            View splitLine = new View(context);
            splitLine.setBackgroundResource(R.color.page_music_list_D8D8D8_30);
            // 将View添加到父布局中
            useMusicLayout.addView(splitLine, lp23);
            return rl;
        }
 /**
  * Fills a music row from its MusicRes and the selection state, then wires the click handlers. The
  * position is captured at bind time, so the handlers act on the position the row had when it was
  * bound.
  */
 @SuppressLint("ClickableViewAccessibility")
        private void bindMusicItem(@NonNull MusicViewHolder holder, final int pos) {
        int position = pos;

        MusicRes music = getItem(position);
        if(music != null) {
            // The status icon, use-music panel and button are set first from the data, download
            // and selection state.
            updateItemState(holder, position);
            if(music.m_name != null) {
                boolean isPlaying = false;
                // Only the selected row can be playing, so every other row shows its name with the
                // marquee off.
                if(position == selectionState.getKey()) {
                    isPlaying = selectionState.getValue();
                }
                holder.nameView.setText(music.m_name);
                // 如果该音乐正在播放，则将该音乐名称标记为选中状态
                holder.nameView.setSelected(isPlaying);
            }
            // When m_copyright is null the text is not set, so the view keeps whatever text it had
            // before.
            if(music.m_copyright != null) {
                holder.byView.setText(music.m_copyright);
            }
            // 根据是否为剧本音乐设置标识和剧本按钮的可见性
            holder.operaBadge.setVisibility(music.isScript() ? View.VISIBLE : View.GONE);
            holder.scriptView.setVisibility(music.isScript() ? View.VISIBLE : View.GONE);
            if(music.isScript()) {
                if(music.m_desc != null) {
                    StringBuilder info = new StringBuilder();
                    // The literal entity-escaped break marker is turned into a real newline before
                    // any length is measured.
                    info.append(music.m_desc.replaceAll("&lt;br rel=auto&gt;", "\n"));
                    int index = info.indexOf("\n");
                    if(index != -1) {
                        // Counts the characters after the first newline. Above 9, everything from
                        // index + 9 on becomes "...", which keeps the newline and 8 characters
                        // after it. For example, "Hello\nabcdefghijk" has its newline at 5 and 11
                        // characters after it, so index 14 onward is replaced, giving
                        // "Hello\nabcdefgh...". Text before the newline is never shortened.
                        int length = info.length() - 1 - index;
                        if(length > 9) {
                            info.replace(index + 9, info.length(), "...");
                        }
                    } else {
                        // Without a newline, text longer than 24 characters keeps its first 23 and
                        // gets "...". A 30-character line becomes 23 characters plus the dots.
                        if(info.length() > 24) {
                            info.replace(23, info.length(), "...");
                        }
                    }
                    holder.infoView.setText(info);
                }
            } else {
                if(music.m_desc != null) {
                    StringBuilder info = new StringBuilder();
                    info.append(music.m_desc.replaceAll("&lt;br rel=auto&gt;", "\n"));
                    int index = info.indexOf("\n");
                    if(index != -1) {
                        int length = info.length() - 1 - index;
                        // Same scheme as the script branch with more room. After a newline it cuts
                        // at index + 13; without one it keeps 27 characters of text longer than
                        // 28.
                        if(length > 13) {
                            info.replace(index + 13, info.length(), "...");
                        }
                    } else {
                        if(info.length() > 28) {
                            info.replace(27, info.length(), "...");
                        }
                    }
                    holder.infoView.setText(info);
                }
            }
            holder.timeView.setText(TimeFormatter.formatDuration(music.getDuration()));
            // The cover loads as a bitmap through the rounded crop transform. DATA caching keeps
            // the fetched source data on disk, and the placeholder matches the cover background
            // color.
            Glide.with(holder.coverView.getContext())
                    .asBitmap()
                    .load(music.getCover())
                    .transform(new CropRoundRectTransform(context))
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .placeholder(new ColorDrawable(0x204C4C4C))
                    .into(holder.coverView);
            // The selection box marks the listener's selected music, which can be a different row
            // from the one currently playing.
            holder.selectBox.setVisibility(isPlayingMusic(music) ? View.VISIBLE : View.GONE);
            holder.infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bounce runs first, and selectAndPlay runs only when it ends. While a
                    // bounce is still running for this position, playBounce ignores the tap, but
                    // onItemClick still reaches the listener on every tap.
                    ScaleAnimHelper helper = getScaleHelper(position);
                    if(helper != null) {
                        helper.playBounce(holder.statusIcon, () -> {
                            selectAndPlay(position);
                        });
                    }
                    if(MusicRecyclerViewAdapter.this.listener != null) {
                        MusicRecyclerViewAdapter.this.listener.onItemClick(v, position);
                    }
                }
            });
            // The position is stored as a tag keyed by the view's own id. clickListener reads it
            // back with the same key through toPosition.
            holder.useMusicButton.setTag(R.id.tv_use_music, position);
            holder.useMusicButton.setOnTouchListener(clickListener);
            holder.scriptView.setTag(R.id.tv_music_script, position);
            holder.scriptView.setOnTouchListener(clickListener);
        }
    }

    /**
     * Run by ScaleAnimHelper when a bounce ends without having been cancelled.
     */
    protected interface AnimationEndCallback {
        void onAnimationFinished();
    }
    /**
     * One helper per position, held in animators. It plays one bounce at a time and can be
     * cancelled without firing its pending callback.
     */
    protected class ScaleAnimHelper {
        private AnimatorSet animatorSet;
        /**
         * True from the start of a bounce until the end listener runs or cancelBounce is called.
         * While it is true, new bounce requests are ignored.
         */
        private boolean running;
        private View target;
        private AnimationEndCallback callback;

        public void playBounce(View view, AnimationEndCallback callback) {
            if(view != null && !running) {
                running = true;
                target = view;
                this.callback = callback;
                // Scales X and Y together from 1.0 to 0.8 and back, over 250 ms at constant speed.
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(target, "scaleX", 1.0f, 0.80f, 1.0f);
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(target, "scaleY", 1.0f, 0.80f, 1.0f);
                animatorSet = new AnimatorSet();
                animatorSet.setDuration(250);
                animatorSet.setInterpolator(new LinearInterpolator());
                animatorSet.play(scaleXAnimator).with(scaleYAnimator);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The callback runs before running is cleared, so a bounce requested from
                        // inside the callback is still ignored.
                        if(ScaleAnimHelper.this.callback != null) {
                            ScaleAnimHelper.this.callback.onAnimationFinished();
                        }
                        running = false;
                    }
                });
                animatorSet.start();
            }
        }

        /**
         * callback is cleared before cancel because AnimatorSet.cancel still delivers
         * onAnimationEnd. With the callback null, the deferred selectAndPlay does not fire. The
         * view's scale is then reset to 1.0 in case it stopped mid-bounce.
         */
        public void cancelBounce() {
            running = false;
            callback = null;
            if(animatorSet != null) {
                animatorSet.cancel();
            }
            if(target != null) {
                if(target.getScaleX() != 1.0f) {
                    target.setScaleX(1.0f);
                }
                if(target.getScaleY() != 1.0f) {
                    target.setScaleY(1.0f);
                }
            }
        }
    }
        /**
         * Creates the SparseArray on first use and a helper per position on demand, so it never
         * returns null. Helpers are keyed by adapter position, not by track, and stay in place
         * until clearAnimators empties the array.
         */
        private ScaleAnimHelper getScaleHelper(int position) {
        ScaleAnimHelper helper = null;
        if(animators == null) {
            animators = new SparseArray<>();
            helper = new ScaleAnimHelper();
            animators.put(position, helper);
        } else {
            helper = animators.get(position);
            if(helper == null) {
                helper = new ScaleAnimHelper();
                animators.put(position, helper);
            }
        }
        return helper;
    }
        /**
         * Called once a track's data is ready, either right away from prepareMusic or from the
         * download's OnComplete. It first removes the id from downloadingIds. If the row is still
         * selected and a listener exists, isLoading decides the outcome. True marks the row
         * playing, scrolls to it and sends markDownloaded, adding selectMusic when play is false.
         * False leaves the row selected but paused. Without a listener the row is simply marked
         * playing.
         */
        private void onMusicReady(MusicRes music, int position, boolean play) {
        removeDownloading(music.getId());

        // The selection may have moved while a download ran, so position is compared with the
        // current key instead of being assumed.
        if(position == selectionState.getKey()) {
            if (this.listener != null) {
                boolean isLoading = this.listener.isLoading();

                if (isLoading) {
                    selectionState.setValue(true);
                    notifyItemChangedAt(position);
                    scrollToPosition(position);
                    if (play) {
                        this.listener.markDownloaded(music);
                    } else {
                        this.listener.markDownloaded(music);
                        this.listener.selectMusic(music);
                    }
                } else {
                    selectionState.setValue(false);
                    notifyItemChangedAt(position);
                }
            } else {
                selectionState.setValue(true);
                notifyItemChangedAt(position);
                scrollToPosition(position);
            }
        }  else {
            // Here the selection belongs to another row. Its flag is cleared, and both that row
            // and this one are rebound so the finished track shows its play icon.
            selectionState.setValue(false);
            notifyItemChangedAt(selectionState.getKey());
            notifyItemChangedAt(position);
        }
    }

    /**
     * Only music rows are refreshed: -1, the footer and out-of-range positions are dropped.
     * Callers can therefore pass a stale or empty selection key.
     */
    public void notifyItemChangedAt(int position) {
        if(isValidPosition(position)) {
            notifyItemChanged(position);
        }
    }
        /**
         * Cancels every helper's bounce, which also drops any pending selectAndPlay callback, then
         * empties the array. A null or empty array is left as it is.
         */
        private void clearAnimators() {
        if(animators != null && animators.size() > 0) {
            for(int i = 0; i < animators.size(); i++) {
                int pos = animators.keyAt(i);
                ScaleAnimHelper helper = animators.get(pos);
                if(helper != null) {
                    helper.cancelBounce();
                }
            }
            animators.clear();
        }
    }
    /**
     * Sets the status icon and use-music panel from three inputs. They are whether the data is
     * valid, whether this track is the listener's selected music, and whether this row is the
     * selected and playing one. For example, a ready track that is the selected music but paused
     * shows the cancel-style button, a visible panel and the play icon.
     */
    private void updateItemState(MusicViewHolder holder, int position) {
        MusicRes music = getItem(position);
        if(holder != null && music != null) {
            if (music.checkValidData()) {
                boolean isPlayingMusic = isPlayingMusic(music);

                boolean isPlaying = position == selectionState.getKey() && selectionState.getValue();
                if(isPlayingMusic) {
                    updateUseButton(holder.useMusicButton, true);
                    holder.useMusicLayout.setVisibility(View.VISIBLE);
                } else {
                    updateUseButton(holder.useMusicButton, false);
                    // A ready track that is not the selected music shows the panel only while it
                    // is the playing row.
                    holder.useMusicLayout.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
                }
                if(isPlaying) {
                    holder.statusIcon.clearAnimation();
                    holder.statusBg.setVisibility(View.GONE);
                    holder.statusIcon.setImageResource(R.drawable.ic_pause_music);
                } else {
                    holder.statusIcon.clearAnimation();
                    holder.statusBg.setVisibility(View.GONE);
                    holder.statusIcon.setImageResource(R.drawable.ic_play_music);
                }
            } else {
                holder.useMusicButton.setText(context.getString(R.string.camera_record_use_music));
                holder.useMusicLayout.setVisibility(View.GONE);
                // The spin starts only when no animation is attached yet, so rebinding a row
                // mid-download does not restart it.
                if(downloadingIds.contains(music.m_id)) {
                    if(holder.statusIcon.getAnimation() == null) {
                        holder.statusIcon.setImageResource(R.drawable.ic_music_loading);
                        AnimationUtils2.startSpinAnimation(holder.statusIcon);
                    }
                } else {
                    holder.statusIcon.clearAnimation();
                    holder.statusIcon.setImageResource(R.drawable.ic_play_music);
                }
            }
        }
    }

    /**
     * true gives the cancel label with dark text on a rounded light background. false restores the
     * default label, white text and the selector background set in createMusicView.
     */
    private void updateUseButton(TextView useMusicButton, boolean isUsed) {
        if(useMusicButton != null) {
            if(isUsed) {
                useMusicButton.setText(context.getString(R.string.camera_record_cancel_music));
                useMusicButton.setTextColor(context.getResources().getColor(R.color.page_music_list_333333));
                useMusicButton.setBackground(ShapeDrawables.createRoundRectDrawable(context.getResources().getColor(R.color.bg_f5f5f5), 6));
            } else {
                useMusicButton.setText(context.getString(R.string.camera_record_use_music));
                useMusicButton.setTextColor(context.getResources().getColor(R.color.white));
                useMusicButton.setBackgroundResource(R.drawable.selector_cameraline_btn);
            }
        }
    }
        /**
         * Compares ids with the listener's selected music instead of the selection state, so it
         * can be true for a row that is not playing. It is false when the music, the listener or
         * its selected music is null.
         */
        private boolean isPlayingMusic(MusicRes music) {
            return music != null && listener != null
                    && listener.getSelectedMusic() != null && listener.getSelectedMusic().m_id == music.m_id;
    }

    /**
     * Handles a track whose data is not yet valid in one of two ways. If its resource is present,
     * the track is prepared in place, type 4 is changed to 2, the row is selected and onMusicReady
     * runs at once. Otherwise a download starts unless one is already running for this id. The row
     * is toggled right away, so its spinner and selection show while waiting.
     */
    private void prepareMusic(final MusicRes music, final int position, final boolean play) {
        if(music.checkValidResource()) {
            MusicResManager.prepareMusic(MyApplication.getInstance(), music);

            if(music.getType() == 4) {
                music.setType(2);
            }
            toggleSelection(position);
            onMusicReady(music, position, play);
        } else {
            // The id check stops repeated taps from starting a second download. Each tap still
            // reaches toggleSelection below, so a second tap on the same row flips its playing
            // flag.
            if(!downloadingIds.contains(music.getId())) {
                downloadingIds.add(music.getId());
                ResourceManager.getInstance().DownloadRes(music, false, new AbsDownloadMgr.Callback() {

                    @Override
                    public void OnProgress(int id, IDownload obj, int progress) {
                    }

                    @Override
                    public void OnComplete(int id, IDownload obj) {
                        if(obj instanceof MusicRes) {
                            // position is the one captured when the download began, and
                            // onMusicReady compares it with the selection as it stands on
                            // completion.
                            onMusicReady((MusicRes) obj, position, play);
                        }
                    }

                    @Override
                    public void OnFail(int id, IDownload obj) {
                        // On failure the id is released so a later tap can retry. The row is
                        // rebound, which swaps the spinner back to the play icon.
                        ToastUtil.show(context, context.getString(R.string.downloadFailed));
                        removeDownloading(((MusicRes)obj).getId());
                        notifyItemChangedAt(position);
                    }
                });
            }
            toggleSelection(position);
        }

    }
        /**
         * Shared by every row's use-music and script buttons. The button is told apart by view id
         * and the row by the position tag set in bindMusicItem.
         */
        private ScaleClickListener clickListener = new ScaleClickListener() {

        @Override
        public void onAnimationClick(View view) {
                switch(view.getId()) {
                    case R.id.tv_use_music: {
                        int position = toPosition(view.getTag(R.id.tv_use_music));
                        MusicRes music = getItem(position);
                        if(music != null) {
                            // For the listener's selected music the button acts as cancel. A row
                            // that is also selected and playing is stopped through selectAndPlay,
                            // otherwise the row is just rebound, and setPreviewMusic is sent
                            // either way. For any other track the row is rebound and downloadMusic
                            // is sent.
                            if (isPlayingMusic(music)) {
                                if(selectionState.getKey() == position && selectionState.getValue()) {
                                    selectAndPlay(position);
                                } else {
                                    notifyItemChangedAt(position);
                                }
                                if(MusicRecyclerViewAdapter.this.listener != null) {
                                    MusicRecyclerViewAdapter.this.listener.setPreviewMusic(music);
                                }
                            } else {
                                notifyItemChangedAt(position);
                                if(MusicRecyclerViewAdapter.this.listener != null) {
                                    MusicRecyclerViewAdapter.this.listener.downloadMusic(music);
                                }
                            }
                        }
                        break;
                    }
                    case R.id.tv_music_script: {
                        int position = toPosition(view.getTag(R.id.tv_music_script));
                        onScriptClick(position);
                        break;
                    }
            }
        }

    };
    /**
     * Replaces the list, recomputes the selection from the listener's playing track, then rebinds
     * every row.
     */
    public void setMusicList(ArrayList<MusicRes> list) {
        this.musicList = list;
        initSelection();
        notifyDataSetChanged();
    }

    /**
     * Works like toggleSelection but with an explicit flag. Positions outside the music rows are
     * ignored, and the same row just takes the new flag. A different row takes over the selection,
     * and the old row is refreshed.
     */
    public void setPlaying(int position, boolean isPlaying) {
        if(isValidPosition(position)) {
            int oldPosition = selectionState.getKey();

            if(position == oldPosition) {
                selectionState.setValue(isPlaying);
                notifyItemChangedAt(position);
            } else {
                selectionState.set(position, isPlaying);

                if (oldPosition != -1) {

                    notifyItemChangedAt(oldPosition);
                }
                notifyItemChangedAt(position);
            }
        }
    }

    // 停止播放
    public void stopPlaying() {
        // 清除动画效果
        clearAnimators();
        // 如果选中状态不为空，且选中状态为播放状态，则将选中状态设置为停止播放状态
        if(selectionState != null && selectionState.getKey() != null && selectionState.getValue()) {
            // Only a playing selection is changed, and the selected position is kept, so a later
            // tap on that row resumes it through toggleSelection. The bounces are cancelled first
            // so that no pending selectAndPlay restarts playback after this call.
            selectionState.setValue(false);
            // 刷新选中状态
            notifyItemChangedAt(selectionState.getKey());
        }
    }

    // 设置音乐选择监听器
    public void setListener(MusicSelector listener) {
        // Setting the listener neither recomputes the selection nor rebinds rows. initSelection
        // only consults the listener again when setMusicList runs.
        this.listener = listener;
    }
    // 自定义ViewHolder类
    private class MusicViewHolder extends RecyclerView.ViewHolder {
        // 音乐信息视图
        public RelativeLayout infoLayout;
        // 音乐封面视图
        public ImageView coverView;
        // 音乐剧本标识视图
        public ImageView operaBadge;
        // 音乐状态视图
        public ImageView statusIcon;
        // 音乐状态背景视图
        public View statusBg;
        // 音乐选择框视图
        public FrameLayout selectBox;
        // 音乐名称视图
        public TextView nameView;
        // 音乐版权信息视图
        public TextView byView;
        // 音乐信息视图
        public TextView infoView;
        // 音乐时长视图
        public TextView timeView;
        // 音乐脚本视图
        public TextView scriptView;
        // 使用音乐的布局
        public FrameLayout useMusicLayout;
        // 使用音乐的按钮
        public TextView useMusicButton;
        // ViewHolder构造函数
        private MusicViewHolder(@NonNull View itemView) {
            super(itemView);
            // Each lookup relies on the ids assigned in createMusicView. A view without its id
            // would leave the matching field null.
            infoLayout = itemView.findViewById(R.id.rl_music_info);
            coverView = itemView.findViewById(R.id.iv_music_cover);
            operaBadge = itemView.findViewById(R.id.iv_music_has_opera);
            statusIcon = itemView.findViewById(R.id.iv_music_status);
            statusBg = itemView.findViewById(R.id.iv_music_status_bg);
            selectBox = itemView.findViewById(R.id.fl_sel_music_box);
            nameView = itemView.findViewById(R.id.tv_music_name);
            byView = itemView.findViewById(R.id.tv_music_by);
            infoView = itemView.findViewById(R.id.tv_music_info);
            timeView = itemView.findViewById(R.id.tv_music_time);
            scriptView = itemView.findViewById(R.id.tv_music_script);
            useMusicLayout = itemView.findViewById(R.id.fl_use_music);
            useMusicButton = itemView.findViewById(R.id.tv_use_music);
        }


    }
    /**
     * Holds the static share footer from createShareView, which onBindViewHolder leaves unbound.
     */
    private class ShareViewHolder extends RecyclerView.ViewHolder {
        private ShareViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}

/*
 * A ViewPager adapter that builds one page per BelriNorRes in lines. instantiateItem takes a
 * detached page from recycledViews or builds a new LineIntroView through createItemView, then
 * bindItem fills it. A page shows either an introduction view, when the item's mode is non-zero,
 * or the guide-line preview with its tags, difficulty stars and colours from applyLineStyle,
 * applyTagStyle and setTagColors. destroyItem detaches the page and returns it to the pool.
 * Because getItemPosition returns POSITION_NONE, every notifyDataSetChanged tears down and rebinds
 * all live pages. Each LineViewHolder owns a spinner drawable that Glide uses as its placeholder.
 */
package com.elnenor.camera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import androidx.viewpager.widget.PagerAdapter;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera.widget.LineIntroView;
import com.elnenor.camera21lite.R;
import com.elnenor.resource2.BelriNorRes;
import com.elnenor.utils.ImageUtils2;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.utils.ShapeDrawables;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 参考线适配器
 */
public class BigLineViewAdapter extends PagerAdapter {
    /**
     * Used by createItemView to build page views and to apply the radar tint.
     */
    private Context context;
    /**
     * The caller's list object itself, not a copy, so later edits to it show in getCount once
     * notifyDataSetChanged runs; when it is null there are no pages and instantiateItem skips
     * binding.
     */
    public ArrayList<BelriNorRes> lines;
    /**
     * Pool of detached page views. destroyItem appends to it and instantiateItem takes from the
     * front, and each pooled view carries its LineViewHolder as its tag.
     */
    private LinkedList<View> recycledViews = null;
    /**
     * May be null; the click handler in bindItem checks before calling it.
     */
    private OnItemClickListener listener;

    public BigLineViewAdapter(Context context, ArrayList<BelriNorRes> lines, int selectId) {
        this.context = context;
        recycledViews = new LinkedList<>();
        this.lines = lines;
    }

    public void onToggle(boolean selected) {}

    /**
     * The item's ratio string becomes r = width / height, for example "9:16" gives 0.5625. Any
     * ratio outside the four cases returns before any view is touched, including the click
     * listener and the spinner.
     */
    private void bindItem(final LineViewHolder lineViewHolder, final int position) {
        BelriNorRes lineRes = lines.get(position);
        if(lineRes == null)
            return;
        String ratio = BelriNorRes.ConvertRatio(lineRes.getRatio());
        float r;

        switch (ratio) {
            case "3:4":
                r = 3.0f / 4;
                break;
            case "4:3":
                r = 4.0f / 3;
                break;
            case "9:16":
                r = 9.0f / 16;
                break;
            case "1:1":
                r = 1;
                break;
            default:
                // 不支持的比例不绑定
                return;
        }

        // The collect icon is hidden on every bind, in both branches.
        lineViewHolder.collectIcon.setVisibility(View.GONE);

        // Captures the position this page was bound for; pages are rebound on each
        // instantiateItem, so the captured value follows the page.
        lineViewHolder.lineContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(v, position);
                }
                Log.i("bbb", "ll_info: " + position);
            }
        });

        /**
         * 加载中样式
         */
        lineViewHolder.startLoading();

        // A non-zero mode shows the introduction once. mode is reset to 0 here, so the next bind
        // of this item, for example after notifyDataSetChanged, shows the guide-line preview
        // instead. The intro height is 1340 scaled to the screen.
        if(lineRes.mode != 0){
            lineRes.mode = 0;
            lineViewHolder.introLayout.getLayoutParams().height = ScreenScaleUtils.scaleByWidth1920Ratio(1340);
            ArrayList<BelriNorRes.LinePrompt> prompts = lineRes.getPrompts();
            // Text is set only when there are at least five prompts; with fewer, all five text
            // views keep whatever they showed before.
            if(prompts != null && prompts.size() >= 5){
                lineViewHolder.prompt1.setText(prompts.get(0).getContent());
                lineViewHolder.prompt2.setText(prompts.get(1).getContent());
                lineViewHolder.prompt3.setText(prompts.get(2).getContent());
                lineViewHolder.prompt4.setText(prompts.get(3).getContent());
                lineViewHolder.prompt5.setText(prompts.get(4).getContent());
            }
            // Loaded into radarImage with the holder's spinner as placeholder and Glide's
            // automatic disk caching.
            String pic = lineRes.getPromptPic();

            ((RequestBuilder)Glide.with(lineViewHolder.radarImage.getContext()).load(pic).placeholder(lineViewHolder.loading)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).into(lineViewHolder.radarImage);

            // Switches the page to intro mode: the back button and intro show, and the preview,
            // take-picture tip and difficulty row are hidden.
            lineViewHolder.backButton.setVisibility(View.VISIBLE);
            lineViewHolder.introLayout.setVisibility(View.VISIBLE);
            lineViewHolder.lineContainer.setVisibility(View.GONE);
            lineViewHolder.takePicTip.setVisibility(View.GONE);
            lineViewHolder.degreeLayout.setVisibility(View.GONE);
        }else {
            // Colours are applied before the tag texts and visibilities are set below.
            applyLineStyle(lineViewHolder, position);

            //1、lineContainer布局
            int screenW = ShareData.getScreenW();
            // The container spans the screen width at a fixed 3:4 shape: for a width of 1080 the
            // height is 1080 / 0.75 = 1440, centered.
            FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) lineViewHolder.lineContainer.getLayoutParams();
            fl.gravity = Gravity.CENTER;
            fl.width = screenW;

            float max_scaleH = 0.75f;
            fl.height = (int)(fl.width / max_scaleH);

            //2、lineImage布局
            FrameLayout.LayoutParams fl2 = (FrameLayout.LayoutParams) lineViewHolder.lineImage.getLayoutParams();
            // The image height follows the item's ratio. For example, "4:3" gives r ≈ 1.333, so
            // 1080 / 1.333 = 810; "9:16" gives 1080 / 0.5625 = 1920, taller than the 1440
            // container.
            fl2.width = screenW;
            fl2.height = (int)(fl2.width / r);

            // 显示参考线
            lineViewHolder.lineImage.setScaleType(ImageView.ScaleType.FIT_XY);
            // FIT_XY stretches the cover to exactly the box computed above.
            String url = lineRes.getCover();
            ((RequestBuilder)Glide.with(lineViewHolder.lineImage.getContext()).
                    load(url).placeholder(lineViewHolder.loading))
                    .into(lineViewHolder.lineImage);

            // The first tag is always shown when present. The second shows only when there are
            // exactly two tags, so with three or more only the first appears.
            if(lineRes.getTags() != null && lineRes.getTags().size() >= 1){
                BelriNorRes.LineTag tag = lineRes.getTags().get(0);
                lineViewHolder.tipText1.setText(tag.getContent());
                lineViewHolder.tipText1.setVisibility(View.VISIBLE);
                if(lineRes.getTags().size() == 2){
                    BelriNorRes.LineTag tag2 = lineRes.getTags().get(1);
                    lineViewHolder.tipText2.setText(tag2.getContent());
                    lineViewHolder.tipText2.setVisibility(View.VISIBLE);
                }else {
                    lineViewHolder.tipText2.setVisibility(View.GONE);
                }
            }else {
                lineViewHolder.tipText1.setVisibility(View.GONE);
                lineViewHolder.tipText2.setVisibility(View.GONE);
            }

            // Difficulty must parse as an int, or parseInt throws NumberFormatException. The first
            // degree stars of five are shown: 3 shows stars 0 to 2, 5 or more shows all, 0 or less
            // shows none. starLayout needs at least five children. When difficulty is null,
            // degreeLayout keeps its previous visibility.
            if(lineRes.getDifficulty() != null) {
                int degree = Integer.parseInt(lineRes.getDifficulty());
                lineViewHolder.degreeLayout.setVisibility(View.VISIBLE);
                for(int i = 0; i < 5; i++){
                    if(i < degree){
                        lineViewHolder.starLayout.getChildAt(i).setVisibility(View.VISIBLE);
                    }else {
                        lineViewHolder.starLayout.getChildAt(i).setVisibility(View.GONE);
                    }

                }
            }
            // Reverses the intro-mode visibility so the preview and the take-picture tip show.
            lineViewHolder.backButton.setVisibility(View.GONE);
            lineViewHolder.introLayout.setVisibility(View.GONE);
            lineViewHolder.lineContainer.setVisibility(View.VISIBLE);
            lineViewHolder.takePicTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True for negative positions and for positions at or past getCount, including any position
     * when lines is null.
     */
    public boolean isOutOfRange(int position) {
        return position < 0 || position >= getCount();
    }

    /**
     * POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged, which is
     * what causes a changed mode to be rebound.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    /**
     * The spinner is stopped only when the container's own tag is a LineViewHolder. The page is
     * then removed, any children still animating out are cleared, and the view joins the pool.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        if(object != null){
            View view = (View) object;
            LineViewHolder holder = null;

            if(container.getTag() != null && container.getTag() instanceof LineViewHolder){
                holder = (LineViewHolder)container.getTag();
                holder.stopLoading();
            }


            container.removeView(view);
            container.clearDisappearingChildren();
            recycledViews.add(view);
        }
    }

    @Override
    public int getCount() {
        return lines != null ? lines.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * instantiateItem returns the page view itself, so identity comparison matches a page to its
     * key.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Returns null for a null list or an out-of-range position; applyLineStyle relies on this.
     */
    public BelriNorRes getItem(int position){
        if(lines != null && position >= 0 && position < lines.size()){
            return lines.get(position);
        }
        return null;
    }

    /**
     * A fresh LineViewHolder, with its own spinner, is built on every call. When a pooled view
     * exists, that holder is discarded in favour of the one stored in the view's tag, so bindItem
     * always writes to the holder that matches the view.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LineViewHolder viewHolder = new LineViewHolder(container.getContext());
        View lineItemView;
        if (recycledViews.size() == 0) {
            lineItemView = createItemView(viewHolder, null);
            lineItemView.setTag(viewHolder);
        } else {
            lineItemView = recycledViews.removeFirst();
            viewHolder = (LineViewHolder) lineItemView.getTag();
        }

        if (lines != null) {
            bindItem(viewHolder, position);
        }

        container.addView(lineItemView);
        return lineItemView;
    }

    /**
     * Looks up every holder field by id inside a new LineIntroView. The radar tint is applied once
     * here, so pooled views keep it on reuse.
     */
    private View createItemView(LineViewHolder holder, View parent) {
        LineIntroView itemV = new LineIntroView(context);
        holder.lineContainer = itemV.findViewById(R.id.fl_line_show);
        ShareData.getDeviceNavigationBarHeight(context);
        LinearLayout tip =  itemV.findViewById(R.id.ll_takepic_tip);
        holder.takePicTip = tip;

        holder.collectIcon = itemV.findViewById(R.id.iv_collect);
        holder.lineImage = itemV.findViewById(R.id.iv_line_show);
        holder.tipText1 = itemV.findViewById(R.id.tv_takepic_tip_1);
        holder.tipText2 = itemV.findViewById(R.id.tv_takepic_tip_2);
        holder.degreeLayout = itemV.findViewById(R.id.ll_line_degree);
        holder.starLayout = itemV.findViewById(R.id.ll_line_star);
        holder.degreeText = itemV.findViewById(R.id.tv_line_degree);
        holder.starImage1 = itemV.findViewById(R.id.iv_line_star_1);
        holder.starImage2 = itemV.findViewById(R.id.iv_line_star_2);
        holder.starImage3 = itemV.findViewById(R.id.iv_line_star_3);
        holder.starImage4 = itemV.findViewById(R.id.iv_line_star_4);
        holder.starImage5 = itemV.findViewById(R.id.iv_line_star_5);
        holder.backButton = itemV.findViewById(R.id.iv_line_back);
        holder.introLayout = itemV.findViewById(R.id.fl_line_introduction);
        holder.infoLayout = itemV.findViewById(R.id.ll_info);
        holder.radarImage = itemV.findViewById(R.id.iv_line_radar);
        ImageUtils2.setImageColorFilter(context, holder.radarImage, Color.parseColor("#5981e9"));
        holder.prompt1 = itemV.findViewById(R.id.tv_1);
        holder.prompt2 = itemV.findViewById(R.id.tv_2);
        holder.prompt3 = itemV.findViewById(R.id.tv_3);
        holder.prompt4 = itemV.findViewById(R.id.tv_4);
        holder.prompt5 = itemV.findViewById(R.id.tv_5);
        return itemV;
    }

    /**
     * 应用标签样式（根据比例和标签数量）
     */
    private void applyLineStyle(LineViewHolder holder, int position) {

        // Looks the item up again by position. The difficulty text is black for 1:1 and white for
        // 3:4; other ratios leave its colour as it was.
        BelriNorRes lineRes = getItem(position);
        if (lineRes == null) {
            return;
        }
        String ratio = BelriNorRes.ConvertRatio(lineRes.getRatio());
        int tagCount = lineRes.getTags() != null ? lineRes.getTags().size() : 0;

        // 根据比例和标签数量应用不同样式
        applyTagStyle(holder, ratio, tagCount);

        if("1:1".equals(ratio)){
            holder.degreeText.setTextColor(Color.BLACK);
        }else if("3:4".equals(ratio)){
            holder.degreeText.setTextColor(Color.WHITE);
        }
    }

    /**
     * 根据比例和标签数量应用样式
     */
    private void applyTagStyle(LineViewHolder holder, String ratio, int tagCount) {


        // 根据不同比例和标签数量配置样式
        if ("1:1".equals(ratio)) {
            // 1:1 比例：使用白色文字 + 黑色背景
            if (tagCount >= 1) {
                // 1:1 gives white text on black. tipText2 is styled only at exactly two tags,
                // matching the visibility rule in bindItem.
                setTagColors(holder.tipText1,  Color.WHITE, Color.BLACK);
                if (tagCount == 2) {
                    setTagColors(holder.tipText2,  Color.WHITE, Color.BLACK);
                }
            }

        }else if ("3:4".equals(ratio)) {
            // 3:4 比例：使用黑色文字 + 白色背景
            if (tagCount >= 1) {
                // 3:4 gives the inverse, black text on white. Any other ratio leaves both tags'
                // colours as they were.
                setTagColors(holder.tipText1, Color.BLACK, Color.WHITE);
                if (tagCount == 2) {
                    setTagColors(holder.tipText2, Color.BLACK, Color.WHITE);
                }
            }
        }
    }

    /**
     * 设置标签的颜色（文字颜色和背景颜色）
     */
    private void setTagColors(TextView textView, int textColor, int backColor) {
        // A ShapeDrawable background has its paint recoloured in place; any other background,
        // including none, is replaced by a rounded-rectangle drawable built with a corner argument
        // of 6.
        if (textView == null) {
            return;
        }
        Drawable drawable = textView.getBackground();

        // 修改背景ShapeDrawable颜色
        if (drawable instanceof ShapeDrawable) {
            ShapeDrawable shapeDrawable = (ShapeDrawable) drawable;
            shapeDrawable.getPaint().setColor(backColor);
            shapeDrawable.invalidateSelf();
        } else {
            // 如果背景不是ShapeDrawable，创建新的
            textView.setBackground(ShapeDrawables.createRoundRectDrawable(backColor, 6));
        }

        // 设置文字颜色
        textView.setTextColor(textColor);
    }

    /**
     * Replaces any earlier listener; passing null turns off page-click callbacks.
     */
    public void setListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }

    /**
     * One per page view, stored as that view's tag. createItemView fills its view fields, and
     * bindItem reads them on each bind.
     */
    public final class LineViewHolder {
        public FrameLayout lineContainer;
        public ImageView lineImage;

        public TextView tipText1;  // 参考线标签1
        public TextView tipText2;  // 参考线标签2

        public LinearLayout degreeLayout;  // 难度布局
        public LinearLayout starLayout;
        public TextView degreeText;
        public ImageView starImage1;
        public ImageView starImage2;
        public ImageView starImage3;
        public ImageView starImage4;
        public ImageView starImage5;

        public ImageView backButton;  // 返回按钮
        public FrameLayout introLayout;  // 介绍
        public LinearLayout infoLayout;
        public ImageView radarImage;
        public TextView prompt1;
        public TextView prompt2;
        public TextView prompt3;
        public TextView prompt4;
        public TextView prompt5;

        public ImageView collectIcon;
        public LinearLayout takePicTip;
        /**
         * Created per holder, used as the Glide placeholder, started by bindItem and stopped by
         * destroyItem.
         */
        public CircularProgressDrawable loading;

        /**
         * The spinner radius is 42 and the stroke 5, both scaled from a 1080-wide layout, in
         * white; the holder and the context are handed to LineProgressDrawable for its constant
         * state.
         */
        public LineViewHolder(Context context) {
            loading = new LineProgressDrawable(this, context,
                    BigLineViewAdapter.this, context);
            loading.setCenterRadius(ScreenScaleUtils.scaleByWidth1080(42));
            loading.setStrokeWidth(ScreenScaleUtils.scaleByWidth1080(5));
            loading.setColorSchemeColors(Color.WHITE);
        }

        /**
         * The running check makes repeated calls do nothing; stopLoading guards the same way.
         */
        public void startLoading(){
            if(loading != null && !loading.isRunning()){
                loading.start();
            }
        }

        public void stopLoading(){
            if(loading != null && loading.isRunning())
                loading.stop();
        }
    }

    enum Ratio {
        SQUARE,
        PORTRAIT_3_4,
        LANDSCAPE_4_3,
        TALL_9_16
    }
}

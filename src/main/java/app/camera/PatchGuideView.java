/*
 * Builds a full-screen guide overlay for a patch flow and reports button taps to a
 * PatchActionListener. createPatchView picks one of five in-code layouts from an int mode. It
 * stores the listener and mode, builds the content tree with a static build method, attaches the
 * overlay itself as the click listener on that tree's buttons, and adds the tree with centred or
 * bottom gravity. onClick later branches on the stored mode to decide which button ids it
 * forwards. It passes the overlay, the tapped view and the mode. The build methods assign the view
 * ids that createPatchView and onClick look up, so any id change must be made in all three places.
 */
package app.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.ScreenScaleUtils;

/**
 * Patch 功能的提示视图
 */
public class PatchGuideView extends FrameLayout implements View.OnClickListener {
    /**
     * Black with alpha 204 of 255, about 80% opaque. It is drawn behind the card layouts of modes
     * 0, 2, 3, 5 and 6; modes 1 and 4 never set a background, so what lies behind the overlay
     * stays fully visible.
     */
    private static final int OVERLAY_COLOR = ColorUtils.setAlphaComponent(Color.BLACK, 204);
    /**
     * Private, so an instance can come only from createPatchView; the fixed tag lets code that
     * searches a view hierarchy by tag find the overlay.
     */
    private PatchGuideView(@NonNull Context context) {
        super(context);
        setTag("CameraPathView");
    }
    /**
     * Set only by createPatchView; while it is null, onClick forwards no taps at all.
     */
    private PatchActionListener listener;
    /**
     * Root of the layout built for the chosen mode; it is the single child added to this overlay.
     */
    public View contentView;
    /**
     * Assigned only for modes 2 and 5, to the iv_patch_pic image inside buildPatchView's layout;
     * it stays null for every other mode.
     */
    @Nullable
    public ImageView picView;
    /**
     * Holds -1 until createPatchView stores the requested value; onClick reads it to choose which
     * button ids to forward.
     */
    private int mode = -1;
    /**
     * Returns null for any mode other than 0 to 6; for example, mode 7 matches no branch. Modes 1
     * and 4 build the same rotate layout and modes 2 and 5 the same picture layout, so each pair
     * differs only in the mode value later passed to the listener.
     */
    @Nullable
    public static PatchGuideView createPatchView(Context context, int mode,PatchActionListener listener) {
        if(mode==0){
            PatchGuideView patchGuideView = new PatchGuideView(context);
            patchGuideView.listener = listener;
            patchGuideView.setBackgroundColor(OVERLAY_COLOR);
            patchGuideView.mode = mode;
            // The fix-tool layout gives its two buttons the ids tv_confirm_delete and
            // tv_cancel_delete; if either id were missing, the lookup would return null and
            // setOnClickListener would throw.
            View view= buildFixToolView(context);
            patchGuideView.contentView=view;
            View buttonCancel = view.findViewById(R.id.tv_cancel_delete);
            View buttonConfirm = view.findViewById(R.id.tv_confirm_delete);
            buttonCancel.setOnClickListener(patchGuideView);
            buttonConfirm.setOnClickListener(patchGuideView);

            // The card's width is scaleByWidth1080(816) and its height wraps the content; centre
            // gravity floats it in the middle of the dimmed overlay.
            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(816), FrameLayout.LayoutParams.WRAP_CONTENT);
            layout.gravity = Gravity.CENTER;
            view.setLayoutParams(layout);
            patchGuideView.addView(view);
            return patchGuideView;
        }else if(mode==1||mode==4){
            PatchGuideView patchGuideView = new PatchGuideView(context);
            patchGuideView.listener = listener;
            patchGuideView.mode = mode;
            View view= buildRotateView(context);
            patchGuideView.contentView=view;
            // The rotate layout uses its own ids, tv_patch_rotate and tv_patch_ok, which is why
            // onClick checks different ids for modes 1 and 4.
            View buttonCancel = view.findViewById(R.id.tv_patch_rotate);
            View buttonConfirm = view.findViewById(R.id.tv_patch_ok);
            buttonCancel.setOnClickListener(patchGuideView);
            buttonConfirm.setOnClickListener(patchGuideView);

            // Full width with the bottom edge as anchor, so the flat sheet from buildRotateView
            // spans the screen like a bottom bar.
            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            view.setLayoutParams(layout);
            patchGuideView.addView(view);
            return patchGuideView;
        }else if(mode==2||mode==5){
            PatchGuideView patchGuideView = new PatchGuideView(context);
            patchGuideView.listener = listener;
            patchGuideView.setBackgroundColor(OVERLAY_COLOR);
            patchGuideView.mode = mode;
            View view= buildPatchView(context);
            patchGuideView.contentView=view;
            // In buildPatchView, tv_cancel_delete is the left, rotate-labelled button and
            // tv_confirm_delete the right one.
            View buttonCancel = view.findViewById(R.id.tv_cancel_delete);
            View buttonConfirm = view.findViewById(R.id.tv_confirm_delete);
            buttonCancel.setOnClickListener(patchGuideView);
            buttonConfirm.setOnClickListener(patchGuideView);
            // The only branch that keeps an image reference; the ImageView is created empty, and
            // picView is what lets a caller put a picture into it.
            patchGuideView.picView = view.findViewById(R.id.iv_patch_pic);
            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(816), FrameLayout.LayoutParams.WRAP_CONTENT);
            layout.gravity = Gravity.CENTER;
            view.setLayoutParams(layout);
            patchGuideView.addView(view);
            return patchGuideView;
        }else if(mode==3){
            PatchGuideView patchGuideView = new PatchGuideView(context);
            patchGuideView.listener = listener;
            patchGuideView.setBackgroundColor(OVERLAY_COLOR);
            patchGuideView.mode = mode;
            // The delete layout reuses the tv_cancel_delete and tv_confirm_delete ids, so the
            // wiring and the onClick branch match mode 0 exactly.
            View view= buildDeleteView(context);
            patchGuideView.contentView=view;
            View buttonCancel = view.findViewById(R.id.tv_cancel_delete);
            View buttonConfirm = view.findViewById(R.id.tv_confirm_delete);
            buttonCancel.setOnClickListener(patchGuideView);
            buttonConfirm.setOnClickListener(patchGuideView);

            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(816), FrameLayout.LayoutParams.WRAP_CONTENT);
            layout.gravity = Gravity.CENTER;
            view.setLayoutParams(layout);
            patchGuideView.addView(view);
            return patchGuideView;
        }else if(mode==6){
            // The confirm layout has a single button, so only tv_confirm is looked up and wired.
            PatchGuideView patchGuideView = new PatchGuideView(context);
            patchGuideView.listener = listener;
            patchGuideView.setBackgroundColor(OVERLAY_COLOR);
            patchGuideView.mode = mode;
            View view= buildConfirmView(context);
            patchGuideView.contentView=view;
            View buttonConfirm = view.findViewById(R.id.tv_confirm);
            buttonConfirm.setOnClickListener(patchGuideView);
            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(816), FrameLayout.LayoutParams.WRAP_CONTENT);
            layout.gravity = Gravity.CENTER;
            view.setLayoutParams(layout);
            patchGuideView.addView(view);
            return patchGuideView;
        }
        // Reached for any mode outside 0 to 6; callers must handle the null instead of adding it
        // to a parent.
        return null;
    }

    /**
     * Builds a vertical card with a rounded white background. On top is a centred column holding a
     * title, a line-spaced description and a settings tip. Below it is a button column with a
     * gradient confirm button (tv_confirm_delete) above a grey, text-only cancel
     * (tv_cancel_delete).
     */
    protected static View buildFixToolView(Context context) {
        LinearLayout parent = new LinearLayout(context);

        // 1.设置布局方向
        parent.setOrientation(LinearLayout.VERTICAL);

        // 2.设置背景属性
        GradientDrawable drawable = new GradientDrawable();
        // 2.1设置背景颜色
        drawable.setColor(context.getResources().getColor(R.color.man_dialog_white_bg));
        // 2.2设置弧度
        drawable.setCornerRadius(ShareData.PxToDpi_xxhdpi(30));
        // The corner radius lives on the drawable, so the card's corners are rounded without any
        // clipping of child views.
        parent.setBackground(drawable);

        // 3.设置LinearLayout的布局属性
        parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams tv_contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // This column only groups the three texts so that setGravity can centre them all
        // horizontally.
        parent.addView(content, tv_contentParams);

        // 1.创建一个TextView文本
        TextView title = new TextView(context);
        title.setText(context.getString(R.string.man_dialog_patch_tip_fix_tool));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setTextColor(context.getResources().getColor(R.color.black));

        // 2.设置布局属性
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 2.1设置顶部边距
        params.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(70);
        // Vertical margins use scaleByWidth1920Ratio, while the card width in createPatchView uses
        // scaleByWidth1080.
        content.addView(title, params);

        // 1.创建一个TextView文本
        TextView des = new TextView(context);
        des.setGravity(Gravity.CENTER);
        // 2.文字间行高
        des.setLineSpacing(0, 1.1f);
        des.setText(context.getString(R.string.man_dialog_patch_tip_help_guide));
        des.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        des.setTextColor(context.getResources().getColor(R.color.man_dialog_4c4c4c));

        // 3.设置布局属性
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 3.1设置顶部边距
        params2.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(43);
        content.addView(des, params2);

        // 1.创建一个TextView文本
        TextView tips = new TextView(context);
        tips.setText(context.getString(R.string.man_dialog_patch_tip_enter_setting));
        tips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tips.setTextColor(context.getResources().getColor(R.color.man_dialog_4c4c4c));

        // 2.设置布局属性
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 2.1设置顶部边距
        params1.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(30);
        // The tip has no gravity set, so only its wrap-content width, centred by the parent
        // column, keeps it centred.
        content.addView(tips, params1);

        LinearLayout contentBtn = new LinearLayout(context);
        contentBtn.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams tv_contentBtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv_contentBtnParams.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(68);
        // A top margin of 68 scaled units separates the text block from the buttons.
        parent.addView(contentBtn, tv_contentBtnParams);

        TextView okBtn = new TextView(context);
        okBtn.setId(R.id.tv_confirm_delete);
        okBtn.setGravity(Gravity.CENTER);
        okBtn.setText(context.getString(R.string.man_dialog_patch_start));
        okBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        okBtn.setTextColor(context.getResources().getColor(R.color.white));
        okBtn.setBackgroundResource(R.drawable.dialog_round_confirm_btn_gradient);

        // 2.设置按钮布局属性
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1920Ratio(628), ScreenScaleUtils.scaleByWidth1920Ratio(118));
        // 2.1设置布局重心
        params3.gravity = Gravity.CENTER_HORIZONTAL;
        // The confirm button has a fixed scaled size of 628 by 118 and is centred, so it does not
        // stretch to the card's width.
        contentBtn.addView(okBtn, params3);

        // 1.创建一个TextView文本
        TextView cancel = new TextView(context);
        cancel.setId(R.id.tv_cancel_delete);
        cancel.setGravity(Gravity.CENTER);
        cancel.setText(context.getString(R.string.man_dialog_patch_ok));
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        cancel.setTextColor(0xff999999);

        // 2.设置布局属性
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 2.1设置上下边距
        params4.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(45);
        params4.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(45);
        params4.gravity = Gravity.CENTER_HORIZONTAL;
        // Equal top and bottom margins of 45 scaled units also supply the card's bottom padding,
        // since the cancel text is its last child.
        contentBtn.addView(cancel, params4);
        return parent;
    }

    /**
     * Builds the same card and button column as buildFixToolView, with a single centred tip (id
     * tv_delete_tip) in place of the three-text column. The confirm button shows the continue
     * string instead of the start string.
     */
    protected static View buildDeleteView(Context context) {
        LinearLayout parent = new LinearLayout(context);

        // 1.设置布局方向
        parent.setOrientation(LinearLayout.VERTICAL);

        // 2.设置背景属性
        GradientDrawable drawable = new GradientDrawable();
        // 2.1设置背景颜色
        drawable.setColor(context.getResources().getColor(R.color.man_dialog_white_bg));
        // 2.2设置弧度
        drawable.setCornerRadius(ShareData.PxToDpi_xxhdpi(30));
        parent.setBackground(drawable);

        // 3.设置LinearLayout的布局属性
        parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 1.创建一个TextView文本
        TextView tips = new TextView(context);
        tips.setId(R.id.tv_delete_tip);
        tips.setGravity(Gravity.CENTER);
        tips.setText(context.getString(R.string.camera_patch_tip_front));
        tips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tips.setTextColor(context.getResources().getColor(R.color.black));
        // The tip's background matches the card colour, so only the card's own rounded drawable
        // shows at the edges.
        tips.setBackgroundColor(context.getResources().getColor(R.color.man_dialog_white_bg));

        // 2.设置布局属性
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 2.1设置顶部边距
        params.topMargin = ShareData.PxToDpi_xxhdpi(68);
        // This top margin uses ShareData.PxToDpi_xxhdpi, while the button column below uses
        // scaleByWidth1920Ratio for the same 68, so the two gaps can differ on a given screen.
        parent.addView(tips, params);

        LinearLayout contentBtn = new LinearLayout(context);
        contentBtn.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams tv_contentBtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv_contentBtnParams.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(68);
        parent.addView(contentBtn, tv_contentBtnParams);

        TextView okBtn = new TextView(context);
        okBtn.setId(R.id.tv_confirm_delete);
        okBtn.setGravity(Gravity.CENTER);
        okBtn.setText(context.getString(R.string.man_dialog_patch_continue));
        okBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        okBtn.setTextColor(context.getResources().getColor(R.color.white));
        okBtn.setBackgroundResource(R.drawable.dialog_round_confirm_btn_gradient);

        // 2.设置按钮布局属性
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1920Ratio(628), ScreenScaleUtils.scaleByWidth1920Ratio(118));
        // 2.1设置布局重心
        params3.gravity = Gravity.CENTER_HORIZONTAL;
        // The confirm button is sized and centred exactly as in buildFixToolView.
        contentBtn.addView(okBtn, params3);

        // 1.创建一个TextView文本
        TextView cancel = new TextView(context);
        cancel.setId(R.id.tv_cancel_delete);
        cancel.setGravity(Gravity.CENTER);
        cancel.setText(context.getString(R.string.man_dialog_patch_ok));
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        cancel.setTextColor(0xff999999);

        // 2.设置布局属性
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 2.1设置上下边距
        params4.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(45);
        params4.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(45);
        params4.gravity = Gravity.CENTER_HORIZONTAL;
        // The cancel text sits under the confirm button, and its 45-unit margins frame the card's
        // bottom edge.
        contentBtn.addView(cancel, params4);
        return parent;
    }

    /**
     * In each mode, both wired ids lead to the same listener call, so the handler must use
     * button.getId() to tell the two actions apart. Taps are dropped when the listener is null,
     * when the mode is none of 0 to 6, or when the id does not belong to that mode.
     */
    @Override
    public void onClick(View v) {

       if(mode==0){
           if(listener!=null){
               if (v.getId() == R.id.tv_cancel_delete) {
                   listener.onPatchAction(this, v, mode);
               } else if (v.getId() == R.id.tv_confirm_delete) {
                   listener.onPatchAction(this, v,mode);
               }
           }

       }else if(mode==1||mode==4){
           // Modes 1 and 4 share this branch, so the listener sees the same two ids and can tell
           // the pair apart only by actionId.
           if(listener!=null){
               if (v.getId() == R.id.tv_patch_rotate) {
                   listener.onPatchAction(this, v, mode);
               } else if (v.getId() == R.id.tv_patch_ok) {
                   listener.onPatchAction(this, v,mode);
               }
           }
       }else if(mode==2||mode==5){
           if(listener!=null){
               if (v.getId() == R.id.tv_cancel_delete) {
                   listener.onPatchAction(this, v, mode);
               } else if (v.getId() == R.id.tv_confirm_delete) {
                   listener.onPatchAction(this, v,mode);
               }
           }

       }else if(mode==3){
           if(listener!=null){
               if (v.getId() == R.id.tv_cancel_delete) {
                   listener.onPatchAction(this, v, mode);
               } else if (v.getId() == R.id.tv_confirm_delete) {
                   listener.onPatchAction(this, v,mode);
               }
           }
       }else if(mode==6){
           // Mode 6 forwards only tv_confirm, the one button its layout creates.
           if(listener!=null){
               if (v.getId() == R.id.tv_confirm) {
                   listener.onPatchAction(this, v, mode);
               }
           }

       }

    }
    /**
     * Builds a flat white bottom sheet with no rounded corners. It has a centred title and a grey
     * hint, then a horizontal row of two equal-width buttons: tv_patch_rotate on the left with a
     * light grey fill, and tv_patch_ok on the right with a gradient.
     */
    protected static View buildRotateView(Context context){
        LinearLayout parent = new LinearLayout(context);

        // 1.设置布局方向
        parent.setOrientation(LinearLayout.VERTICAL);

        parent.setBackgroundColor(context.getResources().getColor(R.color.white));

        // 3.设置LinearLayout的布局属性
        parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams tv_contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        parent.addView(content, tv_contentParams);

        // 1.创建一个TextView文本
        TextView title = new TextView(context);
        title.setText(context.getString(R.string.man_dialog_patch_tip_keep_vertical));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setTextColor(context.getResources().getColor(R.color.black));

        // 2.设置布局属性
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 2.1设置顶部边距
        params.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(50);
        content.addView(title, params);

        // 1.创建一个TextView文本
        TextView des = new TextView(context);
        des.setText(context.getString(R.string.man_dialog_patch_tip_review_direction));
        des.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        des.setTextColor(context.getResources().getColor(R.color.camera_patch_999999));

        // 3.设置布局属性
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 3.1设置上下边距
        params2.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(33);
        params2.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(55);
        // The 55-unit bottom margin on the hint is what separates the text from the button row.
        content.addView(des, params2);

        LinearLayout contentBtn = new LinearLayout(context);
        contentBtn.setOrientation(LinearLayout.HORIZONTAL);
        // Integer division 330/2 yields 165, so the row height is scaleByWidth1920Ratio(165).
        LinearLayout.LayoutParams tv_contentBtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByWidth1920Ratio(330/2));
        parent.addView(contentBtn, tv_contentBtnParams);

        TextView okBtn = new TextView(context);
        okBtn.setId(R.id.tv_patch_rotate);
        okBtn.setGravity(Gravity.CENTER);
        okBtn.setText(context.getString(R.string.man_dialog_patch_rotate));
        okBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        okBtn.setTextColor(context.getResources().getColor(R.color.dialog_cancel_btn_normal));
        okBtn.setBackgroundColor(0xffededed);
        // 2.设置按钮布局属性，宽度按权重平分，高度铺满
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,1);
        contentBtn.addView(okBtn, params3);

        // 1.创建一个TextView文本
        TextView cancel = new TextView(context);
        cancel.setId(R.id.tv_patch_ok);
        cancel.setGravity(Gravity.CENTER);
        cancel.setText(context.getString(R.string.man_dialog_patch_direction));
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        cancel.setTextColor(context.getResources().getColor(R.color.white));
        cancel.setBackgroundResource(R.drawable.dialog_rect_confirm_btn_gradient);

        // 2.设置布局属性
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,1);
        // Added second, so tv_patch_ok takes the right half.
        contentBtn.addView(cancel, params4);
        return parent;
    }
    /**
     * Builds a two-part card with no background on the root. The upper block has a white fill with
     * only its top corners rounded and holds a 406-square image, a title and a hint. The lower row
     * has two equal buttons whose backgrounds round only the bottom corners, so together they
     * close the card.
     */
    protected static View buildPatchView(Context context){
        LinearLayout parent = new LinearLayout(context);

        // 1.设置布局方向
        parent.setOrientation(LinearLayout.VERTICAL);

        // 3.设置LinearLayout的布局属性
        parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout contentTop = new LinearLayout(context);
        contentTop.setOrientation(LinearLayout.VERTICAL);
        contentTop.setGravity(Gravity.CENTER_HORIZONTAL);
        // 2.设置背景属性
        GradientDrawable drawable = new GradientDrawable();
        // 2.1设置背景颜色
        drawable.setColor(context.getResources().getColor(R.color.man_dialog_white_bg));
        // 2.2设置弧度（仅上方两角）
        drawable.setCornerRadii(new float[]{
                ShareData.PxToDpi_xxhdpi(30),ShareData.PxToDpi_xxhdpi(30),
                ShareData.PxToDpi_xxhdpi(30),ShareData.PxToDpi_xxhdpi(30),
                0,0,
                0,0});
        contentTop.setBackground(drawable);
        // The upper block has a fixed scaled height of 678 rather than wrapping, so the image,
        // title and hint must fit inside it.
        LinearLayout.LayoutParams contentTopParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByWidth1920Ratio(678));
        parent.addView(contentTop, contentTopParams);
        ImageView pic = new ImageView(context);
        pic.setId(R.id.iv_patch_pic);
        // Both sides come from scaleByWidth1080(406), keeping the image square on any screen.
        LinearLayout.LayoutParams picParams1 = new LinearLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(406), ScreenScaleUtils.scaleByWidth1080(406));
        picParams1.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(50);
        contentTop.addView(pic, picParams1);
        TextView title = new TextView(context);
        title.setText(context.getString(R.string.man_dialog_patch_tip_adjust_pic));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(context.getResources().getColor(R.color.black));

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin=ScreenScaleUtils.scaleByWidth1920Ratio(41);
        contentTop.addView(title, titleParams);

        TextView des = new TextView(context);
        des.setText(context.getString(R.string.man_dialog_patch_tip_pic_direction));
        des.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        des.setTextColor(context.getResources().getColor(R.color.man_dialog_4c4c4c));

        // 3.设置布局属性
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 3.1设置顶部边距
        params2.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(18);
        contentTop.addView(des, params2);

        LinearLayout contentBtn = new LinearLayout(context);
        contentBtn.setOrientation(LinearLayout.HORIZONTAL);
        // 222-57 evaluates to 165, the same button-row height that buildRotateView gets from
        // 330/2.
        LinearLayout.LayoutParams tv_contentBtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByWidth1920Ratio(222-57));
        parent.addView(contentBtn, tv_contentBtnParams);

        TextView okBtn = new TextView(context);
        // The left button shows the rotate string but carries id tv_cancel_delete, the id that
        // createPatchView and onClick expect in modes 2 and 5.
        okBtn.setId(R.id.tv_cancel_delete);
        okBtn.setGravity(Gravity.CENTER);
        okBtn.setText(context.getString(R.string.man_dialog_patch_rotate));
        okBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        okBtn.setTextColor(0xff333333);
        GradientDrawable drawable2 = new GradientDrawable();
        // 2.1设置背景颜色
        drawable2.setColor(0xffededed);
        // 2.2设置弧度（仅左下角）
        drawable2.setCornerRadii(new float[]{
                0,0,
                0,0,
                0,0,
                ShareData.PxToDpi_xxhdpi(30),ShareData.PxToDpi_xxhdpi(30)});
        okBtn.setBackground(drawable2);
        // 2.设置按钮布局属性，宽度按权重平分，高度铺满
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,1);
        contentBtn.addView(okBtn, params3);

        // 1.创建一个TextView文本
        TextView cancel = new TextView(context);
        // The right button carries tv_confirm_delete, the second id that modes 2 and 5 forward.
        cancel.setId(R.id.tv_confirm_delete);
        cancel.setGravity(Gravity.CENTER);
        cancel.setText(context.getString(R.string.man_dialog_patch_direction));
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        cancel.setTextColor(context.getResources().getColor(R.color.white));
        cancel.setBackgroundResource(R.drawable.dialog_rect_roundrigthdown_confirm_btn_gradient);

        // 2.设置布局属性
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,1);
        // Both buttons have weight 1 and width 0, so the row is split evenly just as in
        // buildRotateView.
        contentBtn.addView(cancel, params4);
        return parent;
    }
    /**
     * Builds a rounded white card with a centred message and a single close button with id
     * tv_confirm, the only id that mode 6 handles in onClick.
     */
    protected static View buildConfirmView(Context context){
        LinearLayout parent = new LinearLayout(context);

        // 1.设置布局方向
        parent.setOrientation(LinearLayout.VERTICAL);

        // 2.设置背景属性
        GradientDrawable drawable = new GradientDrawable();
        // 2.1设置背景颜色
        drawable.setColor(context.getResources().getColor(R.color.man_dialog_white_bg));
        // 2.2设置弧度
        drawable.setCornerRadius(ShareData.PxToDpi_xxhdpi(30));
        parent.setBackground(drawable);

        // 3.设置LinearLayout的布局属性
        parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 1.创建一个TextView文本
        TextView tips = new TextView(context);
        tips.setGravity(Gravity.CENTER);
        tips.setText(context.getString(R.string.man_dialog_patch_tip_adjust_ok));
        tips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tips.setTextColor(context.getResources().getColor(R.color.black));
        // Top padding pushes the message down within the text view's fixed height without changing
        // that height.
        tips.setPadding(0,ShareData.PxToDpi_xxhdpi2(20),0,0);

        // 2.设置布局属性
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByWidth1920Ratio(308));
        parent.addView(tips, params);

        TextView okBtn = new TextView(context);
        okBtn.setId(R.id.tv_confirm);
        okBtn.setGravity(Gravity.CENTER);
        okBtn.setText(context.getString(R.string.man_dialog_patch_close));
        // No text size is set on this button, so it keeps the TextView default instead of the 14sp
        // used for buttons in the other layouts.
        okBtn.setTextColor(context.getResources().getColor(R.color.white));
        okBtn.setBackgroundResource(R.drawable.dialog_round_confirm_btn_gradient);

        // 2.设置按钮布局属性
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1920Ratio(628), ScreenScaleUtils.scaleByWidth1920Ratio(118));
        // 2.1设置底部边距
        params3.bottomMargin = ShareData.PxToDpi_xxhdpi(85);
        params3.gravity = Gravity.CENTER_HORIZONTAL;
        parent.addView(okBtn, params3);

        return parent;
    }
    /**
     * Called from onClick, so it runs on the UI thread. v is the overlay that received the tap,
     * and button is the tapped child; its getId() is the only way to tell apart the two actions a
     * mode can report.
     */
    public interface PatchActionListener {
        /**
         * @param actionId 提示视图的类型（创建时传入的 mode）
         */
        void  onPatchAction(PatchGuideView v, View button, int actionId);
    }

}

/*
 * Shows the script lines of a music resource as a vertical list on a white panel that consumes
 * touches. A close button reports taps through a CloseListener. setMusicScript collects the tip
 * text of the first node's items and hands it to the adapter. An item decoration fades the list at
 * its top and bottom: its onDraw runs before the items and opens an offscreen layer, and its
 * onDrawOver runs after them, masks that layer and restores it, so the two callbacks must stay
 * paired.
 */
package com.elnenor.camera.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.camera.adapter.MusicScriptRecyclerViewAdapter;
import com.elnenor.camera21lite.R;
import com.elnenor.resource2.MusicRes;
import com.elnenor.utils.ScaleClickListener;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.utils.CompatColorUtils;

import app.camera.CloseListener;
import app.theme.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class MusicScriptView extends FrameLayout {

    private RecyclerView recyclerView;
    private MusicScriptRecyclerViewAdapter adapter;
    private List<String> tips;
    private Paint paint;
    private Xfermode xfermode;
    private LinearGradient topGradient;
    private LinearGradient bottomGradient;
    /**
     * Shared by the decoration's two callbacks, and valid only from one frame's onDraw to that
     * frame's onDrawOver.
     */
    private int saveLayerId;
    private CloseListener callback;

    public void setCameraMusicScriptCallback(CloseListener cameraMusicScriptCallback) {
        this.callback = cameraMusicScriptCallback;
    }

    public MusicScriptView(@NonNull Context context) {
        super(context);
        initViews();
    }

    /**
     * Field initialisers run before the constructor body, so this decoration and clickListener
     * already exist when initViews uses them.
     */
    private RecyclerView.ItemDecoration gradientDecoration = new RecyclerView.ItemDecoration() {

        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // The items are drawn into the layer saved below after this returns; the paint given
            // to saveLayer has had its xfermode cleared at the end of the previous onDrawOver.
            super.onDraw(c, parent, state);
            //保存图层,供onDrawOver中的渐变遮罩使用
            saveLayerId = c.saveLayer(0f, 0f, parent.getRight(), parent.getBottom(), paint, Canvas.ALL_SAVE_FLAG);
        }

        @Override
        public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            // Uses the same scaled value as the list's top padding.
            float topGradientHeight = ScreenScaleUtils.scaleByWidth1920Ratio(110);
            //头部渐变
            if (topGradient == null) {
                // Built on the first draw and then reused; from top to bottom it blends from
                // white_0 to white_100.
                topGradient = new LinearGradient(0, 0, 0, topGradientHeight, new int[]{
                        CompatColorUtils.getColor(getContext(),R.color.white_0),
                        CompatColorUtils.getColor(getContext(),R.color.white_100)
                },
                        null, Shader.TileMode.CLAMP);
            }
            paint.reset();
            // With DST_IN the layer keeps its own pixels, scaled by the mask's alpha, so items
            // fade wherever the gradient's alpha is low; the mask's colour itself never shows.
            paint.setXfermode(xfermode);
            paint.setShader(topGradient);
            c.drawRect(0, 0, parent.getWidth(), topGradientHeight, paint);
            //尾部渐变
            float bottomGradientY = parent.getHeight() - ScreenScaleUtils.scaleByWidth1920Ratio(110);
            float bottomGradientHeight = parent.getHeight();
            if (bottomGradient == null) {
                // The shader is cached, so its coordinates come from the parent height at the
                // first draw.
                bottomGradient = new LinearGradient(0, bottomGradientY, 0, bottomGradientHeight,
                        new int[]{ CompatColorUtils.getColor(getContext(),R.color.white_100),
                                CompatColorUtils.getColor(getContext(),R.color.white_0) },
                        null, Shader.TileMode.CLAMP);
            }
            paint.reset();
            paint.setXfermode(xfermode);
            paint.setShader(bottomGradient);
            c.drawRect(0, bottomGradientY, parent.getWidth(), bottomGradientHeight, paint);


            // Clearing the xfermode keeps DST_IN out of the paint that saveLayer takes on the next
            // frame, because that paint's xfermode is applied when the layer is restored.
            paint.setXfermode(null);

            //恢复之前的缓存
            c.restoreToCount(saveLayerId);
        }
    };

    public void setMusicScript(MusicRes musicRes) {
        // The same list is reused and cleared, so a null or empty resource leaves the adapter with
        // no lines.
        if (tips == null) {
            tips = new ArrayList<>();
        } else {
            tips.clear();
        }
        if (null != musicRes) {
            if (musicRes.m_node != null && musicRes.m_node.size() > 0) {
                // Only the first node is read, and null items are skipped.
                MusicRes.MusicNode musicNode = musicRes.m_node.get(0);
                if (musicNode != null) {
                    if (musicNode.m_node_item != null) {
                        for (MusicRes.MusicNode.NodeItem nodeItem : musicNode.m_node_item) {
                            if (nodeItem != null) {
                                tips.add(nodeItem.getTips());
                            }
                        }
                    }
                }
            }

        }
        if (null != adapter && null != recyclerView) {
            adapter.setScripts(tips);
            // Each new script starts the list again at its first line.
            recyclerView.scrollToPosition(0);
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        LayoutParams layoutParams = new LayoutParams(-1, -1);
        // 添加一个可点击的白色蒙层
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        // Because the white panel is clickable, it consumes touches, so they do not reach views
        // beneath this overlay.
        relativeLayout.setClickable(true);
        relativeLayout.setBackgroundResource(R.color.white);
        addView(relativeLayout, layoutParams);
        paint = new Paint();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        adapter = new MusicScriptRecyclerViewAdapter(getContext());
        recyclerView = new RecyclerView(getContext());
        // The top padding equals the fade band; with clipToPadding off, items still draw inside
        // that padded strip, where the mask fades them.
        recyclerView.setPadding(ScreenScaleUtils.scaleByWidth1080(88), ScreenScaleUtils.scaleByWidth1920Ratio(110), ScreenScaleUtils.scaleByWidth1080(88), 0);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(gradientDecoration);
        recyclerView.setClipToPadding(false);
        // The list has a fixed scaled height and is centred in the panel.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, ScreenScaleUtils.scaleByWidth1920Ratio(974));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(recyclerView, params);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(-2, -2);
        closeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        closeParams.bottomMargin = ScreenScaleUtils.scaleByWidth1920Ratio(240);
        ImageView close = new ImageView(getContext());
        close.setId(R.id.iv_close_script);
        close.setImageResource(R.drawable.ic_music_script_close);
        ThemeColors.applyBlackTint(getContext(),close);
        // The button reacts through ScaleClickListener's touch handling, and onAnimationClick
        // below decides what a tap does.
        close.setOnTouchListener(clickListener);
        relativeLayout.addView(close, closeParams);

    }

    private ScaleClickListener clickListener = new ScaleClickListener() {
        @Override
        public void onAnimationClick(View v) {
            // The id check ties this action to the close button, and with no callback set a tap
            // does nothing.
            if (v.getId() == R.id.iv_close_script && callback != null) {
                callback.onClose();
            }
        }
    };
}

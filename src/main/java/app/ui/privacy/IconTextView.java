/*
 * Builds a FrameLayout that holds a centered horizontal row with an icon ImageView and a TextView.
 * Their sizes, text style and order come from an optional Style that is read once, at
 * construction. With a null Style the row, icon and text all wrap their content, the text is
 * regular white at 10 dp, and the text follows the icon. Afterwards the content changes only
 * through setImage, setText and setTextColor, or directly through the view returned by
 * getImageView.
 */
package app.ui.privacy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

/**
 * 图标文本控件
 */
public class IconTextView extends FrameLayout
{

    // 图标ImageView
    private ImageView imageView;
    // 文本TextView
    private TextView textView;

    /**
     * Chains to the private constructor and then builds both child views, so both exist before any
     * setter runs.
     */
    public IconTextView(Context context, @Nullable Style style)
    {
        this(context);
        buildLayout(context, style);
    }

    private IconTextView(Context context)
    {
        super(context);
    }

    private void buildLayout(Context context, Style style)
    {
        boolean hasStyle = style != null;
        // 横向线性布局
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // width, height
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // A style size is used only when it is positive or MATCH_PARENT. Zero or any other
        // negative value falls back to WRAP_CONTENT, so width 0 gives WRAP_CONTENT and width 300
        // gives 300 px. The image and text sizes below follow the same rule.
        width = hasStyle && (style.width > 0 || style.width == ViewGroup.LayoutParams.MATCH_PARENT) ? style.width : width;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        height = hasStyle && (style.height > 0 || style.height == ViewGroup.LayoutParams.MATCH_PARENT) ? style.height : height;
        LayoutParams layoutLayoutParams = new LayoutParams(width, height);
        // Centers the row inside this frame, which shows when the frame is given a larger fixed or
        // MATCH_PARENT size.
        layoutLayoutParams.gravity = Gravity.CENTER;
        addView(layout, layoutLayoutParams);
        // 添加ImageView
        this.imageView = new ImageView(context);
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        width = hasStyle && (style.imageWidth > 0 || style.imageWidth == ViewGroup.LayoutParams.MATCH_PARENT) ? style.imageWidth : width;
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        height = hasStyle && (style.imageHeight > 0 || style.imageHeight == ViewGroup.LayoutParams.MATCH_PARENT) ? style.imageHeight : height;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(imageView, layoutParams);
        // 添加TextView
        this.textView = new TextView(context);
        Typeface typeface = Typeface.DEFAULT;
        typeface = hasStyle && style.bold ? Typeface.DEFAULT_BOLD : typeface;
        textView.setTypeface(typeface);
        int textSize = 10;
        // Non-positive sizes fall back to 10, so textSize 0 gives 10 and textSize 14 gives 14. The
        // unit is dp rather than sp, so the size does not follow the user's font scale.
        textSize = !hasStyle || style.textSize <= 0 ? textSize : style.textSize;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        int textColor = Color.WHITE;
        // With a style, its textColor is used as is. Style starts that field at white, so leaving
        // it unset matches the no-style case.
        textColor = !hasStyle ? textColor : style.textColor;
        textView.setTextColor(textColor);
        textView.setGravity(Gravity.CENTER);
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        width = hasStyle && (style.textWidth > 0 || style.textWidth == ViewGroup.LayoutParams.MATCH_PARENT) ? style.textWidth : width;
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        height = hasStyle && (style.textHeight > 0 || style.textHeight == ViewGroup.LayoutParams.MATCH_PARENT) ? style.textHeight : height;
        layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        if (!hasStyle)
        {
            layout.addView(textView, layoutParams);
        } else
        {
            // Index 0 places the text before the icon. This addView overload takes no params, so
            // they are set on the view first, and the margin goes on the text's right, facing the
            // icon.
            if (style.textBeforeImage)
            {
                layoutParams.rightMargin = style.textMargin;
                textView.setLayoutParams(layoutParams);
                layout.addView(textView, 0);
            } else
            {
                // Appended after the icon, so the gap goes on the text's left side.
                layoutParams.leftMargin = style.textMargin;
                layout.addView(textView, layoutParams);
            }
        }
    }

    public ImageView getImageView()
    {
        return imageView;
    }

    /**
     * An Integer is treated as a drawable resource id and a Bitmap is set directly. A String is
     * loaded by Glide asynchronously and fit-centered, so it appears later. Null and any other
     * type are ignored.
     */
    public void setImage(Object resource)
    {
        if (resource == null)
        {
            return;
        }
        if (imageView == null)
        {
            return;
        }
        if (resource instanceof Integer)
        {
            imageView.setImageResource((Integer) resource);
        } else if (resource instanceof Bitmap)
        {
            imageView.setImageBitmap((Bitmap) resource);
        } else if (resource instanceof String)
        {
            Glide.with(getContext()).asBitmap().load(resource).fitCenter().into(imageView);
        }
    }

    /**
     * Null or empty text is ignored, so this method leaves the previous text in place rather than
     * clearing it.
     */
    public void setText(String text)
    {
        if (TextUtils.isEmpty(text))
        {
            return;
        }
        if (textView == null)
        {
            return;
        }
        textView.setText(text);
    }

    public void setTextColor(int color)
    {
        if (textView == null)
        {
            return;
        }
        textView.setTextColor(color);
    }

    // region Style 样式类

    public static class Style
    {
        // 宽
        public int width;
        // 高
        public int height;
        // 图标图片宽
        public int imageWidth;
        // 图标图片高
        public int imageHeight;
        // 是否加粗
        public boolean bold;
        // 文本的字号（dp）
        public int textSize;
        // 文本的颜色
        public int textColor = Color.WHITE;
        // 文本的宽
        public int textWidth;
        // 文本的高
        public int textHeight;
        // 文本是否位于图标的前面
        public boolean textBeforeImage;
        // 图标和文本之间的间距
        public int textMargin;
    }
    // endregion

}

/*
 * Draws a horizontal slider from a SliderConfig and turns touch x positions into values. setConfig
 * seeds the value, label text, gradient and bitmaps; each touch handler maps x to a value with
 * updateValue, notifies the listener when hasValueChanged reports a change, then calls refresh.
 * drawSlider paints in a fixed order because its steps share state: the thumb step records
 * centerX/centerY, the value line starts there and records valueX/valueY, and the end mark and
 * label are placed at that point. trackGradient spans the track and is reused as the fill wherever
 * a gradient fill mode is chosen, so those fills take the track color at their own x position.
 */
package com.elnenor.edit.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;

/**
 * 自定义SeekBar 滑动条控件
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class SliderView extends SeekBarRefresher<SliderConfig, ValueChangeListener<SliderView>> {
    // Label text for the current value from formatValue; null when labels are off or there is no
    // config, which drawLabel treats as nothing to draw.
    private String valueText;
    // Screen position of the current value, written by drawTrackLine each frame and read by the
    // end mark and label, which is why those are drawn after it.
    private float valueX;
    private float valueY;
    // Thumb center written by the thumb drawing step and used as the origin of the value line and
    // the progress marker; it keeps its last value (0 at first) when no thumb is drawn.
    private float centerX;
    private float centerY;
    // Decoded in setConfig, and only when the matching style is in image mode.
    private Bitmap thumbBitmap;
    private Bitmap endBitmap;
    private Bitmap startBitmap;
    // Horizontal gradient over the track, built only when more than one track color is configured
    // and the view already has a size.
    private LinearGradient trackGradient;

    public SliderView(Context context) {
        super(context);
    }

    @Override
    public float getCurrentValue() {
        // valueType 1 returns the stored value as is and 0 rounds it to the nearest whole number
        // (12.6 gives 13); any other valueType, or no config, gives 0.
        if (hasConfig()) {
            if (getConfig().valueType == 1) {
                return currentValue;
            } else if (getConfig().valueType == 0) {
                return Math.round(currentValue);
            }
        }
        return 0;
    }

    @Override
    public float getLastValue() {
        // Same rule as getCurrentValue, applied to the previous value.
        if (hasConfig()) {
            if (getConfig().valueType == 1) {
                return lastValue;
            } else if (getConfig().valueType == 0) {
                return Math.round(lastValue);
            }
        }
        return 0;
    }

    @Override
    public void setSelectedValue(float newValue) {
        // Replaces the value and label text without refreshing or notifying the listener; the old
        // value moves to lastValue first so getLastValue reports it.
        lastValue = currentValue;
        currentValue = newValue;
        valueText = formatValue(getConfig(), newValue);
    }

    @Override
    public void setConfig(SliderConfig config) {
        super.setConfig(config);
        if (config != null) {
            // The value restarts at initialValue whenever a non-null config is set.
            currentValue = config.initialValue;
            valueText = formatValue(config, currentValue);
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // Before the first layout the measured size is 0, so the gradient is left for
            // onSizeChanged to build.
            if (width > 0 && height > 0) {
                if (config.trackStyle != null && config.trackStyle.trackColors != null && config.trackStyle.trackColors.length > 1) {
                    updateGradient(width, height, config);
                }
            }
            // Each bitmap is decoded only for a style in image mode; the image draw methods draw
            // nothing while their bitmap is null.
            if (config.thumbStyle != null && config.thumbStyle.drawMode == 1) {
                thumbBitmap = BitmapFactory.decodeResource(getResources(), config.thumbStyle.imageResId);
            }
            if (config.endStyle != null && config.endStyle.styleType == 1) {
                endBitmap = BitmapFactory.decodeResource(getResources(), config.endStyle.imageResId);
            }
            if (config.progressStyle != null && config.progressStyle.styleType == 1) {
                startBitmap = BitmapFactory.decodeResource(getResources(), config.progressStyle.imageResId);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // The gradient is laid out in absolute x coordinates, so it has to be rebuilt whenever the
        // width or height changes.
        if (oldW != w || oldH != h) {
            if (hasConfig()) {
                updateGradient(w, h, getConfig());
            }
        }
    }

    @Override
    protected void onTouchDown(MotionEvent event) {
        // The listener is called only when hasValueChanged reports a change, with the values
        // passed through the valueType rounding; refresh runs either way.
        updateValue(getConfig(), event.getX());
        if (hasValueChanged()) {
            getValueChangeListener().onValueChanged(this, getCurrentValue(), getLastValue(), event);
        }
        refresh();
    }

    @Override
    protected void onTouchMove(MotionEvent event) {
        updateValue(getConfig(), event.getX());
        if (hasValueChanged()) {
            getValueChangeListener().onValueChanged(this, getCurrentValue(), getLastValue(), event);
        }
        refresh();
    }

    @Override
    protected void onTouchUp(MotionEvent event) {
        updateValue(getConfig(), event.getX());
        if (hasValueChanged()) {
            getValueChangeListener().onValueChanged(this, getCurrentValue(), getLastValue(), event);
        }
        // For integer sliders the stored values are snapped to whole numbers once the finger
        // lifts, e.g. 37.4 becomes 37, matching the rounded values the listener was just given.
        if (hasConfig() && getConfig().valueType == 0) {
            lastValue = getLastValue();
            currentValue = getCurrentValue();
        }
        refresh();
    }

    @Override
    protected void drawSlider(Canvas canvas) {
        // Order matters: the thumb step sets centerX/centerY that drawTrackLine and the progress
        // marker read, and drawTrackLine sets valueX/valueY that the end mark and label read.
        if (hasConfig()) {
            SliderConfig config = getConfig();
            //画进度条
            drawTrack(canvas, config);
            //画滑块
            if (config.thumbStyle != null) {
                // A drawMode other than 0 or 1 draws no thumb and leaves centerX/centerY
                // unchanged.
                switch (config.thumbStyle.drawMode) {
                    case 0:
                        drawThumbShape(canvas, config);
                        break;
                    case 1:
                        drawThumbImage(canvas, config);
                        break;
                }
            }
            //画当前进度的线条
            drawTrackLine(canvas, config);
            //画当前进度
            if (config.progressStyle != null) {
                switch (config.progressStyle.styleType) {
                    case 0:
                        drawMarker(canvas, config);
                        break;
                    case 1:
                        drawProgressImage(canvas, config);
                        break;
                }
            }
            //画终点，有默认的Shape，也可以设置成图片
            if (config.endStyle != null) {
                switch (config.endStyle.styleType) {
                    case 0:
                        drawEndDot(canvas, config);
                        break;
                    case 1:
                        drawEndImage(canvas, config);
                        break;
                }
            }
            drawLabel(canvas, config);
        }
    }

    @Override
    public void recycle() {
        // Only drops the references; Bitmap.recycle is not called here.
        super.recycle();
        thumbBitmap = null;
        endBitmap = null;
        startBitmap = null;
    }

    /**
     * 绘制进度条（背景）
     *
     * @param canvas 画布
     * @param config 配置文件
     */
    private void drawTrack(Canvas canvas, SliderConfig config) {
        if (config == null || config.trackStyle == null || config.trackStyle.trackColors == null) {
            return;
        }
        canvas.save();
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // The track runs from x = padding to width - padding on the row at half the height plus
        // offsetY; the height is halved with integer division, so a height of 41 gives row 20 plus
        // offsetY.
        int padding = config.padding;
        //进度条的宽度
        int trackWidth = measuredWidth - padding * 2;
        //起始点横坐标
        float startX = padding;
        //起始点纵坐标
        float startY = (measuredHeight / 2) + config.offsetY;
        //区分单一颜色和渐变色
        int length = config.trackStyle.trackColors.length;
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStrokeWidth(config.trackStyle.trackWidth);
        // Round caps reach half the stroke width past each end, e.g. 5 px for a trackWidth of 10.
        paint.setStrokeCap(Paint.Cap.ROUND);
        // One color gives a solid line and more than one uses trackGradient.
        if (length == 1) {
            paint.setColor(config.trackStyle.trackColors[0]);
        } else if (length > 1) {
            paint.setShader(trackGradient);
        }
        canvas.drawLine(startX, startY, startX + trackWidth, startY, paint);
        canvas.restore();
    }


    /**
     * 画滑块（形状）
     *
     * @param canvas 画布
     * @param config SliderConfig配置文件
     */
    private void drawThumbShape(Canvas canvas, SliderConfig config) {
        if (config == null || config.thumbStyle == null) {
            return;
        }
        canvas.save();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(config.thumbStyle.color);
        //居中
        float centerY = ((float) getMeasuredHeight() / 2) + config.offsetY;
        // Alignment 1 puts the thumb at the horizontal middle; any other value puts it at the
        // track start, x = padding.
        float centerX = config.thumbStyle.alignment != 1 ? config.padding : (float) getMeasuredWidth() / 2;
        // Recorded for the value line and progress marker drawn later in the same frame.
        this.centerX = centerX;
        this.centerY = centerY;
        // shapeType 0, the default, matches no case and draws nothing, though the center is still
        // recorded.
        switch (config.thumbStyle.shapeType) {
            case 2:
                //表示矩形
                int rectWidth = config.thumbStyle.width;
                int rectHeight = config.thumbStyle.height;
                canvas.drawRect(centerX - rectWidth / 2f, centerY - rectHeight / 2f,
                        centerX + rectWidth / 2f, centerY + rectHeight / 2f, paint);
                break;
            case 1:
                //表示圆形
                float circleRadius = config.thumbStyle.radius;
                canvas.drawCircle(centerX, centerY, circleRadius, paint);
                break;
            // The float-coordinate drawRoundRect overload needs API 21, so older versions fall
            // back to a square-cornered rectangle of the same size.
            case 3:
                //表示圆角矩形
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    int roundRectWidth = config.thumbStyle.width;
                    int roundRectHeight = config.thumbStyle.height;
                    float roundCornerRadius = config.thumbStyle.cornerRadius;
                    canvas.drawRoundRect(centerX - roundRectWidth / 2f, centerY - roundRectHeight / 2f,
                            centerX + roundRectWidth / 2f, centerY + roundRectHeight / 2f,
                            roundCornerRadius, roundCornerRadius, paint);
                } else {
                    int thumbWidth = config.thumbStyle.width;
                    int thumbHeight = config.thumbStyle.height;
                    canvas.drawRect(centerX - thumbWidth / 2f, centerY - thumbHeight / 2f,
                            centerX + thumbWidth / 2f, centerY + thumbHeight / 2f, paint);
                }
                break;
        }
        canvas.restore();
    }

    /**
     * 画滑块（图标）
     *
     * @param canvas 画布
     * @param config SliderConfig配置文件
     */
    private void drawThumbImage(Canvas canvas, SliderConfig config) {
        if (config == null || config.thumbStyle == null) {
            return;
        }
        // Without a decoded bitmap nothing is drawn and centerX/centerY keep their previous
        // values.
        if (thumbBitmap != null) {
            int saveLayerFlags = Canvas.ALL_SAVE_FLAG;
            // The image goes into an offscreen layer so the SRC_IN fill below tints only the
            // bitmap's own pixels, not what is already on the canvas.
            int saveLayer = canvas.saveLayer(null, null, saveLayerFlags);
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            //根据配置的宽高计算缩放比例
            matrix.reset();
            float wScale = config.thumbStyle.imageWidth / (float) thumbBitmap.getWidth();
            float hScale = config.thumbStyle.imageHeight / (float) thumbBitmap.getHeight();
            // The smaller ratio keeps the aspect ratio and fits the image inside imageWidth x
            // imageHeight; a 100x50 bitmap in a 40x40 box scales by 0.4 and draws 40x20.
            float sc = Math.min(wScale, hScale);
            matrix.postScale(sc, sc);
            float centerY = ((float) getMeasuredHeight() / 2) + config.offsetY;
            float centerX = config.thumbStyle.alignment != 1 ? config.padding : (float) getMeasuredWidth() / 2;
            this.centerX = centerX;
            this.centerY = centerY;
            // Puts the scaled bitmap's top-left at the top-left of the configured box centered on
            // the thumb; in the 40x20 example it fills the box's top half.
            matrix.postTranslate(centerX - config.thumbStyle.imageWidth / 2f, centerY - config.thumbStyle.imageHeight / 2f);
            canvas.drawBitmap(thumbBitmap, matrix, paint);
            //只绘制图片(图层)区
            canvas.drawColor(config.thumbStyle.color, PorterDuff.Mode.SRC_IN);
            //合成图层
            canvas.restoreToCount(saveLayer);
        }
    }

    /**
     * 绘制进度标记（形状）
     *
     * @param canvas 画布
     * @param config SliderConfig参数
     */
    private void drawMarker(Canvas canvas, SliderConfig config) {
        // thumbStyle is needed because the marker's offset depends on the thumb alignment;
        // showProgress false hides the marker.
        if (config == null || !config.showProgress || config.progressStyle == null || config.thumbStyle == null) {
            return;
        }
        canvas.save();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        int fillMode = config.progressStyle.fillMode;
        if (fillMode == 0) {
            paint.setColor(config.progressStyle.color);
        } else if (fillMode == 1) {
            paint.setShader(trackGradient);
        }
        float centerY = this.centerY;
        // The marker sits at the thumb center plus progressValue/maxValue of a span: the full
        // track width for start alignment, half of it for middle alignment. With width 300,
        // padding 20 and maxValue 100, a value of 50 lands at 20 + 0.5 * 260 = 150, or at 150 +
        // 0.5 * 130 = 215 when centered; minValue plays no part.
        float percentage = config.progressStyle.progressValue / config.maxValue;
        //从滑块中心开始，按进度比例偏移到标记的位置
        float centerX = this.centerX +
                percentage * (config.thumbStyle.alignment != 1 ? (getMeasuredWidth() - config.padding * 2) :
                        (getMeasuredWidth() / 2f - config.padding));
        // shapeType 0, the default, draws no marker.
        switch (config.progressStyle.shapeType) {
            case 1:
                //表示圆形
                float circleRadius = config.progressStyle.radius;
                canvas.drawCircle(centerX, centerY, circleRadius, paint);
                break;
            case 2:
                //表示矩形
                int rectWidth = config.progressStyle.width;
                int rectHeight = config.progressStyle.height;
                canvas.drawRect(centerX - rectWidth / 2f, centerY - rectHeight / 2f,
                        centerX + rectWidth / 2f, centerY + rectHeight / 2f, paint);
                break;
        }
        canvas.restore();
    }

    private void drawProgressImage(Canvas canvas, SliderConfig config) {
        if (config == null || !config.showProgress || config.progressStyle == null || startBitmap == null ||
                config.thumbStyle == null) {
            return;
        }
        int saveLayerFlags = Canvas.ALL_SAVE_FLAG;
        // Uses the same offscreen layer and fit-inside scaling as the thumb image, placed with the
        // marker's position rule.
        int saveLayer = canvas.saveLayer(null, null, saveLayerFlags);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        int fillMode = config.progressStyle.fillMode;
        // With fillMode 1 the gradient shader is set on the paint for the bitmap draw; with
        // fillMode 0 the bitmap is instead tinted with progressStyle.color through SRC_IN below.
        if (fillMode == 1) {
            paint.setShader(trackGradient);
        }
        //根据配置的宽高计算缩放比例
        matrix.reset();
        float wScale = config.progressStyle.imageWidth / (float) startBitmap.getWidth();
        float hScale = config.progressStyle.imageHeight / (float) startBitmap.getHeight();
        float sc = Math.min(wScale, hScale);
        matrix.postScale(sc, sc);
        float percentage = config.progressStyle.progressValue / config.maxValue;
        float centerY = this.centerY;
        float centerX = this.centerX +
                percentage * (config.thumbStyle.alignment != 1 ? (getMeasuredWidth() - config.padding * 2) :
                        (getMeasuredWidth() / 2f - config.padding));
        matrix.postTranslate(centerX - config.progressStyle.imageWidth / 2f, centerY - config.progressStyle.imageHeight / 2f);
        canvas.drawBitmap(startBitmap, matrix, paint);
        //只绘制图片(图层)区
        if (fillMode == 0) {
            canvas.drawColor(config.progressStyle.color, PorterDuff.Mode.SRC_IN);
        }
        //合成图层
        canvas.restoreToCount(saveLayer);
    }


    /**
     * 画当前值进度条
     *
     * @param canvas 画布
     * @param config SliderConfig参数
     */
    private void drawTrackLine(Canvas canvas, SliderConfig config) {
        if (config == null || config.thumbStyle == null || config.trackStyle == null) {
            return;
        }
        canvas.save();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(config.trackStyle.trackColor);
        paint.setStrokeWidth(config.trackStyle.trackWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        float previousX = centerX;
        float previousY = centerY;
        // With maxValue 100, width 300 and padding 20, a value of 25 ends the line at 20 + 0.25 *
        // 260 = 85; with middle alignment, -50 gives 150 - 0.5 * 130 = 85. This is float division,
        // so a maxValue of 0 gives an infinite or NaN end point instead of an exception.
        float percentage = currentValue / config.maxValue;
        float nextX = previousX + percentage * (config.thumbStyle.alignment != 1 ? (getMeasuredWidth() - config.padding * 2) :
                (getMeasuredWidth() / 2f - config.padding));
        float nextY = previousY;
        // Stored even when showTrackLine is false, so the end mark and label still follow the
        // value.
        valueX = nextX;
        valueY = nextY;
        if (config.showTrackLine)
            canvas.drawLine(previousX, previousY, nextX, nextY, paint);
        canvas.restore();
    }

    private void drawEndImage(Canvas canvas, SliderConfig config) {
        // A recycled end bitmap is skipped instead of drawn.
        if (config == null || config.endStyle == null || endBitmap == null || endBitmap.isRecycled()) {
            return;
        }
        SliderConfig.EndStyle EndStyle = config.endStyle;
        canvas.save();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        switch (EndStyle.styleType) {
            case 0:
                paint.setColor(EndStyle.color);
                break;
            case 1:
                paint.setShader(trackGradient);
                break;
        }
        matrix.reset();
        float x = valueX;
        float y = valueY;
        float wScale = EndStyle.size / endBitmap.getWidth();
        float hScale = EndStyle.size / endBitmap.getHeight();
        // Fits the bitmap inside a size x size box while keeping its aspect ratio; a 60x30 bitmap
        // with size 30 scales by 0.5 to 30x15.
        float sc = Math.min(wScale, hScale);
        matrix.postScale(sc, sc);
        // Places the box's top-left so the box is centered on the value point.
        matrix.postTranslate(x - EndStyle.size / 2f, y - EndStyle.size / 2f);
        canvas.drawBitmap(endBitmap, matrix, paint);
        canvas.restore();
    }

    /**
     * 画点终点
     *
     * @param canvas 画布
     * @param config 配置文件
     */
    private void drawEndDot(Canvas canvas, SliderConfig config) {
        if (config == null || config.endStyle == null) {
            return;
        }
        canvas.save();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        int fillMode = config.endStyle.fillMode;
        if (fillMode == 0) {
            paint.setColor(config.endStyle.color);
        } else if (fillMode == 1) {
            paint.setShader(trackGradient);
        }
        float centerX = valueX;
        float centerY = valueY;
        // size is a diameter, so size 20 draws a circle of radius 10 centered on the value point.
        float radius = config.endStyle.size / 2f;
        canvas.drawCircle(centerX, centerY, radius, paint);
        canvas.restore();
    }

    private void drawLabel(Canvas canvas, SliderConfig config) {
        // endStyle is required because the label is lifted above the end mark by its size.
        if (config == null || config.labelStyle == null || config.endStyle == null) {
            return;
        }
        canvas.save();
        if (config.showLabel) {
            if (!TextUtils.isEmpty(valueText)) {
                paint.reset();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                paint.setTextSize(config.labelStyle.labelSize);
                paint.setColor(config.labelStyle.labelColor);
                float textWidth = paint.measureText(valueText, 0, valueText.length());
                Paint.FontMetrics metrics = paint.getFontMetrics();
                // Centers the text horizontally on the value point.
                float textStartX = valueX - textWidth / 2f;
                // Raises the baseline so the text's descent ends labelGap above the top of the end
                // mark: valueY 50, size 20, gap 10 and descent 3 give 50 - 10 - 10 - 3 = 27.
                float textBaseY = valueY - config.endStyle.size / 2f - config.labelStyle.labelGap - metrics.descent;
                canvas.drawText(valueText, textStartX, textBaseY, paint);
            }
        }
        canvas.restore();
    }

    /**
     * 将数值格式化为描述文字，不展示描述文字时返回null
     *
     * @param config   配置
     * @param newValue 数值
     * @return 描述文字
     */
    private String formatValue(SliderConfig config, float newValue) {
        // Returning null here makes drawLabel skip the text.
        if (config == null || !config.showLabel) {
            return null;
        }
        float realValue;
        // Positive values may get a plus sign, negative values keep their own minus sign, and
        // zero, including -0.0, falls to the last branch.
        if (newValue > 0) {
            realValue = newValue;
            if (config.showPlusSign) {
                // Only valueType 0 rounds; any other type prints the float as is, e.g. "+12.5".
                if (config.valueType == 0) {
                    // A small positive value that rounds to zero, such as 0.3, shows as "0" with
                    // no plus; 12.6 shows as "+13".
                    return Math.round(realValue) == 0 ? "0" :
                            ("+" + Math.round(realValue));
                } else {
                    return "+" + realValue;
                }
            } else {
                if (config.valueType == 0) {
                    return String.valueOf(Math.round(realValue));
                } else {
                    return String.valueOf(realValue);
                }
            }
        } else if (newValue < 0) {
            //负向偏移
            realValue = newValue;
            // Math.round rounds halves upward, so -2.5 shows as -2 and -2.6 as -3.
            if (config.valueType == 0) {
                return String.valueOf(Math.round(realValue));
            } else {
                return String.valueOf(realValue);
            }
        } else {
            //零点
            if (config.valueType == 0) {
                return String.valueOf(0);
            } else {
                return String.valueOf(0.0);
            }
        }
    }

    /**
     * 更新绘制值
     *
     * @param config SliderConfig的配置参数
     * @param x      X位置
     */
    private void updateValue(SliderConfig config, float x) {
        // The value is fraction * maxValue cut to hundredths by the int cast, then rounded to
        // tenths: fraction 0.123456 with maxValue 100 gives 1234, then 123.4, rounded to 123, so
        // 12.3. Results lie in 0..maxValue, or -maxValue..maxValue with middle alignment, and
        // minValue is not used. The old value is moved to lastValue first so the listener receives
        // it as oldValue.
        if (config != null) {
            float fraction;
            float min = config.padding;
            float max = getMeasuredWidth() - config.padding;
            float trackWidth = getMeasuredWidth() - config.padding * 2;
            // Clamping to the track span makes touches beyond either end give the end values.
            if (x < min) {
                x = min;
            } else if (x > max) {
                x = max;
            }
            // fraction runs from 0 to 1 along the track; when the track width is 0 it is NaN,
            // which the int cast turns into a value of 0.
            fraction = (x - min) / trackWidth;
            if (config.thumbStyle != null) {
                if (config.thumbStyle.alignment == 1) {
                    // A touch a quarter of the way along gives 0.25 with start alignment and -0.5
                    // with middle alignment.
                    fraction = 2 * fraction - 1;//从中间开始算起，范围为-1到1
                }
            }
            //缓存旧值
            lastValue = currentValue;
            //新值
            currentValue = Math.round((int) (((fraction) * (config.maxValue)) * 100) / 10.0f) / 10.0f;
            //缓存文字
            valueText = formatValue(config, currentValue);
        }
    }

    private void updateGradient(int w, int h, SliderConfig config) {
        if (config != null && config.trackStyle != null && config.trackStyle.trackColors != null
                && config.trackStyle.trackColors.length > 1) {
            int padding = config.padding;
            // Same integer-halved center row as drawTrack, so the gradient lines up with the drawn
            // track.
            float centerY = (h / 2) + config.offsetY;
            // Color stops are spread evenly because the positions array is null, and CLAMP extends
            // the end colors past the track ends.
            trackGradient = new LinearGradient(padding, centerY, w - padding, centerY, config.trackStyle.trackColors,
                    null, Shader.TileMode.CLAMP);
        }
    }
}

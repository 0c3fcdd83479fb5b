/*
 * Shows a bitmap split into three horizontal bands by two crop ratios and lets the user stretch
 * only the middle band: the top and bottom bands keep their aspect ratio while the middle band
 * absorbs whatever height the display has gained or lost. The host supplies the original bitmap
 * with setOldBmp and the working one with setBitmap or reset, and drives the stretch through
 * setOffset, which changes heightRatio and so the drawn height. Touches are hit-tested against the
 * middle band and its two right-edge handles, and dragging moves temporary guide lines. Lifting
 * the finger, or adding a second one, bakes any pending stretch into a new bitmap via getOutPutBmp
 * and turns the line positions into new crop ratios. fitScale, heightRatio, offset and the crop
 * ratios are read by drawing, hit testing and export alike, and the commit path updates them
 * together before redrawing.
 */
package com.elnenor.edit.overlay.heighten;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.ScreenScaleUtils;

public class HeightenAdjustView extends View {
  private Bitmap oldBitmap; // 旧图
  private Bitmap bitmap;  // 新图
  private int backgroundColor = 0xF0F0F0F0; // 画布背景色
  private int viewWidth = 0;
  private int viewHeight = 0;
  /**
   * Set by initFit; onSizeChanged refits while it is still 0, and reset puts it back to 0.
   */
  private int fitMode = 0; // 0: 初始：未适配, 1: 高度适配，2: 宽度适配
  /**
   * Unstretched displayed height as a fraction of the view height; it fixes the drawn width, and
   * after a stretch is baked it takes the value of heightRatio.
   */
  private float fitScale; // 适配时图片缩放比例
  private float oldFitScale; //oldBitmap适配缩放比例
  private boolean eventLocked = false; // 是否锁定touch事件
  /**
   * Pixels added to (positive) or removed from (negative) the unstretched displayed height;
   * clamped by setOffset and zeroed once baked into a new bitmap.
   */
  private int offset; // 偏移，单位:像素
  /**
   * Displayed height divided by view height, offset included; drawing, hit testing and line
   * dragging all size the image from it.
   */
  private float heightRatio; // 当前显示高度比例

  private boolean showOldBitmap; // 显示原图
  private boolean handlesHidden; // 隐藏抓手
  private boolean needsInit = true;

  /**
   * Both are fractions of the bitmap height; the touch commit swaps them if the lines crossed, so
   * cropTop is not above cropBottom after a drag.
   */
  private float cropTop; // 裁剪上边界 0~1
  private float cropBottom; // 裁剪下边界 0~1

  /**
   * Positions in image-local pixels (origin at the drawn image's top-left), meaningful only while
   * dragMode is 0 to 2; set to -1 after a commit.
   */
  private float topLineY; // 顶部线段y坐标
  private float bottomLineY; // 底部线段y坐标
  private float startTopY; // 按下时顶部线段y坐标
  private float startBottomY; // 按下时底部线段y坐标

  /**
   * Produced by hitTest on ACTION_DOWN and set back to 3 when the gesture ends or a second finger
   * lands.
   */
  private int dragMode; // 0:拖动顶部线段，1:同时拖动顶部和底部线段，2:拖动底部线段，3:未拖动线段

  private Rect srcRect = new Rect();
  private Rect dstRect = new Rect();
  private Rect handleDstRect = new Rect(); // 上下抓手显示位置区域
  private Rect handleSrcRect = new Rect(); // 上下抓手本身像素区域
  /**
   * Scratch rectangle shared by hitTest, onTouchEvent and onDraw; each overwrites it before use.
   */
  private Rect touchRect = new Rect();

  private Paint paint = new Paint();

  private Bitmap handleBitmap;
  private boolean dragging;
  /**
   * Image-local y of the finger at ACTION_DOWN; updateLines and the drag threshold in ACTION_MOVE
   * measure movement from it.
   */
  private float touchOffset;

  private OnAdjustListener listener;

  // 构造函数
  public HeightenAdjustView(Context context) {
    super(context);
    // The handle bitmap's size fixes handleSrcRect once; setHandleRect centres that same size at
    // each drawn or tested handle position.
    handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_heighten_adjust);
    handleSrcRect.set(0, 0, handleBitmap.getWidth(), handleBitmap.getHeight());
    heightRatio = 1;
    setCropRange(0.5f, 0.7f);
    // 3 means no line or band is being dragged.
    dragMode = 3;
  }

  /**
   * Suggests a view size for the current bitmap, or (0,0) when there is none. Width-limited images
   * get 88% of maxWidth and the matching height, others 80% of maxHeight. Example: maxWidth 1080,
   * maxHeight 1920 and a 1000x1000 bitmap give scaleX 1.08 < scaleY 1.92, fitWidth 950, so roughly
   * 950x950.
   */
  public Point getFitSize(int maxWidth, int maxHeight) {
    Point point = new Point();
    if (bitmap != null && !bitmap.isRecycled()) {
      int picWidth = bitmap.getWidth();
      int picHeight = bitmap.getHeight();
      float scaleX = maxWidth / (float) picWidth;
      float scaleY = maxHeight / (float) picHeight; // 获取适配后的宽高比例
      float fitScale = Math.min(scaleX, scaleY);
      float scale;
      // Exact float comparison; when both scales are equal the width branch wins here, while
      // initFit prefers the height branch.
      if (fitScale == scaleX) {
        float tempScale = 0.88f;
        int fitWidth = (int) (maxWidth * tempScale);
        // Height in whole pixels that keeps the aspect ratio at the reduced width, turned into a
        // fraction of maxHeight on the next line.
        scale = (int) (fitWidth * ((float) bitmap.getHeight() / bitmap.getWidth()));
        scale /= (float) maxHeight;
      } else {
        scale = 0.8f;
      }
      int finalHeight = (int) (scale * maxHeight);
      int finalWidth = (int) (finalHeight * ((float) bitmap.getWidth() / bitmap.getHeight()));
      point.set(finalWidth, finalHeight); // 设置最终宽高
    }
    return point;
  }

  public void setShowOldBitmap(boolean showOldBitmap) {
    this.showOldBitmap = showOldBitmap;
  }

  public void redraw() {
    invalidate();
  }

  /**
   * 更新线段显示
   *
   * @param fingerY 手指y方向坐标
   */
  private void updateLines(float fingerY) {
    // Moves the lines chosen by dragMode by the finger's travel since ACTION_DOWN: the finger is
    // converted to image-local y with the current centring and touchOffset is subtracted, so dy is
    // zero on the down event itself. Example: pressed at image-local 300 and now at 350 gives dy
    // 50, and dragMode 1 shifts both lines down by 50.
    int nowHeight = (int) (getMeasuredHeight() * heightRatio);  // 当前显示的图片高度
    // 手指移动的偏移：当前手指y方向坐标-视图偏移量-按下手指时坐标
    float dy = fingerY - ((getMeasuredHeight() - nowHeight) / 2.0f) - touchOffset;
    switch (dragMode) {
      case 0: // 拖动顶部图线
        topLineY = startTopY + dy;
        break;
      case 1: // 同时拖动顶部和底部图线
        topLineY = startTopY + dy;
        bottomLineY = startBottomY + dy;
        break;
      case 2: // 拖动底部图线
        bottomLineY = startBottomY + dy;
        break;
    }
    // Each line is clamped to the drawn image height; the lines may still cross, which the commit
    // in onTouchEvent resolves by swapping the crop ratios.
    if (topLineY < 0) {
      topLineY = 0;
    } else if (topLineY > nowHeight) {
      topLineY = nowHeight;
    }
    if (bottomLineY < 0) {
      bottomLineY = 0;
    } else if (bottomLineY > nowHeight) {
      bottomLineY = nowHeight;
    }
  }

  /**
   * Returns 0 for the top handle, 2 for the bottom handle, 1 inside the middle band, and 3
   * otherwise or when there is no bitmap; handles are tested first, so where a handle overlaps the
   * band the handle wins.
   */
  private int hitTest(float x, float y) {
    if (bitmap == null || bitmap.isRecycled()) {
      return 3;
    }
    int nowHeight = (int) (getMeasuredHeight() * heightRatio);
    float tempScale = fitScale;

    // Width comes from fitScale, not heightRatio, matching onDraw: stretching changes only the
    // drawn height.
    int nowFitWidth = (int) ((int) (getMeasuredHeight() * tempScale) * ((float) bitmap.getWidth() / bitmap.getHeight()));

    // 触控位置=当前位置-偏移量(取剩下的一半)
    x -= (getMeasuredWidth() - nowFitWidth) / 2.0f;
    // Uses the same centring translate that onDraw applies, so touch and drawing share image-local
    // coordinates.
    y -= (getMeasuredHeight() - nowHeight) / 2.0f;

    // 上面抓手热区
    Rect rect = new Rect();
    // 保存当前段rect
    computeSegmentRect(rect, nowFitWidth, nowHeight, bitmap, cropTop, cropBottom, 1);
    // 设置抓手热区位置
    setHandleRect(handleBitmap, touchRect, rect.right, rect.top);
    // Handles sit centred on the right end of each band edge; the hit zone is the handle size
    // grown by 2 pixels on every side.
    if (touchRect != null) {
      touchRect.left -= 2;
      touchRect.right += 2;
      touchRect.top -= 2;
      touchRect.bottom += 2;
      if (touchRect.contains((int) x, (int) y)) {
        return 0;
      }
    }

    // 下面抓手热区
    setHandleRect(handleBitmap, touchRect, rect.right, rect.bottom);
    if (touchRect != null) {
      touchRect.left -= 2;
      touchRect.right += 2;
      touchRect.top -= 2;
      touchRect.bottom += 2;
      if (touchRect.contains((int) x, (int) y)) {
        return 2;
      }
    }
    // Any other point inside the middle band drags both lines together.
    if (rect.contains((int) x, (int) y)) { // 当前段热区
      return 1;
    }
    return 3;
  }

  public void setListener(OnAdjustListener listener) {
    this.listener = listener;
  }

  public void setOldBmp(Bitmap oldBmp) {
    oldBitmap = oldBmp;
  }

  /**
   * Discards edits by making the original bitmap current again and refitting to the current
   * measured size; oldFitScale stays as captured in onSizeChanged.
   */
  public void reset() {
    bitmap = oldBitmap;
    fitMode = 0;
    dragMode = 3;
    setShowOldBitmap(false);
    setHandlesHidden(false);
    offset = 0;
    setCropRange(0.5f, 0.7f);
    initFit(getMeasuredWidth(), getMeasuredHeight());
  }

  /**
   * Stored as given; callers should pass fractions of the bitmap height with min not above max,
   * since drawing and export use them directly.
   */
  public void setCropRange(float min, float max) {
    cropTop = min;
    cropBottom = max;
  }

  /**
   * Clamps the requested offset so the drawn height stays between 300 pixels and the view height,
   * updates heightRatio and returns the clamped value. Example: view height 1000 and fitScale 0.5
   * give an unstretched height of 500; asking for 600 yields 500 and heightRatio 1.0, asking for
   * -300 yields -200 and heightRatio 0.3.
   */
  public int setOffset(int offset) {
    int nowHeight = (int) (getMeasuredHeight() * fitScale);
    this.offset = offset;
    if ((this.offset + nowHeight) >= getMeasuredHeight()) { // 调高后
      this.offset = getMeasuredHeight() - nowHeight;
    } else if ((this.offset + nowHeight) <= 300) { // 调低后
      this.offset = 300 - nowHeight;
    }
    heightRatio = nowHeight + this.offset;
    heightRatio /= (float) getMeasuredHeight();
    return this.offset;
  }

  public void setHandlesHidden(boolean hidden) {
    handlesHidden = hidden;
  }

  /**
   * Reports, without changing state, whether offset reaches the limits setOffset enforces: 1 at or
   * above the view height, 2 at or below 300 pixels, 0 in between.
   */
  public int getEdgeState(int offset) {
    int nowHeight = (int) (getMeasuredHeight() * fitScale);
    if ((nowHeight + offset) >= getMeasuredHeight()) { // 进即将放大
      return 1;
    } else if ((nowHeight + offset) <= 300) { // 进即将缩小
      return 2;
    }
    return 0;
  }

  /**
   * True only when the current bitmap is the original object itself and no stretch is pending.
   */
  public boolean isOriginal() {
    if (bitmap != null && oldBitmap != null && (bitmap == oldBitmap && offset == 0)) {
      return true;
    }
    return false;
  }


  /**
   * Height in pixels of the middle band at the unstretched fit size, capped at 400; -1 means no
   * bitmap.
   */
  public int getCurrentAdjustableHeight() {
    if (bitmap == null || bitmap.isRecycled()) {
      return -1;
    }
    int nowHeight = (int) (getMeasuredHeight() * fitScale);
    int nowWidth = (int) (nowHeight * ((float) bitmap.getWidth() / bitmap.getHeight()));
    Rect rect = new Rect();
    computeSegmentRect(rect, nowWidth, nowHeight, bitmap,
        cropTop, cropBottom, 1);
    int adjustHeight = rect.height();
    return adjustHeight > 400 ? 400 : adjustHeight;
  }

  // 保存图片
  public Bitmap getOutPutBmp() {
    // Renders the stretch at bitmap resolution: offset over the unstretched displayed height
    // scales the bitmap height, top and bottom bands are copied unchanged and the middle band
    // fills the space between. Example: bitmap height 1000, displayed height 500, offset 100 give
    // 1200; with crops 0.5 and 0.7, rows 500 to 700 fill 500 to 900 and rows 700 to 1000 go to 900
    // to 1200.
    int nowHeight = (int) (getMeasuredHeight() * fitScale);// 当前图片显示高度
    float offsetRatio = offset / (float) nowHeight;
    Bitmap outputBmp = null;
    if (bitmap != null && !bitmap.isRecycled()) {
      // A negative offset shrinks the output; the width never changes.
      int outputHeight = (int) (bitmap.getHeight() * (1 + offsetRatio));
      int outputWidth = bitmap.getWidth();
      outputBmp =
          Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
      Paint tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
      Canvas canvas = new Canvas(outputBmp);
      // This local shadows the dstRect field, whereas srcRect below is the shared field, which
      // onDraw recomputes before each use.
      Rect dstRect = new Rect();

      // 顶部区间
      int oldTempHeight =
          (int) (bitmap.getHeight() * cropTop);
      srcRect.set(0, 0, outputWidth, oldTempHeight);
      dstRect.set(0, 0, outputWidth, oldTempHeight);
      canvas.drawBitmap(bitmap, srcRect, dstRect, tempPaint);

      // 中间区间
      int oldTempPreHeight =
          (int) (bitmap.getHeight() * cropTop);// bitmap上部热区高度
      int oldTempNextHeight =
          (int) (bitmap.getHeight() * cropBottom);// bitmap下部热区高度
      srcRect.set(0, oldTempPreHeight, outputWidth, oldTempNextHeight);
      // The middle destination ends where the unchanged bottom band must start, so it takes up the
      // whole height change.
      dstRect.set(0, oldTempPreHeight, outputWidth,
          outputHeight - (bitmap.getHeight() - oldTempNextHeight));// 拉伸
      canvas.drawBitmap(bitmap, srcRect, dstRect, tempPaint);

      // 底部区间
      oldTempHeight = (int) (bitmap.getHeight() * cropBottom);// bitmap底部区间开始下标
      srcRect.set(0, oldTempHeight, outputWidth, bitmap.getHeight());
      dstRect.set(0, outputHeight - (bitmap.getHeight() - oldTempHeight), outputWidth,
          outputHeight);
      canvas.drawBitmap(bitmap, srcRect, dstRect, tempPaint);
    }
    return outputBmp;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The background is filled first, so it is all that shows when either bitmap is missing.
    paint.reset();
    paint.setColor(backgroundColor);
    canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
    if (oldBitmap == null || oldBitmap.isRecycled() || bitmap == null ||
        bitmap.isRecycled()) {
      return;
    }
    canvas.save();
    paint.reset();
    paint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    // Original view: the whole original bitmap at oldFitScale, centred, with no bands, lines or
    // handles.
    if (showOldBitmap) {
      int scaledHeight = (int) (getMeasuredHeight() * oldFitScale);// 当前图片显示高度
      int nowWidth = (int) (scaledHeight *
          ((float) oldBitmap.getWidth() / oldBitmap.getHeight()));
      canvas.translate((getMeasuredWidth() - nowWidth) / 2.0f,
          (getMeasuredHeight() - scaledHeight) / 2.0f);
      computeSegmentRect(dstRect, nowWidth, scaledHeight, oldBitmap, 0, 0, 3);
      computeCropRect(srcRect, oldBitmap, 0, 0, 3);
      canvas.drawBitmap(oldBitmap, srcRect, dstRect, paint);
    } else {
      // Height from heightRatio but width from fitScale, so a stretch changes only the drawn
      // height and the middle band absorbs it.
      int scaledHeight = (int) (getMeasuredHeight() * heightRatio);// 当前图片显示高度
      int nowWidth = (int) ((int) (getMeasuredHeight() * fitScale) * ((float) bitmap.getWidth() / bitmap.getHeight()));
      // Everything drawn afterwards, guide lines included, is relative to the image's top-left
      // corner.
      canvas.translate((getMeasuredWidth() - nowWidth) / 2.0f,
          (getMeasuredHeight() - scaledHeight) / 2.0f);
      // 顶部
      computeSegmentRect(dstRect, nowWidth, scaledHeight, bitmap, cropTop, cropBottom, 0);
      computeCropRect(srcRect, bitmap, cropTop, cropBottom, 0);
      canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
      // 中部
      computeSegmentRect(dstRect, nowWidth, scaledHeight, bitmap, cropTop, cropBottom, 1);
      computeCropRect(srcRect, bitmap, cropTop, cropBottom, 1);
      canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
      // 底部
      computeSegmentRect(dstRect, nowWidth, scaledHeight, bitmap, cropTop, cropBottom, 2);
      computeCropRect(srcRect, bitmap, cropTop, cropBottom, 2);
      canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
      // 绘制线段
      if (dragMode != 3) {
        paint.setColor(getResources().getColor(R.color.white_70));
        paint.setStrokeWidth(ScreenScaleUtils.scaleByWidth1080(2));
        canvas.drawLine(0, topLineY, nowWidth, topLineY, paint);
        canvas.drawLine(0, bottomLineY, nowWidth, bottomLineY, paint);
        // 绘制线段之间选区
        paint.reset();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#26ff4595"));
        paint.setStyle(Paint.Style.FILL);
        // Overwrites touchRect; hitTest sets it again before its next use.
        touchRect.set(0, (int) topLineY, nowWidth, (int) bottomLineY);
        canvas.drawRect(touchRect, paint);
        // 线段两端绘制抓手
        paint.reset();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        setHandleRect(handleBitmap, handleDstRect, nowWidth, (int) topLineY);
        canvas.drawBitmap(handleBitmap, handleSrcRect, handleDstRect, paint);
        setHandleRect(handleBitmap, handleDstRect, nowWidth, (int) bottomLineY);
        canvas.drawBitmap(handleBitmap, handleSrcRect, handleDstRect, paint);
      } else if (!handlesHidden) { // 当前dragMode为3时显示两个线段
        paint.setColor(getResources().getColor(R.color.white_70));
        paint.setStrokeWidth(ScreenScaleUtils.scaleByWidth1080(2));
        computeSegmentRect(dstRect, nowWidth, scaledHeight, bitmap, cropTop, cropBottom, 1);
        canvas.drawLine(0, dstRect.top, nowWidth, dstRect.top, paint);
        canvas.drawLine(0, dstRect.bottom, nowWidth, dstRect.bottom, paint);
        // 线段两端绘制抓手
        paint.reset();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        setHandleRect(handleBitmap, handleDstRect, dstRect.right, dstRect.top);
        canvas.drawBitmap(handleBitmap, handleSrcRect, handleDstRect, paint);
        setHandleRect(handleBitmap, handleDstRect, dstRect.right, dstRect.bottom);
        canvas.drawBitmap(handleBitmap, handleSrcRect, handleDstRect, paint);
      }
    }
    canvas.restore();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    viewWidth = w;
    viewHeight = h;
    // Fits only on the first size change or while not yet fitted, so later size changes do not
    // refit; oldFitScale takes the fit of the bitmap set at that moment, which the original view
    // is drawn with.
    if (needsInit || fitMode == 0) {
      needsInit = false;
      initFit(w, h);
      oldFitScale = fitScale;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Every action returns true so the view keeps receiving the whole gesture.
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        dragging = false;
        setEventLock(false);

        // hitTest returns 3 when there is no bitmap, so the branch below can read bitmap sizes.
        dragMode = hitTest(event.getX(), event.getY());
        if (dragMode != 3) {
          int nowHeight = (int) (getMeasuredHeight() * heightRatio);// 当前图片显示高度
          int nowWidth = (int) ((int) (getMeasuredHeight() * fitScale) * ((float) bitmap.getWidth() / bitmap.getHeight()));
          // 存储此时距离顶部的距离值
          touchOffset = event.getY() - (getMeasuredHeight() - nowHeight) / 2.0f;
          // 保存当前段rect
          computeSegmentRect(touchRect, nowWidth, nowHeight, bitmap, cropTop, cropBottom, 1);
          // Guide lines start at the committed middle band edges.
          topLineY = touchRect.top;
          bottomLineY = touchRect.bottom;
          startTopY = topLineY;
          startBottomY = bottomLineY;
          if (listener != null) {
            listener.onTouch(event);
          }
          // dy is zero here, so this only clamps the starting lines.
          updateLines(event.getY());
        }
        redraw();
        return true;
      case MotionEvent.ACTION_POINTER_DOWN:
        // A second finger stops line redraws on MOVE and commits any active drag at once, the same
        // way ACTION_UP does.
        setEventLock(true);
        if (dragMode != 3) {
          // Read before baking; baking leaves heightRatio unchanged, so line positions are divided
          // by the height they were measured in.
          int nowHeight = (int) (getMeasuredHeight() * heightRatio);
          // Bakes the pending stretch and sets fitScale to heightRatio; because the new bitmap is
          // taller by that same ratio, the drawn width and height stay the same.
          if (offset != 0) {
            Bitmap bmp = getOutPutBmp();
            offset = 0;
            if (bmp != null) {
              setBitmap(bmp);
              fitScale = heightRatio;
            }
            if (listener != null) {
              listener.onCommit();
            }
          }
          // 提交对结束线段更新
          cropTop = topLineY / (float) nowHeight;
          // Line position over drawn height gives a fraction that matches rows of the current
          // bitmap, since a baked bitmap has the drawn image's proportions.
          cropBottom = bottomLineY / (float) nowHeight;
          topLineY = -1;
          bottomLineY = -1;
          // 控制上下边界正确性
          if (cropTop > cropBottom) {
            cropBottom += cropTop;
            cropTop = cropBottom - cropTop;
            cropBottom -= cropTop;
          }
          redraw();
        }
        // Set even when nothing was dragged, so the following ACTION_UP takes the plain branch.
        dragMode = 3;
        return true;
      case MotionEvent.ACTION_MOVE:
        int nowHeight = (int) (getMeasuredHeight() * heightRatio);
        float touchY = event.getY() - (getMeasuredHeight() - nowHeight) / 2.0f;
        // Dragging starts on the first MOVE whose image-local y differs from the down position and
        // then stays on for the gesture.
        if (dragging || (touchOffset - touchY) != 0) {
          dragging = true; // 拖动中
          // While the lock is set the lines stay frozen, but the listener below is still called if
          // a target is held.
          if (!eventLocked) {
            if (dragMode != 3) {
              updateLines(event.getY());
            }
            redraw();
          }
          if (dragMode != 3 && listener != null) {
            listener.onTouch(event);
          }
        }
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_OUTSIDE:
        // Commits only when a target was actually moved; a tap on a handle just clears dragMode.
        if (dragging && dragMode != 3) {
          int tempHeight = (int) (getMeasuredHeight() * heightRatio);
          if (offset != 0) {
            Bitmap bmp = getOutPutBmp();
            offset = 0;
            if (bmp != null) {
              setBitmap(bmp);
              fitScale = heightRatio;
            }
            if (listener != null) {
              listener.onCommit();
            }
          }
          dragMode = 3;
          // 提交对结束线段更新
          cropTop = topLineY / (float) tempHeight;
          cropBottom = bottomLineY / (float) tempHeight;
          topLineY = -1;
          bottomLineY = -1;
          // 控制上下边界正确性
          if (cropTop > cropBottom) {
            cropBottom += cropTop;
            cropTop = cropBottom - cropTop;
            cropBottom -= cropTop;
          }
          redraw();
          // The listener receives the ending event after crop ratios and bitmap are updated.
          if (listener != null) {
            listener.onTouch(event);
          }
        } else {
          dragMode = 3;
          redraw();
          if (listener != null) {
            listener.onTouch(event);
          }
        }
        return true;
    }
    return true;
  }

  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  // 设置是否锁定touch事件
  public void setEventLock(boolean locked) {
    eventLocked = locked;
  }


  /**
   * Height-limited bitmaps are drawn at 80% of the view height; width-limited ones at 88% of the
   * width, with the matching pixel height divided by getMeasuredHeight rather than the height
   * argument. Example: width 1080, measured height 1920 and a 2000x1000 bitmap give scaleX 0.54,
   * fitWidth 950 and height 475, about 0.247.
   */
  private void initFit(int width, float height) {// 计算适配放大参数
    if (bitmap == null || bitmap.isRecycled()) {
      return;
    }
    float tempScale;
    float scaleX = width / (float) bitmap.getWidth();
    float scaleY = height / (float) bitmap.getHeight();
    tempScale = Math.min(scaleX, scaleY);
    // Tested first, so equal scales count as height fit.
    if (tempScale == scaleY) { // 高度适配
      fitMode = 1;
      heightRatio = 0.8f;
      fitScale = heightRatio;
    } else if (tempScale == scaleX) { // 宽度适配
      fitMode = 2;
      final float widthRatio = 0.88f;
      int fitWidth = (int) (width * widthRatio);
      tempScale = (int) (fitWidth * ((float) bitmap.getHeight() / bitmap.getWidth()));
      heightRatio = tempScale / getMeasuredHeight();
      fitScale = heightRatio;
    }
  }

  /**
   * Source rows for a band in bitmap pixels, each fraction times the bitmap height truncated; any
   * part other than 0 to 2 selects the whole bitmap.
   */
  private void computeCropRect(Rect outRect, Bitmap bitmap, float topRatio, float bottomRatio, int part) {// 0:上部分,1:中间部分，2：下部分,3全部
    if (bitmap == null || bitmap.isRecycled()) {
      return;
    }
    if (outRect == null) {
      return;
    }
    int topPixel = (int) (bitmap.getHeight() * topRatio);
    int bottomPixel = (int) (bitmap.getHeight() * bottomRatio);
    switch (part) {
      case 0:
        outRect.set(0, 0, bitmap.getWidth(), topPixel);
        break;
      case 1:
        outRect.set(0, topPixel, bitmap.getWidth(), bottomPixel);
        break;
      case 2:
        outRect.set(0, bottomPixel, bitmap.getWidth(), bitmap.getHeight());
        break;
      default:
        outRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        break;
    }
  }

  /**
   * Destination of a band in a width by height area: top and bottom bands are scaled by width over
   * bitmap width to keep the bitmap's aspect ratio, and the middle band takes the remaining
   * height. Example: width 500, height 600, a 1000x1000 bitmap and crops 0.5 and 0.7 give top 0 to
   * 250, middle 250 to 450, bottom 450 to 600.
   */
  private void computeSegmentRect(
      Rect rect, int width, int height, Bitmap bitmap, float topRatio, float bottomRatio, int segmentIndex) {// 0:上,1:中，2：下，3全部
    if (bitmap == null || bitmap.isRecycled()) {
      return;
    }
    if (rect == null) {
      return;
    }
    switch (segmentIndex) {
      case 0: // 顶部区间（保证宽高比）
        rect.set(0, 0, width, (int) (width * (bitmap.getHeight() * topRatio / bitmap.getWidth())));
        break;
      case 1: // 中间区间（保证宽高比）
        rect.set(0, (int) (width * (bitmap.getHeight() * topRatio / bitmap.getWidth())), width, height -
            (int) (width * (bitmap.getHeight() * (1f - bottomRatio) / bitmap.getWidth())));
        break;
      case 2: // 底部区间（保证宽高比）
        rect.set(0, height -
            (int) (width * (bitmap.getHeight() * (1f - bottomRatio) / bitmap.getWidth())), width, height);
        break;
      default: // 全部区间
        rect.set(0, 0, width, height);
        break;
    }
  }

  /**
   * Centres a handle-sized rectangle on (x, y); both halves are rounded down, so an odd handle
   * size loses one pixel.
   */
  private void setHandleRect(Bitmap handleBitmap, Rect rect, int x, int y) {// 计算抓手显示位置
    if (handleBitmap == null || handleBitmap.isRecycled()) {
      return;
    }
    if (rect == null) {
      return;
    }
    int handleWidth = handleBitmap.getWidth();
    int handleHeight = handleBitmap.getHeight();
    int halfWidth = handleWidth / 2;
    int halfHeight = handleHeight / 2;
    rect.set(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
  }

  /**
   * onTouch gets DOWN and MOVE while a band or handle is held and every ending event; onCommit
   * fires after a nonzero offset is committed at the end of a drag.
   */
  public interface OnAdjustListener {
    void onTouch(MotionEvent event);

    void onCommit();
  }
}

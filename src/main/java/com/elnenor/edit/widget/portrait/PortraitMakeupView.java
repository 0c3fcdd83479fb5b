/*
 * Lets the user drag facial key-point markers (face outline, eyebrows, eyes, cheeks, lips, nose)
 * over a photo, kept in step with the normalized coordinates FaceCache holds for the face at
 * selectedIndex. createPoints loads one marker bitmap per resource id into per-feature lists.
 * applyPointData turns the cached coordinates into marker positions, and onDraw draws the markers
 * in modes 4 and 8, rebuilding from the cache only while mNeedRebuild is set. A touch picks the
 * nearest marker within mHitRadius, a whole feature group in group mode, or else pans the image.
 * When a marker drag ends, savePointData writes the positions back and FaceCache.applyAdjustments
 * runs; while one point is dragged, a square preview around it is rendered off-screen and passed
 * to the MakeupListener.
 */
package com.elnenor.edit.widget.portrait;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.elnenor.edit.facecache.FaceCache;

import cn.garmevio.tianutils.ImageUtils;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.transitions.TweenLite;

import java.util.ArrayList;

public class PortraitMakeupView extends PortraitCropView
{
	/**
	 * onBitmapUpdated gets the preview bitmap and its screen offset while a point is dragged, and
	 * is called with null, 0, 0 from onActionUp and onActionCancel.
	 */
	public interface MakeupListener extends CropCallback
	{
		//图像已更新
		public void onBitmapUpdated(Bitmap image, float x, float y);

		//控制点已修改
		public void onPointEdit();

		//控制点组已修改
		public void onGroupEdit();
	}

	/**
	 * Assigned only in setControlCallback when the callback implements MakeupListener; it stays
	 * null otherwise, so every call on it is guarded.
	 */
	protected MakeupListener mListener;

	//可触摸的关键点组的标志
	public int mCanTouchPosFlags;

	//需要显示的关键点组的标志
	public int mShowPosFlags;

	//控制点的触摸有效半径
	public int mHitRadius;

	//关键点IMAGE IDs
	public int[] mFaceOutlineIds;

	/**
	 * Each eyebrow id (and each eye id below) yields two markers in createPoints: a left one
	 * decoded from the resource and a right one copied from it.
	 */
	public int[] mEyebrowIds;

	public int[] mEyeIds;

	public int[] mCheekIds;

	public int[] mLipIds;

	public int[] mNoseIds;

	//组合组的状态
	protected int mActiveFlag;

	//触控辅助
	protected boolean mIsOutlineDrag = false;

	/**
	 * Set on a mode-4 touch that hits a marker, single or grouped, while mIsOutlineDrag marks a
	 * mode-8 outline hit; onActionUp and onActionCancel check both to decide whether positions are
	 * written back to FaceCache.
	 */
	protected boolean mIsGroupDrag = false;

	//是否处于组合模式
	public boolean mGroupMode = false;

	//被组合的点
	public ArrayList<ZoomState> mGroupPoints = new ArrayList<>();

	//局部预览缓存
	public boolean mHasCache = false;

	/**
	 * While true, onDraw re-reads marker positions from FaceCache; a drag start clears it so
	 * in-progress positions aren't overwritten, and touch up, cancel and zoomToPart set it again.
	 */
	public boolean mNeedRebuild = true;

	/**
	 * Wraps mCacheBitmap only during renderPointCache and is detached at its end.
	 */
	protected Canvas mCacheCanvas;

	/**
	 * Final preview square, 2 * mPreviewRadius on a side, allocated on first use and refilled on
	 * each later render; this same object goes to onBitmapUpdated.
	 */
	protected Bitmap mCacheBitmap;

	/**
	 * Wraps mTempBitmap only during renderPointCache.
	 */
	protected Canvas mTempCanvas;

	/**
	 * Unmasked scratch copy of the preview holding the image and markers before the mask is
	 * applied.
	 */
	protected Bitmap mTempBitmap;

	/**
	 * Turns on anti-aliasing and bitmap filtering for the off-screen canvases.
	 */
	protected PaintFlagsDrawFilter mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	/**
	 * Half the preview side, set from screen width in initData.
	 */
	protected int mPreviewRadius;

	/**
	 * Inset of the mask rectangle in the preview; pixels outside it stay transparent.
	 */
	protected int mInnerMargin;

	protected int mSmallMargin;

	/**
	 * Preview position reported to the listener, chosen by indexAt from where the touch is.
	 */
	protected int mShowOffsetX;

	protected int mShowOffsetY;

	//脸型控制点
	protected ArrayList<ZoomState> mFaceOutlinePoints = new ArrayList<>();

	//眉毛控制点
	protected ArrayList<ZoomState> mEyebrowLPoints = new ArrayList<>();

	/**
	 * Filled with copies of the left markers; its positions live at float offset 8 of
	 * makeUpPointsA.
	 */
	protected ArrayList<ZoomState> mEyebrowRPoints = new ArrayList<>();

	//眼睛控制点
	protected ArrayList<ZoomState> mEyeLPoints = new ArrayList<>();

	/**
	 * Positions live at float offset 10 of makeUpPointsB.
	 */
	protected ArrayList<ZoomState> mEyeRPoints = new ArrayList<>();

	//唇控制点
	protected ArrayList<ZoomState> mLipPoints = new ArrayList<>();

	//面颊控制点
	protected ArrayList<ZoomState> mCheekPoints = new ArrayList<>();

	//鼻子
	protected ArrayList<ZoomState> mNosePoints = new ArrayList<>();

	/**
	 * Snapshot copies made by saveSnapshot, one per FaceCache array for the selected face; each
	 * stays null until a snapshot finds its source.
	 */
	private float[] mSavedFaceOutline;

	private float[] mSavedEyebrows;

	private float[] mSavedEyes;

	private float[] mSavedCheeks;

	private float[] mSavedLips;

	private float[] mSavedNose;

	private float[] mSavedCheekCenter;

	/**
	 * Clones of the selected face's getFaceRect and getMakeUpFeatures arrays.
	 */
	private float[] mSavedFaceRect;

	private float[] mSavedMakeupFeatures;

	//计算角度用的临时坐标
	private float[] mTmpPoints = new float[8];

	public PortraitMakeupView(final Context context)
	{
		super(context);
	}

	/**
	 * Sizes are converted with ShareData helpers; on a 1080 px wide screen the preview radius is
	 * (int)(1080 * 0.145) = 156, so the preview square is 312 px.
	 */
	@Override
	protected void initData()
	{
		super.initData();
		mHitRadius = ShareData.PxToDpi_hdpi(35);
		mPreviewRadius = (int) (ShareData.m_screenWidth * 0.145f);
		mInnerMargin = ShareData.PxToDpi_xhdpi(10);
		mSmallMargin = ShareData.PxToDpi_xhdpi(5);
	}

	//绘制设置区域
	protected void renderPointCache(final ImageTouchView.ImageState item)
	{
		// Runs only outside group mode and only when activeState is a ZoomState; onDraw calls this
		// on every frame with activeState.
		if(!mGroupMode && item != null && item instanceof ZoomState)
		{
			ZoomState p = (ZoomState) item;

			int size = mPreviewRadius * 2;

			mHasCache = true;

			// Bitmaps keep the size they were first created with, so later changes to
			// mPreviewRadius don't resize them.
			if(mCacheBitmap == null)
			{
				mCacheBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			}
			// New canvases wrap the reused bitmaps on each call and are detached again at the end.
			mCacheCanvas = new Canvas(mCacheBitmap);
			mCacheCanvas.setDrawFilter(mDrawFilter);
			if(mTempBitmap == null)
			{
				// The copy gives a second mutable bitmap of the same size.
				mTempBitmap = mCacheBitmap.copy(Bitmap.Config.ARGB_8888, true);
			}
			mTempCanvas = new Canvas(mTempBitmap);
			mTempCanvas.setDrawFilter(mDrawFilter);
			mTempCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

			//绘制指定区域位图信息
			mCacheCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			// SRC with opaque white fills the scratch bitmap, so areas outside the photo show
			// white in the preview.
			mTempCanvas.drawColor(0xFFFFFFFF, PorterDuff.Mode.SRC);

			//绘制原图
			mTempCanvas.save();
			mTempCanvas.translate(offsetX, offsetY);
			// The preview center goes through toDisplay and cp is the marker center (pivot plus
			// pan); translating by their difference brings the marker's surroundings to the middle
			// of the square.
			PointF previewCenter = new PointF(size / 2f, size / 2f);
			toDisplay(previewCenter, previewCenter);
			PointF cp = new PointF(p.pivotX + p.panX, p.pivotY + p.panY);
			mTempCanvas.translate(previewCenter.x - cp.x, previewCenter.y - cp.y);
			mTempCanvas.concat(baseState.matrix);
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			mTempCanvas.drawBitmap(imageState.bitmap, imageState.matrix, paint);
			mTempCanvas.restore();

			//绘制所有关键点
			mTempCanvas.save();
			// Markers get the same shift but no baseState matrix, matching how onDraw draws them
			// with only the offsetX/offsetY translation.
			mTempCanvas.translate(offsetX, offsetY);
			mTempCanvas.translate(previewCenter.x - cp.x, previewCenter.y - cp.y);
			// drawPoint skips the active marker on this canvas, so the dragged point doesn't hide
			// the spot under it.
			drawAllPoints(mTempCanvas);
			mTempCanvas.restore();

			//绘制填充信息
			paint.reset();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFF000000);
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			// An opaque black square inset by mInnerMargin acts as the mask; with size 312 and
			// margin 10 the visible area spans 10 to 302 on each axis.
			mCacheCanvas.drawRect(new RectF(mInnerMargin, mInnerMargin, size - mInnerMargin, size - mInnerMargin), paint);
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			// SRC_IN keeps the scratch pixels only where the mask is already opaque and leaves the
			// margin transparent.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			mCacheCanvas.drawBitmap(mTempBitmap, 0, 0, paint);
			//绘制居中按钮
			paint.reset();
			paint.setFilterBitmap(true);
			// The center icon is decoded on every render and drawn in a 62 design-pixel square;
			// left = (size - s) / 2 centers it.
			Bitmap btnCenter = BitmapFactory.decodeResource(getResources(), com.elnenor.camera21lite.R.drawable.beautify_changepoint_sonwindow_center_icon);
			int left = (size - ShareData.PxToDpi_xhdpi(62)) / 2;
			int top = (size - ShareData.PxToDpi_xhdpi(62)) / 2;
			RectF btnRect = new RectF(left, top, left + ShareData.PxToDpi_xhdpi(62), top + ShareData.PxToDpi_xhdpi(62));
			mCacheCanvas.drawBitmap(btnCenter, null, btnRect, paint);

			if(mListener != null)
			{
				// The listener gets the shared cache bitmap, whose pixels change on the next
				// render.
				mListener.onBitmapUpdated(mCacheBitmap, mShowOffsetX, mShowOffsetY);
			}

			// Detaching leaves the bitmaps alive for reuse while dropping the canvas references.
			mCacheCanvas.setBitmap(null);
			mTempCanvas.setBitmap(null);
		}
	}

	//修改点在图像中的位置
	protected void movePoint(final ImageTouchView.ImageState item, float x, float y)
	{
		// Adds the movement since the last anchor to the pivot and then advances the anchor, so
		// moves add up; anchor (100,200) and a move to (104,197) shift the pivot by (4,-3).
		if(item instanceof ZoomState)
		{
			float dx = x - anchorX;
			float dy = y - anchorY;
			ZoomState p = (ZoomState) item;
			p.pivotX += dx;
			p.pivotY += dy;
			anchorX = x;
			anchorY = y;
		}
	}

	/**
	 * Mode 4 hit-tests facial feature markers, mode 8 face outline markers, and other modes fall
	 * to the superclass; every branch in 4 and 8 ends with beginDrag on the chosen state.
	 */
	@Override
	protected void onActionDown(final MotionEvent event)
	{
		clearTouchState();
		isTapCandidate = true;

		switch(mode)
		{
			//五官控制点
			case 4:
				ArrayList<ZoomState> points = new ArrayList<>();
				// Bits 8, 4, 0x20, 0x10 and 0x40 select eyebrows, eyes, cheeks, lips and nose;
				// list order matters because findNearestPoint keeps the first of equally near
				// markers.
				if((mCanTouchPosFlags & 8) != 0)
				{
					points.addAll(mEyebrowLPoints);
					points.addAll(mEyebrowRPoints);
				}
				if((mCanTouchPosFlags & 4) != 0)
				{
					points.addAll(mEyeLPoints);
					points.addAll(mEyeRPoints);
				}
				if((mCanTouchPosFlags & 0x20) != 0)
				{
					points.addAll(mCheekPoints);
				}
				if((mCanTouchPosFlags & 0x10) != 0)
				{
					points.addAll(mLipPoints);
				}
				if((mCanTouchPosFlags & 0x40) != 0)
				{
					points.addAll(mNosePoints);
				}

				// 控制点
				int index = findNearestPoint(points, downX, downY, mHitRadius);
				// Outside group mode a hit makes that single marker active; in group mode the
				// whole feature it belongs to is gathered instead.
				if(index >= 0)
				{
					if(mGroupMode)
					{
						// savedState as activeState is the marker onActionMove uses to move
						// mGroupPoints together.
						activeState = savedState;

						mGroupPoints.clear();
						// Cleared so onDraw keeps the dragged positions instead of reloading them
						// from FaceCache.
						mNeedRebuild = false;

						//获取分组的点
						MakeupType type = getMakeupType(points.get(index));
						// A null type matches no case, leaving mActiveFlag at its previous value.
						switch(type)
						{
							case EYEBROW_L:
								mActiveFlag = 8;
								mGroupPoints.addAll(mEyebrowLPoints);
								break;
							case EYEBROW_R:
								mActiveFlag = 8;
								mGroupPoints.addAll(mEyebrowRPoints);
								break;
							case EYE_L:
								mActiveFlag = 4;
								mGroupPoints.addAll(mEyeLPoints);
								break;
							case EYE_R:
								mActiveFlag = 4;
								mGroupPoints.addAll(mEyeRPoints);
								break;
							case LIP:
								mActiveFlag = 16;
								mGroupPoints.addAll(mLipPoints);
								break;
							case CHEEK_L:
							case CHEEK_R:
								mActiveFlag = 32;
								mGroupPoints.addAll(mCheekPoints);
								break;
							case NOSE_l:
								mActiveFlag = 64;
								mGroupPoints.addAll(mNosePoints);
								break;
							default:
								break;
						}
						mIsGroupDrag = true;

						// A group drag is allowed only when the shown flags equal that one group;
						// with mShowPosFlags 12 (eyes and eyebrows) an eyebrow hit gives 8 != 12,
						// so the touch pans the image instead.
						if(mActiveFlag != mShowPosFlags)
						{
							mIsGroupDrag = false;
							activeState = imageState;

							mNeedRebuild = true;
							mGroupPoints.clear();
						}
					}
					else
					{
						//设置被点击的控制点为活动状态
						mIsGroupDrag = true;
						// indexAt then picks the preview corner for this touch.
						activeState = points.get(index);

						mNeedRebuild = false;
						indexAt(downX, downY);
					}
				}
				//图像
				else
				{
					//设置当前图像为活动状态
					activeState = imageState;

					// No marker was hit: the image pans, and markers are rebuilt from the cache on
					// each frame.
					mNeedRebuild = true;
				}
				//预备滑动
				beginDrag(activeState, downX, downY);
				invalidate();
				break;

			//脸型控制点
			case 8:

				// Outline markers are hit-tested only when bit 2 is touchable; otherwise index
				// stays -1 and the image pans.
				index = -1;
				if((mCanTouchPosFlags & 2) != 0)
				{
					index = findNearestPoint(mFaceOutlinePoints, downX, downY, mHitRadius);
				}
				if(index >= 0)
				{
					//轮廓点
					mIsOutlineDrag = true;
					activeState = mFaceOutlinePoints.get(index);

					mNeedRebuild = false;
					indexAt(downX, downY);
					// Only this hit branch invalidates here, unlike mode 4.
					invalidate();
				}
				else
				{
					//设置当前图像为活动状态
					activeState = imageState;

					mNeedRebuild = true;
				}

				//预备滑动
				beginDrag(activeState, downX, downY);
				break;

			default:
				super.onActionDown(event);
				break;
		}
	}

	@Override
	protected void onActionMove(final MotionEvent event)
	{
		switch(mode)
		{
			case 4:
			case 8:
				// Anything other than the group sentinel is either the image (pan) or a single
				// marker being dragged.
				if(activeState != savedState)
				{
					if(activeState == imageState)
					{
						moveImage(imageState, event.getX(), event.getY());
						invalidate();
						return;
					}
					else
					{
						movePoint(activeState, event.getX(), event.getY());
						indexAt(event.getX(), event.getY());

						// After the move, the marker center is clamped into the current image show
						// rect, passing through toImage before the clamp and toDisplay after it.
						RectF imgRect = getCurImgShowRect();
						//如果是控制点，限制控制点在图片内部
						if(activeState instanceof ZoomState)
						{
							ZoomState p = (ZoomState) activeState;
							//控制点中心点坐标转换到显示坐标
							PointF cp = new PointF(p.pivotX, p.pivotY);
							// pan is added after toImage and removed before toDisplay, so the
							// center is clamped, not the pivot corner.
							toImage(cp, cp);
							cp.x += p.panX;
							cp.y += p.panY;
							if(cp.x < imgRect.left)
							{
								cp.x = imgRect.left;
							}
							else if(cp.x > imgRect.right)
							{
								cp.x = imgRect.right;
							}
							if(cp.y < imgRect.top)
							{
								cp.y = imgRect.top;
							}
							else if(cp.y > imgRect.bottom)
							{
								cp.y = imgRect.bottom;
							}

							cp.x -= p.panX;
							cp.y -= p.panY;
							toDisplay(cp, cp);
							p.pivotX = cp.x;
							p.pivotY = cp.y;
							activeState = p;
						}

						// Eye and lip markers are re-angled after every move, since their angle
						// follows their positions.
						alignPoints();
					}
				}
				else if(mGroupMode && mGroupPoints.size() > 0)
				{
					// Group moves shift every marker by the same delta, with no clamping or
					// re-angling.
					movePoints(mGroupPoints, event.getX(), event.getY());
				}
				else if(mGroupMode)
				{
					if(activeState == imageState)
					{
						moveImage(imageState, event.getX(), event.getY());
						invalidate();
						return;
					}
				}
				invalidate();

				// The touch stops being a tap once it is farther than tapSlop from the down point.
				if(ImageUtils.Spacing(downX - event.getX(), downY - event.getY()) > tapSlop)
				{
					isTapCandidate = false;
				}
				break;

			default:

				super.onActionMove(event);
				break;
		}
	}

	@Override
	protected void onActionUp(MotionEvent event)
	{
		// Positions are written back and adjustments applied only for a marker drag in modes 4 or
		// 8; image pans skip this.
		if((mode == 4 || mode == 8) && (mIsGroupDrag || mIsOutlineDrag))
		{
			savePointData();
			FaceCache.applyAdjustments();
		}
		// The next draw reloads markers from FaceCache, which now holds the data just saved.
		mNeedRebuild = true;

		super.onActionUp(event);

		// Outline drags report onPointEdit; mode-4 drags, single or grouped, report onGroupEdit;
		// the drag flags are reset inside this block.
		if(mListener != null)
		{
			if(mIsOutlineDrag)
			{
				mListener.onPointEdit();
				mIsOutlineDrag = false;
			}
			if(mIsGroupDrag)
			{
				mListener.onGroupEdit();
				mIsGroupDrag = false;
			}
			mListener.onBitmapUpdated(null, 0, 0);
		}
	}

	//应用控制点坐标到对应位置
	public void applyPointData()
	{
		// Each list reads pairs from the selected face's arrays via collectPoints; lists with no
		// markers are skipped, so features without ids don't index the arrays.
		if(FaceCache.rectExtras != null)
		{
			if(mFaceOutlinePoints != null && mFaceOutlinePoints.size() > 0)
			{
				// The outline reads its pairs from offset 0 of rectExtras.
				collectPoints(FaceCache.rectExtras[selectedIndex], 0, mFaceOutlinePoints);
			}
		}
		if(FaceCache.makeUpPointsA != null)
		{
			if(mEyebrowLPoints != null && mEyebrowLPoints.size() > 0)
			{
				collectPoints(FaceCache.makeUpPointsA[selectedIndex], 0, mEyebrowLPoints);
			}
			if(mEyebrowRPoints != null && mEyebrowRPoints.size() > 0)
			{
				// Offset 8 places the right eyebrow after four left pairs; zoomToPart bounds 16
				// floats of this array.
				collectPoints(FaceCache.makeUpPointsA[selectedIndex], 8, mEyebrowRPoints);
			}
		}
		if(FaceCache.makeUpPointsB != null)
		{
			if(mEyeLPoints != null && mEyeLPoints.size() > 0)
			{
				collectPoints(FaceCache.makeUpPointsB[selectedIndex], 0, mEyeLPoints);
			}
			if(mEyeRPoints != null && mEyeRPoints.size() > 0)
			{
				// Offset 10 places the right eye after five left pairs; zoomToPart bounds 20
				// floats of this array.
				collectPoints(FaceCache.makeUpPointsB[selectedIndex], 10, mEyeRPoints);
			}
		}
		if(FaceCache.eyePoints != null)
		{
			if(mCheekPoints != null && mCheekPoints.size() > 0)
			{
				// Cheeks take two pairs from eyePoints and, when there are three markers, a center
				// from chinPoints.
				setPointsWithCenter(FaceCache.eyePoints[selectedIndex], FaceCache.chinPoints[selectedIndex], 0, mCheekPoints);
			}
		}
		if(FaceCache.lipPoints != null)
		{
			if(mLipPoints != null && mLipPoints.size() > 0)
			{
				collectPoints(FaceCache.lipPoints[selectedIndex], 0, mLipPoints);
			}
		}
		if(FaceCache.browPoints != null)
		{
			if(mNosePoints != null && mNosePoints.size() > 0)
			{
				collectPoints(FaceCache.browPoints[selectedIndex], 0, mNosePoints);
			}
		}

		// Angles are recomputed after positions change.
		alignPoints();

	}

	//设置当前视图到组合模式中的某一部分
	public void zoomToPart()
	{
		// Only a single-group value of mShowPosFlags matches a case; combined flags leave rect
		// null and nothing zooms.
		mNeedRebuild = true;

		RectF rect = null;
		// Each case bounds normalized points, grows the box about its center, clamps it to [0,1]
		// and maps it to screen; eyebrow bounds 0.3 to 0.5 times 1.2 give 0.28 to 0.52.
		switch(mShowPosFlags)
		{
			//脸型
			case 2:
				if(FaceCache.rectExtras != null)
				{
					// Six floats are three outline points, and the box is doubled.
					rect = toBoundingRect(FaceCache.rectExtras[selectedIndex], 0, 6);
					scaleRect(rect, 2f);
					rect = toShowRect(rect);
				}
				break;

			//眉毛
			case 8:
				if(FaceCache.makeUpPointsA != null)
				{
					rect = toBoundingRect(FaceCache.makeUpPointsA[selectedIndex], 0, 16);
					scaleRect(rect, 1.2f);
					rect = toShowRect(rect);
				}
				break;

			//眼睛
			case 4:
				if(FaceCache.makeUpPointsB != null)
				{
					rect = toBoundingRect(FaceCache.makeUpPointsB[selectedIndex], 0, 20);
					scaleRect(rect, 1.2f);
					rect = toShowRect(rect);
				}
				break;

			//面颊
			case 32:
				if(FaceCache.rectExtras != null && FaceCache.rectExtras[selectedIndex] != null && FaceCache.eyePoints != null && FaceCache.eyePoints[selectedIndex] != null)
				{
					// The first three outline pairs and two cheek pairs are combined into one
					// 10-float box grown 2.5 times; the nose case below does the same with
					// browPoints.
					float[] temp = new float[10];

					for (int i = 0; i < 6; i++)
					{
						temp[i] = FaceCache.rectExtras[selectedIndex][i];
					}
					for (int i = 0; i < 4; i++)
					{
						temp[i + 6] = FaceCache.eyePoints[selectedIndex][i];
					}

					rect = toBoundingRect(temp, 0, 10);
					scaleRect(rect, 2.5f);
					rect = toShowRect(rect);
				}
				break;

			//嘴唇
			case 16:
				if(FaceCache.lipPoints != null)
				{
					rect = toBoundingRect(FaceCache.lipPoints[selectedIndex], 0, 32);
					scaleRect(rect, 1.2f);
					rect = toShowRect(rect);
				}
				break;

			//鼻子
			case 64:
				if(FaceCache.rectExtras != null && FaceCache.rectExtras[selectedIndex] != null && FaceCache.browPoints != null && FaceCache.browPoints[selectedIndex] != null)
				{
					float[] temp = new float[10];

					for (int i = 0; i < 6; i++)
					{
						temp[i] = FaceCache.rectExtras[selectedIndex][i];
					}
					for (int i = 0; i < 4; i++)
					{
						temp[i + 6] = FaceCache.browPoints[selectedIndex][i];
					}

					rect = toBoundingRect(temp, 0, 10);
					scaleRect(rect, 2.5f);
					rect = toShowRect(rect);
				}
				break;
		}
		// A box that collapsed to zero width or height, as from coincident points or clamping at
		// an edge, is not zoomed to.
		if(rect != null && rect.width() > 0 && rect.height() > 0)
		{
			zoomToRect(rect);
		}
	}

	//根据IDs加载关键点图片数据，并执行关键点定位
	public void createPoints()
	{
		//脸型
		if(mFaceOutlineIds != null)
		{
			// Markers are appended, so each call adds another set to the lists; positions stay
			// unset until applyPointData.
			for(int i = 0; i < mFaceOutlineIds.length; i++)
			{
				mFaceOutlinePoints.add(loadPointBitmap(mFaceOutlineIds[i]));
			}
		}

		//眉毛
		if(mEyebrowIds != null)
		{
			for(int i = 0; i < mEyebrowIds.length; i++)
			{
				//左
				ZoomState lp = loadPointBitmap(mEyebrowIds[i]);
				mEyebrowLPoints.add(lp);
				//右
				ZoomState rp = (ZoomState) lp.copy();
				mEyebrowRPoints.add(rp);
			}
		}

		//眼睛
		if(mEyeIds != null)
		{
			for(int i = 0; i < mEyeIds.length; i++)
			{
				//左
				ZoomState lp = loadPointBitmap(mEyeIds[i]);
				mEyeLPoints.add(lp);
				//右
				ZoomState rp = (ZoomState) lp.copy();
				mEyeRPoints.add(rp);
			}
		}

		//面颊
		if(mCheekIds != null)
		{
			for(int i = 0; i < mCheekIds.length; i++)
			{
				mCheekPoints.add(loadPointBitmap(mCheekIds[i]));
			}
		}

		//嘴唇
		if(mLipIds != null)
		{
			for(int i = 0; i < mLipIds.length; i++)
			{
				mLipPoints.add(loadPointBitmap(mLipIds[i]));
			}
		}

		//鼻子
		if(mNoseIds != null)
		{
			for(int i = 0; i < mNoseIds.length; i++)
			{
				mNosePoints.add(loadPointBitmap(mNoseIds[i]));
			}
		}

		//对齐
		alignPoints();
	}

	//设置当前图像对齐屏幕
	public void fitToScreen()
	{
		// Cancels a pending focus move before animating back.
		removeCallbacks(focusRunnable);

		RectF imgShowRect = getCurImgShowRect();
		RectF imgOrgShowRect = getOrgImgShowRect();
		// Target scale is original width over current width; a 2000 px wide image shown originally
		// at 1000 px gives 0.5.
		scale = imgOrgShowRect.width() / imgShowRect.width();
		// The image state is animated toward the new scale over 500 ms, and animateToCenter then
		// recenters it.
		animateState(imageState, 0, 1, 500, 258);
		animateToCenter();
	}

	/**
	 * The superclass draws first, then in modes 4 and 8 the markers are drawn on top at
	 * offsetX/offsetY and the preview is rendered from activeState on every frame.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);


		switch(mode)
		{
			case 4:
			case 8:

				canvas.save();
				canvas.translate(offsetX, offsetY);
				// Cached data is re-applied only when no marker drag holds live positions.
				if(mNeedRebuild)
				{
					applyPointData();
				}
				drawAllPoints(canvas);
				canvas.restore();

				//绘制覆盖区域
				renderPointCache(activeState);
				break;

			default:

				break;
		}
	}

	//保存控制点修改的数据
	public void savePointData()
	{
		// Each list's marker centers go through toDisplay and toNormalized and are written in
		// place into the same arrays and offsets applyPointData reads.
		if(FaceCache.rectExtras != null)
		{
			if(mFaceOutlinePoints != null)
			{
				setPointsFromArray(mFaceOutlinePoints, FaceCache.rectExtras[selectedIndex], 0);
			}
		}
		if(FaceCache.makeUpPointsA != null)
		{
			if(mEyebrowLPoints != null)
			{
				setPointsFromArray(mEyebrowLPoints, FaceCache.makeUpPointsA[selectedIndex], 0);
			}
			if(mEyebrowRPoints != null)
			{
				setPointsFromArray(mEyebrowRPoints, FaceCache.makeUpPointsA[selectedIndex], 8);
			}
		}
		if(FaceCache.makeUpPointsB != null)
		{
			if(mEyeLPoints != null)
			{
				setPointsFromArray(mEyeLPoints, FaceCache.makeUpPointsB[selectedIndex], 0);
			}
			if(mEyeRPoints != null)
			{
				setPointsFromArray(mEyeRPoints, FaceCache.makeUpPointsB[selectedIndex], 10);
			}
		}
		if(FaceCache.eyePoints != null)
		{
			if(mCheekPoints != null)
			{
				// Two cheek markers write only eyePoints; three also write the center into
				// chinPoints; any other count writes nothing.
				if(mCheekPoints.size() == 2)
				{
					setPointsFromArray(mCheekPoints, FaceCache.eyePoints[selectedIndex], 0);
				}
				else if(mCheekPoints.size() == 3)
				{
					savePointsWithCenter(mCheekPoints, FaceCache.eyePoints[selectedIndex], FaceCache.chinPoints[selectedIndex], 0);
				}
			}
		}
		if(FaceCache.lipPoints != null)
		{
			if(mLipPoints != null)
			{
				setPointsFromArray(mLipPoints, FaceCache.lipPoints[selectedIndex], 0);
			}
		}
		if(FaceCache.browPoints != null)
		{
			if(mNosePoints != null)
			{
				setPointsFromArray(mNosePoints, FaceCache.browPoints[selectedIndex], 0);
			}
		}
	}

	//矫正控制点
	protected void alignPoints()
	{
		//三角形控制点
		int[] triangleIds = new int[]{0, 2, 1, 3};
		// An eye needs at least four markers; markers 0, 2, 1, 3 are passed as a quad, the angle
		// comes from markers 0 and 2, and the others only settle the exact horizontal and vertical
		// cases.
		if(mEyeLPoints != null && mEyeLPoints.size() >= 4)
		{
			ArrayList<ZoomState> points = mEyeLPoints;
			ZoomState p1 = points.get(triangleIds[0]);
			mTmpPoints[0] = p1.pivotX + p1.panX;
			mTmpPoints[1] = p1.pivotY + p1.panY;
			p1 = points.get(triangleIds[1]);
			mTmpPoints[2] = p1.pivotX + p1.panX;
			mTmpPoints[3] = p1.pivotY + p1.panY;
			p1 = points.get(triangleIds[2]);
			mTmpPoints[4] = p1.pivotX + p1.panX;
			mTmpPoints[5] = p1.pivotY + p1.panY;
			p1 = points.get(triangleIds[3]);
			mTmpPoints[6] = p1.pivotX + p1.panX;
			mTmpPoints[7] = p1.pivotY + p1.panY;

			//计算旋转角度
			float angle = computeAngle(0, mTmpPoints);

			//控制点应用旋转角度
			for(int i = 0, len = points.size(); i < len; i++)
			{
				ZoomState p = points.get(i);
				p.angle = angle;
			}
		}
		if(mEyeRPoints != null && mEyeRPoints.size() >= 4)
		{
			ArrayList<ZoomState> points = mEyeRPoints;
			ZoomState p1 = points.get(triangleIds[0]);
			mTmpPoints[0] = p1.pivotX + p1.panX;
			mTmpPoints[1] = p1.pivotY + p1.panY;
			p1 = points.get(triangleIds[1]);
			mTmpPoints[2] = p1.pivotX + p1.panX;
			mTmpPoints[3] = p1.pivotY + p1.panY;
			p1 = points.get(triangleIds[2]);
			mTmpPoints[4] = p1.pivotX + p1.panX;
			mTmpPoints[5] = p1.pivotY + p1.panY;
			p1 = points.get(triangleIds[3]);
			mTmpPoints[6] = p1.pivotX + p1.panX;
			mTmpPoints[7] = p1.pivotY + p1.panY;

			//计算旋转角度
			float angle = computeAngle(0, mTmpPoints);

			//控制点应用旋转角度
			for(int i = 0, len = points.size(); i < len; i++)
			{
				ZoomState p = points.get(i);
				p.angle = angle;
			}
		}


		//嘴唇控制点
		triangleIds = new int[]{0, 3, 6, 8};
		// Lips need at least nine markers; the order passed is markers 0, 6, 3, 8, so the angle
		// runs from marker 0 to marker 6 and every lip marker gets it.
		if(mLipPoints != null && mLipPoints.size() > triangleIds[3])
		{
			ArrayList<ZoomState> points = mLipPoints;
			ZoomState p1 = points.get(triangleIds[0]);
			mTmpPoints[0] = p1.pivotX + p1.panX;
			mTmpPoints[1] = p1.pivotY + p1.panY;
			p1 = points.get(triangleIds[2]);
			mTmpPoints[2] = p1.pivotX + p1.panX;
			mTmpPoints[3] = p1.pivotY + p1.panY;
			p1 = points.get(triangleIds[1]);
			mTmpPoints[4] = p1.pivotX + p1.panX;
			mTmpPoints[5] = p1.pivotY + p1.panY;
			p1 = points.get(triangleIds[3]);
			mTmpPoints[6] = p1.pivotX + p1.panX;
			mTmpPoints[7] = p1.pivotY + p1.panY;

			//计算旋转角度
			float angle = computeAngle(0, mTmpPoints);

			//控制点应用旋转角度
			for(int i = 0, len = points.size(); i < len; i++)
			{
				ZoomState p = points.get(i);
				p.angle = angle;
			}
		}
	}

	//备份当前关键点数据
	public void saveSnapshot()
	{
		// With no face selected (-1) nothing is saved.
		if(selectedIndex == -1)
		{
			return;
		}

		// Each array is cloned, so later in-place writes by savePointData don't alter the
		// snapshot.
		if(FaceCache.rectExtras != null && FaceCache.rectExtras[selectedIndex] != null)
		{
			mSavedFaceOutline = FaceCache.rectExtras[selectedIndex].clone();
		}
		if(FaceCache.makeUpPointsA != null && FaceCache.makeUpPointsA[selectedIndex] != null)
		{
			mSavedEyebrows = FaceCache.makeUpPointsA[selectedIndex].clone();
		}
		if(FaceCache.makeUpPointsB != null && FaceCache.makeUpPointsB[selectedIndex] != null)
		{
			mSavedEyes = FaceCache.makeUpPointsB[selectedIndex].clone();
		}
		if(FaceCache.eyePoints != null && FaceCache.eyePoints[selectedIndex] != null)
		{
			mSavedCheeks =  FaceCache.eyePoints[selectedIndex].clone();
		}
		if(FaceCache.lipPoints != null && FaceCache.lipPoints[selectedIndex] != null)
		{
			mSavedLips = FaceCache.lipPoints[selectedIndex].clone();
		}
		if(FaceCache.browPoints != null && FaceCache.browPoints[selectedIndex] != null)
		{
			mSavedNose = FaceCache.browPoints[selectedIndex].clone();
		}
		if(FaceCache.chinPoints != null && FaceCache.chinPoints[selectedIndex] != null)
		{
			mSavedCheekCenter = FaceCache.chinPoints[selectedIndex].clone();
		}
		if(FaceCache.faces != null && FaceCache.faces[selectedIndex] != null)
		{
			// The face rect and makeup features come from the face object's getters and are cloned
			// as well.
			mSavedFaceRect = FaceCache.faces[selectedIndex].getFaceRect().clone();
		}
		if(FaceCache.faces != null && FaceCache.faces[selectedIndex] != null)
		{
			mSavedMakeupFeatures = FaceCache.faces[selectedIndex].getMakeUpFeatures().clone();
		}
	}

	//还原备份的关键点数据
	public void restoreSnapshot()
	{
		if(selectedIndex == -1)
		{
			return;
		}

		// The saved arrays themselves go back into FaceCache, not copies, so after a restore the
		// snapshot and the cache share those arrays.
		if(mSavedFaceOutline != null)
		{
			FaceCache.rectExtras[selectedIndex] = mSavedFaceOutline;
		}
		if(mSavedEyebrows != null)
		{
			FaceCache.makeUpPointsA[selectedIndex] = mSavedEyebrows;
		}
		if(mSavedEyes != null)
		{
			FaceCache.makeUpPointsB[selectedIndex] = mSavedEyes;
		}
		if(mSavedCheeks != null)
		{
			FaceCache.eyePoints[selectedIndex] = mSavedCheeks;
		}
		if(mSavedLips != null)
		{
			FaceCache.lipPoints[selectedIndex] = mSavedLips;
		}
		if(mSavedNose != null)
		{
			FaceCache.browPoints[selectedIndex] = mSavedNose;
		}
		if(mSavedCheekCenter != null)
		{
			FaceCache.chinPoints[selectedIndex] = mSavedCheekCenter;
		}
		if(mSavedFaceRect != null)
		{
			FaceCache.faces[selectedIndex].setFaceRect(mSavedFaceRect);
		}
		if(FaceCache.faces != null)
		{
			FaceCache.faces[selectedIndex].setMakeUpFeatures(mSavedMakeupFeatures);
		}

	}

	/**
	 * Flags are ORed in and can't be cleared here; bits 2 outline, 4 eyes, 8 eyebrows, 0x10 lips,
	 * 0x20 cheeks and 0x40 nose are what onActionDown tests.
	 */
	public void setCanTouchPosFlags(int mFlag)
	{
		this.mCanTouchPosFlags = mFlag | mCanTouchPosFlags;
	}

	/**
	 * The superclass keeps the callback too; mListener is set only when it also implements
	 * MakeupListener.
	 */
	@Override
	public void setControlCallback(TouchCallback callback)
	{
		super.setControlCallback(callback);
		if(callback != null && callback instanceof MakeupListener)
		{
			mListener = (MakeupListener) callback;
		}
	}

	/**
	 * ORs in display flags for drawAllPoints; zoomToPart matches only one flag at a time.
	 */
	public void setShowPosFlag(int flag)
	{
		mShowPosFlags = flag | mShowPosFlags;
	}

	//绘制点位图
	protected void drawPoint(final Canvas canvas, final ZoomState point)
	{
		//正在拖动的点不绘制到预览缓存中
		if(point == activeState && mHasCache && canvas == mTempCanvas)
		{
			// The dragged marker is left out of the preview so the spot under the finger stays
			// visible.
			return;
		}
		if(point != null)
		{
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setStrokeWidth(10f);

			// The matrix is rebuilt each draw: translate to the pivot (bitmap top-left), then
			// rotate about pivot plus pan, the bitmap center; a 40x40 marker at pivot (100,200)
			// turns about (120,220).
			point.matrix.reset();
			point.matrix.postTranslate(point.pivotX, point.pivotY);
			point.matrix.postRotate(point.angle, point.pivotX + point.panX, point.pivotY + point.panY);
			canvas.drawBitmap(point.bitmap, point.matrix, paint);
		}
	}

	//顿点转原图
	public boolean normalizedToLogic(float[] dst, float[] src)
	{
		// Returns false and leaves dst untouched when there is no imageState.
		boolean result = false;

		if(imageState != null)
		{
			// Each pair in [0,1] is scaled into the current logic image rect; with left 50 and
			// width 400, x 0.25 becomes 150; an odd trailing element is ignored.
			for(int i = 0, len = src.length / 2 * 2; i < len; i += 2)
			{
				RectF rect = getCurImgLogicRect();
				dst[i] = rect.left + rect.width() * src[i];
				dst[i + 1] = rect.top + rect.height() * src[i + 1];
			}
			result = true;
		}

		return result;
	}

	//查找类型
	protected MakeupType getMakeupType(ZoomState item)
	{
		// Lists are searched in a fixed order; cheek indexes 0 and 2 (the center) give CHEEK_L,
		// index 1 gives CHEEK_R, and a state in no list gives null.
		MakeupType result = null;

		int index = mEyebrowLPoints.indexOf(item);
		if(index > -1)
		{
			result = MakeupType.EYEBROW_L;
		}
		else if((index = mEyebrowRPoints.indexOf(item)) > -1)
		{
			result = MakeupType.EYEBROW_R;
		}
		else if((index = mEyeLPoints.indexOf(item)) > -1)
		{
			result = MakeupType.EYE_L;
		}
		else if((index = mEyeRPoints.indexOf(item)) > -1)
		{
			result = MakeupType.EYE_R;
		}
		else if((index = mLipPoints.indexOf(item)) > -1)
		{
			result = MakeupType.LIP;
		}
		else if((index = mNosePoints.indexOf(item)) > -1)
		{
			result = MakeupType.NOSE_l;
		}
		else if((index = mCheekPoints.indexOf(item)) == 0 || index == 2)
		{
			result = MakeupType.CHEEK_L;
		}
		else if(index == 1)
		{
			result = MakeupType.CHEEK_R;
		}

		return result;
	}

	//查询离有效距离且最近的控制点
	protected int findNearestPoint(final ArrayList<ZoomState> points, float x, float y, float radius)
	{
		// An empty or null list returns -1.
		int result = -1;

		if(points != null)
		{
			float dst = 0;
			float[] srcPoint = new float[2];
			float[] dstPoint = new float[2];
			for(int i = 0; i < points.size(); i++)
			{
				ZoomState p = points.get(i);
				srcPoint[0] = p.pivotX + p.panX;
				srcPoint[1] = p.pivotY + p.panY;
				toDisplay(dstPoint, srcPoint);

				float spacing = ImageUtils.Spacing(dstPoint[0] - x, dstPoint[1] - y);
				// Only a strictly smaller distance replaces the best, so the first of equal
				// candidates wins.
				if(i == 0 || dst > spacing)
				{
					dst = spacing;
					result = i;
				}
			}

			// The nearest marker is kept only within the radius; with radius 35, a distance of 40
			// gives -1.
			if(dst > radius)
			{
				result = -1;
			}
		}

		return result;
	}

	//同时移动多个控制点
	protected void movePoints(final ArrayList<? extends ZoomState> points, float x, float y)
	{
		// Every point moves by the same touch delta, after which the anchor advances as in
		// movePoint.
		int len = points.size();
		float dx = x - anchorX;
		float dy = y - anchorY;
		for(int i = 0; i < len; i++)
		{
			ZoomState p = points.get(i);
			p.pivotX += dx;
			p.pivotY += dy;
		}
		anchorX = x;
		anchorY = y;
	}

	@Override
	protected void onActionCancel(MotionEvent event)
	{
		// Saves like onActionUp, but only onBitmapUpdated(null, 0, 0) is reported afterward.
		if((mode == 4 || mode == 8) && (mIsGroupDrag || mIsOutlineDrag))
		{
			savePointData();
			FaceCache.applyAdjustments();
		}
		mNeedRebuild = true;

		super.onActionCancel(event);

		if(mListener != null)
		{
			mListener.onBitmapUpdated(null, 0, 0);
		}

	}

//=========================================辅助方法=============================================

	private ZoomState loadPointBitmap(int imageId)
	{
		// The pivot stays at 0 until data is applied; decodeResource is expected to return a
		// bitmap here, since its size is read right away.
		ZoomState p = new ZoomState();
		p.bitmap = BitmapFactory.decodeResource(getResources(), imageId);
		p.viewWidth = p.bitmap.getWidth();
		p.viewHeight = p.bitmap.getHeight();
		// pan is half the bitmap size, so pivot + pan is the visual center; a 48x48 marker gets
		// pan 24.
		p.panX = p.viewWidth / 2f;
		p.panY = p.viewHeight / 2f;
		return p;
	}

	//绘制所有关键点
	protected void drawAllPoints(Canvas canvas)
	{
		//脸型控制点
		if((mShowPosFlags & 2) != 0)
		{
			// Groups are drawn in a fixed order, so later groups sit on top of earlier ones where
			// they overlap.
			if(mFaceOutlinePoints != null)
			{
				for(int i = 0, len = mFaceOutlinePoints.size(); i < len; i++)
				{
					drawPoint(canvas, mFaceOutlinePoints.get(i));
				}
			}
		}

		//眉毛控制点
		if((mShowPosFlags & 8) != 0)
		{
			if(mEyebrowLPoints != null)
			{
				for(int i = 0, len = mEyebrowLPoints.size(); i < len; i++)
				{
					drawPoint(canvas, mEyebrowLPoints.get(i));
				}
			}
			if(mEyebrowRPoints != null)
			{
				for(int i = 0, len = mEyebrowRPoints.size(); i < len; i++)
				{
					drawPoint(canvas, mEyebrowRPoints.get(i));
				}
			}
		}

		//眼睛控制点
		if((mShowPosFlags & 4) != 0)
		{
			if(mEyeLPoints != null)
			{
				for(int i = 0, len = mEyeLPoints.size(); i < len; i++)
				{
					drawPoint(canvas, mEyeLPoints.get(i));
				}
			}
			if(mEyeRPoints != null)
			{
				for(int i = 0, len = mEyeRPoints.size(); i < len; i++)
				{
					drawPoint(canvas, mEyeRPoints.get(i));
				}
			}
		}

		//面颊控制点
		if((mShowPosFlags & 0x20) != 0)
		{
			if(mCheekPoints != null)
			{
				for(int i = 0, len = mCheekPoints.size(); i < len; i++)
				{
					drawPoint(canvas, mCheekPoints.get(i));
				}
			}
		}

		//嘴唇控制点
		if((mShowPosFlags & 0x10) != 0)
		{
			if(mLipPoints != null)
			{
				for(int i = 0, len = mLipPoints.size(); i < len; i++)
				{
					drawPoint(canvas, mLipPoints.get(i));
				}
			}
		}

		//鼻子
		if((mShowPosFlags & 0x40) != 0)
		{
			if(mNosePoints != null)
			{
				for(int i = 0, len = mNosePoints.size(); i < len; i++)
				{
					drawPoint(canvas, mNosePoints.get(i));
				}
			}
		}
	}

	private void collectPoints(final float[] pointsData, int offset, ArrayList<ZoomState> points)
	{
		// Buffers are reused for every pair to avoid per-point allocation.
		float[] srcPoint = new float[2];
		float[] dstPoint = new float[2];
		for(int i = 0, len = points.size(); i < len; i++)
		{
			// Pair i sits at offset + 2i; with offset 8, marker 1 reads floats 10 and 11.
			int idx = i * 2 + offset;
			srcPoint[0] = pointsData[idx];
			srcPoint[1] = pointsData[idx + 1];
			normalizedToLogic(dstPoint, srcPoint);

			ZoomState p = points.get(i);
			// pan is subtracted so the marker center, not its corner, lands on the point.
			p.pivotX = dstPoint[0] - p.panX;
			p.pivotY = dstPoint[1] - p.panY;
		}
	}

	//根据触摸位置决定预览窗口显示的位置
	protected void indexAt(float x, float y)
	{
		// Moves the preview only when the touch is inside the top-left or top-right square of side
		// 2 * mPreviewRadius; elsewhere the offset stays as it was.
		int size = mPreviewRadius * 2;
		// With width 1080 and size 312, a touch at (100,100) puts the preview at (768,0) and one
		// at (1000,100) puts it at (0,0).
		if(x < size && y < size)
		{
			mShowOffsetX = getWidth() - size;
			mShowOffsetY = 0;
		}
		else if(x > (getWidth() - size) && y < size)
		{
			mShowOffsetX = 0;
			mShowOffsetY = 0;
		}
	}

	private void setPointsWithCenter(float[] pointsData, float[] centerData, int offset, ArrayList<ZoomState> points)
	{
		// The first two markers always read from pointsData, so the list needs at least two.
		float[] srcPoint = new float[2];
		float[] dstPoint = new float[2];
		for(int i = 0; i < 2; i++)
		{
			int idx = i * 2 + offset;
			srcPoint[0] = pointsData[idx];
			srcPoint[1] = pointsData[idx + 1];
			normalizedToLogic(dstPoint, srcPoint);

			ZoomState p = points.get(i);
			p.pivotX = dstPoint[0] - p.panX;
			p.pivotY = dstPoint[1] - p.panY;
		}
		// Only a three-marker list takes its third position from centerData's first pair.
		if(points.size() == 3)
		{
			srcPoint[0] = centerData[0];
			srcPoint[1] = centerData[1];
			normalizedToLogic(dstPoint, srcPoint);

			ZoomState p = points.get(2);
			p.pivotX = dstPoint[0] - p.panX;
			p.pivotY = dstPoint[1] - p.panY;
		}
	}

	private void setPointsFromArray(ArrayList<ZoomState> points, float[] pointsData, int start)
	{
		// Inverse of collectPoints: marker center, then toDisplay, then toNormalized, written at
		// start + 2i.
		float[] srcPoint = new float[2];
		float[] dstPoint = new float[2];
		for(int i = 0, len = points.size(); i < len; i++)
		{
			ZoomState p = points.get(i);
			srcPoint[0] = p.pivotX + p.panX;
			srcPoint[1] = p.pivotY + p.panY;
			// toDisplay is applied in place before toNormalized.
			toDisplay(srcPoint, srcPoint);
			toNormalized(dstPoint, srcPoint);

			int idx = i * 2 + start;
			pointsData[idx] = dstPoint[0];
			pointsData[idx + 1] = dstPoint[1];
		}
	}

	//缩放视图到指定区域
	protected void zoomToRect(final RectF rect)
	{
		// Pending focus and center moves are cancelled so they don't fight this animation.
		removeCallbacks(focusRunnable);
		removeCallbacks(centerRunnable);
		//获取当前图片
		RectF imgRect = getCurImgLogicRect();
		RectF orgImgRect = getOrgImgShowRect();
		float toImageOrgScale = imgRect.width() / orgImgRect.width();
		float rectWidth = rect.width();
		float rectHeight = rect.height();
		// The scale fits the rect in the view; a 1080x1920 view and a 270x300 rect give min(4,
		// 6.4) = 4.
		float scale = Math.min(getWidth() * 1f / rectWidth, getHeight() * 1f / rectHeight);
		Matrix matrix = new Matrix();
		matrix.set(imageState.matrix);
		if(tween == null)
		{
			tween = new TweenLite();
		}
		this.scale = scale;
		scale = this.scale;
		matrix.postScale(scale, scale);
		// The whole bitmap is mapped through baseState and the scaled matrix to measure the
		// resulting width against the original show width.
		RectF dstRect = new RectF(0, 0, imageState.bitmap.getWidth(), imageState.bitmap.getHeight());
		Matrix ms[] = new Matrix[2];
		ms[0] = baseState.matrix;
		ms[1] = matrix;
		mapRect(dstRect, dstRect, ms);
		float toImageShowScale = dstRect.width() / orgImgRect.width();
		// If that width ratio passes maxScale or minScale, scale is reset to the limit divided by
		// the current-to-original ratio.
		if(toImageShowScale >= maxScale)
		{
			this.scale = maxScale / toImageOrgScale;
		}
		else if(toImageShowScale <= minScale)
		{
			this.scale = minScale / toImageOrgScale;
		}
		animateState(imageState, 0, 1, 500, 258);

		//移动矩形中心点到图像中心点
		PointF centerPoint = new PointF(rect.centerX(), rect.centerY());
		// The rect center goes through toDisplay and becomes the animated focus.
		toDisplay(centerPoint, centerPoint);
		focusX = centerPoint.x;
		focusY = centerPoint.y;
		clampToBounds(focusX, focusY);
		animateFocusTo(focusX, focusY);
	}

//=========================================数学类================================================

	private void savePointsWithCenter(ArrayList<ZoomState> points, float[] pointsData, float[] centerData, int offset)
	{
		// Writes nothing unless there are exactly three markers; the third marker's center goes
		// into centerData[0..1].
		float[] srcPoint = new float[2];
		float[] dstPoint = new float[2];
		if(points.size() == 3)
		{
			for(int i = 0; i < 2; i++)
			{
				ZoomState p = points.get(i);
				srcPoint[0] = p.pivotX + p.panX;
				srcPoint[1] = p.pivotY + p.panY;
				toDisplay(srcPoint, srcPoint);
				toNormalized(dstPoint, srcPoint);

				int idx = i * 2 + offset;
				pointsData[idx] = dstPoint[0];
				pointsData[idx + 1] = dstPoint[1];
			}

			// The third marker is the cheek center saved into chinPoints.
			ZoomState p = points.get(2);
			srcPoint[0] = p.pivotX + p.panX;
			srcPoint[1] = p.pivotY + p.panY;
			toDisplay(srcPoint, srcPoint);
			toNormalized(dstPoint, srcPoint);

			centerData[0] = dstPoint[0];
			centerData[1] = dstPoint[1];
		}
	}

	//计算水平旋转角度
	protected float computeAngle(float angle, float... points)
	{
		// Returns 0 for null or fewer than four values; otherwise the direction in degrees from
		// the first point to the second, minus angle.
		float result = 0;

		if(points != null && points.length >= 4)
		{
			// An odd trailing value is dropped from the count.
			int len = points.length & ~1;
			if(points[1] == points[3])
			{
				//水平
				if(len >= 6 && !(points[5] < points[1]) && (points[5] > points[1] || len >= 8 && !(points[7] >= points[1])))
				{
					// When both y values match, the result stays 0 unless the third y is greater,
					// or equal with the fourth y smaller, which gives -180.
					result = -180;
				}
			}
			else if(points[0] == points[2])
			{
				//垂直
				if(len >= 6 && !(points[4] > points[0]) && (points[4] < points[0] || len >= 8 && !(points[6] <= points[0])))
				{
					// When both x values match, -90 needs the third x smaller, or equal with the
					// fourth x larger; otherwise 90.
					result = -90f;
				}
				else
				{
					result = 90f;
				}
			}
			else
			{
				// atan covers only -90 to 90, so 180 is added when the first point lies right of
				// the second; (10,0) to (0,10) gives -45 + 180 = 135.
				result = (float) Math.toDegrees(Math.atan((double) (points[1] - points[3]) / (points[0] - points[2])));
				if(points[0] > points[2])
				{
					result += 180;
				}
			}
			// Every call here passes 0.
			result -= angle;
		}

		return result;
	}

	//缩放矩形
	public void scaleRect(RectF rect, float scale)
	{
		// Grows about the center; a 0.2-wide box from 0.3 with scale 1.2 becomes 0.28 to 0.52.
		float halfWidth = rect.width() * scale / 2f;
		float halfHeight = rect.height() * scale / 2f;
		float centerX = (rect.left + rect.right) / 2f;
		float centerY = (rect.top + rect.bottom) / 2f;
		rect.left = centerX - halfWidth;
		rect.right = centerX + halfWidth;
		rect.top = centerY - halfHeight;
		rect.bottom = centerY + halfHeight;
		// Edges are clamped to [0,1] because the rects are normalized image coordinates.
		if(rect.left < 0)
		{
			rect.left = 0;
		}
		else if(rect.left > 1)
		{
			rect.left = 1;
		}
		if(rect.right < 0)
		{
			rect.right = 0;
		}
		else if(rect.right > 1)
		{
			rect.right = 1;
		}
		if(rect.top < 0)
		{
			rect.top = 0;
		}
		else if(rect.top > 1)
		{
			rect.top = 1;
		}
		if(rect.bottom < 0)
		{
			rect.bottom = 0;
		}
		else if(rect.bottom > 1)
		{
			rect.bottom = 1;
		}
	}

	//顿点转范围矩形
	public RectF toBoundingRect(float[] pointsData, int offset, int len, RectF result)
	{
		// A given result is cleared and reused; otherwise a new one is made.
		if(result != null)
		{
			result.setEmpty();
		}
		else
		{
			result = new RectF();
		}
		// Too short or null data returns an empty rect.
		if(pointsData != null && pointsData.length >= (offset + len))
		{
			// The first pair sets all four edges and later pairs only widen them; an odd len drops
			// the last value.
			for(int i = 0, pointNum = len / 2 * 2; i < pointNum; i += 2)
			{
				if(i == 0)
				{
					//点
					result.left = pointsData[offset + i];
					result.right = pointsData[offset + i];
					result.top = pointsData[offset + i + 1];
					result.bottom = pointsData[offset + i + 1];
				}
				else
				{
					//X轴
					if(result.left > pointsData[offset + i])
					{
						// The else-if is enough because right never falls below left after the
						// first pair.
						result.left = pointsData[offset + i];
					}
					else if(result.right < pointsData[offset + i])
					{
						result.right = pointsData[offset + i];
					}
					//Y轴
					if(result.top > pointsData[offset + i + 1])
					{
						result.top = pointsData[offset + i + 1];
					}
					else if(result.bottom < pointsData[offset + i + 1])
					{
						result.bottom = pointsData[offset + i + 1];
					}
				}
			}
		}
		return result;
	}

	public RectF toBoundingRect(float[] pointsData, int offset, int len)
	{
		// Passing null returns a fresh RectF.
		return toBoundingRect(pointsData, offset, len, null);
	}

	//顿点在显示区域中的位置
	protected RectF toShowRect(RectF normalizedRect)
	{
		// Returns null for null input.
		RectF result = null;

		if(normalizedRect != null)
		{
			// Scales normalized edges into the current show rect; left 0.25 of a 400-wide rect at
			// x 40 gives 140.
			RectF showRect = getCurImgShowRect();
			result = new RectF();
			result.left = showRect.left + showRect.width() * normalizedRect.left;
			result.right = showRect.left + showRect.width() * normalizedRect.right;
			result.top = showRect.top + showRect.height() * normalizedRect.top;
			result.bottom = showRect.top + showRect.height() * normalizedRect.bottom;
		}

		return result;
	}

}

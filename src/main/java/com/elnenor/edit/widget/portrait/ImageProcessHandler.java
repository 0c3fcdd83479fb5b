/*
 * Runs image-processing jobs on the looper passed to the constructor. The `what` code of each
 * message picks a task type carried in `msg.obj`. The matching case copies or decodes the task's
 * bitmap, applies effects from the image libraries, stores the output in the task's `m_result` and
 * posts the same task object back to the result handler. Most tasks come back with `what` 10001
 * through `sendResult`. Filter and adjust tasks that write a JPEG post `what` 12000 directly after
 * writing. Face data is shared through the static `FaceCache`, and `detectFaces` tracks faces at
 * most once per handler until `release()` resets it.
 */
package com.elnenor.edit.widget.portrait;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import app.blur.BlurEffects;
import cn.garmevio.image.PocoFaceInfo;
import cn.garmevio.imagecore.ImageUtils;

import com.elnenor.edit.AdjustPageV2;
import com.elnenor.edit.facecache.FaceAdjustState;
import com.elnenor.edit.facecache.FaceCache;
import com.elnenor.image.BeautyFilters;
import com.elnenor.image.ImageComposer;
import com.elnenor.image.ImageEffects;
import com.elnenor.resource2.FilterRes;
import com.elnenor.setting.AppUserMode;
import com.elnenor.tracker.PocoFaceTracker;
import com.elnenor.utils.FileUtils2;
import com.elnenor.utils.ImageUtils2;
import com.elnenor.utils.ScreenScaleUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageProcessHandler extends Handler
{
	/**
	 * Volatile so that values set by the constructor or cleared by `release()` are visible to the
	 * thread that runs `handleMessage`.
	 */
	private volatile Handler m_resultHandler;
	private volatile Context m_context;
	/**
	 * Faces from the last `detectFaces` call in the filter case. They are passed to `applyFilter`
	 * even when the current task did not ask for detection, so a later task can reuse an earlier
	 * task's faces.
	 */
	private PocoFaceInfo[] m_faces;
	/**
	 * Once true, `detectFaces` returns the cached `FaceCache.faces` without tracking again, even
	 * for a different bitmap; only `release()` sets it back to false.
	 */
	private boolean m_detectedFaces = false;
	/**
	 * Set by `release()`; while true, `sendResult` posts nothing.
	 */
	private boolean m_released;

	public static class SaveTask extends ImageTask
	{
		public String m_outputPath;
	}

	public static class LandmarkTask extends ImageTask
	{
		public List<LandmarkPoint> m_lps;
	}

	/**
	 * With `m_isLocalFile` set, the image is decoded from `m_inputPath`, written to
	 * `m_outputPath`, and `m_saved` records whether that file exists after the write.
	 */
	public static class AdjustTask extends ImageTask
	{
		public AdjustPageV2.AdjustParams m_adjust;
		public String m_outputPath;
		public boolean m_saved;
		public boolean m_isLocalFile;
		public String m_inputPath;
	}

	/**
	 * `m_saveFile` changes both the source order (file before bitmap) and the output: the filtered
	 * image is blended at `m_alpha` percent over an unfiltered copy.
	 */
	public static class FilterTask extends ImageTask
	{
		public FilterRes m_filterRes;
		public boolean m_detectFaces;
		public boolean m_smooth;
		public boolean m_saveFile;
		public String m_outputPath;
		public boolean m_writeImmediately;
		public boolean m_saved;
	}

	/**
	 * `m_params` is keyed by 0 (female face params), 5 (male face params), 1 (strength) and 4
	 * (warp), matching the lookups in the 11000 case.
	 */
	public static class PortraitTask extends ImageTask
	{
		public AppUserMode m_userMode;
		public SparseArray<Object> m_params;
	}

	public static class FaceWarpTask extends ImageTask
	{
		public ArrayList<OffsetLandmark> m_dst;
		public ArrayList<OffsetLandmark> m_src;
	}

	/**
	 * Base task: the handler nulls `m_image` once it has taken a copy, puts its output in
	 * `m_result`, and reads `m_alpha` as a percentage in the filter case.
	 */
	public static class ImageTask
	{
		public Bitmap m_image;
		public String m_imagePath;
		public Bitmap m_result;
		public int m_alpha;
	}

	public static class FaceParams
	{
		public PocoFaceInfo[] m_faces;
		public float m_strength;
	}

	public static class StrengthParams
	{
		public float m_strength;
	}

	public static class WarpParams
	{
		public FaceAdjustState m_warp;
	}

	public ImageProcessHandler(Looper looper, Context context, Handler resultHandler)
	{
		super(looper);

		m_context = context;
		m_resultHandler = resultHandler;
	}

	/**
	 * A null message or an unknown `what` is ignored. Every case checks the type of `msg.obj`
	 * first, so a wrong payload produces no reply.
	 */
	@Override
	public void handleMessage(Message msg)
	{
		if (null != msg)
		{
			switch (msg.what)
			{
				// Prefers the already written file at `m_outputPath` as the result. Faces are
				// detected into `FaceCache` only when no face is selected or no rect extras are
				// cached. Without the file, `m_image` is used only for detection and `m_result`
				// stays null.
				case 10000:
					if (null != msg.obj && (msg.obj instanceof SaveTask))
					{
						SaveTask st = (SaveTask) msg.obj;
						// Drops the message's reference to the task so only the result message
						// holds it.
						msg.obj = null;
						if (FileUtils2.isFile2(st.m_outputPath))
						{
							Bitmap img = ImageUtils2.decodeBitmap(m_context, st.m_outputPath, true, ScreenScaleUtils.scaleByWidth1920Ratio(1920));
							if (null != img && !img.isRecycled())
								st.m_result = img;
							if (FaceCache.faceIndex == -1 || FaceCache.rectExtras == null)
							{
								if (null != img && !img.isRecycled())
								{
									st.m_result = img;
									FaceCache.detectFaces(m_context, img);
								}
							}
						}
						else
						{
							if (null != st.m_image && !st.m_image.isRecycled())
							{
								Bitmap img = st.m_image;
								st.m_image = null;
								if (FaceCache.faceIndex == -1 || FaceCache.rectExtras == null)
								{
									FaceCache.detectFaces(m_context, img);
								}
							}
						}
						sendResult(st);
					}
					break;

				case 11000:// 人像
					if (msg.obj instanceof PortraitTask)
					{
						PortraitTask pt = (PortraitTask) msg.obj;

						if (null != pt.m_image && !pt.m_image.isRecycled())
						{
							// Effects change pixels in place, so they run on a mutable ARGB_8888
							// copy rather than on the caller's bitmap.
							Bitmap img = pt.m_image.copy(Bitmap.Config.ARGB_8888, true);
							pt.m_image = null;
							SparseArray<Object> params = pt.m_params;
							if (null != params)
							{
								// 按用户模式选择参数键
								int key = -1;
								// User modes other than female and male get key -1; even if such
								// an entry exists, neither inner branch runs for them.
								if (pt.m_userMode == AppUserMode.female)
									key = 0;
								else if (pt.m_userMode == AppUserMode.male)
									key = 5;

								// Effects stack in a fixed order on the same bitmap: face beauty
								// first, then strength or skin tone (key 1), then the warp (key
								// 4). With null params, `m_result` stays null but the task is
								// still returned.
								if (params.indexOfKey(key) >= 0)
								{
									Object param = params.get(key);
									if (param instanceof FaceParams)
									{
										FaceParams fp = (FaceParams) param;
										if (pt.m_userMode == AppUserMode.female)
											PortraitFilters.applyFaceStrength(m_context, fp.m_faces, img, fp.m_strength);
										else if (pt.m_userMode == AppUserMode.male)
											BeautyFilters.applyManBeauty(img, fp.m_faces, (int) fp.m_strength);
									}
								}
								if (params.indexOfKey(1) >= 0)
								{
									Object param = params.get(1);
									if (param instanceof StrengthParams)
									{
										StrengthParams sp = (StrengthParams) param;
										if (pt.m_userMode == AppUserMode.female)
											PortraitFilters.applyStrength(m_context, img, sp.m_strength);
										else if (pt.m_userMode == AppUserMode.male)
											BeautyFilters.adjustSkinTone(img, m_context, (int) sp.m_strength);
									}
								}
								if (params.indexOfKey(4) >= 0)
								{
									Object param = params.get(4);
									if (param instanceof WarpParams)
										applyStrength(img, ((WarpParams) param).m_warp);
								}
								pt.m_result = img;
							}
						}
						sendResult(pt);
					}
					break;

				// Works on a copy, then clears the caller's landmark list, so the list must not be
				// reused after sending.
				case 10002:// 人脸关键点
					if (null != msg.obj && (msg.obj instanceof LandmarkTask))
					{
						LandmarkTask lt = (LandmarkTask) msg.obj;

						msg.obj = null;

						if (null != lt.m_image && !lt.m_image.isRecycled())
						{
							Bitmap dst = lt.m_image.copy(Bitmap.Config.ARGB_8888, true);
							applyLandmarks(dst, lt.m_lps);
							if (null != lt.m_lps)
								lt.m_lps.clear();
							lt.m_image = null;
							lt.m_result = dst;
						}
						sendResult(lt);
					}
					break;

				case 10003:
					if (null != msg.obj && (msg.obj instanceof FaceWarpTask))
					{
						FaceWarpTask ft = (FaceWarpTask) msg.obj;

						msg.obj = null;

						if (null != ft.m_image && !ft.m_image.isRecycled())
						{
							Bitmap image = ft.m_image.copy(Bitmap.Config.ARGB_8888, true);
							ft.m_image = null;
							// The mesh result may be a different bitmap than the copy, so the
							// returned reference is kept.
							image = applyMesh(m_context, image, ft.m_src, ft.m_dst);
							ft.m_result = image;
						}
						sendResult(ft);
					}
					break;

				case 10004:// 滤镜
					if (null != msg.obj && (msg.obj instanceof FilterTask))
					{
						FilterTask ft = (FilterTask) msg.obj;

						Bitmap img = null;
						Bitmap result = null;

						// When saving, a decodable file at `m_imagePath` wins over `m_image`;
						// otherwise the file is read only if `m_image` has been recycled.
						if (ft.m_saveFile)
						{
							if (FileUtils2.isFile2(ft.m_imagePath))
							{
								img = ImageUtils2.decodeBitmap(m_context, ft.m_imagePath, true, ScreenScaleUtils.scaleByWidth1920Ratio(1920));
								ft.m_image = null;
							}
							else if (null != ft.m_image)
							{
								if (!ft.m_image.isRecycled())
									img = ft.m_image.copy(Bitmap.Config.ARGB_8888, true);
								else if (FileUtils2.isFile2(ft.m_imagePath))
									img = ImageUtils2.decodeBitmap(m_context, ft.m_imagePath, true, ScreenScaleUtils.scaleByWidth1920Ratio(1920));
								ft.m_image = null;
							}

							// Keeps an unfiltered copy so the filtered image can later be drawn
							// over it at partial opacity.
							if (null != img)
							{
								result = img.copy(Bitmap.Config.ARGB_8888, true);
								Canvas cv = new Canvas(result);
								Paint paint = new Paint();
								paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
								cv.drawBitmap(img, new Matrix(), paint);
							}
						}
						else
						{
							if (null != ft.m_image)
							{
								if (!ft.m_image.isRecycled())
									img = ft.m_image.copy(Bitmap.Config.ARGB_8888, true);
								else if (FileUtils2.isFile2(ft.m_imagePath))
									img = ImageUtils2.decodeBitmap(m_context, ft.m_imagePath, true, ScreenScaleUtils.scaleByWidth1920Ratio(1920));
								ft.m_image = null;
							}
						}

						if (null != img)
						{
							if (!img.isRecycled())
							{
								// Blurs circles around detected faces only when the task asks for
								// detection.
								if (ft.m_detectFaces)
								{
									m_faces = detectFaces(img);
									if (null != m_context)
										ImageEffects.applyCircleBlurToFaces(img, m_context, m_faces);
								}
								if (null != ft.m_filterRes)
								{
									// If the first filter layer skips faces, faces are needed for
									// the composer; after the first detection this returns the
									// cached array.
									if (null != ft.m_filterRes.m_datas && ft.m_filterRes.m_datas.length > 0 &&
											ft.m_filterRes.m_datas[0].m_isSkipFace)
									{
										m_faces = detectFaces(img);
									}
									if (null != m_context)
										applyFilter(m_context, img, ft.m_filterRes, m_faces);
								}
								if (ft.m_smooth && null != m_context)
									ImageEffects.applyDarkconComposite(img, m_context);
								if (null != result)
								{
									Paint p = new Paint();
									p.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
									// `m_alpha` is a percentage: 60 gives 60 * 255 / 100 = 153.
									p.setAlpha((int) ((float) ft.m_alpha * 255f / 100f));
									Canvas cvs = new Canvas(result);
									cvs.drawBitmap(img, new Matrix(), p);
									ft.m_result = result;
								}
								else
									ft.m_result = img;
							}
						}
						if (ft.m_saveFile)
						{
							// Writes a quality-100 JPEG and reports through `what` 12000 with
							// `m_saved` taken from whether the file now exists; otherwise the
							// normal 10001 reply is used.
							if (ft.m_writeImmediately && !TextUtils.isEmpty(ft.m_outputPath))
							{
								ImageUtils.WriteJpg(ft.m_result, 100, ft.m_outputPath);
								ft.m_saved = (new File(ft.m_outputPath)).exists();
								Message message = new Message();
								message.what = 12000;
								message.obj = ft;
								if (null != m_resultHandler)
									m_resultHandler.sendMessage(message);
							}
							else
								sendResult(ft);
						}
						else
							sendResult(ft);
					}
					break;

				case 10005:// 其他亮度、饱和度等调整
					if (null != msg.obj && (msg.obj instanceof AdjustTask))
					{
						AdjustTask at = (AdjustTask) msg.obj;

						Bitmap img = null;

						// A local file is decoded first; `m_image` is the fallback when decoding
						// returns null.
						if (at.m_isLocalFile && FileUtils2.isFile2(at.m_inputPath))
						{
							img = ImageUtils2.decodeBitmap(m_context, at.m_inputPath, true, ScreenScaleUtils.scaleByWidth1920Ratio(1920));
							if (null == img && null != at.m_image && !at.m_image.isRecycled())
							{
								img = at.m_image.copy(Bitmap.Config.ARGB_8888, true);
								at.m_image = null;
							}
						}
						else
						{
							if (null != at.m_image && !at.m_image.isRecycled())
							{
								img = at.m_image.copy(Bitmap.Config.ARGB_8888, true);
								at.m_image = null;
							}
						}

						AdjustPageV2.AdjustParams at_m_adjust = at.m_adjust;

						if (null != img && null != at_m_adjust)
						{
							Bitmap dst;
							// Blur type chooses between circle and linear blur, which produce a
							// new bitmap; any other type adjusts the decoded image itself.
							if (at_m_adjust.blurType == AdjustPageV2.BlurType.辐射)
								dst = BlurEffects.applyCircleBlur(img);
							else if (at_m_adjust.blurType == AdjustPageV2.BlurType.线状)
								dst = BlurEffects.applyLinearBlur(img);
							else
								dst = img;

							ImageEffects.applyContrastBrightF(dst, (float) at_m_adjust.brightness);
							ImageEffects.applyContrast(dst, at_m_adjust.contrast);
							ImageEffects.applySaturation(dst, at_m_adjust.saturation);

							ImageEffects.applyWhiteBalance(dst, (float) at_m_adjust.warmth);
							ImageEffects.applyRetinex(dst, at_m_adjust.clarity);
							// Highlight and shadow are applied as two passes, each with the other
							// amount at zero.
							ImageEffects.applyHighlightShadow(dst, at_m_adjust.highlight, 0f);
							ImageEffects.applyHighlightShadow(dst, 0f, at_m_adjust.shadow);

							// Sharpening returns a bitmap, so `dst` is reassigned and the later
							// steps act on it.
							dst = ImageEffects.applySharpen(dst, at_m_adjust.sharpness);

							ImageEffects.applyFade(dst, (float) at_m_adjust.fade);
							ImageEffects.applyDarkenCorner(dst, (float) at_m_adjust.vignette);

							ImageEffects.applyNoise(dst, (float) at_m_adjust.grain);
							ImageEffects.applyHighlightTint(dst, at_m_adjust.highlightHue, at_m_adjust.highlightAlpha);
							ImageEffects.applyShadowTint(dst, at_m_adjust.shadowHue, at_m_adjust.shadowAlpha);

							if (null != dst)
								at.m_result = dst;

							// Local-file adjustments always post `what` 12000, with `m_saved`
							// false when no output path is given.
							if (at.m_isLocalFile)
							{
								if (!TextUtils.isEmpty(at.m_outputPath))
								{
									ImageUtils.WriteJpg(dst, 100, at.m_outputPath);
									at.m_saved = (new File(at.m_outputPath)).exists();
								}
								if (null != m_resultHandler)
								{
									Message message = new Message();
									message.what = 12000;
									message.obj = at;
									m_resultHandler.sendMessage(message);
								}
							}
							else
								sendResult(at);
						}
					}
					break;

				// Only decodes the file; when `m_imagePath` is not a file, no reply is sent.
				case 10006:
					if (null != msg.obj && (msg.obj instanceof ImageTask))
					{
						ImageTask t = (ImageTask) msg.obj;
						if (FileUtils2.isFile2(t.m_imagePath))
						{
							Bitmap image = ImageUtils2.decodeBitmap(m_context, t.m_imagePath, true, ScreenScaleUtils.scaleByWidth1920Ratio(1920));
							if (null != image && !image.isRecycled())
								t.m_result = image;
							t.m_image = null;
							t.m_imagePath = null;
							sendResult(t);
						}
					}
					break;

				// Posts a 10001 reply whose object is null.
				case 10007:
					sendResult(null);
					break;
			}
		}
	}

	/**
	 * Packs the points as interleaved x, y pairs plus a separate weight array. For example, 3
	 * points give 6 coordinates and 3 weights. A null or empty list leaves the bitmap untouched,
	 * and the same bitmap is returned.
	 */
	private Bitmap applyLandmarks(Bitmap bitmap, List<LandmarkPoint> lps)
	{
		if (null != lps)
		{
			int size = lps.size();
			if (size > 0)
			{
				float[] landmarks = new float[size << 1];
				float[] values = new float[size];
				LandmarkPoint lp;
				for (int i = 0; i < size; i++)
				{
					lp = lps.get(i);
					int offset = i << 1;
					landmarks[offset] = lp.x;
					landmarks[offset + 1] = lp.y;
					values[i] = lp.weight;
				}
				ImageEffects.applyBlemishRemoval(bitmap/*改图*/, landmarks, values, size);
			}
		}
		return bitmap;
	}

	/**
	 * For each of `faceCount` faces with a positive `lipValues` entry, applies `enlargeEyes` to
	 * the matching `FaceCache` face, using that index in both arrays.
	 */
	private Bitmap applyStrength(Bitmap target, FaceAdjustState strength)
	{
		if (null != target && null != strength)
		{
			if (strength.faceCount > 0)
			{
				for (int i = 0; i < strength.faceCount; i++)
				{
					if (null != FaceCache.faces && FaceCache.faces.length > 0)
					{
						if (strength.lipValues[i] > 0)
						{
							BeautyFilters.enlargeEyes(target, FaceCache.faces[i], strength.lipValues[i]);
						}
					}
				}
			}
		}

		return target;
	}

	/**
	 * Applies source offsets first, then destination offsets, each possibly returning a new
	 * bitmap.
	 */
	private Bitmap applyMesh(Context context, Bitmap bmp, ArrayList<OffsetLandmark> src, ArrayList<OffsetLandmark> dst)
	{
		Bitmap dstBitmap = bmp;
		if (null != dstBitmap)
		{
			dstBitmap = PortraitFilters.applySrcOffsets(context, dstBitmap, src);
			dstBitmap = PortraitFilters.applyDstOffsets(context, dstBitmap, dst);
		}
		return dstBitmap;
	}

	/**
	 * Entry 0 of `m_datas` is the base mask; entries 1..n-1 fill `srcs`, `modes` and `opacities`
	 * at index i-1. For example, 3 entries give arrays of length 2, and entry 2 goes into slot 1.
	 * Layers are composed into `dst` in place.
	 */
	private Bitmap applyFilter(Context context, Bitmap bmp, FilterRes filter, PocoFaceInfo[] faces)
	{
		Bitmap dst = bmp;

		if (null != dst && !dst.isRecycled())
		{
			if (null != context)
			{
				if (null != filter)
				{
					if (null != filter.m_datas && filter.m_datas.length > 0)
					{
						Bitmap mask_bg = null;
						Bitmap[] srcs = null;
						int[] modes = null;
						int[] opacities = null;
						boolean isSkipFace = false;

						int filterResCount = filter.m_datas.length;
						if (filterResCount > 1)
						{
							srcs = new Bitmap[filterResCount - 1];
							modes  = new int[filterResCount - 1];
							opacities  = new int[filterResCount - 1];
						}

						// 遍历滤镜数据
						for (int i = 0; i < filterResCount; i++)
						{
							FilterRes.FilterData filterData = filter.m_datas[i];
							// The loop stops at the first null entry or one missing a resource or
							// params, leaving later slots null or zero.
							if (null == filterData)
								break;

							if (null == filterData.getRes() || null == filterData.m_params)
								break;

							// 仅第一个需要滤镜需要跳过人脸
							if (i == 0)
							{
								isSkipFace = filterData.m_isSkipFace;
								try
								{
									if (filterData.getRes() instanceof String)// 路径
									{
										mask_bg = loadBitmap(context, (String) filterData.getRes());
									}
									else if (filterData.getRes() instanceof Integer)// 资源id
									{
										mask_bg = BitmapFactory.decodeResource(context.getResources(), (int)filterData.getRes());
									}
								} catch (Throwable e)
								{
									e.printStackTrace();
								}
							}
							else
							{
								if (srcs != null && srcs.length > (i - 1))
								{
									try
									{
										if (filterData.getRes() instanceof String)// 路径
										{
											srcs[i - 1] = loadBitmap(context, (String) filterData.getRes());
										}
										else if (filterData.getRes() instanceof Integer)// 资源id
										{
											srcs[i - 1] = BitmapFactory.decodeResource(context.getResources(), (int)filterData.getRes());
										}
									} catch (Throwable e)
									{
										e.printStackTrace();
									}
									// Mode and opacity are taken only when params hold exactly two
									// values; otherwise both stay 0.
									if (filterData.m_params != null && filterData.m_params.length == 2)
									{
										int cFlag = filterData.m_params[0];
										modes[i - 1] = cFlag;
										opacities[i - 1] = filterData.m_params[1];
									}
								}
							}
						}

						ImageComposer.composeLayers(dst/*改图*/, context, mask_bg, srcs, modes, opacities, faces, isSkipFace);
					}
				}
			}
		}

		return dst;
	}

	/**
	 * Tries a file path first, then the same path as an asset. Returns null when the asset cannot
	 * be opened or decoded, and the stream is closed in every case.
	 */
	@Nullable
	private Bitmap loadBitmap(Context context, String filePath)
	{
		if (FileUtils2.isFile2(filePath)) {
			return BitmapFactory.decodeFile(filePath);
		} else {
			InputStream is = null;
			try {
				is = context.getAssets().open(filePath);
				return BitmapFactory.decodeStream(is);
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				if (null != is) {
					try {
						is.close();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
	}

	/**
	 * Uses `obtainMessage` with `what` 10001. Nothing is posted once released or when no result
	 * handler is set.
	 */
	private void sendResult(Object task)
	{
		if (null != m_resultHandler && !m_released)
		{
			Message resultMsg = m_resultHandler.obtainMessage();
			resultMsg.what = 10001;
			resultMsg.obj = task;
			m_resultHandler.sendMessage(resultMsg);
		}
	}

	/**
	 * Drops the context and result handler. Resetting the detection flag makes the next
	 * `detectFaces` call track again.
	 */
	public void release()
	{
		m_released = true;

		m_context = null;
		m_resultHandler = null;
		m_faces = null;
		m_detectedFaces = false;
	}

	// 人脸只检测一次，之后返回缓存的结果
	private PocoFaceInfo[] detectFaces(Bitmap src)
	{
		// Tracking also refreshes the `FaceCache` features for this bitmap's size. Later calls
		// return whatever `FaceCache.faces` holds, which may have been set elsewhere.
		if (!m_detectedFaces && null != src && !src.isRecycled())
		{
			m_detectedFaces = true;
			FaceCache.faces = PocoFaceTracker.getInstance().trackFaces2(src);
			FaceCache.extractFeatures(src.getWidth(), src.getHeight());
		}
		return FaceCache.faces;
	}
}

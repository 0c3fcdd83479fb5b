/*
 * Turns a tracker's packed output for several faces into PocoFace objects and runs each face
 * through its own action detector. convert2PocoFace slices 212 landmark floats and three pose
 * angles per face, adjusts the angles in the caller's array, and passes them to createPocoFace.
 * createPocoFace builds a PocoFaceInfo (normalized points, a face box, radian angles rotated by
 * roll, a gender class) and then derives the action info from it. Detectors live in a static array
 * indexed by face position, and all of them are cleared when the face count changes.
 */
package cn.garmevio.image;

import android.graphics.RectF;

import com.elnenor.tracker.PocoFaceTracker;

public class MRFaceTransform extends FaceTransform {

	/**
	 * Holds one detector per face index, sized to the tracker's maximum and shared by all calls.
	 * Slots start null, and convert2PocoFace calls resetFaceAction whenever num differs from the
	 * stored count, so any num above zero fills them before first use.
	 */
	private static IFaceActionTransform[] faceActionTransforms =
			new MRFaceActionTransform[PocoFaceTracker.getInstance().getMaxFaceNum()];
	private static int faceCount = 0;

	/**
	 *  @param type  人脸信息类型 (0 前置摄像头，1.后置, 2 png图)
	 *  @param facePoints  人脸关键坐标点数据
	 *  @param pitch    抬头低头 (角度)
	 *  @param yaw      偏航角度 （角度）
	 *  @param roll     旋转角度 （角度）
	 *  @param isMirror       是否裁剪镜像 （当检测图片方式为未裁剪原图 需要mirror，裁剪则不需要）
	 *  @param imageWidth     图片宽度
	 *  @param imageHeight    图片高度
	 *  @param orientation    （当检测图片方式为裁剪原图时 需要传入下图orientation 否则为0即可）
	 *  @param degress       （当检测图片方式为未裁剪原图时 需要传入拍照的角度 否则为0即可）
	 * @param faceArea
	 * @param genderScores
	 *  @return PocoFace对象
	 */
	private static PocoFace createPocoFace(int type, float[] facePoints, float[] extraPoints, float pitch, float yaw, float roll, boolean isMirror, int imageWidth,
	                                       int imageHeight, int orientation, int degress,
	                                       IFaceActionTransform faceActionTransform, float[] genderScores, float[] faceArea) {

		// Returns null for missing or empty landmarks; the action info is built from the finished
		// face info, so it sees converted points and angles.
		if (facePoints != null && facePoints.length > 0) {
			PocoFace pocoFace = new PocoFace();
			pocoFace.faceInfo = createFaceInfo(type, facePoints, pitch, yaw, roll, isMirror, imageWidth, imageHeight,
					orientation, degress, genderScores, faceArea);
			pocoFace.faceActionInfo = getFaceActionInfo(type, pocoFace.faceInfo, faceActionTransform, imageWidth, imageHeight, orientation);

			return pocoFace;
		}

		return null;
	}

	/**
	 * Scratch buffer for one face's 212 values (106 x, y pairs), overwritten for each face; every
	 * branch of createFaceInfo copies into a new array, so earlier faces keep their points.
	 */
	private static float[] facePoints = new float[53*4];
	private static float[] faceSize = new float[2];
	/**
	 * @param faceInfoType //人脸信息类型 (0 前置摄像头，1.后置, 2 png图)
	 * @param facesdata
	 * @param num
	 * @param isMirror //是否镜像
	 * @param imageWidth
	 * @param imageHeight
	 * @param orientation	//（当检测图片方式为裁剪原图时 需要传入下图orientation 否则为0即可）
	 * @param degress		//（（当检测图片方式为未裁剪原图时 需要传入degress 否则为0即可）
	 * @param pitchYawRoll //抬头低头 偏移 旋转
	 * @param faceSizes	   //面部大小
	 * @param genderScores //性别打分信息
	 * @return
	 */
	public static PocoFace[] convert2PocoFace(int faceInfoType, float[] facesdata, int num, boolean isMirror, int imageWidth, int imageHeight,
	                                          int orientation, int degress, float[] pitchYawRoll, float[] faceSizes, float[] genderScores) {

		if (faceActionTransforms == null) {
			return null;
		}

		PocoFace[] pocoFaces = null;
		// Null or empty facesdata returns null; faces beyond the detector slots stay null entries
		// in an array of length num.
		if (facesdata != null && facesdata.length > 0) {
			// A changed face count clears every detector's history, so slot i starts fresh for
			// whichever face now arrives there.
			if (faceCount != num) {
				faceCount = num;
				MRFaceTransform.resetFaceAction(false);
			}
			pocoFaces = new PocoFace[num];
			for (int i = 0; i < num; ++i) {
				if ((i < faceActionTransforms.length)) {
				// facesdata holds 212 floats per face, so face i starts at i * 212; faceSizes
				// needs two values per face or the copy throws.
				System.arraycopy(facesdata, i * 53 * 4, facePoints, 0, 53 * 4);
				System.arraycopy(faceSizes, i * 2, faceSize, 0, 2);
					// Rewrites the caller's angles in place: roll becomes -(90 + roll), and
					// without mirroring yaw and roll are negated, e.g. roll 10 gives -100 and then
					// 100. A second call on the same array applies this again.
					pitchYawRoll[3 * i + 2] = -(90 + pitchYawRoll[3 * i + 2]);
					if (!isMirror) {
						pitchYawRoll[3 * i + 1] = -pitchYawRoll[3 * i + 1];
						pitchYawRoll[3 * i + 2] = -pitchYawRoll[3 * i + 2];
					}
					// The caller's genderScores fills both genderScores and faceArea: isFaceArea reads
					// four values of faceArea, and faceSize holds two.
					pocoFaces[i] = createPocoFace(faceInfoType, facePoints, null, pitchYawRoll[3 * i],
							pitchYawRoll[3 * i + 1], pitchYawRoll[3 * i + 2], isMirror, imageWidth, imageHeight, orientation, degress,
							faceActionTransforms[i], genderScores, genderScores);
				}
			}
		}
		return pocoFaces;
	}

	/**
	 * Passing true also zeroes faceCount, so the next conversion with any face present resets
	 * again; missing slots get a new detector and existing ones are cleared.
	 */
	public static void resetFaceAction(boolean isResetFaceCount) {
		if (isResetFaceCount) {
			faceCount = 0;
		}
		if (faceActionTransforms != null && faceActionTransforms.length > 0) {
			for (int i = 0; i < faceActionTransforms.length; ++i) {
				if (faceActionTransforms[i] == null) {
					faceActionTransforms[i] = new MRFaceActionTransform();
				} else {
					faceActionTransforms[i].resetAll();
				}
			}
		}
	}

	/**
	 *  @param type  人脸信息类型 (0 前置摄像头，1.后置, 2 png图)
	 *  @param facePoints  人脸关键坐标点数据
	 *  @param pitch    抬头低头 (角度)
	 *  @param yaw      偏航角度 （角度）
	 *  @param roll     旋转角度 （角度）
	 *  @param isMirror       是否裁剪镜像 （当检测图片方式为未裁剪原图 需要mirror，裁剪则不需要）
	 *  @param imageWidth     图片宽度
	 *  @param imageHeight    图片高度
	 *  @param orientation    前置摄像头时用于计算旋转角度
	 *  @param degress       （当检测图片方式为未裁剪原图时 需要传入拍照的角度 否则为0即可）
	 * @param faceArea
	 * @param genderScores
	 *  @return PocoFaceInfo对象
	 */
	private static PocoFaceInfo createFaceInfo(int type, float[] facePoints, float pitch, float yaw, float roll, boolean isMirror, int imageWidth,
	                                           int imageHeight, int orientation, int degress, float[] genderScores, float[] faceArea) {
		// Returns null for missing points; a type other than 0, 1 or 2 gets only a gender, and
		// genderScores must hold at least two values.
		PocoFaceInfo faceInfo = null;

		if (facePoints != null && facePoints.length > 0) {
			faceInfo = new PocoFaceInfo();

			switch (type) {
				// The front-camera branch measures x against imageHeight and y against imageWidth.
				// Mirroring at degress 180 reflects both before flipPoints, e.g. x 100 with height
				// 640 becomes 540.
				case 0://前置摄像头
					faceInfo.setFaceArea(faceArea);
					int size = facePoints.length / 2;
					faceInfo.setPointsCount(size);
					float[] p = new float[facePoints.length];
					System.arraycopy(facePoints, 0, p, 0, facePoints.length);
					if (isMirror) {
						if (degress == 180) {
							for (int n = 0; n < size; ++n) {
								p[n * 2 + 0] = imageHeight - facePoints[n * 2 + 0];
								p[n * 2 + 1] = imageWidth - facePoints[n * 2 + 1];
							}
						}
						flipPoints(p);
					}
					faceInfo.setPoints(p);

					RectF rect = faceInfo.getRect();
					if (rect == null) {
						rect = new RectF();
					}
					faceInfo.setRect(rect);
					// The rect attached to faceInfo is filled here from pixel coordinates, which
					// is why this runs before the normalizing loop, where e.g. x 320 with
					// imageHeight 640 becomes 0.5.
					setFaceInfoRect(rect, p, imageWidth, imageHeight);

					for (int n = 0; n < size; ++n) {
						p[n * 2 + 0] /= imageHeight;
						p[n * 2 + 1] /= imageWidth;
					}

					if (isMirror) {
						float pitch1 = pitch * (float) Math.PI / 180.f;
						float yaw1 = (float) Math.PI * yaw / 180.f;
						// Degrees become radians, and roll gains an offset per orientation: 0 adds
						// π/2, 1 adds nothing, 2 subtracts π/2, and any other value adds π.
						if (orientation == 0) {
							faceInfo.setRoll((float) (roll * Math.PI / 180.f + Math.PI / 2));
						} else if (orientation == 1) {
							faceInfo.setRoll((float) (roll * Math.PI / 180.f));
						} else if (orientation == 2) {
							faceInfo.setRoll((float) (roll * Math.PI / 180.f - Math.PI / 2));
						} else {
							faceInfo.setRoll((float) (roll * Math.PI / 180.f + Math.PI));
						}
						// Yaw and pitch are rotated by the final roll; with a roll of 0, yaw
						// becomes -pitch and pitch becomes yaw.
						faceInfo.setYaw((float) (yaw1 * Math.sin(faceInfo.getRoll()) - pitch1 * Math.cos(faceInfo.getRoll())));
						faceInfo.setPitch((float) (yaw1 * Math.cos(faceInfo.getRoll()) + pitch1 * Math.sin(faceInfo.getRoll())));
					} else {
						float pitch1 = pitch * (float) Math.PI / 180.f;
						// Without mirroring, yaw is negated before the rotation and the rotated
						// yaw is negated again, while the pitch formula is unchanged.
						float yaw1 = -(float) Math.PI * yaw / 180.f;
						if (orientation == 0) {
							faceInfo.setRoll((float) (roll * Math.PI / 180.f + Math.PI / 2));
						} else if (orientation == 1) {
							faceInfo.setRoll(roll * (float) Math.PI / 180.f);
						} else if (orientation == 2) {
							faceInfo.setRoll((float) (roll * Math.PI / 180.f - Math.PI / 2));
						} else {
							faceInfo.setRoll((float) (roll * Math.PI / 180.f + Math.PI));
						}
						faceInfo.setYaw((float)-(yaw1 * Math.sin(faceInfo.getRoll()) - pitch1 * Math.cos(faceInfo.getRoll())));
						faceInfo.setPitch((float)(yaw1 * Math.cos(faceInfo.getRoll()) + pitch1 * Math.sin(faceInfo.getRoll())));
					}
					break;
				case 1://后置摄像头
					int size1 = facePoints.length / 2;
					faceInfo.setPointsCount(size1);
					float[] p1 = new float[facePoints.length];
					faceInfo.setPoints(p1);
					// Each mirrored case divides x by imageHeight and y by imageWidth; 90 flips y,
					// 180 swaps the axes, 270 flips x, and any other value swaps and flips both.
					if (isMirror) {
						if (degress == 90) {
							for (int n = 0; n < size1; ++n) {
								p1[n * 2 + 0] = facePoints[n * 2 + 0] / imageHeight;
								p1[n * 2 + 1] = 1.f - facePoints[n * 2 + 1] / imageWidth;
							}
						} else if (degress == 180) {
							for (int n = 0; n < size1; ++n) {
								p1[n * 2 + 0] = facePoints[n * 2 + 1] / imageWidth;
								p1[n * 2 + 1] = facePoints[n * 2 + 0] / imageHeight;
							}
						} else if (degress == 270) {
							for (int n = 0; n < size1; ++n) {
								p1[n * 2 + 0] = 1.f - facePoints[n * 2 + 0] / imageHeight;
								p1[n * 2 + 1] = facePoints[n * 2 + 1] / imageWidth;
							}
						} else {
							for (int n = 0; n < size1; ++n) {
								p1[n * 2 + 0] = 1.f - facePoints[n * 2 + 1] / imageWidth;
								p1[n * 2 + 1] = 1.f - facePoints[n * 2 + 0] / imageHeight;
							}
						}
					} else {
						for (int n = 0; n < size1; ++n) {
							p1[n * 2 + 0] = facePoints[n * 2 + 0] / imageWidth;
							p1[n * 2 + 1] = facePoints[n * 2 + 1] / imageHeight;
						}
					}

					// The box comes from the raw, unrotated pixel points, even when the normalized
					// points above were rotated.
					int maxx = Integer.MIN_VALUE;
					int minx = Integer.MAX_VALUE;
					int maxy = Integer.MIN_VALUE;
					int miny = Integer.MAX_VALUE;
					for (int n = 0; n < size1; ++n) {
						minx = (int) Math.min(minx, facePoints[n * 2 + 0]);
						maxx = (int) Math.max(maxx, facePoints[n * 2 + 0]);

						miny = (int) Math.min(miny, facePoints[n * 2 + 1]);
						maxy = (int) Math.max(maxy, facePoints[n * 2 + 1]);
					}

					int width = (maxx - minx);
					int height = (maxy - miny);
					// The side is the mean of the extents, centered on the midpoint; x 100–200 and
					// y 150–230 give side 90 at (150, 190), so left 105, right 195, top 145,
					// bottom 235.
					int rectSize = (width + height) / 2;
					int px = (maxx + minx) / 2;
					int py = (maxy + miny) / 2;

					RectF rect1 = new RectF();
					// A box that would cross an edge is shifted inside it at full size; integer
					// halving drops one pixel from odd sides in the centered case.
					if (px - rectSize / 2 < 0) {
						rect1.left = 0;
						rect1.right = rectSize;
					} else if (px + rectSize / 2 > imageWidth - 1) {
						rect1.right = imageWidth - 1;
						rect1.left = imageWidth - 1 - rectSize;
					} else {
						rect1.left = px - rectSize / 2;
						rect1.right = px + rectSize / 2;
					}

					if (py - rectSize / 2 < 0) {
						rect1.top = 0;
						rect1.bottom = rectSize;
					} else if (py + rectSize / 2 > imageHeight - 1) {
						rect1.top = imageHeight - 1 - rectSize;
						rect1.bottom = imageHeight - 1;
					} else {
						rect1.top = py - rectSize / 2;
						rect1.bottom = py + rectSize / 2;
					}

					// E.g. left 105 in a 480-wide image becomes 0.21875.
					rect1.left /= imageWidth;
					rect1.right /= imageWidth;
					rect1.top /= imageHeight;
					rect1.bottom /= imageHeight;

					faceInfo.setRect(rect1);

					float pitch2 = pitch * (float) Math.PI / 180.f;
					float yaw2 = -(float) Math.PI * yaw / 180.f;

					// At degress 90 the -180 and +π cancel, leaving roll in radians; 180 adds
					// 3π/2, 270 adds π, and any other value adds π/2.
					if (degress == 90) {
						faceInfo.setRoll((roll - 180.f) * (float) Math.PI / 180.f + (float) Math.PI);
				} else if (degress == 180) {
						faceInfo.setRoll((roll + 180.f) * (float) Math.PI / 180.f + (float) Math.PI / 2);
					} else if (degress == 270) {
						faceInfo.setRoll((roll + 180.f) * (float) Math.PI / 180.f);
					} else {
						faceInfo.setRoll((roll + 90.f) * (float) Math.PI / 180.f);
					}
					faceInfo.setYaw((float) (yaw2 * Math.sin(faceInfo.getRoll()) - pitch2 * Math.cos(faceInfo.getRoll())));
					faceInfo.setPitch((float) (yaw2 * Math.cos(faceInfo.getRoll()) + pitch2 * Math.sin(faceInfo.getRoll())));

					break;
				case 2://png图
					int size2 = facePoints.length / 2;
					faceInfo.setPointsCount(size2);
					float[] p2 = new float[facePoints.length];
					faceInfo.setPoints(p2);
					// Still images are normalized directly by width and height and use the same
					// square box rule as the rear camera; roll is only converted to radians.
					for (int n = 0; n < size2; ++n) {
						p2[n * 2 + 0] = facePoints[n * 2 + 0] / imageWidth;
						p2[n * 2 + 1] = facePoints[n * 2 + 1] / imageHeight;
					}

					int maxx2 = Integer.MIN_VALUE;
					int miny2 = Integer.MAX_VALUE;
					int minx2 = Integer.MAX_VALUE;
					int maxy2 = Integer.MIN_VALUE;
					for (int n = 0; n < size2; ++n) {
						minx2 = (int) Math.min(minx2, facePoints[n * 2 + 0]);
						maxx2 = (int) Math.max(maxx2, facePoints[n * 2 + 0]);

						miny2 = (int) Math.min(miny2, facePoints[n * 2 + 1]);
						maxy2 = (int) Math.max(maxy2, facePoints[n * 2 + 1]);
					}

					RectF rect2 = new RectF();
					int rectSize2 = ((maxy2 - miny2) + (maxx2 - minx2)) / 2;
					int px2 = (maxx2 + minx2) / 2;
					int py2 = (maxy2 + miny2) / 2;

					if (px2 - rectSize2 / 2 < 0) {
						rect2.left = 0;
						rect2.right = rectSize2;
					} else if (px2 + rectSize2 / 2 > imageWidth - 1) {
						rect2.right = imageWidth - 1;
						rect2.left = imageWidth - 1 - rectSize2;
					} else {
						rect2.left = px2 - rectSize2 / 2;
						rect2.right = px2 + rectSize2 / 2;
					}

					if (py2 - rectSize2 / 2 < 0) {
						rect2.top = 0;
						rect2.bottom = rectSize2;
					} else if (py2 + rectSize2 / 2 > imageHeight - 1) {
						rect2.bottom = imageHeight - 1;
						rect2.top = imageHeight - 1 - rectSize2;
					} else {
						rect2.top = py2 - rectSize2 / 2;
						rect2.bottom = py2 + rectSize2 / 2;
					}

					rect2.left /= imageWidth;
					rect2.right /= imageWidth;
					rect2.top /= imageHeight;
					rect2.bottom /= imageHeight;

					faceInfo.setRect(rect2);

					faceInfo.setRoll((float) Math.PI * roll / 180.f);
					float yaw3 = -(float) Math.PI * yaw / 180.f;
					float pitch3 = pitch * (float) Math.PI / 180.f;
					faceInfo.setYaw((float) (yaw3 * Math.sin(faceInfo.getRoll()) - pitch3 * Math.cos(faceInfo.getRoll())));
					// The face rect below reads p2 up to index 211, so it needs the full 212-value
					// buffer that convert2PocoFace supplies.
					faceInfo.setPitch((float) (yaw3 * Math.cos(faceInfo.getRoll()) + pitch3 * Math.sin(faceInfo.getRoll())));

					// 人脸框 (left, top, width, height) 及部分关键点坐标、嘴部中心点
					faceInfo.setFaceRect(new float[]{rect2.left, rect2.top, rect2.width(), rect2.height(), p2[208], p2[209],
							p2[210], p2[211], (p2[196] + p2[204]) / 2.f, (p2[197] + p2[205]) / 2.f});
					break;
			}

			// E.g. (0, 0) gives 0, (0.3, 0.8) gives 2, and (-1, 0.5) gives 1, because only one
			// score has to be positive.
			if (genderScores[0] <= 0 && genderScores[1] <= 0) {
				faceInfo.setGender(0);
			} else {
				if (genderScores[1] > 0.75) {
					faceInfo.setGender(2);
				} else {
					faceInfo.setGender(1);
				}
			}

		}
		return faceInfo;
	}
}

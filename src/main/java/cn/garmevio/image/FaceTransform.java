/*
 * Rewrites face detection results held in 0..1 image-relative coordinates so they follow an image
 * that is cut evenly on every side, mirrored, or turned by a quarter turn. The PocoFace transforms
 * share one path: work on the given face or a new PocoFace built from it, rewrite the faceInfo
 * landmark pairs, rect and face rect, call calculateOpenGLPoints after the points and rect, then
 * apply the same mapping to the eyeball and extra arrays. Mirroring also reorders landmark indices
 * through swapLandmarkPairs so left and right features keep their numbers. Alongside sit
 * standalone reorderings of landmark arrays, a point distance, face-action flags computed through
 * an IFaceActionTransform, and a helper that derives a normalized box from pixel landmarks.
 */
package cn.garmevio.image;

import android.graphics.PointF;
import android.graphics.RectF;

import com.elnenor.face.FaceActionInfo;

public class FaceTransform
{
	/**
	 * Returns a new array holding one new PocoFace per input face, with every coordinate mapped by
	 * v' = (v - cutPercent) / (1 - 2 * cutPercent), the frame left once cutPercent is removed from
	 * each side; with cutPercent 0.1, 0.1 becomes 0, 0.5 stays 0.5 and 0.9 becomes 1. Null or
	 * empty input, or a cutPercent outside [0, 0.5), returns faces itself.
	 */
	public static PocoFace[] faceTransformCut(PocoFace[] faces, float cutPercent)
	{
		// The upper bound keeps the divisor 1 - 2 * cutPercent above zero; at 0.5 it would be
		// exactly zero.
		if(faces != null && faces.length != 0 && !(cutPercent < 0) && !(cutPercent >= 0.5f))
		{
			PocoFace[] ret = new PocoFace[faces.length];	//克隆对象必须先 new 一个新对象
			for(int i = 0; i < ret.length; i++)
			{
				// Each slot of the new array holds a PocoFace constructed from the matching input,
				// and all edits below go through that new object.
				ret[i] = new PocoFace(faces[i]);
				if(ret[i].faceInfo != null)
				{
					//调整人脸坐标和人脸信息
					float[] ss = ret[i].faceInfo.getPoints();
					if(ss != null)
					{
						// Points are interleaved x,y pairs and both axes take the same mapping, so
						// the loop runs over ss.length / 2 pairs and an odd trailing element is
						// left as is.
						for(int j = 0; j < ss.length / 2; j++)
						{
							ss[j * 2] = (ss[j * 2] - cutPercent) / (1 - cutPercent * 2);
							ss[j * 2 + 1] = (ss[j * 2 + 1] - cutPercent) / (1 - cutPercent * 2);
						}
					}
					RectF rect = ret[i].faceInfo.getRect();
					if(rect != null)
					{
						rect.left = (rect.left - cutPercent) / (1 - cutPercent * 2);
						rect.right = (rect.right - cutPercent) / (1 - cutPercent * 2);
						rect.top = (rect.top - cutPercent) / (1 - cutPercent * 2);
						rect.bottom = (rect.bottom - cutPercent) / (1 - cutPercent * 2);
					}
					float[] ff = ret[i].faceInfo.getFaceRect();
					if(ff != null)
					{
						for(int j = 0; j < ff.length; j++)
						{
							ff[j] = (ff[j] - cutPercent) / (1 - cutPercent * 2);
						}
						ret[i].faceInfo.setFaceRect(ff);
					}
				}
				// Called for every face, including one without faceInfo, once the faceInfo points
				// and rect are rescaled and before the eyeball and extra arrays are.
				ret[i].calculateOpenGLPoints();

				//调整眼球坐标
				if(ret[i].eyeBallCounter != null)
				{
					// Eyeball and extra arrays are flat float lists; every element, x or y alike,
					// takes the same cut mapping.
					float[] ss = ret[i].eyeBallCounter;
					for(int j = 0; j < ss.length; j++)
					{
						ss[j] = (ss[j] - cutPercent) / (1 - cutPercent * 2);
					}
				}
				if(ret[i].eyeBallCenter != null)
				{
					float[] ss = ret[i].eyeBallCenter;
					for(int j = 0; j < ss.length; j++)
					{
						ss[j] = (ss[j] - cutPercent) / (1 - cutPercent * 2);
					}
				}

				if(ret[i].extraPoints != null)
				{
					float[] ss = ret[i].extraPoints;
					for(int j = 0; j < ss.length; j++)
					{
						ss[j] = (ss[j] - cutPercent) / (1 - cutPercent * 2);
					}
				}
			}
			return ret;
		}
		return faces;
	}


	/**
	 * Applies the same cut mapping as the PocoFace array form to bare PocoFaceInfo objects:
	 * points, rect and face rect of a new PocoFaceInfo built from each entry. Inputs that fail the
	 * checks come back as the same array.
	 */
	public static PocoFaceInfo[] faceInfoTransformCut(PocoFaceInfo[] infos, float cutPercent)
	{
		if(infos != null && infos.length != 0 && !(cutPercent < 0) && !(cutPercent >= 0.5f))
		{
			PocoFaceInfo[] ret = new PocoFaceInfo[infos.length];	//克隆对象必须先 new 一个新对象

			for(int i = 0; i < ret.length; i++)
			{
				ret[i] = new PocoFaceInfo(infos[i]);
				if(ret[i] != null)
				{
					//调整人脸坐标和人脸信息
					float[] ss = ret[i].getPoints();
					if(ss != null)
					{
						for(int j = 0; j < ss.length / 2; j++)
						{
							ss[j * 2] = (ss[j * 2] - cutPercent) / (1 - cutPercent * 2);
							ss[j * 2 + 1] = (ss[j * 2 + 1] - cutPercent) / (1 - cutPercent * 2);
						}
					}
					RectF rect = ret[i].getRect();
					if(rect != null)
					{
						rect.left = (rect.left - cutPercent) / (1 - cutPercent * 2);
						rect.right = (rect.right - cutPercent) / (1 - cutPercent * 2);
						rect.top = (rect.top - cutPercent) / (1 - cutPercent * 2);
						rect.bottom = (rect.bottom - cutPercent) / (1 - cutPercent * 2);
					}

					float[] ff = ret[i].getFaceRect();
					if(ff != null)
					{
						for(int j = 0; j < ff.length; j++)
						{
							ff[j] = (ff[j] - cutPercent) / (1 - cutPercent * 2);
						}
						ret[i].setFaceRect(ff);
					}
				}
			}

			return ret;
		}
		return infos;
	}

	/**
	 * Single-face form: with copy true a new PocoFace built from src is edited and returned; with
	 * copy false src itself is edited after resetGLPoints. A null src or an out-of-range
	 * cutPercent returns src untouched, with no copy made.
	 */
	public static PocoFace faceTransformCut(PocoFace src, boolean copy, float cutPercent)
	{
		if(src != null && !(cutPercent < 0) && !(cutPercent >= 0.5f))
		{
			if(copy)
			{
				src = new PocoFace(src);
			}
			else
			{
				src.resetGLPoints();
			}

			if(src.faceInfo != null)
			{
				//调整人脸坐标和人脸信息
				float[] ss = src.faceInfo.getPoints();
				if(ss != null)
				{
					for(int i = 0; i < ss.length / 2; i++)
					{
						ss[i * 2] = (ss[i * 2] - cutPercent) / (1 - cutPercent * 2);
						ss[i * 2 + 1] = (ss[i * 2 + 1] - cutPercent) / (1 - cutPercent * 2);
					}
				}
				RectF rect = src.faceInfo.getRect();
				if(rect != null)
				{
					rect.left = (rect.left - cutPercent) / (1 - cutPercent * 2);
					rect.right = (rect.right - cutPercent) / (1 - cutPercent * 2);
					rect.top = (rect.top - cutPercent) / (1 - cutPercent * 2);
					rect.bottom = (rect.bottom - cutPercent) / (1 - cutPercent * 2);
				}
				// Runs once the points and rect hold cut coordinates, ahead of the face rect
				// rescale below.
				src.calculateOpenGLPoints();

				ss = src.faceInfo.getFaceRect();
				if(ss != null)
				{
					for(int i = 0; i < ss.length; i++)
					{
						ss[i] = (ss[i] - cutPercent) / (1 - cutPercent * 2);
					}
					src.faceInfo.setFaceRect(ss);
				}

			}

			//调整眼球坐标
			if(src.eyeBallCounter != null)
			{
				float[] ss = src.eyeBallCounter;
				for(int i = 0; i < ss.length; i++)
				{
					ss[i] = (ss[i] - cutPercent) / (1 - cutPercent * 2);
				}
			}
			if(src.eyeBallCenter != null)
			{
				float[] ss = src.eyeBallCenter;
				for(int i = 0; i < ss.length; i++)
				{
					ss[i] = (ss[i] - cutPercent) / (1 - cutPercent * 2);
				}
			}

			if(src.extraPoints != null)
			{
				float[] ss = src.extraPoints;
				for(int i = 0; i < ss.length; i++)
				{
					ss[i] = (ss[i] - cutPercent) / (1 - cutPercent * 2);
				}
			}
		}
		return src;
	}


	/**
	 * @param dir 翻转方向， 1：水平， 2：垂直， 3：水平+垂直
	 */
	public static PocoFace faceTransformFlip(PocoFace src, boolean copy, int dir)
	{
		// Only dir 1 to 3 are handled; any other value returns src untouched, with no copy or
		// reset. Each flipped coordinate maps to 1 - v, so under dir 1 a point at x 0.2 moves to
		// 0.8.
		if(src != null && dir > 0 && dir <= 3)
		{
			if(copy)
			{
				src = new PocoFace(src);
			}
			else
			{
				src.resetGLPoints();
			}

			if(src.faceInfo != null)
			{
				float[] ps = src.faceInfo.getPoints();
				if(ps != null)
				{
					flipCoordinates(ps, dir);
					// A horizontal mirror puts each landmark on the other side of the face, so
					// matching left/right pairs are swapped to keep each index naming the same
					// feature; a vertical flip keeps sides and skips this.
					if(dir == 1 || dir == 3)
					{
						swapLandmarkPairs(ps);
					}
				}

				RectF rect = src.faceInfo.getRect();
				if(rect != null)
				{
					// flipRect maps each edge on its own, so with left 0.2 and right 0.5 a dir 1
					// flip gives left 0.8 and right 0.5.
					flipRect(rect, dir);
				}

				src.calculateOpenGLPoints();

				ps = src.faceInfo.getFaceRect();
				if(ps != null)
				{
					// left, top, width, height, then points 104, 105 and the mouth centre: the size
					// stays, the far edge becomes the near one, and a mirror swaps 104 and 105.
					float w = ps[2], h = ps[3];
					// flipCoordinates walks the whole array as x,y pairs, so it also turns width
					// and height into 1 - w and 1 - h; that is why they are saved first and
					// written back after.
					flipCoordinates(ps, dir);
					// After the flip ps[0] is 1 - left, the image of the old left edge, which is
					// now the right edge; subtracting the width gives the new left: left 0.2,
					// width 0.3 gives 0.8 - 0.3 = 0.5, the mirror of the old right edge. dir 2
					// leaves x untouched, hence no shift.
					ps[0] -= (dir == 2) ? 0 : w;
					// Same reasoning for the top under dir 2 or 3; dir 1 leaves y untouched, hence
					// no shift.
					ps[1] -= (dir == 1) ? 0 : h;
					ps[2] = w;
					ps[3] = h;
					if(dir == 1 || dir == 3)
					{
						float tmp = ps[4];
						ps[4] = ps[6];
						ps[6] = tmp;
						tmp = ps[5];
						ps[5] = ps[7];
						ps[7] = tmp;
					}
					src.faceInfo.setFaceRect(ps);
				}
			}

			if(src.eyeBallCounter != null)
			{
				flipCoordinates(src.eyeBallCounter, dir);
			}
			if(src.eyeBallCenter != null)
			{
				flipCoordinates(src.eyeBallCenter, dir);
			}
			if(src.extraPoints != null)
			{
				flipCoordinates(src.extraPoints, dir);
			}
		}
		return src;
	}

	/**
	 * 左右互换关键点坐标，使用场景：左右翻转的时候，左右脸关键点坐标也要互换。
	 */
	private static void swapLandmarkPairs(float[] points)
	{
		// Point k lives at offsets 2k (x) and 2k + 1 (y), so each swap exchanges both elements of
		// two points in place. The array needs at least 212 floats, as the last swap reaches
		// offset 211; points named in no group (16, 43 to 46, 49, 87, 93, 98, 102) keep their
		// place.
		int i, index, pairIndex;
		float tmp;

		// 0-15 / 17-32 左右互换
		for(i = 0; i < 16; i++)
		{
			index = i << 1;
			// (32 - i) pairs point 0 with 32, 1 with 31 and so on, mirroring the range around
			// point 16.
			pairIndex = (32 - i) << 1;
			tmp = points[index];
			points[index] = points[pairIndex];
			points[pairIndex] = tmp;
			tmp = points[index + 1];
			points[index + 1] = points[pairIndex + 1];
			points[pairIndex + 1] = tmp;
		}
		// 33-37 / 38-42 左右互换
		for(i = 0; i < 5; i++)
		{
			index = (i + 33) << 1;
			pairIndex = (42 - i) << 1;
			tmp = points[index];
			points[index] = points[pairIndex];
			points[pairIndex] = tmp;
			tmp = points[index + 1];
			points[index + 1] = points[pairIndex + 1];
			points[pairIndex + 1] = tmp;
		}
		// 47-48 / 50-51 左右互换
		for(i = 0; i < 2; i++)
		{
			index = (i + 47) << 1;
			pairIndex = (51 - i) << 1;
			tmp = points[index];
			points[index] = points[pairIndex];
			points[pairIndex] = tmp;
			tmp = points[index + 1];
			points[index + 1] = points[pairIndex + 1];
			points[pairIndex + 1] = tmp;
		}

		// 52-55 / 58-61 左右互换
		for(i = 0; i < 4; i++)
		{
			index = (i + 52) << 1;
			pairIndex = (61 - i) << 1;
			tmp = points[index];
			points[index] = points[pairIndex];
			points[pairIndex] = tmp;
			tmp = points[index + 1];
			points[index + 1] = points[pairIndex + 1];
			points[pairIndex + 1] = tmp;
		}

		// 56 / 63 左右互换
		tmp = points[112];
		points[112] = points[126];
		points[126] = tmp;
		tmp = points[113];
		points[113] = points[127];
		points[127] = tmp;
		// 57 / 62 左右互换
		tmp = points[114];
		points[114] = points[124];
		points[124] = tmp;
		tmp = points[115];
		points[115] = points[125];
		points[125] = tmp;

		// 64-67 / 68-71 左右互换
		for(i = 0; i < 4; i++)
		{
			index = (i + 64) << 1;
			pairIndex = (71 - i) << 1;
			tmp = points[index];
			points[index] = points[pairIndex];
			points[pairIndex] = tmp;
			tmp = points[index + 1];
			points[index + 1] = points[pairIndex + 1];
			points[pairIndex + 1] = tmp;
		}
		// 72-74 / 75-77 左右互换
		for(i = 0; i < 3; i++)
		{
			index = (i + 72) << 1;
			// Unlike the other groups this one pairs in the same order, 72 with 75, 73 with 76 and
			// 74 with 77, not reversed.
			pairIndex = (i + 75) << 1;
			tmp = points[index];
			points[index] = points[pairIndex];
			points[pairIndex] = tmp;
			tmp = points[index + 1];
			points[index + 1] = points[pairIndex + 1];
			points[pairIndex + 1] = tmp;
		}

		// 78 / 79 左右互换
		tmp = points[156];
		points[156] = points[158];
		points[158] = tmp;
		tmp = points[157];
		points[157] = points[159];
		points[159] = tmp;
		// 80 / 81 左右互换
		tmp = points[160];
		points[160] = points[162];
		points[162] = tmp;
		tmp = points[161];
		points[161] = points[163];
		points[163] = tmp;
		// 82 / 83 左右互换
		tmp = points[164];
		points[164] = points[166];
		points[166] = tmp;
		tmp = points[165];
		points[165] = points[167];
		points[167] = tmp;

		// 84-86 / 88-90 左右互换
		for(i = 0; i < 3; i++)
		{
			index = (i + 84) << 1;
			pairIndex = (90 - i) << 1;
			tmp = points[index];
			points[index] = points[pairIndex];
			points[pairIndex] = tmp;
			tmp = points[index + 1];
			points[index + 1] = points[pairIndex + 1];
			points[pairIndex + 1] = tmp;
		}
		// 91-92 / 94-95 左右互换
		for(i = 0; i < 2; i++)
		{
			index = (i + 91) << 1;
			pairIndex = (95 - i) << 1;
			tmp = points[index];
			points[index] = points[pairIndex];
			points[pairIndex] = tmp;
			tmp = points[index + 1];
			points[index + 1] = points[pairIndex + 1];
			points[pairIndex + 1] = tmp;
		}
		// 96-97 / 99-100 左右互换
		for(i = 0; i < 2; i++)
		{
			index = (i + 96) << 1;
			pairIndex = (100 - i) << 1;
			tmp = points[index];
			points[index] = points[pairIndex];
			points[pairIndex] = tmp;
			tmp = points[index + 1];
			points[index + 1] = points[pairIndex + 1];
			points[pairIndex + 1] = tmp;
		}

		// 101 / 103 左右互换
		tmp = points[202];
		points[202] = points[206];
		points[206] = tmp;
		tmp = points[203];
		points[203] = points[207];
		points[207] = tmp;
		// 104 / 105 左右互换
		tmp = points[208];
		points[208] = points[210];
		points[210] = tmp;
		tmp = points[209];
		points[209] = points[211];
		points[211] = tmp;

	}

	/**
	 * 翻转1d float 点坐标
	 */
	private static void flipCoordinates(float[] points, int dir)
	{
		// Even offsets are x and odd offsets y; dir 2 and 3 read points[i + 1], so the array needs
		// an even length there. Any other dir leaves the array unchanged.
		if(dir == 1)
		{
			for(int i = 0; i < points.length; i += 2)
			{
				points[i] = 1 - points[i];    // x 坐标
			}
		}
		else if(dir == 2)
		{
			for(int i = 0; i < points.length; i += 2)
			{
				points[i + 1] = 1 - points[i + 1];    // y 坐标
			}
		}
		else if(dir == 3)
		{
			for(int i = 0; i < points.length; i += 2)
			{
				points[i] = 1 - points[i];    // x 坐标
				points[i + 1] = 1 - points[i + 1];    // y 坐标
			}
		}
	}

	/**
	 * 翻转RectF
	 */
	private static void flipRect(RectF rect, int dir)
	{
		// Any dir other than 1 to 3 leaves the rect as it is.
		if(dir == 1)
		{
			rect.left = 1 - rect.left;
			rect.right = 1 - rect.right;
		}
		else if(dir == 2)
		{
			rect.top = 1 - rect.top;
			rect.bottom = 1 - rect.bottom;
		}
		else if(dir == 3)
		{
			rect.left = 1 - rect.left;
			rect.right = 1 - rect.right;
			rect.top = 1 - rect.top;
			rect.bottom = 1 - rect.bottom;
		}
	}

	public static PocoFace faceTransformRotate(PocoFace src, boolean copy, int angle)
	{
		// Only quarter turns are applied; zero or any other angle returns src as given, with no
		// copy and no GL point reset.
		if(src != null && angle != 0)
		{
			if(angle == 90 || angle == 180 || angle == 270)
			{
				if(copy)
				{
					src = new PocoFace(src);
				}
				else
				{
					src.resetGLPoints();
				}

				if(src.faceInfo != null)
				{
					float[] ps = src.faceInfo.getPoints();
					if(ps != null)
					{
						rotatePoints(ps, angle);
					}

					RectF rect = src.faceInfo.getRect();
					if(rect != null)
					{
						rotateRect(rect, angle);
					}

					src.calculateOpenGLPoints();

					ps = src.faceInfo.getFaceRect();
					if(ps != null)
					{
						src.faceInfo.setFaceRect(ps);
					}
				}

				if(src.eyeBallCounter != null)
				{
					rotatePoints(src.eyeBallCounter, angle);
				}
				if(src.eyeBallCenter != null)
				{
					rotatePoints(src.eyeBallCenter, angle);
				}
				if(src.extraPoints != null)
				{
					rotatePoints(src.extraPoints, angle);
				}
			}
		}

		return src;
	}

	private static void rotatePoints(float[] points, int angle)
	{
		// The angle is tested per pair, and each pair is read before it is written: for 90, (0.2,
		// 0.3) becomes (0.7, 0.2); for 180, (0.8, 0.7); for 270, (0.3, 0.8).
		for(int i = 0; i < points.length; i += 2)
		{
			if(angle == 90)
			{
				float tmp = points[i];
				points[i] = 1 - points[i + 1];    // x 坐标
				points[i + 1] = tmp;    // y 坐标
			}
			else if(angle == 180)
			{
				points[i] = 1 - points[i];
				points[i + 1] = 1 - points[i + 1];
			}
			else if(angle == 270)
			{
				float tmp = points[i];
				points[i] = points[i + 1];    // x 坐标
				points[i + 1] = 1 - tmp;    // y 坐标
			}
		}
	}

	private static void rotateRect(RectF rect, int angle)
	{
		// Uses the same per-coordinate mapping as rotatePoints on the two corners; with left 0.1,
		// top 0.2, right 0.4, bottom 0.6, a 90 turn gives left 0.8, top 0.1, right 0.4, bottom
		// 0.4.
		if(angle == 90)
		{
			float tmp = rect.left;
			rect.left = 1 - rect.top;
			rect.top = tmp;
			tmp = rect.right;
			rect.right = 1 - rect.bottom;
			rect.bottom = tmp;
		}
		else if(angle == 180)
		{
			rect.left = 1 - rect.left;
			rect.right = 1 - rect.right;
			rect.top = 1 - rect.top;
			rect.bottom = 1 - rect.bottom;
		}
		else if(angle == 270)
		{
			float tmp = rect.left;
			rect.left = rect.top;
			rect.top = 1 - tmp;
			tmp = rect.right;
			rect.right = rect.bottom;
			rect.bottom = 1 - tmp;
		}

	}

	public static float[] flip66Points(float[] landmarks)
	{
		// Returns a reordered copy and always reads from the untouched input, so no write
		// overwrites a source still needed; coordinate values are not changed, only which index
		// holds which point. The fixed writes need at least 132 floats, and points never written,
		// such as 27 to 30 and 64, keep the copied values.
		if(landmarks == null)
		{
			return null;
		}
		float[] ret = new float[landmarks.length];
		System.arraycopy(landmarks, 0, ret, 0, ret.length);
		// 0-16 左右互换
		for(int i = 0; i <= 16; i++)
		{
			// Point i takes point 16 - i, since offset 32 - 2i is that point's x; so 0 trades with
			// 16 and 8 maps to itself.
			ret[i * 2] = landmarks[32 - i * 2];
			ret[i * 2 + 1] = landmarks[33 - i * 2];
		}
		// 17-26 左右互换
		for(int i = 17; i <= 26; i++)
		{
			ret[i * 2] = landmarks[52 - (i - 17) * 2];
			ret[i * 2 + 1] = landmarks[53 - (i - 17) * 2];
		}
		// 31-35 左右互换
		for(int i = 31; i <= 35; i++)
		{
			ret[i * 2] = landmarks[70 - (i - 31) * 2];
			ret[i * 2 + 1] = landmarks[71 - (i - 31) * 2];
		}
		// 36-45 左右互换
		for(int i = 36; i <= 45; i++)
		{
			ret[i * 2] = landmarks[90 - (i - 36) * 2];
			ret[i * 2 + 1] = landmarks[91 - (i - 36) * 2];
		}
		// 40-41 / 46-47 左右互换
		ret[80] = landmarks[94];
		ret[81] = landmarks[95];
		ret[82] = landmarks[92];
		ret[83] = landmarks[93];
		ret[94] = landmarks[80];
		ret[95] = landmarks[81];
		ret[92] = landmarks[82];
		ret[93] = landmarks[83];
		// 48-54 左右互换
		for(int i = 48; i <= 54; i++)
		{
			ret[i * 2] = landmarks[108 - (i - 48) * 2];
			ret[i * 2 + 1] = landmarks[109 - (i - 48) * 2];
		}
		// 55-59 左右互换
		for(int i = 55; i <= 59; i++)
		{
			ret[i * 2] = landmarks[118 - (i - 55) * 2];
			ret[i * 2 + 1] = landmarks[119 - (i - 55) * 2];
		}
		// Points 60 to 65 are handled one by one: 60 and 62 trade, 63 and 65 trade, and 61 stays
		// put.
		ret[120] = landmarks[124];
		ret[121] = landmarks[125];
		ret[126] = landmarks[130];
		ret[127] = landmarks[131];
		ret[122] = landmarks[122];
		ret[123] = landmarks[123];
		ret[124] = landmarks[120];
		ret[125] = landmarks[121];
		ret[130] = landmarks[126];
		ret[131] = landmarks[127];
		return ret;
	}

	/**
	 * Mirrors the landmark order of pointsIn in place and returns the same array; every read goes
	 * to the snapshot pTmp, so each pair is written as two one-way copies without losing a value.
	 * Needs at least 212 floats; points in no group (43 to 46, 49, 87, 93, 98, 102) keep their
	 * values.
	 */
	protected static float[] flipPoints(float[] pointsIn)
	{
		// 0-32 (圆形) 左右互换
		float[] pTmp = new float[pointsIn.length];
		System.arraycopy(pointsIn, 0, pTmp, 0, pointsIn.length);
		// Running i over all 33 contour points writes each pair from both sides and leaves point
		// 16 on itself.
		for(int i = 0; i < 33; i++)
		{
			pointsIn[2 * i] = pTmp[2 * (32 - i)];
			pointsIn[2 * i + 1] = pTmp[2 * (32 - i) + 1];
		}
		// 33-37 / 38-42 左右互换
		for(int i = 33; i <= 37; i++)
		{
			pointsIn[2 * i] = pTmp[2 * (42 - (i - 33))];
			pointsIn[2 * i + 1] = pTmp[2 * (42 - (i - 33)) + 1];
		}
		// 38-42 / 33-37 左右互换
		for(int i = 38; i <= 42; i++)
		{
			pointsIn[2 * i] = pTmp[2 * (37 - (i - 38))];
			pointsIn[2 * i + 1] = pTmp[2 * (37 - (i - 38)) + 1];
		}

		// 47-48 / 50-51 左右互换
		pointsIn[2 * 47] = pTmp[2 * 51];
		pointsIn[2 * 47 + 1] = pTmp[2 * 51 + 1];
		pointsIn[2 * 48] = pTmp[2 * 50];
		pointsIn[2 * 48 + 1] = pTmp[2 * 50 + 1];
		pointsIn[2 * 50] = pTmp[2 * 48];
		pointsIn[2 * 50 + 1] = pTmp[2 * 48 + 1];
		pointsIn[2 * 51] = pTmp[2 * 47];
		pointsIn[2 * 51 + 1] = pTmp[2 * 47 + 1];

		// 52-55 / 58-61 左右互换
		for(int i = 52; i <= 55; i++)
		{
			pointsIn[2 * i] = pTmp[2 * (61 - (i - 52))];
			pointsIn[2 * i + 1] = pTmp[2 * (61 - (i - 52)) + 1];
		}

		// 56-57 / 62-63 左右互换
		pointsIn[2 * 56] = pTmp[2 * 63];
		pointsIn[2 * 56 + 1] = pTmp[2 * 63 + 1];
		pointsIn[2 * 57] = pTmp[2 * 62];
		pointsIn[2 * 57 + 1] = pTmp[2 * 62 + 1];

		// 58-61 / 52-55 左右互换
		for(int i = 58; i <= 61; i++)
		{
			pointsIn[2 * i] = pTmp[2 * (55 - (i - 58))];
			pointsIn[2 * i + 1] = pTmp[2 * (55 - (i - 58)) + 1];
		}

		// 62-63 / 56-57 左右互换
		pointsIn[2 * 62] = pTmp[2 * 57];
		pointsIn[2 * 62 + 1] = pTmp[2 * 57 + 1];
		pointsIn[2 * 63] = pTmp[2 * 56];
		pointsIn[2 * 63 + 1] = pTmp[2 * 56 + 1];

		// 64-67 / 68-71 左右互换
		for(int i = 64; i <= 67; i++)
		{
			pointsIn[2 * i] = pTmp[2 * (71 - (i - 64))];
			pointsIn[2 * i + 1] = pTmp[2 * (71 - (i - 64)) + 1];
		}

		// 68-71 / 64-67 左右互换
		for(int i = 68; i <= 71; i++)
		{
			pointsIn[2 * i] = pTmp[2 * (67 - (i - 68))];
			pointsIn[2 * i + 1] = pTmp[2 * (67 - (i - 68)) + 1];
		}

		// 72-74 / 75-77 左右互换
		for(int i = 72; i <= 74; i++)
		{
			pointsIn[2 * i] = pTmp[2 * (i + 3)];
			pointsIn[2 * i + 1] = pTmp[2 * (i + 3) + 1];
		}
		// 75-77 / 72-74 左右互换
		for(int i = 75; i <= 77; i++)
		{
			pointsIn[2 * i] = pTmp[2 * (i - 3)];
			pointsIn[2 * i + 1] = pTmp[2 * (i - 3) + 1];
		}

		// 78 / 79 左右互换
		pointsIn[2 * 78] = pTmp[2 * 79];
		pointsIn[2 * 78 + 1] = pTmp[2 * 79 + 1];
		pointsIn[2 * 79] = pTmp[2 * 78];
		pointsIn[2 * 79 + 1] = pTmp[2 * 78 + 1];
		// 80 / 81 左右互换
		pointsIn[2 * 80] = pTmp[2 * 81];
		pointsIn[2 * 80 + 1] = pTmp[2 * 81 + 1];
		pointsIn[2 * 81] = pTmp[2 * 80];
		pointsIn[2 * 81 + 1] = pTmp[2 * 80 + 1];
		// 82 / 83 左右互换
		pointsIn[2 * 82] = pTmp[2 * 83];
		pointsIn[2 * 82 + 1] = pTmp[2 * 83 + 1];
		pointsIn[2 * 83] = pTmp[2 * 82];
		pointsIn[2 * 83 + 1] = pTmp[2 * 82 + 1];

		// 84-86 / 88-90 左右互换
		for(int i = 84; i <= 86; i++)
		{
			pointsIn[2 * i] = pTmp[2 * (90 - (i - 84))];
			pointsIn[2 * i + 1] = pTmp[2 * (90 - (i - 84)) + 1];
		}
		// 88-90 / 84-86 左右互换
		for(int i = 88; i <= 90; i++)
		{
			pointsIn[2 * i] = pTmp[2 * (86 - (i - 88))];
			pointsIn[2 * i + 1] = pTmp[2 * (86 - (i - 88)) + 1];
		}

		// 91-92 / 94-95 左右互换
		pointsIn[2 * 91] = pTmp[2 * 95];
		pointsIn[2 * 91 + 1] = pTmp[2 * 95 + 1];
		pointsIn[2 * 92] = pTmp[2 * 94];
		pointsIn[2 * 92 + 1] = pTmp[2 * 94 + 1];
		pointsIn[2 * 94] = pTmp[2 * 92];
		pointsIn[2 * 94 + 1] = pTmp[2 * 92 + 1];
		pointsIn[2 * 95] = pTmp[2 * 91];
		pointsIn[2 * 95 + 1] = pTmp[2 * 91 + 1];

		// 96-97 / 99-100 左右互换
		pointsIn[2 * 96] = pTmp[2 * 100];
		pointsIn[2 * 96 + 1] = pTmp[2 * 100 + 1];
		pointsIn[2 * 97] = pTmp[2 * 99];
		pointsIn[2 * 97 + 1] = pTmp[2 * 99 + 1];
		pointsIn[2 * 99] = pTmp[2 * 97];
		pointsIn[2 * 99 + 1] = pTmp[2 * 97 + 1];
		pointsIn[2 * 100] = pTmp[2 * 96];
		pointsIn[2 * 100 + 1] = pTmp[2 * 96 + 1];

		// 101 / 103, 104 / 105 左右互换
		pointsIn[2 * 101] = pTmp[2 * 103];
		pointsIn[2 * 101 + 1] = pTmp[2 * 103 + 1];
		pointsIn[2 * 103] = pTmp[2 * 101];
		pointsIn[2 * 103 + 1] = pTmp[2 * 101 + 1];
		pointsIn[2 * 104] = pTmp[2 * 105];
		pointsIn[2 * 104 + 1] = pTmp[2 * 105 + 1];
		pointsIn[2 * 105] = pTmp[2 * 104];
		pointsIn[2 * 105 + 1] = pTmp[2 * 104 + 1];
		return pointsIn;
	}

	/**
	 * Euclidean distance between the two points; (0, 0) and (3, 4) give 5.
	 */
	public static double getPointsLength(PointF p1, PointF p2)
	{
		return Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
	}

	/**
	 * Always returns a new FaceActionInfo, filled only when info has points, and transform is then
	 * required. Type 0 passes srcHeight before srcWidth to the landmark checks and also sets the
	 * face-area flag; types 1 and 2 pass srcWidth first; any other type gets only the yaw and
	 * pitch flags below.
	 */
	protected static FaceActionInfo getFaceActionInfo(int dataSourceType, PocoFaceInfo info, IFaceActionTransform transform, int srcWidth, int srcHeight, int rotateAngle)
	{
		FaceActionInfo actionInfo = new FaceActionInfo();
		if(info != null && info.getPoints() != null)
		{
			float[] points = info.getPoints();
			switch(dataSourceType)
			{
				case 0:
					actionInfo.setOpenMouth(transform.isOpenMouth(points, srcHeight, srcWidth));
					actionInfo.setTiaoMei(transform.isTiaoMei(points, srcHeight, srcWidth));
					actionInfo.setZhaYan(transform.isZhayan(points, srcHeight, srcWidth, info.getPitch()));
					actionInfo.setOpenEye(transform.isOpenEye(points, srcHeight, srcWidth));
					actionInfo.setFaceArea(transform.isFaceArea(info.getFaceArea(), srcHeight, srcWidth));
					break;
				case 1:
				case 2:
					actionInfo.setOpenMouth(transform.isOpenMouth(points, srcWidth, srcHeight));
					actionInfo.setTiaoMei(transform.isTiaoMei(points, srcWidth, srcHeight));
					actionInfo.setZhaYan(transform.isZhayan(points, srcWidth, srcHeight, info.getPitch()));
					actionInfo.setOpenEye(transform.isOpenEye(points, srcWidth, srcHeight));
					break;
			}

			// Head-pose flags depend only on yaw and pitch, so they are set whatever the data
			// source type.
			actionInfo.setFrontalFace(transform.isFrontalFace(info.getYaw(), info.getPitch()));
			actionInfo.setNodHead(transform.isNodHead(info.getPitch()));
			actionInfo.setRaisedHead(transform.isRaisedHead(info.getPitch()));
			actionInfo.setTurnLeft(transform.isTurnLeft(info.getYaw()));
			actionInfo.setTurnRight(transform.isTurnRight(info.getYaw()));
		}

		return actionInfo;
	}


	/**
	 * Builds a box with equal side in pixels around the landmarks and stores it in rect as
	 * fractions of width and height. faceData holds pixel x,y pairs; the last 8 pairs are left
	 * out, and so is any point not strictly inside the image.
	 */
	protected static void setFaceInfoRect(RectF rect, float[] faceData, int height, int width)
	{
		int leftW = Integer.MAX_VALUE;
		int rightW = Integer.MIN_VALUE;
		int top = Integer.MAX_VALUE;
		int down = Integer.MIN_VALUE;
		for(int i = 0; i < (faceData.length / 2 - 8); i++)
		{
			if((faceData[i * 2] > 0 && faceData[i * 2] < width) &&
					(faceData[i * 2 + 1] > 0 && faceData[i * 2 + 1] < height))
			{
				leftW = (int)Math.min(leftW, faceData[i * 2]);
				rightW = (int)Math.max(rightW, faceData[i * 2]);
				top = (int)Math.min(top, faceData[i * 2 + 1]);
				down = (int)Math.max(down, faceData[i * 2 + 1]);
			}
		}
		if(rect == null)
		{
			rect = new RectF();
		}
		// The side is the mean of the two spans: x from 40 to 60 and y from 30 to 70 give (20 +
		// 40) / 2 = 30, centred at (50, 50), so 35 to 65 on both axes before scaling.
		int length = ((rightW - leftW) + (down - top)) / 2;
		int x = (rightW + leftW) / 2;
		int y = (down + top) / 2;
		// A box that would cross an edge is moved to sit against it, keeping its side; integer
		// division halves the side, so a side of 31 gives 15 each way and a centred box spans 30.
		if(x - length / 2 < 0)
		{
			rect.left = 0;
			rect.right = length;
		}
		else if(x + length / 2 > width - 1)
		{
			rect.right = width - 1;
			rect.left = width - 1 - length;
		}
		else
		{
			rect.left = x - length / 2;
			rect.right = x + length / 2;
		}

		if(y - length / 2 < 0)
		{
			rect.top = 0;
			rect.bottom = length;
		}
		else if(y + length / 2 > height - 1)
		{
			rect.bottom = height - 1;
			rect.top = height - 1 - length;
		}
		else
		{
			rect.top = y - length / 2;
			rect.bottom = y + length / 2;
		}

		// Dividing by the image size turns pixels into the 0..1 range the transforms above work
		// in; with width 100, a left of 35 becomes 0.35.
		rect.left /= width;
		rect.right /= width;
		rect.top /= height;
		rect.bottom /= height;
	}

}

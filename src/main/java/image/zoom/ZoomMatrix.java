/*
 * Keeps the 4x4 OpenGL transform that places one image on a canvas, and edits it for fitting,
 * panning, pinch zoom, double-tap zoom and quarter turns, several of them animated with
 * ValueAnimator. The fit scales and minScale stay 0 until reset or rotate computes them. Six of
 * the seven public gesture methods return at once while the shared animating flag is set. Every
 * animation frame runs the caller's Runnable. getFinalMatrix returns a copy with x and y divided
 * by the view size.
 */
package image.zoom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.opengl.Matrix;

import androidx.annotation.Nullable;

import app.media.video.info.BaseVideoInfo;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.video.save.matrix.MatrixUtils;


public class ZoomMatrix {
	
	// current scale / rotation / translation of the image
	public float[] matrix = new float[16];
	
	/**
	 * Only reset writes this matrix, setting it to identity; getBaseMatrix returns copies of it.
	 */
	public float[] baseMatrix = new float[16];
	
	// matrix normalized by the view size, see updateFinalMatrix
	public float[] finalMatrix = new float[16];
	
	/**
	 * Scratch buffer that is rebuilt as a z-axis rotation on each animation frame.
	 */
	private final float[] rotationMatrix = new float[16];
	// scale that fits the image into the canvas
	private float scaleX, scaleY;
	/**
	 * Lower zoom limit: zoomAt clamps to it, and zoomToFit animates to it.
	 */
	public  float minScale;
	/**
	 * Fit scale times the current zoom. zoomAt multiplies it by each delta, animateScale sets it
	 * to fit × target, and rotate uses it as its starting scale.
	 */
	private float baseScaleX;
	private float baseScaleY;
	/**
	 * Zoom relative to the fit scale; zoomAt keeps it within minScale..2.
	 */
	private float scale = 1;
	/**
	 * Extra rotation in degrees on top of imageInfo.rotation; rotate keeps it at 0, 90, 180 or
	 * 270.
	 */
	private float rotation = 0;
	@Nullable
	public BaseVideoInfo imageInfo;
	/**
	 * Not a screen rectangle: left and top hold the transformed (-1,1) corner, right and bottom
	 * the (1,-1) corner, so top exceeds bottom when the image is unrotated.
	 */
	private RectF bounds = new RectF();
	
	private boolean animating = false;
	public  boolean dirty     = false;
	
	public IColorFilterRes colorFilterRes;
	public IBeautyData     beautyData;
	public String          name;
	
	private static int instanceCount = 0;
	
	public ZoomMatrix() {
		instanceCount++;
	}
	
	/**
	 * Computes the scale that fits the image's aspect ratio into the canvas and the smallest allowed scale.
	 */
	private void computeFitScale(float canvasWidth, float canvasHeight) {
		float vw = getAspectScale(canvasHeight);
		// Example: a 2×1 canvas with a 16:9 image gives vw = 1.778. That is above 1, so scaleX =
		// 1.778/2 = 0.889 and scaleY = 1.
		if (canvasWidth > canvasHeight) {
			if (vw > canvasHeight) {
				scaleX = vw / canvasWidth;
				scaleY = 1;
			} else {
				scaleX = canvasHeight / canvasWidth;
				scaleY = canvasHeight / vw;
			}
		} else {
			// Example: a 1×2 canvas with a 9:16 image gives vw = 0.5. That is not above 2, so
			// scaleX = 1 and scaleY = 1/0.5 = 2.
			if (vw > canvasHeight) {
				scaleX = vw / canvasHeight;
				scaleY = canvasWidth / canvasHeight;
			} else {
				scaleX = 1;
				scaleY = canvasWidth / vw;
			}
		}
		// The 2×1 case gives minScale = min(0.5/0.889, 1) = 0.5625; the 1×2 case gives min(1,
		// 1/2/2) = 0.25.
		float r = canvasHeight / canvasWidth;
		if (r > 1) {
			minScale = Math.min(1 / scaleX, 1 / scaleY / r);
		} else {
			minScale = Math.min(r / scaleX, 1 / scaleY);
		}
	}
	
	public void reset(float canvasWidth, float canvasHeight) {
		// rotation is zeroed before computeFitScale because getAspectScale adds it when deciding
		// whether to swap width and height.
		scale = 1;
		rotation = 0;
		computeFitScale(canvasWidth, canvasHeight);
		baseScaleX = this.scaleX;
		baseScaleY = this.scaleY;
		Matrix.setIdentityM(matrix, 0);
		Matrix.scaleM(matrix, 0, this.scaleX, this.scaleY, 1);
		Matrix.setIdentityM(baseMatrix, 0);
	}
	
	public float getScale() {
		return scale;
	}
	
	private void updateBounds() {
		// Example: after that reset, with no pan, left = -0.889, right = 0.889, top = 1 and bottom
		// = -1.
		bounds.left = matrix[ 4] - matrix[0] + matrix[12];
		bounds.top = matrix[ 5] - matrix[1] + matrix[13];
		bounds.right = matrix[0] - matrix[4] + matrix[12];
		bounds.bottom = matrix[1] - matrix[5] + matrix[13];
	}
	
	
	/**
	 * translate x , or y, clamped against the canvas bounds.
	 */
	public void constrainTranslate(float oridx, float oridy, float canvasWidth, float canvasHeight) {
		if (animating) return;
		float dx = oridx;
		// Negated because screen drags point down while the matrix y axis points up.
		float dy = -oridy;
		float negWidth = -canvasWidth;
		float negHeight = -canvasHeight;
		updateBounds();
		// With canvasWidth 1, left -0.5, right 0.5 and dx 2, left would reach 1.5, so dx is cut to
		// 1.5.
		if (bounds.right - bounds.left >= negWidth * 2) {
			if (bounds.left + dx > canvasWidth) {
				dx = canvasWidth - bounds.left;
			}
			if (bounds.right + dx < negWidth) {
				dx = negWidth - bounds.right;
			}
		} else {
			dx = 0;
		}
		// Vertical panning happens only for images at least 2 × canvasHeight tall. Even then, top
		// may not drop below canvasHeight and bottom may not rise above -canvasHeight.
		if (bounds.top - bounds.bottom >= canvasHeight * 2) {
			if (bounds.top + dy < canvasHeight) {
				dy = canvasHeight - bounds.top;
			}
			if (bounds.bottom + dy > negHeight) {
				dy = negHeight - bounds.bottom;
			}
		} else {
			dy = 0;
		}
		if (dx != 0 || dy != 0) {
			MatrixUtils.translateMatrix(matrix, 0, dx, dy, 0);
		}
		
	}
	
	
	public void zoomToFit(int viewW, int viewH, float oriWidth, float oriHeight, Runnable updateRunnable) {
		if (animating) return;
		float oldScale = scale;
		// The animation rebuilds matrix from the fit scale, so any pan is dropped.
		if (oldScale != minScale) {
			scale = minScale;
			animateScale(oldScale, scale, oriWidth, oriHeight, updateRunnable);
		}
	}
	
	/**
	 * scale image
	 */
	public void zoomAt(int viewW, int viewH, float centerScreenX, float centerScreenY, float deltaScale, float oriWidth, float oriHeight) {
		if (animating) return;
		float negWidth = -oriWidth;
		float negHeight = -oriHeight;
		// Example: scale 1.5 with deltaScale 1.6 would give 2.4, so deltaScale becomes 2/1.5 ≈
		// 1.333 and scale ends at 2.
		if (scale * deltaScale > 2) {
			deltaScale = 2 / scale;
		} else if (scale * deltaScale < minScale) {
			deltaScale = minScale / scale;
		}
		// Scaling only the first two columns leaves the translation alone, so the image centre
		// stays where it is.
		Matrix.scaleM(matrix, 0, deltaScale, deltaScale, 1);
		baseScaleX = baseScaleX * deltaScale;
		baseScaleY = baseScaleY * deltaScale;
		scale *= deltaScale;
		constrainCenter(oriWidth, oriHeight, negWidth, negHeight);
	}
	
	private void constrainCenter(float xLimit, float yLimit, float negWidth, float negHeight) {
		updateBounds();
		float dx = 0, dy = 0;
		// Recentres only when both corners lie past the limits in reversed order. Example: xLimit
		// 1, left 3, right -1 gives dx = -1, so left becomes 2 and right -2.
		if (bounds.left > xLimit && bounds.right < negWidth) {
			dx = -(bounds.right + bounds.left) / 2;
		}
		if (bounds.top < yLimit && bounds.bottom > negHeight) {
			dy = -(bounds.top + bounds.bottom) / 2;
		}
		if (dx != 0 || dy != 0) {
			MatrixUtils.translateMatrix(matrix, 0, dx, dy, 0);
		}
	}
	
	public void snapIntoBounds(float w, float h, Runnable updateRunnable) {
		float negWidth = -w;
		float negHeight = -h;
		float canvasHeight = h * 2;
		updateBounds();
		float dx = 0, dy = 0;
		// The w terms cancel, so dx = -(left+right)/2 and the horizontal midpoint moves to 0.
		if (bounds.right - bounds.left <= negWidth * 2) {
			dx = -((bounds.left - w) + (bounds.right - negWidth)) / 2;
		} else {
			if (bounds.left > w && bounds.right > negWidth) {
				dx = -Math.min(bounds.left - w, bounds.right - negWidth);
			} else if (bounds.left < w && bounds.right < negWidth) {
				dx = -Math.max(bounds.left - w, bounds.right - negWidth);
			}
		}
		// Example: h 1, top 0.8, bottom -0.4 gives dy = -0.2, so the image spans 0.6 to -0.6.
		if (bounds.top - bounds.bottom <= canvasHeight) {
			dy = -((bounds.top - h) + (bounds.bottom - negHeight)) / 2;
		} else {
			// Example: top 2.5 and bottom -0.5 give dy = -min(1.5, 0.5) = -0.5, putting bottom on
			// -1 without pulling top below 1. Left and right follow the same rule.
			if (bounds.top > h && bounds.bottom > negHeight) {
				dy = -Math.min(bounds.top - h, bounds.bottom - negHeight);
			} else if (bounds.top < h && bounds.bottom < negHeight) {
				dy = -Math.max(bounds.top - h, bounds.bottom - negHeight);
			}
		}
		if (dx != 0 || dy != 0) {
			animateTranslate(dx, dy, updateRunnable);
		}
	}
	
	/**
	 * Only entries 12 and 13 move, linearly over 300 ms; scale and rotation stay as they are.
	 */
	private void animateTranslate(final float dx, final float dy, final Runnable updateRunnable) {
		animating = true;
		final float startX = matrix[12];
		final float startY = matrix[13];
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float t = (float) animation.getAnimatedValue();
				matrix[12] = startX + dx * t;
				matrix[13] = startY + dy * t;
				updateRunnable.run();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				animating = false;
			}
		});
		animator.setDuration(300);
		animator.start();
	}
	
	private void animateScale(final float oldScale, final float newScale, final float oriWidth, final float oriHeight, final Runnable updateRunnable) {
		animating = true;
		final ValueAnimator animator = ValueAnimator.ofFloat(oldScale, newScale);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float s = (float) animation.getAnimatedValue();
				// Each frame rebuilds matrix as fit scale, then zoom s, then the current rotation,
				// so any pan is lost.
				Matrix.setIdentityM(matrix, 0);
				Matrix.scaleM(matrix, 0, scaleX, scaleY, 1);
				MatrixUtils.scaleMatrix(matrix, 0, s, s, 1);
				if (rotation != 0) {
					Matrix.setIdentityM(rotationMatrix, 0);
					Matrix.rotateM(rotationMatrix, 0, rotation, 0, 0, 1);
					com.elnenor.videosupportlibs.c.a.MatrixUtils.multiplyMatrices(matrix, 0, matrix, 0, rotationMatrix, 0);
				}
				updateRunnable.run();
			}
		});
		// Set to the final value before the animation runs, not when it ends.
		baseScaleX = this.scaleX * newScale;
		baseScaleY = this.scaleY * newScale;
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				animating = false;
			}
		});
		animator.setDuration(300);
		animator.start();
	}
	
	public float getAspectScale(float screenWidth) {
		if (imageInfo == null) {
			return 1;
		}
		int width = imageInfo.width;
		int height = imageInfo.height;
		// a quarter turn swaps width and height
		if ((imageInfo.rotation + rotation) % 180 != 0) {
			width = imageInfo.height;
			height = imageInfo.width;
		}
		// Example: 1920×1080 with a 90° total turn gives 0.5625; an argument of 0.6 is within
		// 0.05, so 0.6 is returned.
		float vw = width * 1.0f / height;
		if (Math.abs(screenWidth - vw) < 0.05f) {
			vw = screenWidth;
		}
		return vw;
	}
	
	public void rotate(boolean left, float viewW, float viewH, final Runnable updateRunnable) {
		if (animating) return;
		float oldRotation = (rotation + 360) % 360;
		// rotation changes before computeFitScale so that the new quarter turn swaps the aspect,
		// and the old baseScale values are saved as the animation's start.
		rotation = rotation + (left ? -90 : 90);
		rotation = (rotation + 360) % 360;
		final float oldX = this.baseScaleX;
		final float oldY = this.baseScaleY;
		computeFitScale(viewW, viewH);
		scale = 1;
		float newRotation = (rotation + 360) % 360;
		// animate across 0/360 the short way
		if (oldRotation == 0 && newRotation == 270) {
			oldRotation = 360;
		} else if (oldRotation == 270 && newRotation == 0) {
			oldRotation = -90;
		}
		animateRotateScale(oldX, this.scaleX, oldY, this.scaleY, oldRotation, newRotation, updateRunnable);
		baseScaleX = this.scaleX;
		baseScaleY = this.scaleY;
	}
	
	private void animateRotateScale(final float oldX, final float newX, final float oldY, final float newY, final float oldRotation, final float newRotation, final Runnable updateRunnable) {
		animating = true;
		final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float s = (float) animation.getAnimatedValue();
				// Axis scales and angle are interpolated together over 200 ms; no zoom is applied,
				// because rotate set scale to 1.
				float nsx = oldX + s * (newX - oldX);
				float nsy = oldY + s * (newY - oldY);
				Matrix.setIdentityM(matrix, 0);
				Matrix.scaleM(matrix, 0, nsx, nsy, 1);
				float nr = oldRotation + s * (newRotation - oldRotation);
				Matrix.setIdentityM(rotationMatrix, 0);
				Matrix.rotateM(rotationMatrix, 0, nr, 0, 0, 1);
				com.elnenor.videosupportlibs.c.a.MatrixUtils.multiplyMatrices(matrix, 0, matrix, 0, rotationMatrix, 0);
				updateRunnable.run();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				animating = false;
			}
		});
		animator.setDuration(200);
		animator.start();
	}
	
	public void zoomToOriginal(int viewW, int viewH, float oriWidth, float oriHeight, final Runnable updateRunnable) {
		if (animating) return;
		float oldScale = scale;
		if (oldScale != 1) {
			scale = 1;
			animateScale(oldScale, scale, oriWidth, oriHeight, updateRunnable);
		}
	}
	
	public void toggleZoom(int viewW, int viewH, float centerScreenX, float centerScreenY, float oriWidth, float oriHeight, Runnable updateRunnable) {
		if (animating) return;
		float startScale = scale;
		// Example: 0.7 goes to 1, exactly 2 goes to 1, and 1.3 or 2.5 go to 2.
		if (scale < 1) {
			scale = 1;
		} else if (scale == 2) {
			scale = 1;
			startScale = 2;
		} else {
			scale = 2;
		}
		animateScale(startScale, scale, oriWidth, oriHeight, updateRunnable);
	}
	
	/**
	 * 完整矩阵
	 */
	public void updateFinalMatrix(float viewW, float viewH) {
		// A zero size leaves that axis unscaled instead of dividing by zero; viewW 1080 multiplies
		// the x row by 1/1080.
		float scaleX = viewW != 0 ? 1 / Math.abs(viewW) : 1;
		float scaleY = viewH != 0 ? 1 / Math.abs(viewH) : 1;
		float[] vpos = new float[16];
		Matrix.setIdentityM(finalMatrix, 0);
		Matrix.setIdentityM(vpos, 0);
		Matrix.scaleM(vpos, 0, scaleX, scaleY, 1);
		// vpos on the left scales the output x and y rows of matrix, translation included.
		Matrix.multiplyMM(finalMatrix, 0, vpos, 0, matrix, 0);
	}
	
	/**
	 * 获取新数组
	 */
	public float[] getFinalMatrix(float viewW, float viewH) {
		updateFinalMatrix(viewW, viewH);
		// Recomputed on every call and then copied, so callers cannot change finalMatrix.
		float[] m = new float[finalMatrix.length];
		System.arraycopy(finalMatrix, 0, m, 0, finalMatrix.length);
		return m;
	}
	
	/**
	 * 获取新数组
	 */
	public float[] getBaseMatrix(float viewW, float viewH) {
		// Copied so that callers cannot change baseMatrix.
		float[] m = new float[baseMatrix.length];
		System.arraycopy(baseMatrix, 0, m, 0, baseMatrix.length);
		return m;
	}
}

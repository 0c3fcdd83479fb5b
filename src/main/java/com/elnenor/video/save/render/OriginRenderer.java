/*
 * Draws a bitmap, uploaded as an OpenGL ES texture, through a shader program inherited from
 * GlRenderer. setBitmap stores the texture id that bindSourceTexture binds at draw time, and draw
 * passes the model and projection matrices to drawFrame.
 */
package com.elnenor.video.save.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.elnenor.camera21lite.R;

import media.base.video.gl.filter.GlRenderer;
import app.media.video.render.gl.ShaderLoader;

public class OriginRenderer extends GlRenderer {
	private float[] modelMatrix;
	private float[] projectionMatrix;
	private int textureId = -1;

	private int sourceImageLocation;

	public OriginRenderer(Context context) {
		super(context);
		modelMatrix = new float[16];
		projectionMatrix = new float[16];
		Matrix.setIdentityM(modelMatrix, 0);
		Matrix.setIdentityM(projectionMatrix, 0);
		// Column-major entries 5 and 13 give y' = 1 - y, so y=0 maps to 1 and y=1 to 0, flipping
		// the image vertically.
		projectionMatrix[5] = -1f;
		projectionMatrix[13] = 1f;
		initProgram(R.raw.vertex_shader, R.raw.fragment_origin_shader);
	}

	public void setTranslateScale(float x, float y, float s, float scaleY) {
		Matrix.setIdentityM(modelMatrix, 0);
		Matrix.translateM(modelMatrix, 0, x, y, 0);
		// The vertex is scaled first, then translated; with x=0.5 and s=2, a vertex at x=1 lands
		// at 2.5.
		Matrix.scaleM(modelMatrix, 0, s, scaleY, 1);
	}

	@Override
	protected void fetchUniformLocations(int program) {
		sourceImageLocation=GLES20.glGetUniformLocation(program,"sourceImage");
	}

	@Override
	public void release() {
		super.release();
		if (textureId != -1) {
			GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
			// Resetting to -1 makes a second release skip the delete.
			textureId = -1;
		}
	}

	public void draw() {
		super.drawFrame(0, modelMatrix, projectionMatrix);
	}

	public void setBitmap(Bitmap bitmap) {
		textureId = ShaderLoader.loadTexture(textureId, bitmap);
	}

	@Override
	protected void bindSourceTexture(int textureIndex) {
		// The textureIndex argument is ignored; unit 1 is always used, and the sampler uniform is
		// set to the same unit.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glUniform1i(sourceImageLocation,1);
	}

	@Override
	protected void onBeforeDraw() {

	}
}

/*
 * Declares JNI entry points for photo-edit and transition filters; the static block calls
 * PGLNativeIpl.Init() during class initialization, before any native here can be invoked. Most
 * filter groups pair a no-argument method returning a long with update, render and release methods
 * that take a long first, which Java never reads or stores. Inputs and outputs travel as
 * CRenderHelper framebuffer and texture holders. A few calls take an Android Bitmap, int arrays or
 * bare int ids instead. The transition loaders stand apart: they take nothing and return an int.
 */
package cn.garmevio.pgles;

import android.graphics.Bitmap;

public class EditProcessNative
{
	//ImpressionFilter API
	public native static long ImpressionFilterInit();
	/**
	 * Each Impression setting has its own setter taking the handle and a single float. The
	 * highlight-colour, shadow-colour, noise and noise-texture setters break this pattern.
	 */
	public native static void updateImpressionSharpnessParams(long ptr,float sharpness);
	public native static void updateImpressionTemperatureParams(long ptr,float temperature);
	public native static void updateImpressionExposureParams(long ptr,float exposure);
	public native static void updateImpressionContrastParams(long ptr,float contrast);
	public native static void updateImpressionHighLightParams(long ptr,float highLight);
	public native static void updateImpressionHighLightColorParams(long ptr,int color, float alpha);
	public native static void updateImpressionShadowParams(long ptr,float shadow);
	public native static void updateImpressionShadowColorParams(long ptr,int color, float alpha);
	public native static void updateImpressionSaturationParams(long ptr,float saturation);
	public native static void updateImpressionHueParams(long ptr,float hue);
	public native static void updateImpressionFadeParams(long ptr,float fade);
	public native static void updateImpressionDarkenParams(long ptr,float darken);
	public native static void updateImpressionNoiseParams(long ptr,float strength, float width);
	/**
	 * The noise texture arrives as a bare int id plus an int alpha rather than a
	 * CRenderHelper.PORSCGLTexture holder, so no size travels with it.
	 */
	public native static void updateImpressionNoiseTexture(long ptr,int texture, int alpha);
	public native static void updateImpressionSkinParams(long ptr,float skinlevel);
	/**
	 * Three render entry points share the Impression handle: this one and the Fade and Noise
	 * variants. Each takes an output framebuffer and an input texture.
	 */
	public native static void RenderImpressionFilter(long ptr, CRenderHelper.PORSCGLFramebuffer outfbo, CRenderHelper.PORSCGLTexture intexture);
	public native static void RenderImpressionFadeFilter(long ptr,CRenderHelper.PORSCGLFramebuffer outfbo, CRenderHelper.PORSCGLTexture intexture);
	public native static void RenderImpressionNoiseFilter(long ptr,CRenderHelper.PORSCGLFramebuffer outfbo, CRenderHelper.PORSCGLTexture intexture);
	public native static void releaseImpressionFilter(long  ptr);

		//CannabisleafFilter API
	public native static long initCannabisleafFilter();
	public native static void updateCannabisleafParams(long ptr,float progress);
	/**
	 * Cannabisleaf renders from two textures, imgtexture and intexture, into one framebuffer.
	 */
	public native static void RenderCannabisleafFilter(long ptr,CRenderHelper.PORSCGLFramebuffer outfbo, CRenderHelper.PORSCGLTexture imgtexture,CRenderHelper.PORSCGLTexture intexture);
	public native static void releaseCannabisleafFilter(long ptr);

    //LevelEditFilterHelper
	public native static void upDateLevelEditFrameBuffer(long  ptr, CRenderHelper.PORSCGLFramebuffer outFBO,CRenderHelper.PORSCGLFramebuffer levelFBO, CRenderHelper.PORSCGLFramebuffer hsvLevelFBO);
	/**
	 * The android.graphics.Bitmap goes to native code as an object reference. The two level groups
	 * are the only ones in this class fed a Bitmap.
	 */
	public native static void edittoolLevelContentChanged(long lptr, Bitmap bitmap);

	public native static long LevelEditFilterInit();
	/**
	 * Curve points go in as four int arrays, one each for the r, g, b and m parameters, and Java
	 * does not check their lengths or nulls.
	 */
	public native static void updateCurvePointsParam(long lptr, int[] rpoints,int[] gpoints, int[] bpoints, int[] mpoints);
	public native static void updateLevelEditParams(long lptr,float level);
	public native static void RenderLevelFilter(long lptr, CRenderHelper.PORSCGLFramebuffer outFBO, CRenderHelper.PORSCGLTexture intexture);
	public native static void releaseLevelEditFilter(long lptr);

	//LevelEnhanceEditFilterHelper
	public native static void edittoolLevelEnhanceContentChanged(long lptr, Bitmap bitmap);

	public native static long LevelEnhanceEditFilterInit();
	public native static void updateLevelEnhanceEditParams(long lptr, float level);
	/**
	 * bclear is an int rather than a boolean, so any value can be passed, and the Java side gives
	 * it no meaning of its own.
	 */
	public native static void RenderLevelEnhanceFilter(long lptr, CRenderHelper.PORSCGLFramebuffer outFBO, CRenderHelper.PORSCGLTexture intexture, int bclear);
	public native static void releaseLevelEnhanceEditFilter(long lptr);

	//LightEffectFilterHelper
	public native static long LightEffectFilterInit();
	public native static void updateLightEffectExposureParams(long lptr, float exposure);
	public native static void updateLightEffectHueParams(long lptr, float hue);
	public native static void updateLightEffectSaturationParams(long lptr, float saturation);
	public native static void RenderLightEffectFilter(long lptr, CRenderHelper.PORSCGLFramebuffer outFBO, CRenderHelper.PORSCGLTexture intexture);
	public native static void releaseLightEffectFilter(long lptr);

	static {
		PGLNativeIpl.Init();
	}

	//PerlinFilterHelper
	public native static long initPerlinFilter();
	public native static void updatePerlinParams(long lptr, float time, float hop, float ampfactor, float timedelta);
	/**
	 * Perlin takes a second texture, permuTexture, alongside the input. Its update passes time and
	 * timedelta together with the hop and ampfactor floats.
	 */
	public native static void RenderPerlinFilter(long lptr, CRenderHelper.PORSCGLFramebuffer outFBO, CRenderHelper.PORSCGLTexture intexture, CRenderHelper.PORSCGLTexture permuTexture);
	public native static void releasePerlinFilter(long ptr);

	//MorphFilterHelper
	public native static long initMorphFilter();
	public native static void updateMorphParams(long lptr, float progress, float neighborhoodSize);
	/**
	 * Morph begins a run of two-input filters. From here on, every render method except the
	 * transition blur takes two textures and one output framebuffer.
	 */
	public native static void RenderMorphFilter(long lptr, CRenderHelper.PORSCGLFramebuffer outFBO, CRenderHelper.PORSCGLTexture intexture1, CRenderHelper.PORSCGLTexture intexture2);
	public native static void releaseMorphFilter(long ptr);

	//DirectionalWipeFilterHelper
	public native static long initDirectionalWipeFilter();
	/**
	 * direction is a float array whose length Java leaves unchecked; velocity and smoothness
	 * follow as plain floats.
	 */
	public native static void updateDirectionalWipeParams(long lptr, float[] direction, float velocity, float smoothness);
	public native static void RenderDirectionalWipeFilter(long lptr, CRenderHelper.PORSCGLFramebuffer outFBO, CRenderHelper.PORSCGLTexture texture1,CRenderHelper.PORSCGLTexture texture2);
	public native static void releaseDirectionalWipeFilter(long ptr);

	//TransitionBlurHelper
	public native static long initTransitionBlurFilter();
	/**
	 * sign is an int and vec3 a float array, and neither is validated here before the native call.
	 */
	public native static void updateTransitionBlurParams(long lptr,int sign,float radius,float[] vec3);
	public native static void RenderTransitionBlur(long lptr,CRenderHelper.PORSCGLFramebuffer outfbo,CRenderHelper.PORSCGLTexture texture);
	public native static void releaseTransitionBlurFilter(long ptr);

	//TransitionLoaderHelper
	public native static int loadTransition_ZoomIn_Program();
	public native static int loadTransition_ZoomIn_Cw_Program();
	public native static int loadTransition_ZoomOut_Program();
	public native static int loadTransition_ZoomOut_Cw_Program();
	public native static int loadTransition_LeftToRight_Program();
	public native static int loadTransition_LeftToRight_Blur_Program();
	public native static int loadTransition_RightToLeft_Program();
	public native static int loadTransition_RightToLeft_Blur_Program();
	public native static int loadTransition_TopToBottom_Program();
	public native static int loadTransition_TopToBottom_Blur_Program();
	public native static int loadTransition_BottomToTop_Program();
	public native static int loadTransition_BottomToTop_Blur_Program();
	public native static int loadTransition_Spin360_Right_Program();
	public native static int loadTransition_LowerRotate_Left_Program();

	//DirectionalWarpHelper
	public native static long initDirectionalWarpFilter();
	/**
	 * DirectionalWarp takes direction as a float array like DirectionalWipe, but takes progress
	 * where DirectionalWipe takes velocity.
	 */
	public native static void updateDirectionalWarpParams(long ptr, float[] direction,float progress,float smoothness);
	public native static void RenderDirectionalWarpFilter(long ptr,CRenderHelper.PORSCGLFramebuffer outfbo, CRenderHelper.PORSCGLTexture texture1,CRenderHelper.PORSCGLTexture texture2);
	public native static void releaseDirectionalWarpFilter(long ptr);

	//DreamyFilterHelper
	public native static long initDreamyFilter();
	public native static void updateDreamyParams(long ptr, float progress);
	public native static void RenderDreamyFilter(long ptr, CRenderHelper.PORSCGLFramebuffer outfbo, CRenderHelper.PORSCGLTexture texture1,CRenderHelper.PORSCGLTexture texture2);
	public native static void releaseDreamyFilter(long ptr);

	//GlitchMemoriesHelper
	public native static long initGlitchMemoriesFilter();
	public native static void updateGlitchMemoriesParams(long ptr, float progress);
	public native static void RenderGlitchMemoriesFilter(long ptr,CRenderHelper.PORSCGLFramebuffer outfbo, CRenderHelper.PORSCGLTexture texture1,CRenderHelper.PORSCGLTexture texture2);
	public native static void releaseGlitchMemoriesFilter(long ptr);

	//LuminanceMeltHelper
	public native static long initLuminanceMeltFilter();
	/**
	 * All four LuminanceMelt settings, blendMode and direction included, are passed as floats.
	 */
	public native static void updateLuminanceMeltParams(long ptr, float threshold, float blendMode, float direction, float frameMod);
	public native static void RenderLuminanceMeltFilter(long ptr,CRenderHelper.PORSCGLFramebuffer outfbo, CRenderHelper.PORSCGLTexture texture1,CRenderHelper.PORSCGLTexture texture2);
	public native static void releaseLuminanceMeltFilter(long ptr);

	//RippleFilterHelper
	public native static long initRippleFilter();
	public native static void updateRippleParams(long ptr, float amplitude, float wavelength, float speed);
	public native static void RenderRippleFilter(long ptr,CRenderHelper.PORSCGLFramebuffer outfbo, CRenderHelper.PORSCGLTexture texture1,CRenderHelper.PORSCGLTexture texture2);
	public native static void releaseRippleFilter(long ptr);

	//StereoViewerHelper
	public native static long initStereoViewerFilter();
	/**
	 * All three StereoViewer settings are plain floats. aspectRatio is supplied by the caller,
	 * even though the texture holders also carry a width and a height.
	 */
	public native static void updateStereoViewerParams(long ptr, float aspectRatio, float ipd, float scale);
	public native static void RenderStereoViewerFilter(long ptr,CRenderHelper.PORSCGLFramebuffer outfbo, CRenderHelper.PORSCGLTexture texture1,CRenderHelper.PORSCGLTexture texture2);
	public native static void releaseStereoViewerFilter(long ptr);
}

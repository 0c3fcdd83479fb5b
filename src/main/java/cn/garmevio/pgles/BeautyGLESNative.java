/*
 * Declares JNI entry points for GL image filters, grouped per effect, with no Java logic of its
 * own beyond a static initializer. Every group starts with a no-argument method returning a long
 * and ends with a release method taking a long. Between them sit setter and render methods that
 * also take a long first, which Java passes through without reading or storing. Frames travel as
 * CRenderHelper framebuffer and texture holders. The static block at the end runs
 * PGLNativeIpl.Init() during class initialization, which the JVM completes before any of these
 * static natives can be invoked.
 */
package cn.garmevio.pgles;

public class BeautyGLESNative
{
	//ERROR STYLE MOASIC FILTER API
	public native static long errorStyleMosaicFilterInit();
	/**
	 * The Java arrays are handed over as they are, and nothing here checks them for null or for
	 * length, so any size the native side expects is the caller's to meet.
	 */
	public native static void	updateErrorStyleMosaicParams(long ptr ,float[] timestamps, float[] hops, float intensity, float[] blockWidths, float[] blockHeights);
	/**
	 * outfbo and intexture are the plain CRenderHelper holders, whose ids and sizes are public
	 * fields holding whatever the caller last stored through set.
	 */
	public native static void RenderErrorStyleMosaicEffect(long ptr , CRenderHelper.PORSCGLFramebuffer outfbo , CRenderHelper.PORSCGLTexture intexture, boolean toScreen);
	/**
	 * No Java state tracks which handles are live, so the caller alone decides when a long
	 * obtained from the matching init call has been released.
	 */
	public native static void releaseErrorStyleMosaicFilter(long ptr );
	
	public native static long errorStyleDoubleImageFilterInit();
	public native static void	updateErrorStyleDoubleImageParams(long ptr ,float rgb0, float rgb1, float w0);
	public native static void RenderErrorStyleDoubleImageEffect(long ptr , CRenderHelper.PORSCGLFramebuffer outfbo , CRenderHelper.PORSCGLTexture intexture, boolean toScreen);
	public native static void releaseErrorStyleDoubleImageFilter(long ptr );

	public native static long errorStyleRGBDislocateFilterInit();
	/**
	 * Every parameter after the handle is a scalar, nine floats in a row, so argument order is the
	 * only thing tying each value to its meaning.
	 */
	public native static void	updateErrorStyleRGBDislocateParams(long ptr ,float timestamps, float frequency,  float rgb0, float rhb1, float w0, float w1, float w2, float w3, float w4);
	public native static void RenderErrorStyleRGBDislocateEffect(long ptr , CRenderHelper.PORSCGLFramebuffer outfbo , CRenderHelper.PORSCGLTexture intexture, boolean toScreen);
	public native static void releaseErrorStyleRGBDislocateFilter(long ptr );

	public native static long errorStyleWindTemplateFilterInit();
	/**
	 * The wind-template update also takes a texture holder, so a texture goes in with the
	 * parameters as well as at render time.
	 */
	public native static void	updateErrorStyleWindTemplateParams(long ptr ,CRenderHelper.PORSCGLTexture texture, float[] timestamps, float[] whp, float timestamp, float hops);
	public native static void RenderErrorStyleWindTemplateEffect(long ptr , CRenderHelper.PORSCGLFramebuffer outfbo , CRenderHelper.PORSCGLTexture intexture, boolean toScreen);
	public native static void releaseErrorStyleWindTemplateFilter(long ptr );

	//CARTOON FILTER API
	public native static long initCartoonFilter();
	/**
	 * The cartoon group has no update method; this call takes three framebuffers and a texture
	 * instead. The BW and colour render calls below each take a single framebuffer and have no
	 * toScreen flag.
	 */
	public native static void	setCartoonFBO(long ptr_resource ,CRenderHelper.PORSCGLFramebuffer edge_framebuffer, CRenderHelper.PORSCGLFramebuffer color_framebuffer, CRenderHelper.PORSCGLFramebuffer mix_framebuffer, CRenderHelper.PORSCGLTexture send_texture);
	public native static void RenderBWCartoonFilter(long ptr_resource ,CRenderHelper.PORSCGLFramebuffer framebuffer,CRenderHelper.PORSCGLTexture send_texture);
	public native static void RenderColorCartoonFilter(long ptr_resource ,CRenderHelper.PORSCGLFramebuffer framebuffer, CRenderHelper.PORSCGLTexture send_texture);
	public native static void releaseCartoonFilter(long ptr_resource);

	//GLITCH API

	public native static long initGlitchVHSFilter();
	/**
	 * Six glitch groups share this exact update signature: VHS, VHSShadow, Mirror4, Dazzling,
	 * LineGlitch and Glitch each take a float array, a long seed and a texture holder.
	 */
	public native static void updateGlitchVHSParams(long ptr_resource,float[] vec4_param,long seed, CRenderHelper.PORSCGLTexture send_texture);
	public native static void RenderGlitchVHSFilter(long ptr_resource,CRenderHelper.PORSCGLFramebuffer framebuffer, CRenderHelper.PORSCGLTexture send_texture, boolean btoscreen);
	public native static void releaseGlitchVHSFilter(long ptr_resource);

	public native static long initGlitchVHStableFilter();
	public native static void updateGlitchVHStableParams(long ptr_resource,float init_intensity);
	/**
	 * VHStable differs from the other glitch groups: its update takes only a float, and its render
	 * takes a second texture, xytexture, next to the input.
	 */
	public native static void RenderGlitchVHStableFilter(long ptr_resource,CRenderHelper.PORSCGLFramebuffer framebuffer, CRenderHelper.PORSCGLTexture send_texture,CRenderHelper.PORSCGLTexture xytexture, boolean btoscreen);
	public native static void releaseGlitchVHStableFilter(long ptr_resource);

	public native static long initGlitchVHSShadowFilter();
	public native static void updateGlitchVHSShadowParams(long ptr_resource,float[] vec4_param,long seed, CRenderHelper.PORSCGLTexture send_texture);
	public native static void RenderGlitchVHSShadowFilter(long ptr_resource,CRenderHelper.PORSCGLFramebuffer framebuffer, CRenderHelper.PORSCGLTexture send_texture, boolean btoscreen);
	public native static void releaseGlitchVHSShadowFilter(long ptr_resource);

	public native static long initGlitchMirror4Filter();
	public native static void updateGlitchMirror4Params(long ptr_resource,float[] vec4_param,long seed, CRenderHelper.PORSCGLTexture send_texture);
	public native static void RenderGlitchMirror4Filter(long ptr_resource,CRenderHelper.PORSCGLFramebuffer framebuffer, CRenderHelper.PORSCGLTexture send_texture, boolean btoscreen);
	public native static void releaseGlitchMirror4Filter(long ptr_resource);

	public native static long initGlitchDazzlingFilter();
	public native static void updateGlitchDazzlingParams(long ptr_resource,float[] vec4_param,long seed, CRenderHelper.PORSCGLTexture send_texture);
	public native static void RenderGlitchDazzlingFilter(long ptr_resource,CRenderHelper.PORSCGLFramebuffer framebuffer, CRenderHelper.PORSCGLTexture send_texture, boolean btoscreen);
	public native static void releaseGlitchDazzlingFilter(long ptr_resource);

	public native static long initGlitchLineGlitchFilter();
	public native static void updateGlitchLineGlitchParams(long ptr_resource,float[] vec4_param,long seed, CRenderHelper.PORSCGLTexture send_texture);
	public native static void RenderGlitchLineGlitchFilter(long ptr_resource,CRenderHelper.PORSCGLFramebuffer framebuffer, CRenderHelper.PORSCGLTexture send_texture, boolean btoscreen);
	public native static void releaseGlitchLineGlitchFilter(long ptr_resource);

	public native static long initGlitchGlitchFilter();
	public native static void updateGlitchGlitchParams(long ptr_resource,float[] vec4_param,long seed, CRenderHelper.PORSCGLTexture send_texture);
	public native static void RenderGlitchGlitchFilter(long ptr_resource,CRenderHelper.PORSCGLFramebuffer framebuffer, CRenderHelper.PORSCGLTexture send_texture, boolean btoscreen);
	public native static void releaseGlitchGlitchFilter(long ptr_resource);

	//LOOKUP TABLE API
	public native static long lookupTable1FilterInit();
	/**
	 * colorIndex is passed as a plain int together with the texture holder, and its range is not
	 * checked on the Java side.
	 */
	public native static void updateLookupTable1Params(long ptr_resource,CRenderHelper.PORSCGLTexture texture, int colorIndex);
	public native static void RenderLookupTable1Effect(long ptr_resource, CRenderHelper.PORSCGLFramebuffer framebuffer, CRenderHelper.PORSCGLTexture send_texture, boolean btoscreen);
	public native static void releaseLookupTable1Filter(long ptr_resource);

	/**
	 * Any static method call on this class triggers class initialization first, so
	 * PGLNativeIpl.Init() always runs before the first native call made through this class.
	 */
	static
	{
		PGLNativeIpl.Init();
	}
}

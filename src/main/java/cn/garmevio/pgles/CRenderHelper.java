/*
 * Holds plain GL framebuffer and texture descriptions for the native filter calls; each
 * PORSCGLFramebuffer gets its own PORSCGLTexture in its constructor.
 */
package cn.garmevio.pgles;

public class CRenderHelper
{
	/////////////////////////////////////opengl render fbo helper
	public static class PORSCGLFramebuffer
	{
		public int bufferid;
		public PORSCGLTexture texture;
		public float full_view_width;
		public float full_view_height;
		public PORSCGLFramebuffer()
		{
			texture = new PORSCGLTexture();
		}

		/**
		 * Stores the ints as floats and records the view size twice. For example, set(3, 7, 1080,
		 * 1920) gives bufferid 3, a texture with id 7 sized 1080x1920, and a full view of
		 * 1080x1920.
		 */
		public void set(int _bufferid, int _textureid, int _view_width, int _view_height)
		{
			bufferid = _bufferid;
			texture.set(_textureid, _view_width, _view_height);
			full_view_width = _view_width;
			full_view_height = _view_height;
		}
	}

	public static class PORSCGLTexture
	{
		public int textureid;
		public float width;
		public float height;

		public void set(int _textureid, int _widht, int _height)
		{
			textureid = _textureid;
			width = _widht;
			height = _height;
		}
	}
}

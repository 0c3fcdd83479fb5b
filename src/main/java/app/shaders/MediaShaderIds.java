/*
 * Maps the media vertex shader and two fragment shader variants to their raw resource ids.
 */
package app.shaders;

import com.elnenor.camera21lite.R;

/**
 * 媒体渲染使用到的shader资源id
 */
public final class MediaShaderIds
{
	public static final int media_fragment_shader = R.raw.media_fragment_shader;
	public static final int media_fragment_shader_ext = R.raw.media_fragment_shader_ext;
	public static final int media_vertex_shader = R.raw.media_vertex_shader;
}

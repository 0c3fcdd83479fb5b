/*
 * A unit of work run on the render thread, given its renderer.
 */
package app.render;

/**
 * 回调渲染的队列.
 */
public interface RenderTask<RENDER_MANAGER extends TrackRenderer>{

	public void run(RenderThread renderThread, RENDER_MANAGER manager);

}

/*
 * An abstract SurfaceView that registers itself as its holder's callback and builds a RenderHelper
 * in the constructor. The surfaceCreated, surfaceChanged and surfaceDestroyed callbacks each
 * forward to that helper. Subclasses call start to open the camera through the helper, and pause
 * and resume release and reopen it. Render tasks go through post or postAt. The helper schedules
 * them on its render thread, or holds them until that thread reports its first frame.
 */
package app.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class BaseRenderView extends SurfaceView implements SurfaceHolder.Callback, RenderHelper.RenderProvider {

	public BaseRenderView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		SurfaceHolder holder = this.getHolder();
		holder.addCallback(this);

		renderHelper = new RenderHelper(this);
	}

	protected void start() {
		if (renderHelper != null) {
			renderHelper.onAttach();
		}
	}

	public void detach() {
		if (renderHelper != null) {
			renderHelper.clearCallback();
		}
	}

	public void pause() {
		renderHelper.onPause();
	}

	public void resume() {
		renderHelper.onResume();
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			if (renderHelper != null) {
				renderHelper.destroy();
				renderHelper = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			super.finalize();
		}
	}

	public RenderHelper getRenderHelper() {
		return renderHelper;
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		//通知更新可用区域的大小
		renderHelper.onSurfaceChanged(holder, width, height);
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		//當建立面時,準備繪製的線程
		renderHelper.onSurfaceCreated(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		//當表面狀況破壞,停止編程
		if (renderHelper != null) {
			renderHelper.onSurfaceDestroyed(holder);
		}
	}

	public void setRenderSize(final int width, final int height,int mode){
		renderHelper.setRenderSize(width, height, mode);
	}

	@Override
	public RenderConfig getConfig() {
		return null;
	}
	/**
	 * A delay of -1 makes the helper queue the task on the render thread right away. It is not put
	 * with a delay.
	 */
	public void post(RenderTask task){
		postAt(-1,task);
	}

	public void postAt(int delay,RenderTask task){
		if(renderHelper!=null) {
			renderHelper.postRender(delay,task);
		}
	}

	private RenderHelper renderHelper;


}

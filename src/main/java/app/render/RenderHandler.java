/*
 * A Handler that turns render requests into fixed message codes and sends each received message to
 * the matching RenderThread method. It holds that thread only weakly. After release or quit,
 * dispatch drops every later request and returns -1. Draw and update requests are counted. When
 * more than ten of one kind are outstanding, the queued ones of that kind are removed, so the
 * queue cannot grow without bound. Tasks sent through postCallback carry the task as the message
 * object, under codes that cycle from 4176.
 */
package app.render;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class RenderHandler extends Handler {

	private WeakReference<RenderThread> rendererRef;
	private volatile boolean released;

	private int callbackSeq;
	private int drawCount;
	private int updateCount;

	public RenderHandler(RenderThread renderer) {
		rendererRef = new WeakReference<>(renderer);
		released = false;
		callbackSeq = 0;
		drawCount = 0;
		updateCount = 0;
	}

	private int dispatch(int what) {
		if (released) {
			return -1;
		}
		// Quit marks the handler released and empties the queue before sending. The quit message
		// still goes out, but nothing after it does.
		if (what == 4101) {
			released = true;
			clearPending(0);
			removeCallbacksAndMessages(null);
		}
		sendEmptyMessage(what);
		return what;
	}

	private RenderThread getRenderThread() {
		return (rendererRef != null) ? rendererRef.get() : null;
	}

	public void release() {
		released = true;
		rendererRef = null;
	}

	public void quit() {
		dispatch(4101);
	}

	public void requestRender() {
		dispatch(4112);
	}

	public void requestUpdate() {
		if (updateCount > 10) {
			clearPending(2);
		}
		if (dispatch(4105) > 0) {
			updateCount++;
		}
	}

	public void requestDraw() {
		if (drawCount > 10) {
			clearPending(1);
		}
		if (dispatch(4104) > 0) {
			drawCount++;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		handleRenderMessage(msg);
	}

	public boolean handleRenderMessage(Message msg) {
		RenderThread mRenderThread = getRenderThread();
		if (mRenderThread == null) {
			return false;
		}
		switch (msg.what) {
		case 4097:
			mRenderThread.setupRender();
			break;
		case 4098:
			mRenderThread.bindSourceTexture();
			break;
		case 4099:
			mRenderThread.onSizeChanged(msg.arg1, msg.arg2);
			break;
		case 4104:
			// Counts fall as messages are handled, so the overflow checks track roughly how many
			// are still queued.
			if (drawCount > 0) {
				drawCount--;
			}
			mRenderThread.updateAndRender();
			break;
		case 4105:
			if (updateCount > 0) {
				updateCount--;
			}
			mRenderThread.renderFrame();
			break;
		case 4112:
			mRenderThread.attachFrameListener();
			break;
		case 4100:
			mRenderThread.onIdle();
			break;
		case 4103:
			mRenderThread.setPreviewSize(msg.arg1, msg.arg2);
			break;
		case 4101:
			mRenderThread.quitRender(true);
			break;
		default:
			final int what = msg.what;
			// Queued render tasks use the message range 4176..4196
			if ((4176 <= what) && (what <= 4196)) {
				if ((msg.obj != null) && (msg.obj instanceof RenderTask)) {
					((RenderTask) msg.obj).run(mRenderThread, mRenderThread.getRenderManager());
				}
			} else {
				return false;
			}
		}
		return true;
	}

	public void resume() {
		dispatch(4098);
	}

	public int postCallback(RenderTask task, int delay) {
		if (released || task == null) {
			return -1;
		}
		// The sequence wraps at 20, so codes run from 4176 to 4195. The twenty-first task after a
		// wrap reuses 4176.
		if (callbackSeq >= 20) {
			callbackSeq = 0;
		}
		int ret = callbackSeq + 4176;
		// An immediate task removes any queued draw and update messages, so it is not left waiting
		// behind them.
		if (delay == 0) {
			clearPending(0);
		}
		sendMessageDelayed(obtainMessage(callbackSeq + 4176, task), delay);
		callbackSeq++;
		return ret;
	}

	public int postCallback(RenderTask task) {
		return postCallback(task, 0);
	}

	public void setSize(int width, int height) {
		removeMessages(4099);
		clearPending(0);
		sendMessage(obtainMessage(4099, width, height));
	}

	private void clearPending(int flag) {
		if ((flag == 0) || (flag == 1)) {
			drawCount = 0;
			removeMessages(4104);
		}
		if ((flag == 0) || (flag == 2)) {
			updateCount = 0;
			removeMessages(4105);
		}
	}

}

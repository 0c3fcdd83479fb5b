/*
 * Coordinates one camera thread and one render thread for a RenderProvider. The surface callbacks
 * start the render thread and send size changes. On destroy they stop the render thread and
 * release the camera. onAttach, onPause and onResume open and release the camera thread. Both
 * openCamera and startRenderThread attach the render thread as the camera's data, focus and flag
 * listener, so whichever thread starts second links them. Only openCamera hands the render
 * thread's surface texture to the camera as its preview surface. Tasks posted before the render
 * thread's first frame callback are buffered and flushed when that callback fires.
 */
package app.render;

import android.content.Context;
import android.graphics.SurfaceTexture;

import app.camera.listener.DataListener;
import app.camera.listener.FlagListener;
import app.camera.listener.FocusListener;
import app.camera.preview.CameraHandler;
import app.camera.preview.CameraThread;
import app.camera.preview.PreviewSurface;

import java.util.ArrayList;

public class RenderHelper<SURFACE> {

	public boolean continuous;
	public int orientation;
	public int frameRate;
	public int rotation;
	public int sensorOrientation;
	public int bufferCount;
	public boolean autoFocusEnabled;
	public int maxRetries;

	private RenderThread renderThread;
	private CameraThread cameraThread;

	/**
	 * This is true only after the render thread reports a frame. Until then postRender buffers
	 * tasks in pendingCallbacks.
	 */
	private boolean renderReady;
	private boolean renderRunning;
	private boolean surfaceDestroyed;
	private boolean cameraReleased;
	private int cameraOpenCount;
	/**
	 * Holds the hash of the Context that opened the camera, or -1. releaseCamera acts only when
	 * the provider's current Context hashes the same.
	 */
	private int cameraOwner;

	public int cameraOrientation;
	public int maxSize;
	public int minSize;
	public int cameraId;


	public float focusDistance;
	public long timestamp;
	public long frameStartTime;
	public float zoom;

	public int surfaceWidth;
	public int surfaceHeight;
	public boolean sizeChanged;

	private ArrayList<RenderTask> pendingCallbacks;
	private RenderProvider callback;

	/**
	 * The defaults assume a 1440 by 1080 capture size. cameraId and cameraOrientation start at -1,
	 * and a -1 orientation makes openCamera skip camera sizing.
	 */
	public RenderHelper(RenderProvider callback) {
		if (callback == null) {
			throw new NullPointerException("callback is null");
		}
		this.callback = callback;
		cameraOwner = -1;
		cameraOrientation = -1;
		maxSize = 1440;
		minSize = 1080;
		cameraId = -1;
		frameRate = 3;
		rotation = 90;
		bufferCount = 3;
		autoFocusEnabled = true;
		zoom = 1.0F;
		maxRetries = 5;
	}

	public CameraThread getCameraThread() {
		return cameraThread;
	}

	public RenderThread getRenderThread() {
		return renderThread;
	}

	public void clearCallback() {
		callback = null;
		pendingCallbacks = null;
	}

	/**
	 * Stores the longer side as maxSize and the shorter side as minSize, in either order. For
	 * example, 720 by 1280 gives maxSize 1280 and minSize 720. The third argument becomes the
	 * camera id. The values apply at the next camera open.
	 */
	public void setRenderSize(int width, int height, int cameraId) {
		this.maxSize = (width > height) ? width : height;
		this.minSize = (width > height) ? height : width;
		this.cameraId = cameraId;

	}

	public CameraHandler getCamera() {
		return cameraThread != null ? cameraThread.getCameraHandler() : null;
	}

	public void onAttach() {
		openCamera(true);
	}

	public void onPause() {
		releaseCamera();
	}

	public void onResume() {
		openCamera(false);
	}

	public void destroy() {
		callback = null;
		cameraThread = null;
		renderThread = null;
		pendingCallbacks = null;
	}

	public void onSurfaceCreated(SURFACE surface) {
		surfaceDestroyed = false;
		startRenderThread(callback.getContext(), surface);
	}

	public void onSurfaceChanged(SURFACE surface, int width, int height) {
        surfaceDestroyed=false;
		sendSize(width, height);
	}

	/**
	 * Stops rendering before releasing the camera. surfaceDestroyed is set first, so releaseCamera
	 * passes true to quitSafely.
	 */
	public boolean onSurfaceDestroyed(SURFACE surface) {
		surfaceDestroyed = true;
		stopRenderThread();
		if (!cameraReleased) {
			releaseCamera();
		}
		return true;
	}

	private void bindPreview() {
		if (renderThread != null) {
			RenderHandler mRenderHandler = renderThread.getRenderHandler();
			if (mRenderHandler != null) {
				mRenderHandler.requestRender();
			}

			SurfaceTexture surfaceTexture = renderThread.getSurfaceTexture();
			// This is only called from openCamera, right after cameraThread is created, so
			// cameraThread is non-null here.
			CameraHandler cameraHandler = cameraThread.getCameraHandler();
			if (cameraHandler != null) {
				if (surfaceTexture != null) {
					cameraHandler.setSurface(new PreviewSurface(surfaceTexture));
				}
			}
		}
	}

	private void attachCameraListeners() {
		if (cameraThread != null) {
			if (renderThread != null) {
				cameraThread.setDataListener((DataListener) renderThread);
				cameraThread.setFocusListener((FocusListener) renderThread);
				cameraThread.setFlagListener((FlagListener) renderThread);
			}
		}
	}

	/**
	 * Does nothing while a camera thread exists. The resume flag only decides whether this open is
	 * counted: onResume counts, onAttach does not. On any exception the thread reference is
	 * dropped, so the next call tries again.
	 */
	private void openCamera(boolean resume) {
		if (cameraThread == null) {
			try {
				cameraThread = new CameraThread(callback.getContext());
				cameraThread.setName("CameraThread");
				cameraThread.start();
				/** ps:必须保证CameraHandler初始化完毕后，再进行后续操作。 */
				cameraThread.awaitReady();

				bindPreview();
				attachCameraListeners();
				CameraHandler mCameraHandler = cameraThread.getCameraHandler();
				// Sizing and mode apply only when cameraOrientation is not -1. That happens after
				// releaseCamera saves it from the camera listener, or when a caller sets it.
				if ((mCameraHandler != null) && (cameraOrientation != -1)) {
					if (cameraId >= 0) {
						cameraThread.setCameraSize(maxSize, minSize, cameraId);
					} else {
						cameraThread.setCameraSize(maxSize, minSize);
					}
					cameraThread.configureFrameRate(maxSize, minSize, frameRate);
					mCameraHandler.setMode(cameraOrientation);
				}
				this.frameStartTime = 0;
				if (!resume) {
					cameraOpenCount++;
				}
				this.cameraReleased = false;
				// Records the owning Context, so a release under another provider's Context is
				// ignored.
				this.cameraOwner = callback.getContext().hashCode();
			} catch (Exception e) {
				e.printStackTrace();
				cameraThread = null;
			}

		}
	}

	private void releaseCamera() {

		if (cameraThread == null) {
			return;
		}

		if (this.cameraOwner != callback.getContext().hashCode()) {
			return;
		}
		try {
			CameraHandler mCameraHandler = cameraThread.getCameraHandler();
			if (mCameraHandler != null) {
				if (mCameraHandler.getListener() != null) {
					this.cameraOrientation = mCameraHandler.getListener().getTexture();
				}
				// The join blocks until the camera thread ends, so the camera is fully shut before
				// the fields are cleared.
				mCameraHandler.quitSafely(surfaceDestroyed);
			}
			cameraThread.join();
		} catch (InterruptedException e) {
			// An interrupted wait is rethrown unchecked. Other failures are printed, and cleanup
			// below still runs.
			throw new RuntimeException("camera thread join in onPause was interrupted");
		} catch (Exception e) {
			e.printStackTrace();
		}

		cameraReleased = true;
		cameraThread = null;
		this.cameraOwner = -1;
	}

	/**
	 * Builds a thread only when none exists. It wraps the surface in a PreviewSurface and uses the
	 * application Context. waitForStart ensures the handler exists before messages are sent.
	 */
	private void startRenderThread(Context context, SURFACE surface) {
		if (context == null) {
			throw new NullPointerException("Context is null");
		}
		if (renderThread == null) {
			try {
				renderReady = false;
				renderThread = new RenderThread<SURFACE>(context.getApplicationContext(), new PreviewSurface<>(surface));
				renderThread.setRenderCallback(new RenderThread.RenderCallback() {

					@Override
					public TrackRenderer createRenderer(Context context) {
						return callback != null ? callback.createRenderer(context) : null;
					}

					// Flushes buffered tasks and sets renderReady under the helper's lock.
					// postRender takes the same lock, so a new task cannot run ahead of earlier
					// buffered ones.
					@Override
					public void onFrameReady() {
						if (renderThread != null && renderRunning) {
							RenderHandler renderHandler = renderThread.getRenderHandler();
							synchronized (RenderHelper.this) {
								flushPending(renderHandler);
								renderReady = true;
							}
						}
					}

					@Override
					public RenderHelper getRenderHelper() {
						return RenderHelper.this;
					}

					/**
					 * @see RenderProvider
					 */
					@Override
					public RenderConfig getConfig() {
						return callback != null ? callback.getConfig() : null;
					}

				});
				renderThread.setName("RenderThread");
				renderThread.start();
				renderThread.waitForStart();
				attachCameraListeners();
				RenderHandler renderHandler = renderThread.getRenderHandler();
				if (renderHandler != null) {
					// 4097 sets up the render (EGL surface, source texture, renderer); 4098 then
					// makes the render thread bind its source texture.
					renderHandler.sendEmptyMessage(4097);
					renderHandler.resume();
				}

				// onFrameReady ignores frames until this is set. This line is reached only if
				// startup threw nothing.
				renderRunning = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Sends quit and joins, so the render thread has exited before its reference is cleared.
	 * Resetting renderReady makes later tasks buffer again.
	 */
	private void stopRenderThread() {
		if (renderThread != null) {
			try {
				RenderHandler renderHandler = renderThread.getRenderHandler();
				if (renderHandler != null) {
					renderHandler.quit();
				}
				renderThread.join();
			} catch (InterruptedException ex) {
				throw new RuntimeException("render thread shutdown join was interrupted", ex);
			} catch (Exception e) {
				e.printStackTrace();
			}

			renderRunning = false;
			renderThread = null;
			renderReady = false;
		}
	}

	private void sendSize(int width, int height) {
		if (renderThread != null) {
			try {
				RenderHandler renderHandler = renderThread.getRenderHandler();
				if (renderHandler != null) {
					sizeChanged = true;
					renderHandler.setSize(width, height);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts each non-null buffered task with no delay, in insertion order, then empties the list.
	 * Each zero-delay post also removes queued draw and update messages.
	 */
	private void flushPending(RenderHandler renderHandler) {
		if ((pendingCallbacks != null) && !pendingCallbacks.isEmpty() && (renderHandler != null)) {
			synchronized (pendingCallbacks) {
				for (RenderTask task : pendingCallbacks) {
					if (task == null) {
						continue;
					}
					renderHandler.postCallback(task);
				}
				pendingCallbacks.clear();
			}
		}
	}

	/**
	 * A negative delay queues the task. Otherwise the task is put with 30 plus the delay, so 0
	 * becomes 30. Tasks buffered before the thread is ready are later flushed with no delay,
	 * whatever delay they were given.
	 */
	public synchronized void postRender(int delays,RenderTask task) {
		if (task != null) {
			if (renderReady && (renderThread != null)) {
				RenderHandler renderHandler = renderThread.getRenderHandler();
				flushPending(renderHandler);
				if(delays<0) {
					renderThread.queueTask(task);
				}else{
					renderThread.putTask(30+delays,task);
				}
			} else {
				if (pendingCallbacks == null) {
					pendingCallbacks = new ArrayList<>();
				}
				synchronized (pendingCallbacks) {
					pendingCallbacks.add(task);
				}
			}
		}
	}

	/**
	 * Supplies the Context used to build both threads. It also supplies the renderer and config
	 * that the render thread requests through its callback.
	 */
	public interface RenderProvider {

		public Context getContext();

		public TrackRenderer createRenderer(Context context);

		public RenderConfig getConfig();

	}

}

/*
 * Runs camera commands on the looper this handler was created on. Each request is wrapped in a
 * CameraTask and sent as a Message whose what code identifies it. Until a message with code 128
 * (from setSurface) is dispatched, posted tasks are parked in the pending list. Dispatching 128
 * sets stopping, after which tasks go straight to the queue and message 17 replays the parked
 * ones. The controller is held weakly, and each task runs against whatever getListener returns at
 * dispatch time. quit and release set released, after which new tasks are dropped.
 */
package app.camera.preview;

import android.os.Handler;
import android.os.Message;

import app.camera.listener.ResultCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class CameraHandler extends Handler {
    /**
     * Weak, so the handler does not keep the controller alive; once it is cleared or collected,
     * dispatch returns false for every message.
     */
    private WeakReference<CameraController> listenerRef;
    /**
     * Set by quit and release; while true, postDelayed drops each new task, but quit's own message
     * 16 and switchCamera's message 6 are still sent.
     */
    private boolean released;
    /**
     * Becomes true when a 128 message is dispatched, and from then on postDelayed sends tasks
     * instead of parking them in pending; release sets it back to false.
     */
    private boolean stopping;
    /**
     * Messages parked before the surface arrives, guarded by synchronizing on the list itself;
     * release sets it to null.
     */
    private ArrayList<Message> pending;
    /**
     * Counts replays of message 17. While it is below 2, each replay schedules another one 500 ms
     * later, so one start gives up to three flushes. From 2 on, each newly parked task sends 17 at
     * once.
     */
    private int retryCount;

    public CameraHandler(CameraController clr) {
        listenerRef = new WeakReference<>(clr);
        released = false;
        stopping = false;
        pending = new ArrayList<>();
    }

    /**
     * Empties the queue and then sends 16, with arg1 and arg2 holding the two flags as 1 or 0;
     * dispatch clears the queue again and passes 16 to the controller's handleCommand.
     */
    public void quit(boolean clearListener, boolean waitSignal) {
        released = true;
        removeCallbacksAndMessages(null);
        sendMessage(obtainMessage(16, clearListener ? 1 : 0, waitSignal ? 1 : 0));
    }

    public void quitSafely(boolean clearListener) {
        quit(clearListener, true);
    }

    /**
     * Tears down without telling the controller: pending and the controller reference are dropped,
     * so any message still delivered makes dispatch return false.
     */
    public void release() {
        stopping = false;
        released = true;

        if (pending != null) {
            pending.clear();
            pending = null;
        }

        if (listenerRef != null) {
            listenerRef.clear();
            listenerRef = null;
        }

        removeCallbacksAndMessages(null);
    }

    public CameraController getListener() {
        return listenerRef == null ? null : listenerRef.get();
    }

    /**
     * Removes queued or delayed messages with codes 1 to 4 only; tasks and other codes stay
     * queued.
     */
    public void removeScheduled() {
        removeMessages(1);
        removeMessages(2);
        removeMessages(3);
        removeMessages(4);
    }

    public void requestLock() {
        post(82, new CameraTask() {
            @Override
            public void run(CameraController listener) {
                listener.lock();
            }
        });
    }

    public void requestUnlock() {
        post(83, new CameraTask() {
            @Override
            public void run(CameraController listener) {
                listener.unlock();
            }
        });
    }

    /**
     * Ignored once stopping is true or when the surface is null; code 128 skips pending, and
     * dispatching it opens the direct path for later tasks.
     */
    public void setSurface(final PreviewSurface surfaceEntry) {
        if (!stopping && surfaceEntry != null) {
            post(128, new CameraTask() {
                @Override
                void run(CameraController listener) {
                    listener.setSurface(surfaceEntry);
                }
            });
        }
    }

    public void setMute(boolean mute) {
        post(113, new CameraTask() {
            @Override
            public void run(CameraController listener) {
                listener.setMute(mute);
            }
        });
    }

    public void setFocusArea(int x, int y, int size) {
        post(86, new CameraTask() {
            @Override
            public void run(CameraController listener) {
                listener.applyFocusArea(x, y, size);
            }
        });
    }

    public void setZoom(int zoomValue) {
        post(98, new CameraTask() {
            @Override
            public void run(CameraController listener) {
                listener.setZoom(zoomValue);
            }
        });
    }

    public void setFlash(boolean on) {
        post(112, new CameraTask() {
            @Override
            public void run(CameraController listener) {
                listener.setFlash(on);
            }
        });
    }

    public void setMode(int mode) {
        post(81, new CameraTask() {
            @Override
            public void run(CameraController listener) {
                listener.setMode(mode);
            }
        });
    }

    public void setZoomRect(float xi, float yi, float xj, float yj, float ratio) {
        postZoomRect(0, xi, yi, xj, yj, ratio);
    }

    /**
     * The delay applies only when the task is sent directly; a task parked in pending runs at the
     * next flush instead.
     */
    public void postZoomRect(int delay, final float xi, final float yi, final float xj, final float yj, final float ratio) {
        postDelayed(114,
                new CameraTask() {
                    @Override
                    public void run(CameraController listener) {
                        listener.setZoomRect(xi, yi, xj, yj, ratio);
                    }
                },
                delay);
    }

    public void setParam(String param) {
        setStringParam(param, false);
    }

    public void setStringParam(final String param, final boolean update) {
        post(118, new CameraTask() {
            @Override
            public void run(CameraController listener) {
                listener.setStringParam(param, update);
            }
        });
    }

    /**
     * The callback runs on the handler's thread with the controller's preview format; nothing is
     * delivered if the task is dropped or the controller is gone.
     */
    public void queryValue(ResultCallback<Integer> resultCallback) {
        post(133, new CameraTask(resultCallback) {
            @Override
            public void run(CameraController listener) {
                int previewFormat = listener.getPreviewFormat();
                if (callback != null) {
                    callback.onResult(previewFormat);
                }
            }
        });
    }

    public void applyArea(final int x, final int y, final int size) {
        post(84, new CameraTask() {
            @Override
            public void run(CameraController listener) {
                listener.applyArea(x, y, size);
            }
        });
    }

    public void setEnabled(final boolean enabled) {
        post(132, new CameraTask() {
            @Override
            public void run(CameraController listener) {
                listener.setEnabled(enabled);
            }
        });
    }

    /** The camera thread this handler commands, or null once it is gone. */
    public CameraThread getCamera() {
        CameraController controller = getListener();
        return controller instanceof CameraThread ? (CameraThread) controller : null;
    }

    /**
     * Sent as message 6 with the id in arg1 rather than as a task, so it is neither parked in
     * pending nor blocked by released, and it reaches handleCommand.
     */
    public void switchCamera(final int cameraId) {
        sendMessage(obtainMessage(6, cameraId, 0));
    }

    public void setPreviewSize(final int width, final int height, final int format) {
        post(115, new CameraTask() {
            @Override
            public void run(CameraController listener) {
                if (listener instanceof CameraThread) {
                    ((CameraThread) listener).setPreviewSize(width, height, format);
                }
            }
        });
    }

    public void setVideoSize(final int width, final int height, final int format) {
        post(116, new CameraTask() {
            @Override
            public void run(CameraController listener) {
                if (listener instanceof CameraThread) {
                    ((CameraThread) listener).setVideoSize(width, height, format);
                }
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        dispatch(msg);
    }

    /**
     * Returns true for any known what code, even when the message carries no task; unknown codes
     * and a missing controller give false.
     */
    public boolean dispatch(Message message) {
        CameraController controller = getListener();
        if (null == controller) {
            return false;
        }

        boolean handled = false;
        Object obj;
        switch (message.what) {
            // Clearing first stops anything queued behind the quit request from running once the
            // controller has handled it.
            case 16:
                removeCallbacksAndMessages(null);
                controller.handleCommand(message);
                handled = true;
                break;
            case 17:
                // Run the tasks queued before the surface was set
                synchronized (pending) {
                    if (!pending.isEmpty()) {
                        Iterator<Message> iterator = pending.iterator();
                        while (iterator.hasNext()) {
                            Message tmp = iterator.next();
                            if (tmp != null) {
                                obj = tmp.obj;
                                if (obj != null && obj instanceof CameraTask) {
                                    ((CameraTask) obj).run(controller);
                                }
                            }
                        }
                        pending.clear();
                    }
                }
                // Replays again after 500 ms while retryCount is below 2, so tasks parked between
                // flushes still run.
                if (retryCount < 2) {
                    retryCount++;
                    sendEmptyMessageDelayed(17, 500);
                }
                handled = true;
                break;
            // Code 32 runs an attached task like the task codes below, but it never triggers the
            // surface handling.
            case 32:
                obj = message.obj;
                if (obj != null && obj instanceof CameraTask) {
                    ((CameraTask) obj).run(controller);
                }
                handled = true;
                break;
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
            case 89:
            case 96:
            case 97:
            case 98:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
            case 118:
            case 119:
            case 120:
            case 121:
            case 128:
            case 129:
            case 130:
            case 131:
            case 132:
            case 133:
            case 134:
            case 135:
                // Each task code just runs its attached CameraTask; the code itself matters only
                // for 128 and for removing messages by code.
                obj = message.obj;
                if (obj != null && obj instanceof CameraTask) {
                    ((CameraTask) obj).run(controller);
                }

                // Surface has been set: later tasks are sent directly, queued ones are flushed
                if (message.what == 128) {
                    // Message 5 is then passed to the controller's handleCommand; 17 is sent only
                    // when something is parked, and it replaces any 17 already queued.
                    stopping = true;
                    sendEmptyMessage(5);
                    synchronized (pending) {
                        if (!pending.isEmpty()) {
                            removeMessages(17);
                            sendEmptyMessage(17);
                        }
                    }
                }
                handled = true;
                break;
            // Codes 1 to 7 carry no task and are passed to the controller's handleCommand
            // unchanged.
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                controller.handleCommand(message);
                handled = true;
                break;
            default:
                break;
        }

        return handled;
    }

    // Until a surface is set, tasks are kept in the pending list instead of being sent
    private void postDelayed(int what, CameraTask task, int delayMs) {
        // Null tasks and any task after release are dropped; code 128 always goes straight to the
        // queue, so the surface can arrive while other tasks wait.
        if (!released && task != null) {
            if (stopping || what == 128) {
                sendMessageDelayed(obtainMessage(what, task), delayMs);
            } else {
                synchronized (pending) {
                    pending.add(obtainMessage(what, task));
                    if (retryCount >= 2) {
                        removeMessages(17);
                        sendEmptyMessage(17);
                    }
                }
            }
        }
    }

    private void post(int what, CameraTask task) {
        postDelayed(what, task, 0);
    }
}

/*
 * Callback for background media tasks. The tasks here invoke it on the main thread, with onStart
 * first and then onFinish or onError.
 */
package app.media.process;

public interface TaskCallback
{
	void onStart();

	void onFinish();

	void onError(String msg);
}

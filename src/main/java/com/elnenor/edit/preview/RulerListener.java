/*
 * Four argument-free callbacks a ruler can send: start, stop, reset and finish.
 */
package com.elnenor.edit.preview;

public interface RulerListener
{
	public void onStart();

	public void onStop();

	public void onReset();

	public void onFinish();
}

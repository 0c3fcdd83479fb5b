/*
 * Declares a no-argument, no-result callback, onComplete.
 */
package com.elnenor.camera2;

public interface CompleteCallback
{
	void onComplete();
}

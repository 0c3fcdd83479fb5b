/*
 * Groups the three callback interfaces that ListenerHub calls for lifecycle, value and scale
 * events.
 */
package image.zoom;

public interface ZoomListeners {
	interface LifecycleListener{
		void onResume();
		void onStart();
		void onPause();
	}
	
	interface ValueListener {
		void onValueChanged(float v, boolean end);
	}
	
	interface ScaleListener {
		void onScale(int you, float scaleDownTo, boolean end);
	}
	
}

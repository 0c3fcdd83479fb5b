/*
 * Keeps three lists of zoom listeners and forwards lifecycle, value and scale events to them in
 * the order they were added. Each add method ignores a listener already in its list (compared by
 * equals), so a lifecycle or value listener gets one call per dispatch. clearListeners empties all
 * three lists at once.
 */
package image.zoom;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ListenerHub {
	
	private List<ZoomListeners.LifecycleListener> lifecycleListeners=new ArrayList<>();
	private List<ZoomListeners.ValueListener> valueListeners=new ArrayList<>();
	private List<ZoomListeners.ScaleListener> scaleListeners=new ArrayList<>();
	
	public void addLifecycleListener(ZoomListeners.LifecycleListener listener){
		if(!lifecycleListeners.contains(listener))lifecycleListeners.add(listener);
	}
	public void removeLifecycleListener(ZoomListeners.LifecycleListener listener){
		lifecycleListeners.remove(listener);
	}
	
	public void resumeAll(){
		// Callbacks must not add or remove listeners of the same kind here, because changing the
		// ArrayList during this for-each loop throws ConcurrentModificationException.
		for(ZoomListeners.LifecycleListener listener:lifecycleListeners){
			listener.onResume();
		}
	}
	public void startAll(){
		for(ZoomListeners.LifecycleListener listener:lifecycleListeners){
			listener.onStart();
		}
	}
	public void pauseAll(){
		for(ZoomListeners.LifecycleListener listener:lifecycleListeners){
			listener.onPause();
		}
	}
	
	
	
	public void addValueListener(ZoomListeners.ValueListener listener){
		if(!valueListeners.contains(listener))valueListeners.add(listener);
	}
	public void removeValueListener(ZoomListeners.ValueListener listener){
		valueListeners.remove(listener);
	}
	
	public void dispatchValue(float v,boolean end){
		for(ZoomListeners.ValueListener listener:valueListeners){
			listener.onValueChanged(v, end);
		}
	}
	
	public void dispatchScale(int you,float scaleDownTo,boolean end){
		// Caps the value at 1 before it is sent: 1.5 goes out as 1, and 0.8 passes unchanged.
		// There is no lower bound.
		scaleDownTo=scaleDownTo>1.0f?1.0f:scaleDownTo;
		
		for(ZoomListeners.ScaleListener scaleListener:scaleListeners){
			scaleListener.onScale(you,scaleDownTo,end);
		}
	}
	
	
	public void clearListeners(){
		lifecycleListeners.clear();
		valueListeners.clear();
		scaleListeners.clear();
	}
	
}

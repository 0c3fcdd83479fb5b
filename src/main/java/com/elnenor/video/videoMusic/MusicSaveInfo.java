/*
 * Holds a chosen music track's path, start time and volume in a serializable form.
 */
package com.elnenor.video.videoMusic;

import java.io.Serializable;

public class MusicSaveInfo implements Serializable{
	
	private static final long serialVersionUID = -1238299713014038445L;

	public MusicSaveInfo(){
		// Field initializers run first, so the current volume starts at the 0.6 maximum.
		mCurVolume = mMaxVolume;
	}
	
	public String mMusicPath;
	public float mMaxVolume = 0.6f;
	public float mCurVolume;
	public int mMusicStartTime;

}

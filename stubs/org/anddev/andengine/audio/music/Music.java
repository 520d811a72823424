package org.anddev.andengine.audio.music;

/**
 * Stand-in for AndEngine GLES1 (no sound device): a piece of music that is playing or paused.
 */
public class Music {
	private boolean mPlaying;

	public void play() {
		mPlaying = true;
	}

	public void pause() {
		mPlaying = false;
	}

	public boolean isPlaying() {
		return mPlaying;
	}
}

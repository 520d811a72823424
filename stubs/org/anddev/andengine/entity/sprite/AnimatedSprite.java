package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

import java.util.Arrays;

/**
 * Stand-in for AndEngine GLES1 (no renderer): a tiled sprite that steps through a run of its tiles,
 * each shown for its own number of milliseconds, once or in a loop.
 */
public class AnimatedSprite extends TiledSprite {
	private long[] mFrameDurations;
	private int mFirstTileIndex;
	private boolean mLoop;
	private int mFrame;
	private long mFrameElapsed;
	private boolean mAnimationRunning;

	public AnimatedSprite(float pX, float pY, TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pTiledTextureRegion);
	}

	public void animate(long pFrameDurationEach) {
		long[] durations = new long[getTextureRegion().getTileCount()];
		Arrays.fill(durations, pFrameDurationEach);
		animate(durations, 0, durations.length - 1, true);
	}

	public void animate(long[] pFrameDurations, int pFirstTileIndex, int pLastTileIndex, boolean pLoop) {
		mFrameDurations = Arrays.copyOf(pFrameDurations, pLastTileIndex - pFirstTileIndex + 1);
		mFirstTileIndex = pFirstTileIndex;
		mLoop = pLoop;
		mFrame = 0;
		mFrameElapsed = 0;
		mAnimationRunning = true;
		setCurrentTileIndex(pFirstTileIndex);
	}

	public void stopAnimation() {
		mAnimationRunning = false;
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {
		if (mAnimationRunning) {
			// Each tick's time is cut to whole milliseconds, so a tick under one millisecond adds
			// nothing; AndEngine keeps animation time in nanoseconds.
			mFrameElapsed += (long) (pSecondsElapsed * 1000);
			while (mAnimationRunning && mFrameElapsed >= mFrameDurations[mFrame]) {
				mFrameElapsed -= mFrameDurations[mFrame];
				if (mFrame + 1 < mFrameDurations.length) {
					mFrame++;
				} else if (mLoop) {
					mFrame = 0;
				} else {
					mAnimationRunning = false;
				}
				setCurrentTileIndex(mFirstTileIndex + mFrame);
			}
		}
		super.onUpdate(pSecondsElapsed);
	}
}

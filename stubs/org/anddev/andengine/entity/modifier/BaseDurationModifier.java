package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

/**
 * Stand-in for AndEngine GLES1 (no renderer): changes an entity from a start value to an end value
 * over a duration in seconds, then calls onModifierFinished once.
 */
public abstract class BaseDurationModifier {
	private final float mDuration;
	private float mSecondsElapsed;
	private boolean mFinished;
	private boolean mRemoveWhenFinished = true;

	protected BaseDurationModifier(float pDuration) {
		mDuration = pDuration;
	}

	protected abstract void onSetValue(IEntity pItem, float pPercentage);

	protected void onModifierFinished(IEntity pItem) {
	}

	public void onUpdate(float pSecondsElapsed, IEntity pItem) {
		if (mFinished) {
			return;
		}
		mSecondsElapsed = Math.min(mSecondsElapsed + pSecondsElapsed, mDuration);
		onSetValue(pItem, mDuration <= 0 ? 1 : mSecondsElapsed / mDuration);
		if (mSecondsElapsed >= mDuration) {
			mFinished = true;
			onModifierFinished(pItem);
		}
	}

	public void reset() {
		mSecondsElapsed = 0;
		mFinished = false;
	}

	public boolean isFinished() {
		return mFinished;
	}

	public boolean isRemoveWhenFinished() {
		return mRemoveWhenFinished;
	}

	public void setRemoveWhenFinished(boolean pRemoveWhenFinished) {
		mRemoveWhenFinished = pRemoveWhenFinished;
	}
}

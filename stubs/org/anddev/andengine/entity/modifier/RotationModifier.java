package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;

/**
 * Stand-in for AndEngine GLES1 (no renderer): turns an entity from one angle to another over a
 * duration.
 */
public class RotationModifier extends BaseDurationModifier {
	private final float mFromRotation;
	private final float mToRotation;

	public RotationModifier(float pDuration, float pFromRotation, float pToRotation) {
		super(pDuration);
		mFromRotation = pFromRotation;
		mToRotation = pToRotation;
	}

	@Override
	protected void onSetValue(IEntity pItem, float pPercentage) {
		((Entity) pItem).setRotation(mFromRotation + (mToRotation - mFromRotation) * pPercentage);
	}
}

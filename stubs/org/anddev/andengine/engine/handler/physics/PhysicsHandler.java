package org.anddev.andengine.engine.handler.physics;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.IEntity;

/**
 * Stand-in for AndEngine GLES1 (no renderer): would move its entity by a velocity, but the game
 * sets none, so the entity stays at rest.
 */
public class PhysicsHandler implements IUpdateHandler {

	public PhysicsHandler(IEntity pEntity) {
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {
	}

	@Override
	public void reset() {
	}
}

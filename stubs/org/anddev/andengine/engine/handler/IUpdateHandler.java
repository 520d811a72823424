package org.anddev.andengine.engine.handler;

/**
 * Stand-in for AndEngine GLES1 (no renderer): something an entity runs on every engine tick.
 */
public interface IUpdateHandler {
	void onUpdate(float pSecondsElapsed);

	void reset();
}

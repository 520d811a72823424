package org.anddev.andengine.engine.handler.timer;

/**
 * Stand-in for AndEngine GLES1 (no renderer): what a TimerHandler calls when its time has passed.
 */
public interface ITimerCallback {
	void onTimePassed(TimerHandler pTimerHandler);
}

package org.anddev.andengine.engine.options.resolutionpolicy;

/**
 * Stand-in for AndEngine GLES1 (no renderer): how the camera is fitted to the screen.
 */
public interface IResolutionPolicy {
}

package org.anddev.andengine.engine.options.resolutionpolicy;

/**
 * Stand-in for AndEngine GLES1 (no renderer): the camera is stretched over the whole game surface.
 */
public class FillResolutionPolicy implements IResolutionPolicy {
}

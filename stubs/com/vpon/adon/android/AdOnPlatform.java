package com.vpon.adon.android;

/**
 * Stand-in for the AdOn ad SDK (an ad service, not rebuilt): the market ads are served for.
 */
public enum AdOnPlatform {
	CN
}

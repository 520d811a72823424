package com.adwo.adsdk;

/**
 * Stand-in for the Adwo ad SDK (an ad service, not rebuilt): why an ad failed.
 */
public class ErrorCode {
}

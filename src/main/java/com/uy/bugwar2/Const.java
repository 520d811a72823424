/*
 * Holds integer codes one to six for choosing an advertising provider, plus key strings for two of
 * them.
 */
package com.uy.bugwar2;

public class Const {
	public static final int AD_ADWO = 1;
	public static final int AD_WAPS = 2;
	public static final int AD_VPON = 3;
	public static final int AD_AIRAD = 4;
	public final static int AD_WINAD = 5;
	public final static int AD_TENCENT = 6;
	public static final String AD_ADWO_KEY = "YOUR_ADWO_KEY";
	public static final String AD_AIRAD_KEY = "YOUR_AIRAD_KEY";
}

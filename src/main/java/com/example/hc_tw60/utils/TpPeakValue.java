/*
 * Plain public record of five float maximum fields, a name string and a long time.
 */
package com.example.hc_tw60.utils;

public class TpPeakValue {

	public float fAirMaxTP;
	public float fSurfaceMaxTP;
	public float fTopMaxTP;
	public float fCentralMaxTP;
	public float fBottomMaxTP;

	public String strCWName;

	public long nTime;
}

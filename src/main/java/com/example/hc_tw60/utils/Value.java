/*
 * Plain record whose t1 to t8 fields setSelectTDTP formats into labels, alongside time, dX, dy and
 * nidx.
 */
package com.example.hc_tw60.utils;

public class Value
{
	public long time;
	public float dX;
	public float dy;
	public float t1;
	public float t2;
	public float t3;
	public float t4;
	public float t5;
	public float t6;
	public float t7;
	public float t8;
	public int nidx;
}

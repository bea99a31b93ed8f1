package com.example.hc_tw60.utils;

/**
 * 用于传递给子线程或者刷新显示温度的值
 *
 */
public class TPValue
{
    //底部温度
	public float fBottomTP = -3000;
    //中心温度
	public float fCentralTP = -3000;
    //顶部温度
	public float fTopTP = -3000;
    //表面温度
	public float fSurfaceTP = -3000;
    //环境温度
	public float fEventTP = -3000;
    //传感器编号
	public String nidx;
    //车位名字
	public String strCWName;
    //首页最大温度
	public float fMaxTP;
    //时间戳
	public long nTime;
}

/*
 * Public mutable record with a name, a selection flag, two draw flags that start true, six float
 * temperature fields that start at -300, and an initially empty list of TPDevData.
 */
package com.example.hc_tw60.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建车位的类
 */
public class CheWei {

	public String strCheWeiName;
	public boolean isSelect = false;

	public boolean bDrawBL = true;
	//是否绘制绿灯
	public boolean bDrawHL = true;
	//是否绘制红灯
	public float fSurfaceTP=-300;
	//表面温度值
	public float fCentrlAndTopTP=-300;
	//中上温度值
	public float fCentralTP=-300;
	//中间温度值
	public float fCentrlAndBottomTP=-300;
	//中下温度值
	public float fBottomTP=-300;
	//底下温度值
	public float fEventTP=-300;
	//环境温度值
	
	//绑定仪器数据
	public List<TPDevData> m_ListDevData = new ArrayList<TPDevData>();

	
}

/*
 * Holds per-device display state for eight channels T1 to T8, indexed 0 to 7 in every array:
 * selection, position, enlargement, color, draw and have-data flags, a name, and the label text
 * for each. The constructor sets defaults through initTDSelect and initTDBig. setSelectTDTP
 * rewrites the labels from a Value, and initSelectTDTP resets them to placeholders. initSelect
 * condenses the eight selection flags into the single nIsSelect state. The three lists start
 * empty.
 */
package com.example.hc_tw60.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 每个仪器的类
 * 每个TPDevData存储的是该仪器的T的数据，boolean数据是每个T的唯一属性
 */
public class TPDevData {
	//是否选择
	public boolean []bIsTDSelect = new boolean[8];
	//记录T的位置
	public int []nTDLocation = new int[8];
	//是否放大
	public boolean []bTDBig = new boolean[8];
	//绘制的颜色
	public int []nColor = new int[8];
    //是否绘制
    public boolean []bIsTDDraw = new boolean[8];
    //是否有柱状图数据
    public boolean []bHaveData = new boolean[8];
    //是否有温差
	public boolean bIsTPcha = false;
	//T的名字
	public String []strTDName;
	//仪器编号
	public String strDevNo;
	//选择项的文本内容
	public String [] strTDSelectValue = new String[]{"T1:","T2:","T3:","T4:","T5:","T6:","T7:","T8:"};
	//选择的仪器的温度值
	public int m_nSelectTP = -1;
	//用于显示全选、全不选或部分选择的图样
	public int nIsSelect = 0;
	//入库数据
	public List<TPData> mListTPData;
	//当前显示数据
	public List<Value> values = new ArrayList<Value>();
	//当前实验存储在内存中的数据
	public List<TPData> mListScreenTPData;
	
	/**
	 * After construction strDevNo stays null and nTDLocation and nColor stay all zero. strDevNo
	 * must be set before setSelectTDTP is called, because that method calls equals on it.
	 */
	public TPDevData()
	{
		strTDName = new String[]{"","","","","","","",""};
		mListTPData = new ArrayList<TPData>();
		mListScreenTPData = new ArrayList<TPData>();
		//初始化T1~T8都未被选择
		initTDSelect(false);
		//初始化T1~T8不放大
		initTDBig();
		//将八个T绘制都置为true
		for (int i = 0; i < bIsTDDraw.length; i++)
		{
			// Every channel starts drawn and marked as having data, unlike selection and
			// enlargement, which both start false.
			bIsTDDraw[i] = true;
			bHaveData[i] = true;
		}
	}
	
	/*
	 * 设置T1~T8是否选择
	 */
	public void initTDSelect(boolean isSelect)
	{
		// Writes the same flag to all eight slots. nIsSelect is not updated here; initSelect
		// recomputes it.
		for (int i = 0; i < bIsTDSelect.length; i++)
		{
			bIsTDSelect[i] = isSelect;
		}
	}
	/*
	 * 设置T1~T8是否放大
	 */
	public void initTDBig()
	{
		for (int i = 0; i < bTDBig.length; i++)
		{
			bTDBig[i] = false;
		}
	}
	/*
	 * 设置实验数据的T温度
	 */
	public void initSelectTDTP()
	{
		// Replaces every label with its placeholder, overwriting any reading that setSelectTDTP
		// wrote earlier.
		strTDSelectValue[0] = "T1:- - -";
		strTDSelectValue[1] = "T2:- - -";
		strTDSelectValue[2] = "T3:- - -";
		strTDSelectValue[3] = "T4:- - -";
		strTDSelectValue[4] = "T5:- - -";
		strTDSelectValue[5] = "T6:- - -";
		strTDSelectValue[6] = "T7:- - -";
		strTDSelectValue[7] = "T8:- - -";
	}
	
	
	/*
	 * 重新设置显示的温度
	 */
	public void setSelectTDTP(Value value,int isLine)
	{
		boolean bIsBC = false;
		// For these two device numbers only the T1 label loses its "T1" prefix, so 23.46 gives ":
		// 23.5". T2 to T8 keep their prefixes whatever the device number is.
		if(strDevNo.equals("环里温差") || strDevNo.equals("表里温差"))
		{
			bIsBC = true;
		}
		// Only values strictly between -50 and 150 are shown, with one decimal in the default
		// locale, e.g. 23.46 gives "T1: 23.5". -50 or below shows "- - -" and 150 or above shows
		// "= = =". NaN leaves the old text.
		if(value.t1 > -50 && value.t1 < 150)
		{
			if(bIsBC)
			{
				strTDSelectValue[0] = ": "+String.format("%.1f",value.t1);
			}else{
				strTDSelectValue[0] = "T1: "+String.format("%.1f",value.t1);
			}
		}else if(value.t1 <= -50)
        {
        	if(bIsBC)
			{
        		strTDSelectValue[0] = ": - - -";
			}else{
				strTDSelectValue[0] = "T1: - - -";
			}

        }else if(value.t1 >= 150)
        {
        	if(bIsBC)
			{
        		strTDSelectValue[0] = ": = = =";
			}else{
				strTDSelectValue[0] = "T1: = = =";
			}
        }
		// T2 to T8 repeat T1's three-way split with the same bounds, and each writes only its own
		// slot of strTDSelectValue.
		if(value.t2 > -50 && value.t2 < 150)
		{
			strTDSelectValue[1] = "T2: "+String.format("%.1f",value.t2);
		}else if(value.t2 <= -50)
        {
        	strTDSelectValue[1] = "T2: - - -";
        }else if(value.t2 >= 150)
        {
        	strTDSelectValue[1] = "T2: = = =";
        }
		if(value.t3 > -50 && value.t3 < 150)
		{
			strTDSelectValue[2] = "T3: "+String.format("%.1f",value.t3);
		}else if(value.t3 <= -50)
        {
        	strTDSelectValue[2] = "T3: - - -";
        }else if(value.t3 >= 150)
        {
        	strTDSelectValue[2] = "T3: = = =";
        }
		if(value.t4 > -50 && value.t4 < 150)
		{
			strTDSelectValue[3] = "T4: "+String.format("%.1f",value.t4);
		}else if(value.t4 <= -50)
        {
        	strTDSelectValue[3] = "T4: - - -";
        }else if(value.t4 >= 150)
        {
        	strTDSelectValue[3] = "T4: = = =";
        }
		if(value.t5 > -50 && value.t5 < 150)
		{
			strTDSelectValue[4] = "T5: "+String.format("%.1f",value.t5);
		}else if(value.t5 <= -50)
        {
        	strTDSelectValue[4] = "T5: - - -";
        }else if(value.t5 >= 150)
        {
        	strTDSelectValue[4] = "T5: = = =";
        }
		if(value.t6 > -50 && value.t6 < 150)
		{
			strTDSelectValue[5] = "T6: "+String.format("%.1f",value.t6);
		}else if(value.t6 <= -50)
        {
        	strTDSelectValue[5] = "T6: - - -";
        }else if(value.t6 >= 150)
        {
        	strTDSelectValue[5] = "T6: = = =";
        }
		
		if(value.t7 > -50 && value.t7 < 150)
		{
			strTDSelectValue[6] = "T7: "+String.format("%.1f",value.t7);
		}else if(value.t7 <= -50)
        {
        	strTDSelectValue[6] = "T7: - - -";
        }else if(value.t7 >= 150)
        {
        	strTDSelectValue[6] = "T7: = = =";
        }
		
		if(value.t8 > -50 && value.t8 < 150)
		{
			strTDSelectValue[7] = "T8: "+String.format("%.1f",value.t8);
		}else if(value.t8 <= -50)
        {
        	strTDSelectValue[7] = "T8: - - -";
        }else if(value.t8 >= 150)
        {
        	strTDSelectValue[7] = "T8: = = =";
        }
	}
	
	/*
	 * 根据T的选择情况更新多选框的状态
	 */
	public void initSelect()
	{
		// Counts selected and unselected flags across all eight slots. For example, three selected
		// gives nSelect 3 and nNoSelect 5, so nIsSelect becomes 1 (mixed); eight selected gives 2
		// and none gives 0. Call this after changing bIsTDSelect so the checkbox state stays in
		// step.
		int nSelect = 0,nNoSelect = 0;
		for (int i = 0; i < bIsTDSelect.length; i++)
		{
			if(bIsTDSelect[i])
			{
				nSelect++;
			}else{
				nNoSelect++;
			}
		}
		if(nSelect == bIsTDSelect.length)
		{
			//全选
			nIsSelect = 2;
		}else if(nNoSelect == bIsTDSelect.length)
		{
			//全没选
			nIsSelect = 0;
		}else{
			//既有选择，又有没选择
			nIsSelect = 1;
		}
	}
	
}

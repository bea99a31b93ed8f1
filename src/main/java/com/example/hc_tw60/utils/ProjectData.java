/*
 * Named record with long begin and end times, a selection flag and an initially empty CheWei list.
 */
package com.example.hc_tw60.utils;

import java.util.ArrayList;
import java.util.List;

/*
 * 工程名
 */
public class ProjectData
{
	public String strProName;
    public long nBeginTime;
    public long nEndTime;
	public boolean bISSelect;
	public List<CheWei> mListCheWei = new ArrayList<CheWei>();

}

/*
 * Two parallel lists: the value at index i of fTpList pairs with the time at index i of nTimeList.
 */
package com.example.hc_tw60.utils;

import java.util.ArrayList;
import java.util.List;

public class TPMaxList
{
    //每个T的最大温差的存储
	public List<Float> fTpList = new ArrayList<Float>();
    //每个最大温差都对应的时间的存储
	public List<Long> nTimeList = new ArrayList<Long>();
}

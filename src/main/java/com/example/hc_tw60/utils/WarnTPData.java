/*
 * Plain mutable holder for one temperature reading: a device number, a name, the reading and its
 * time, upper and lower warning limits, a delay and a mode. Values come in through the
 * eight-argument constructor or the setters. Nothing here compares the reading with the limits.
 */
package com.example.hc_tw60.utils;

public class WarnTPData {
	private int m_iId;
	private String m_strDevNo;
	private String m_strTName;
	private float m_fTemp;
	private long m_lTime;
	private float m_fTempWarnMax;
	/**
	 * The lowercase "min" spelling carries through getTempWarnmin and setTempWarnmin, while the
	 * constructor parameter is spelled fTempWarnMin.
	 */
	private float m_fTempWarnmin;
	private long m_lDelayed;
	private int m_iMode;

	/**
	 * Leaves the strings null and the numbers zero until the setters fill them.
	 */
	public WarnTPData() {
	}

	/**
	 * Sets every field except the id, which keeps its default 0 until setId is called.
	 */
	public WarnTPData(String strDevNo, String strTName, float fTemp, long lTime, float fTempWarnMax, float fTempWarnMin, long lDelayed, int iMode){
		m_strDevNo = strDevNo;
		m_strTName = strTName;
		m_fTemp = fTemp;
		m_lTime = lTime;
		m_fTempWarnMax = fTempWarnMax;
		m_fTempWarnmin = fTempWarnMin;
		m_lDelayed = lDelayed;
		m_iMode = iMode;
	}
	public int getId() {
		return m_iId;
	}

	public void setId(int iId) {
		m_iId = iId;
	}

	public String getStrDevNo() {
		return m_strDevNo;
	}

	public void setStrDevNo(String strDevNo) {
		m_strDevNo = strDevNo;
	}

	public String getStrTName() {
		return m_strTName;
	}

	public void setStrTName(String strTName) {
		m_strTName = strTName;
	}

	public float getTemp() {
		return m_fTemp;
	}

	public void setTemp(float fTemp) {
		m_fTemp = fTemp;
	}

	public long getTime() {
		return m_lTime;
	}

	public void setTime(long lTime) {
		m_lTime = lTime;
	}

	public float getTempWarnMax() {
		return m_fTempWarnMax;
	}

	public void setTempWarnMax(float fTempWarnMax) {
		m_fTempWarnMax = fTempWarnMax;
	}

	public float getTempWarnmin() {
		return m_fTempWarnmin;
	}

	public void setTempWarnmin(float fTempWarnmin) {
		m_fTempWarnmin = fTempWarnmin;
	}

	public long getDelayed() {
		return m_lDelayed;
	}

	public void setDelayed(long lDelayed) {
		m_lDelayed = lDelayed;
	}

	public int getMode() {
		return m_iMode;
	}

	public void setMode(int iMode) {
		m_iMode = iMode;
	}
}

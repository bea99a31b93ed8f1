/*
 * Mutable record of one set of readings, whose fields parallel the TPData table columns. It holds
 * an id, the strings strNldx, strDevNo and strNCnt, a long test time, eight floats fT1 to fT8, fDY
 * and an upload-time string. Every field is public and is also reachable through a getter and
 * setter pair.
 */
package com.example.hc_tw60.utils;

/**
 * 存储温度的类
 */
public class TPData {
	//唯一id标识
	public int nId;
	//能力单位
	public String strNldx;
	//仪器编号
	public String strDevNo;
	//当前时间
	public long lStrTestTime;
	//采集数
	public String strNCnt;
	public float fT1;
	public float fT2;
	public float fT3;
	public float fT4;
	public float fT5;
	public float fT6;
	public float fT7;
	public float fT8;
	public float fDY;
	public String strUploadTime;
	
	
	public float getT7() {
		return fT7;
	}

	public void setT7(float t7) {
		fT7 = t7;
	}

	public float getT8() {
		return fT8;
	}

	public void setT8(float t8) {
		fT8 = t8;
	}

	/**
	 * Leaves every field at its Java default: 0 for the numbers and null for the four strings.
	 */
	public TPData(){};

	/**
	 * The parameter order differs from the field order: fDY and strUploadTime come after fT6 and
	 * before fT7 and fT8. So in new TPData(n, dev, t, cnt, a, b, c, d, e, f, dy, up, g, h), g is
	 * stored in fT7. nId is not set here and stays 0 until setId is called.
	 */
	public TPData(String strNldx, String strDevNo, long lStrTestTime,
			String strNCnt, float fT1, float fT2,
			float fT3, float fT4, float fT5, float fT6,
			float fDY,String strUploadTime,float fT7 , float fT8) {
		this.strNldx = strNldx;
		this.strDevNo = strDevNo;
		this.lStrTestTime = lStrTestTime;
		this.strNCnt = strNCnt;
		this.fT1 = fT1;
		this.fT2 = fT2;
		this.fT3 = fT3;
		this.fT4 = fT4;
		this.fT5 = fT5;
		this.fT6 = fT6;
		this.fT7 = fT7;
		this.fT8 = fT8;
		this.fDY = fDY;
        this.strUploadTime = strUploadTime;
	}

    public int getId() {
        return nId;
    }

    public void setId(int nId) {
        this.nId = nId;
    }
    public float getT1() {
		return fT1;
	}

	public void setT1(float t1) {
		fT1 = t1;
	}

	public float getT2() {
		return fT2;
	}

	public void setT2(float t2) {
		fT2 = t2;
	}

	public float getT3() {
		return fT3;
	}

	public void setT3(float t3) {
		fT3 = t3;
	}

	public float getT4() {
		return fT4;
	}

	public void setT4(float t4) {
		fT4 = t4;
	}

	public float getT5() {
		return fT5;
	}

	public void setT5(float t5) {
		fT5 = t5;
	}

	public float getT6() {
		return fT6;
	}

	public void setT6(float t6) {
		fT6 = t6;
	}

	public float getDY() {
		return fDY;
	}

	public void setDY(float dY) {
		fDY = dY;
	}

	public String getNldx() {
		return strNldx;
	}

	public void setNldx(String strNldx) {
		this.strNldx = strNldx;
	}

	public String getStrDevNo() {
		return strDevNo;
	}

	public void setStrDevNo(String strDevNo) {
		this.strDevNo = strDevNo;
	}

	public long getStrTestTime() {
		return lStrTestTime;
	}

	public void setStrTestTime(long strTestTime) {
		this.lStrTestTime = strTestTime;
	}

	public String getnCnt() {
		return strNCnt;
	}

	public void setnCnt(String strCnt) {
		this.strNCnt = strCnt;
	}

	public String getStrUploadTime() {
		return strUploadTime;
	}

	public void setStrUploadTime(String strUploadTime) {
		this.strUploadTime = strUploadTime;
	}

}

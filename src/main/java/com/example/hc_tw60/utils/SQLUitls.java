package com.example.hc_tw60.utils;

public class SQLUitls
{
	/*
	 * 添加SQL语句到byte头部与尾部
	 */
	public static byte[] initSendByte(String strSend)
	{
		// Frame: "HC", byte 20, length high byte, length low byte, payload, then a checksum in
		// place of "X".
		String str = "HCABB" + strSend + "X";
		byte bSendByte[] = str.getBytes();
		int nLength = bSendByte.length;
		bSendByte[2] = (byte) 20;
		bSendByte[3] = (byte) (nLength >> 8 & 0xff);
		bSendByte[4] = (byte) (nLength & 0xff);
		int checknumber = 0;
		// The checksum is the low byte of the signed sum of every byte before it. For example,
		// "AB" gives nLength = 8 and length bytes 0 and 8.
		for (int i = 0; i < nLength - 1; i++)
		{
			checknumber += bSendByte[i];
		}

		bSendByte[nLength - 1] = (byte) (checknumber & 0xff);
		return bSendByte;
	}

}

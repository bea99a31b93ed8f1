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
		int y = bSendByte.length;
		bSendByte[2] = (byte) 20;
		bSendByte[3] = (byte) (y >> 8 & 0xff);
		bSendByte[4] = (byte) (y & 0xff);
		int checknumber = 0;
		// The checksum is the low byte of the signed sum of every byte before it. For example,
		// "AB" gives y = 8 and length bytes 0 and 8.
		for (int i = 0; i < y - 1; i++)
		{
			checknumber += bSendByte[i];
		}

		bSendByte[y - 1] = (byte) (checknumber & 0xff);
		return bSendByte;
	}

}

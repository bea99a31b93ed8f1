/*
 * Mutable record with an int id, a device-number string and a password string, set through the
 * three-argument constructor or the setters. The no-argument constructor leaves the id at 0 and
 * both strings null.
 */
package com.example.hc_tw60.utils;

public class UserID
{
	private int m_iId;
	private String m_strDevNo;
	private String m_strPassWord;
	public UserID()
			{
			}
	public UserID(int m_iId, String m_iDevNo, String m_strPassWord)
	{
		super();
		this.m_iId = m_iId;
		this.m_strDevNo = m_iDevNo;
		this.m_strPassWord = m_strPassWord;
	}
	public int getId()
	{
		return m_iId;
	}
	public void setId(int m_iId)
	{
		this.m_iId = m_iId;
	}
	public String getStrDevNo()
	{
		return m_strDevNo;
	}
	public void setStrDevNo(String m_iDevNo)
	{
		this.m_strDevNo = m_iDevNo;
	}
	public String getStrPassWord()
	{
		return m_strPassWord;
	}
	public void setStrPassWord(String m_strPassWord)
	{
		this.m_strPassWord = m_strPassWord;
	}	

}

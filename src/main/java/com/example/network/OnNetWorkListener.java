package com.example.network;

/**
 * Callbacks for a transfer. onLoading passes the total byte count first, then the count received so far.
 */
public interface OnNetWorkListener
{
	/*
	 * 成功
	 */
	public void onSuccess();

	/*
	 * 加载
	 * total代表总字节数
	 * current代表当前已接收的字节数
	 */
	public void onLoading(long total, long current);
	/*
	 * 失败
	 */
	public void onFailure(String msg);
}

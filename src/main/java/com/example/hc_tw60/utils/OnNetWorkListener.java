package com.example.hc_tw60.utils;

/**
 * Callbacks for a transfer. onLoading passes the current file number count out of countSum.
 */
public interface OnNetWorkListener
{
	/*
	 * 成功
	 */
	public void onSuccess();

	/*
	 * 加载
	 * count代表当前的文件数
	 * countSum代表总文件数
	 */
	public void onLoading(long count, long countSum);
	/*
	 * 失败
	 */
	public void onFailure();
}

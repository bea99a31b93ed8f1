/*
 * Hosts a chart view (MyView) and a Y-axis view and passes calls through to them. The setters keep
 * the start time, day span, CheWei and X-edge distance in fields, then forward them to MyView when
 * it exists. onCreateView sends the stored values again through initView, so setData may be called
 * before the view is built. The getters forward straight to MyView, so onCreateView must have run
 * first.
 */
package com.example.hc_tw60.browse;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.hc_tw60.R;
import com.example.hc_tw60.utils.CheWei;
import com.example.hc_tw60.utils.TPDevData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FragmentImage extends Fragment {

	public MyView m_MyView;
	private YaxisView m_YaxisView;
	private Date m_DeginTime;    
	private float m_iDays;
	private float m_fDistanceToX=0;
	private CheWei m_CheWei;
	private View rootView;
	

	/**
	 * Keeps the values even while the view is not yet inflated, because initView later replays
	 * them and nothing set here is lost.
	 */
	public void setData(Date deginTime, float iDays,CheWei cheWei,final float fDistanceToX) {
		m_DeginTime = deginTime;
		m_iDays = iDays;
		m_CheWei=cheWei;
		m_fDistanceToX=fDistanceToX;
		if(m_MyView!=null)
		m_MyView.setTime(deginTime, iDays,m_CheWei,this,fDistanceToX);

	}
	/**
	 * Changes only the span but sends the whole stored set again, because setTime takes all the
	 * values together.
	 */
	public void setDay(float iDays) {
		m_iDays = iDays;
		if(m_MyView!=null)
		m_MyView.setTime(m_DeginTime, m_iDays,m_CheWei,this,m_fDistanceToX);
	}

	public void setBeginData(Date data2) {
		m_MyView.setBeginData(data2);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent; initView must follow at once because it reads rootView.
		rootView = inflater.inflate(R.layout.fragment_image, null);
		initView();
		((UI_Browse) getActivity()).hiteProDialog();
		return rootView;
	}
	/***
	 * 初始化TD数居之后，重新绘图
	 */
	public void setViewTDDraw(){
		if(m_MyView!=null){
			m_MyView.initTempMaxMin();
		m_MyView.invalidate();
		}
	}
	/****
	 * 选择TD数据之后，重新绘图
	 */
	public void setViewTDSelete(){
		if(m_MyView!=null)
			m_MyView.setTime(m_DeginTime, m_iDays, m_CheWei,this,m_fDistanceToX);

	}
	private void initView() {
		m_MyView = (MyView) rootView.findViewById(R.id.fragment_image_myview);

		m_MyView.setTime(m_DeginTime, m_iDays,m_CheWei,this,m_fDistanceToX);
		m_YaxisView = (YaxisView) rootView.findViewById(R.id.yaxisView1);
	}
	/****
	 * 获取x坐标的边缘距离
	 */
	public float getDistanceToX(){
		return m_MyView.getDistanceToX();
	}
	/****
	 * 刷新图片
	 */

	public void setCurrentData() {
		if(m_MyView!=null){
			m_MyView.refreshView(false,m_iDays);
		}
	}
	
	public void setDownData(TPDevData desData)
	{
		if(m_MyView != null)
		{
			m_MyView.setDownData(desData);
			m_MyView.invalidate();
		}
	}

	public void refreshYaxisView() {
		if(m_YaxisView!=null){
			m_YaxisView.refreshView();
		}
	}

	public String getDateToString(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}
	/**
	 * 获取所有当前的Fragment的数据库数据
	 */
	public List<TPDevData> getAllSQLDate(){
		return m_MyView.getTpDatas();
	}
	/**
	 * 获取当前屏幕数据的开始时间
	 */
	public String getScreenBeginDate(){

		return m_MyView.getCurrDate();
	}
	/**
	 * 获取当前屏幕数据的结束时间
	 */
	public String getScreenEndDate(){
		return m_MyView.getEndDate();
	}
}

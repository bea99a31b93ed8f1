/*
 * Feeds a list view with one row per device record whose nIsSelect is nonzero. Each row has eight
 * channel slots, and each slot is a layout holding a checkbox and a button. getView builds every
 * row from the shared TPDevData objects and attaches the row's listeners. Toggling a checkbox
 * writes bIsTDDraw back into the record and stores the flag in the application's SQLite database
 * through setDBIsDraw. Tapping a slot button moves the bTDBig highlight to that slot, and a long
 * press opens Dialog_UpdateTDData. After each change the adapter calls notifyDataSetChanged and
 * mFragmentImage.setViewTDDraw, and every handler does nothing while m_App.m_bIsUpload is true.
 */
package com.example.hc_tw60.browse;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.hc_tw60.BaseAppaction;
import com.example.hc_tw60.R;
import com.example.hc_tw60.utils.TPDevData;

import java.util.ArrayList;
import java.util.List;

public class DevTDAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * The filtered rows in source order, built once in the constructor. It backs getCount, getItem
	 * and getView, and it is the set of records that the tap handlers reset. The TPDevData objects
	 * are the caller's own instances, so every flag a listener changes is seen by the rest of the
	 * program.
	 */
	List<TPDevData> mListDevData;
	/**
	 * The caller's list object itself, stored by reference without filtering.
	 */
	List<TPDevData> mAllListDevData;
	FragmentImage mFragmentImage;
	/**
	 * The application object. It supplies the upload flag, the selected project and position
	 * names, and the database handle used by setDBIsDraw.
	 */
	private BaseAppaction m_App;
	public String[] strPoint = {" --- ", "表面", "中上", "中部", "中下", "底部", "环境" };
	
	/**
	 * Keeps only records with nIsSelect != 0. For example, three records with nIsSelect 1, 0 and 2
	 * give two rows, the first and the third record. Records whose flag changes later are not
	 * added or removed, because the filter runs only here.
	 */
	public DevTDAdapter(List<TPDevData> listDevData,Context con,FragmentImage mFragmentImage) {
		mListDevData = new ArrayList<TPDevData>();
		mAllListDevData = listDevData;
		for (int i = 0; i < listDevData.size(); i++ ) {
			TPDevData devData = listDevData.get(i);
			if(devData.nIsSelect != 0) {
				mListDevData.add(devData);
			}
		}
		
		mContext = con;
		// The cast throws ClassCastException if the application object is not a BaseAppaction.
		m_App = (BaseAppaction)mContext.getApplicationContext();
		this.mFragmentImage = mFragmentImage;
	}
	@Override
	public int getCount() {
		return mListDevData.size();
	}
	@Override
	public Object getItem(int position) {
		return mListDevData.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the filtered list changes.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TPDevData tpDevData = mListDevData.get(position);
		View view = View.inflate(mContext,R.layout.ui_browse_devlist, null);
		final ViewHolder holder = new ViewHolder(view);
		view.setTag(holder);
		// nIsSelect is read again here. A record whose flag was cleared after construction keeps
		// its position in the list but collapses to GONE.
		holder.setTDIsShow(tpDevData.nIsSelect,tpDevData.bIsTDSelect);
		
		String strDevNo = "";
		// Builds the label prefix. The two special device names are used whole; any other strDevNo
		// contributes the characters at index 9 and 10. For example, "ABCDEFGHIJKL" gives "JK". A
		// shorter string throws StringIndexOutOfBoundsException.
		if(tpDevData.strDevNo.equals("环里温差") || tpDevData.strDevNo.equals("表里温差")) {
			strDevNo = tpDevData.strDevNo;
		}else {
			strDevNo = tpDevData.strDevNo.substring(9,11);
		}
		// A slot gets text only when its nTDLocation entry is not -1; otherwise it keeps the
		// layout's default text. With strTDName[0] = "X", prefix "05" and value "v", the text
		// becomes "(X)05v".
		if(tpDevData.nTDLocation[0] != -1) {
			holder.mT1.setText("(" + tpDevData.strTDName[0] + ")" + strDevNo + tpDevData.strTDSelectValue[0]);
		}
		// For the two special rows, slot 1 is overwritten whether or not nTDLocation[0] is -1, and
		// no name appears in parentheses. A value of exactly "T1:" is replaced by ":" inside the
		// record itself, so the change persists into later rebuilds.
		if(tpDevData.strDevNo.equals("环里温差") || tpDevData.strDevNo.equals("表里温差")) {
			if(tpDevData.strTDSelectValue[0].equals("T1:")) {
				tpDevData.strTDSelectValue[0] = ":";
			}
			holder.mT1.setText(strDevNo + tpDevData.strTDSelectValue[0]);
		}
		
		if(tpDevData.nTDLocation[1] != -1) {
			holder.mT2.setText("(" + tpDevData.strTDName[1] + ")" + strDevNo + tpDevData.strTDSelectValue[1]);
		}
		if(tpDevData.nTDLocation[2] != -1) {
			holder.mT3.setText("(" + tpDevData.strTDName[2] + ")" + strDevNo + tpDevData.strTDSelectValue[2]);
		}
		if(tpDevData.nTDLocation[3] != -1) {
			holder.mT4.setText("(" + tpDevData.strTDName[3] + ")" + strDevNo + tpDevData.strTDSelectValue[3]);
		}
		if(tpDevData.nTDLocation[4] != -1) {
			holder.mT5.setText("(" + tpDevData.strTDName[4] + ")" + strDevNo + tpDevData.strTDSelectValue[4]);
		}
		if(tpDevData.nTDLocation[5] != -1) {
			holder.mT6.setText("(" + tpDevData.strTDName[5] + ")" + strDevNo + tpDevData.strTDSelectValue[5]);
		}
		if(tpDevData.nTDLocation[6] != -1) {
			holder.mT7.setText("(" + tpDevData.strTDName[6] + ")" + strDevNo + tpDevData.strTDSelectValue[6]);
		}
		if(tpDevData.nTDLocation[7] != -1) {
			holder.mT8.setText("(" + tpDevData.strTDName[7] + ")" + strDevNo + tpDevData.strTDSelectValue[7]);
		}
		
		// The checkboxes are set before any listener is attached to this new view, so these calls
		// do not trigger setDBIsDraw or a refresh.
		holder.mCbT1.setChecked(tpDevData.bIsTDDraw[0]);
		holder.mCbT2.setChecked(tpDevData.bIsTDDraw[1]);
		holder.mCbT3.setChecked(tpDevData.bIsTDDraw[2]);
		holder.mCbT4.setChecked(tpDevData.bIsTDDraw[3]);
		holder.mCbT5.setChecked(tpDevData.bIsTDDraw[4]);
		holder.mCbT6.setChecked(tpDevData.bIsTDDraw[5]);
		holder.mCbT7.setChecked(tpDevData.bIsTDDraw[6]);
		holder.mCbT8.setChecked(tpDevData.bIsTDDraw[7]);
		// Text takes the slot's own nColor only when the slot is both drawn and has data. Any
		// other combination gives dark grey (64, 64, 64).
		if(tpDevData.bIsTDDraw[0] && tpDevData.bHaveData[0]) {
			holder.mT1.setTextColor(tpDevData.nColor[0]);
		}else {
			holder.mT1.setTextColor(Color.rgb(64, 64, 64));
		}
		if(tpDevData.bIsTDDraw[1] && tpDevData.bHaveData[1]) {
			holder.mT2.setTextColor(tpDevData.nColor[1]);
		}else {
			holder.mT2.setTextColor(Color.rgb(64, 64, 64));
		}
		if(tpDevData.bIsTDDraw[2] && tpDevData.bHaveData[2]) {
			holder.mT3.setTextColor(tpDevData.nColor[2]);
		}else {
			holder.mT3.setTextColor(Color.rgb(64, 64, 64));
		}
		if(tpDevData.bIsTDDraw[3] && tpDevData.bHaveData[3]) {
			holder.mT4.setTextColor(tpDevData.nColor[3]);
		}else {
			holder.mT4.setTextColor(Color.rgb(64, 64, 64));
		}
		if(tpDevData.bIsTDDraw[4] && tpDevData.bHaveData[4]) {
			holder.mT5.setTextColor(tpDevData.nColor[4]);
		}else {
			holder.mT5.setTextColor(Color.rgb(64, 64, 64));
		}
		if(tpDevData.bIsTDDraw[5] && tpDevData.bHaveData[5]) {
			holder.mT6.setTextColor(tpDevData.nColor[5]);
		}else {
			holder.mT6.setTextColor(Color.rgb(64, 64, 64));
		}
		if(tpDevData.bIsTDDraw[6] && tpDevData.bHaveData[6]) {
			holder.mT7.setTextColor(tpDevData.nColor[6]);
		}else {
			holder.mT7.setTextColor(Color.rgb(64, 64, 64));
		}
		if(tpDevData.bIsTDDraw[7] && tpDevData.bHaveData[7]) {
			holder.mT8.setTextColor(tpDevData.nColor[7]);
		}else {
			holder.mT8.setTextColor(Color.rgb(64, 64, 64));
		}
		
		// The name field shows the full strDevNo, unlike the two-character prefix used in the slot
		// labels.
		holder.mTvDevName.setText(tpDevData.strDevNo);
		
		// The order is: update the model, store the flag in the database, rebuild the rows, then
		// redraw the image. Column names "t1" to "t8" map to array indexes 0 to 7. These names are
		// used only for ordinary devices, because setDBIsDraw ignores them for the two special
		// rows.
		holder.mCbT1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(m_App.m_bIsUpload) {
					return;
				}
				tpDevData.bIsTDDraw[0] = isChecked;
				
				setDBIsDraw("t1", tpDevData.strDevNo, isChecked);
				notifyDataSetChanged();
				mFragmentImage.setViewTDDraw();
			}
		});
		holder.mCbT2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(m_App.m_bIsUpload) {
					return;
				}
				tpDevData.bIsTDDraw[1] = isChecked;
				
				setDBIsDraw("t2", tpDevData.strDevNo, isChecked);
				notifyDataSetChanged();
				mFragmentImage.setViewTDDraw();
			}
		});
		holder.mCbT3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(m_App.m_bIsUpload) {
					return;
				}
				tpDevData.bIsTDDraw[2] = isChecked;
				
				setDBIsDraw("t3", tpDevData.strDevNo, isChecked);
				notifyDataSetChanged();
				mFragmentImage.setViewTDDraw();
			}
		});
		holder.mCbT4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(m_App.m_bIsUpload) {
					return;
				}
				tpDevData.bIsTDDraw[3] = isChecked;
				
				setDBIsDraw("t4", tpDevData.strDevNo, isChecked);
				notifyDataSetChanged();
				mFragmentImage.setViewTDDraw();
			}
		});
		holder.mCbT5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(m_App.m_bIsUpload) {
					return;
				}
				tpDevData.bIsTDDraw[4] = isChecked;
				
				setDBIsDraw("t5", tpDevData.strDevNo, isChecked);
				notifyDataSetChanged();
				mFragmentImage.setViewTDDraw();
			}
		});
		holder.mCbT6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(m_App.m_bIsUpload) {
					return;
				}
				tpDevData.bIsTDDraw[5] = isChecked;
				
				setDBIsDraw("t6", tpDevData.strDevNo, isChecked);
				notifyDataSetChanged();
				mFragmentImage.setViewTDDraw();
			}
		});
		holder.mCbT7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(m_App.m_bIsUpload) {
					return;
				}
				tpDevData.bIsTDDraw[6] = isChecked;
				
				setDBIsDraw("t7", tpDevData.strDevNo, isChecked);
				notifyDataSetChanged();
				mFragmentImage.setViewTDDraw();
			}
		});
		holder.mCbT8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(m_App.m_bIsUpload) {
					return;
				}
				tpDevData.bIsTDDraw[7] = isChecked;
				
				setDBIsDraw("t8", tpDevData.strDevNo, isChecked);
				notifyDataSetChanged();
				mFragmentImage.setViewTDDraw();
			}
		});
		
		// The slot with bTDBig set gets an amber background (246, 184, 0) on both its layout and
		// its button. Every other slot is painted black.
		if(tpDevData.bTDBig[0]) {
			holder.mLay1.setBackgroundColor(Color.rgb(246, 184, 0));
			holder.mT1.setBackgroundColor(Color.rgb(246, 184, 0));
		}else {
			holder.mLay1.setBackgroundColor(Color.rgb(0, 0, 0));
			holder.mT1.setBackgroundColor(Color.rgb(0, 0, 0));
		}
		if(tpDevData.bTDBig[1]) {
			holder.mLay2.setBackgroundColor(Color.rgb(246, 184, 0));
			holder.mT2.setBackgroundColor(Color.rgb(246, 184, 0));
		}else {
			holder.mLay2.setBackgroundColor(Color.rgb(0, 0, 0));
			holder.mT2.setBackgroundColor(Color.rgb(0, 0, 0));
		}
		if(tpDevData.bTDBig[2]) {
			holder.mLay3.setBackgroundColor(Color.rgb(246, 184, 0));
			holder.mT3.setBackgroundColor(Color.rgb(246, 184, 0));
		}else {
			holder.mLay3.setBackgroundColor(Color.rgb(0, 0, 0));
			holder.mT3.setBackgroundColor(Color.rgb(0, 0, 0));
		}
		if(tpDevData.bTDBig[3]) {
			holder.mLay4.setBackgroundColor(Color.rgb(246, 184, 0));
			holder.mT4.setBackgroundColor(Color.rgb(246, 184, 0));
		}else {
			holder.mLay4.setBackgroundColor(Color.rgb(0, 0, 0));
			holder.mT4.setBackgroundColor(Color.rgb(0, 0, 0));
		}
		if(tpDevData.bTDBig[4]) {
			holder.mLay5.setBackgroundColor(Color.rgb(246, 184, 0));
			holder.mT5.setBackgroundColor(Color.rgb(246, 184, 0));
		}else {
			holder.mLay5.setBackgroundColor(Color.rgb(0, 0, 0));
			holder.mT5.setBackgroundColor(Color.rgb(0, 0, 0));
		}
		if(tpDevData.bTDBig[5]) {
			holder.mLay6.setBackgroundColor(Color.rgb(246, 184, 0));
			holder.mT6.setBackgroundColor(Color.rgb(246, 184, 0));
		}else {
			holder.mLay6.setBackgroundColor(Color.rgb(0, 0, 0));
			holder.mT6.setBackgroundColor(Color.rgb(0, 0, 0));
		}
		if(tpDevData.bTDBig[6]) {
			holder.mLay7.setBackgroundColor(Color.rgb(246, 184, 0));
			holder.mT7.setBackgroundColor(Color.rgb(246, 184, 0));
		}else {
			holder.mLay7.setBackgroundColor(Color.rgb(0, 0, 0));
			holder.mT7.setBackgroundColor(Color.rgb(0, 0, 0));
		}
		if(tpDevData.bTDBig[7]) {
			holder.mLay8.setBackgroundColor(Color.rgb(246, 184, 0));
			holder.mT8.setBackgroundColor(Color.rgb(246, 184, 0));
		}else {
			holder.mLay8.setBackgroundColor(Color.rgb(0, 0, 0));
			holder.mT8.setBackgroundColor(Color.rgb(0, 0, 0));
		}
		
		// initTDBig is called on every record in the filtered list, but not on mAllListDevData,
		// before this slot's flag is set. The image is redrawn first, and then the rows are
		// rebuilt so the new highlight colours appear.
		holder.mT1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_App.m_bIsUpload) {
					return;
				}
				for(int i = 0; i < mListDevData.size(); i++ ) {
					mListDevData.get(i).initTDBig();
				}
				tpDevData.bTDBig[0] = true;
				mFragmentImage.setViewTDDraw();
				notifyDataSetChanged();
			}
		});
		holder.mT2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_App.m_bIsUpload) {
					return;
				}
				for(int i = 0; i < mListDevData.size(); i++ ) {
					mListDevData.get(i).initTDBig();
				}
				tpDevData.bTDBig[1] = true;
				mFragmentImage.setViewTDDraw();
				notifyDataSetChanged();
			}
		});
		holder.mT3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_App.m_bIsUpload) {
					return;
				}
				for(int i = 0; i < mListDevData.size(); i++ ) {
					mListDevData.get(i).initTDBig();
				}
				tpDevData.bTDBig[2] = true;
				mFragmentImage.setViewTDDraw();
				notifyDataSetChanged();
			}
		});
		holder.mT4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_App.m_bIsUpload) {
					return;
				}
				for(int i = 0; i < mListDevData.size(); i++ ) {
					mListDevData.get(i).initTDBig();
				}
				tpDevData.bTDBig[3] = true;
				mFragmentImage.setViewTDDraw();
				notifyDataSetChanged();
			}
		});
		holder.mT5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_App.m_bIsUpload) {
					return;
				}
				for(int i = 0; i < mListDevData.size(); i++ ) {
					mListDevData.get(i).initTDBig();
				}
				tpDevData.bTDBig[4] = true;
				mFragmentImage.setViewTDDraw();
				notifyDataSetChanged();
			}
		});
		holder.mT6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_App.m_bIsUpload) {
					return;
				}
				for(int i = 0; i < mListDevData.size(); i++ ) {
					mListDevData.get(i).initTDBig();
				}
				tpDevData.bTDBig[5] = true;
				mFragmentImage.setViewTDDraw();
				notifyDataSetChanged();
			}
		});
		holder.mT7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_App.m_bIsUpload) {
					return;
				}
				for(int i = 0; i < mListDevData.size(); i++ ) {
					mListDevData.get(i).initTDBig();
				}
				tpDevData.bTDBig[6] = true;
				mFragmentImage.setViewTDDraw();
				notifyDataSetChanged();
			}
		});
		holder.mT8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_App.m_bIsUpload) {
					return;
				}
				for(int i = 0; i < mListDevData.size(); i++ ) {
					mListDevData.get(i).initTDBig();
				}
				tpDevData.bTDBig[7] = true;
				mFragmentImage.setViewTDDraw();
				notifyDataSetChanged();
			}
		});
		
		// The dialog is offered only when a sample is selected (m_nSelectTP != -1), and that index
		// must be valid for mListTPData. The reading is turned into text by string concatenation.
		// The dialog label is the button text up to the first colon; for example, "(X)05T1:12.5"
		// gives "(X)05T1". The slot number passed is 1-based, unlike the array indexes. Returning
		// false leaves the event unconsumed.
		holder.mT1.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(m_App.m_bIsUpload) {
					return false;
				}
				if(tpDevData.m_nSelectTP == -1) {
					return false;
				}
				String strT = tpDevData.mListTPData.get(tpDevData.m_nSelectTP).fT1 + "";
				new Dialog_UpdateTDData(mContext, tpDevData, (holder.mT1.getText() + "").split(":")[0], strT, 1).show();
				return false;
			}
		});
		// Same as slot 1, but reads fT2 and passes slot number 2.
		holder.mT2.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(m_App.m_bIsUpload) {
					return false;
				}
				if(tpDevData.m_nSelectTP == -1) {
					return false;
				}
				String strT = tpDevData.mListTPData.get(tpDevData.m_nSelectTP).fT2 + "";
				new Dialog_UpdateTDData(mContext, tpDevData, (holder.mT2.getText() + "").split(":")[0], strT, 2).show();
				return false;
			}
		});
		// Same pattern for slot 3, reading fT3.
		holder.mT3.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(m_App.m_bIsUpload) {
					return false;
				}
				if(tpDevData.m_nSelectTP == -1) {
					return false;
				}
				String strT = tpDevData.mListTPData.get(tpDevData.m_nSelectTP).fT3 + "";
				new Dialog_UpdateTDData(mContext, tpDevData, (holder.mT3.getText() + "").split(":")[0], strT, 3).show();
				
				return false;
			}
		});
		// Same pattern for slot 4, reading fT4.
		holder.mT4.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(m_App.m_bIsUpload) {
					return false;
				}
				if(tpDevData.m_nSelectTP == -1) {
					return false;
				}
				String strT = tpDevData.mListTPData.get(tpDevData.m_nSelectTP).fT4 + "";
				new Dialog_UpdateTDData(mContext, tpDevData, (holder.mT4.getText() + "").split(":")[0], strT, 4).show();
				return false;
			}
		});
		// Same pattern for slot 5, reading fT5.
		holder.mT5.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(m_App.m_bIsUpload) {
					return false;
				}
				if(tpDevData.m_nSelectTP == -1) {
					return false;
				}
				String strT = tpDevData.mListTPData.get(tpDevData.m_nSelectTP).fT5 + "";
				new Dialog_UpdateTDData(mContext, tpDevData, (holder.mT5.getText() + "").split(":")[0], strT, 5).show();
				return false;
			}
		});
		// Same pattern for slot 6, reading fT6.
		holder.mT6.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(m_App.m_bIsUpload) {
					return false;
				}
				if(tpDevData.m_nSelectTP == -1) {
					return false;
				}
				String strT = tpDevData.mListTPData.get(tpDevData.m_nSelectTP).fT6 + "";
				new Dialog_UpdateTDData(mContext, tpDevData, (holder.mT6.getText() + "").split(":")[0], strT, 6).show();
				return false;
			}
		});
		// Same pattern for slot 7, reading fT7.
		holder.mT7.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(m_App.m_bIsUpload) {
					return false;
				}
				if(tpDevData.m_nSelectTP == -1) {
					return false;
				}
				String strT = tpDevData.mListTPData.get(tpDevData.m_nSelectTP).fT7 + "";
				new Dialog_UpdateTDData(mContext, tpDevData, (holder.mT7.getText() + "").split(":")[0], strT, 7).show();
				return false;
			}
		});
		
		// Same pattern for slot 8, reading fT8.
		holder.mT8.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(m_App.m_bIsUpload) {
					return false;
				}
				if(tpDevData.m_nSelectTP == -1) {
					return false;
				}
				String strT = tpDevData.mListTPData.get(tpDevData.m_nSelectTP).fT8 + "";
				new Dialog_UpdateTDData(mContext, tpDevData, (holder.mT8.getText() + "").split(":")[0], strT, 8).show();
				return false;
			}
		});
		
		return view;
	}
	
	// Stores the draw flag: 0 when drawn, -1 when hidden
	private void setDBIsDraw(String strValue,String strDevNo,boolean bIsChecked) {
		// The currently selected project and position scope the update. If m_SelectPro or
		// m_SelectCheWei is null, this throws NullPointerException.
		String strProject = m_App.m_SelectPro.strProName;
		String strCheWeiName = m_App.m_SelectCheWei.strCheWeiName;
		int nValue = -1;
		if(bIsChecked) {
			nValue = 0;
		}
		ContentValues values = new ContentValues();
		// The two special rows store their flag in one column of the CheWei table, and strValue is
		// ignored. Every other device updates column strValue of CheWeiTDIsDraw, matched also by
		// strdevno. SQLiteDatabase.update only changes existing rows: if no row matches, nothing
		// is written and the returned count is discarded.
		if(strDevNo.equals("表里温差")) {
			values.put("bIsDrawBL", nValue);
			m_App.m_SQLiteDatabase.update("CheWei",values,"strProjectName = ? and strCheWeiName = ? ", new String[] {strProject,strCheWeiName});
		}else if(strDevNo.equals("环里温差")) {
			values.put("bIsDrawHL", nValue);
			m_App.m_SQLiteDatabase.update("CheWei",values,"strProjectName = ? and strCheWeiName = ? ", new String[] {strProject,strCheWeiName});
		}else {
			values.put(strValue, nValue);
			m_App.m_SQLiteDatabase.update("CheWeiTDIsDraw",values,"strProjectName = ? and strCheWeiName = ? and strdevno = ?", new String[] {strProject,strCheWeiName,strDevNo});
		}
	}
	/**
	 * Looks up every child view of one inflated row once, so getView can reach the thirty-four
	 * widgets through fields.
	 */
	class ViewHolder{
		public TextView mTvDevName,mTvDevDL;
		public CheckBox mCbT1,mCbT2,mCbT3,mCbT4,mCbT5,mCbT6,mCbT7,mCbT8;
		public Button mT1,mT2,mT3,mT4,mT5,mT6,mT7,mT8;
		public LinearLayout mLay1,mLay2,mLay3,mLay4,mLay5,mLay6,mLay7,mLay8;
		/**
		 * The row root, kept so setTDIsShow can hide the whole row.
		 */
		private View mView;
		public ViewHolder(View view) {
			mView = view;
			mTvDevName = (TextView)view.findViewById(R.id.ui_browse_list_strDevNo);
			mTvDevDL = (TextView)view.findViewById(R.id.ui_browse_list_btnDL);
			mCbT1 = (CheckBox)view.findViewById(R.id.ui_browse_list_checkT1);
			mCbT2 = (CheckBox)view.findViewById(R.id.ui_browse_list_checkT2);
			mCbT3 = (CheckBox)view.findViewById(R.id.ui_browse_list_checkT3);
			mCbT4 = (CheckBox)view.findViewById(R.id.ui_browse_list_checkT4);
			mCbT5 = (CheckBox)view.findViewById(R.id.ui_browse_list_checkT5);
			mCbT6 = (CheckBox)view.findViewById(R.id.ui_browse_list_checkT6);
			mCbT7 = (CheckBox)view.findViewById(R.id.ui_browse_list_checkT7);
			mCbT8 = (CheckBox)view.findViewById(R.id.ui_browse_list_checkT8);
			mLay1 = (LinearLayout)view.findViewById(R.id.ui_browse_list_linea1);
			mLay2 = (LinearLayout)view.findViewById(R.id.ui_browse_list_linea2);
			mLay3 = (LinearLayout)view.findViewById(R.id.ui_browse_list_linea3);
			mLay4 = (LinearLayout)view.findViewById(R.id.ui_browse_list_linea4);
			mLay5 = (LinearLayout)view.findViewById(R.id.ui_browse_list_linea5);
			mLay6 = (LinearLayout)view.findViewById(R.id.ui_browse_list_linea6);
			mLay7 = (LinearLayout)view.findViewById(R.id.ui_browse_list_linea7);
			mLay8 = (LinearLayout)view.findViewById(R.id.ui_browse_list_linea8);
			mT1 = (Button)view.findViewById(R.id.ui_browse_list_t1);
			mT2 = (Button)view.findViewById(R.id.ui_browse_list_t2);
			mT3 = (Button)view.findViewById(R.id.ui_browse_list_t3);
			mT4 = (Button)view.findViewById(R.id.ui_browse_list_t4);
			mT5 = (Button)view.findViewById(R.id.ui_browse_list_t5);
			mT6 = (Button)view.findViewById(R.id.ui_browse_list_t6);
			mT7 = (Button)view.findViewById(R.id.ui_browse_list_t7);
			mT8 = (Button)view.findViewById(R.id.ui_browse_list_t8);
		}
		/**
		 * nIsShow == 0 hides the whole row; any other value shows it. Then each slot layout is
		 * visible exactly when its entry in b is true. b must have at least eight entries, or an
		 * ArrayIndexOutOfBoundsException is thrown. getView passes bIsTDSelect here.
		 */
		public void setTDIsShow(int nIsShow,boolean[] b) {
			if(nIsShow == 0) {
				mView.setVisibility(View.GONE);
			}else {
				mView.setVisibility(View.VISIBLE); 
			}
			
			if(b[0]) {
				mLay1.setVisibility(View.VISIBLE);
			}else {
				mLay1.setVisibility(View.GONE); 
			}
			if(b[1]) {
				mLay2.setVisibility(View.VISIBLE);
			}else {
				mLay2.setVisibility(View.GONE); 
			}
			if(b[2]) {
				mLay3.setVisibility(View.VISIBLE);
			}else {
				mLay3.setVisibility(View.GONE); 
			}
			if(b[3]) {
				mLay4.setVisibility(View.VISIBLE);
			}else {
				mLay4.setVisibility(View.GONE); 
			}
			if(b[4]) {
				mLay5.setVisibility(View.VISIBLE);
			}else {
				mLay5.setVisibility(View.GONE); 
			}
			if(b[5]) {
				mLay6.setVisibility(View.VISIBLE);
			}else {
				mLay6.setVisibility(View.GONE); 
			}
			if(b[6]) {
				mLay7.setVisibility(View.VISIBLE);
			}else {
				mLay7.setVisibility(View.GONE); 
			}
			if(b[7]) {
				mLay8.setVisibility(View.VISIBLE);
			}else {
				mLay8.setVisibility(View.GONE); 
			}
		}
	}
}

/*
 * Backs a dropdown of the application's measuring positions, taking each row's text from the
 * list's CheWei entries and its check mark from the shared application object. Each call to
 * getView inflates a fresh row, and item ids are simply list positions.
 */
package com.example.hc_tw60.browse;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.hc_tw60.BaseAppaction;
import com.example.hc_tw60.R;
import com.example.hc_tw60.utils.CheWei;

import java.util.List;

public class CheWeiAdapter extends BaseAdapter {

	List<CheWei> mListCheWei;
	Context mContext;
	private BaseAppaction m_App;
	
	public CheWeiAdapter(List<CheWei> l,Context c){
		mListCheWei = l;
		mContext = c;
		m_App = (BaseAppaction) (mContext.getApplicationContext());
	}
	
	@Override
	public int getCount() {
		
		return mListCheWei.size();
	}

	@Override
	public Object getItem(int position) {
		
		return mListCheWei.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = View.inflate(mContext, R.layout.spiner_item_layout, null);
		TextView textView =  (TextView) itemView.findViewById(R.id.textView);
		textView.setTextColor(Color.WHITE);
		itemView.setBackgroundColor(Color.rgb(100, 100, 100));
		// The row whose index equals the application-wide m_nSelectCheWeiNO gets "  √" appended to
		// its name, so at most one row shows the mark.
		if(m_App.m_nSelectCheWeiNO == position){
			textView.setText(mListCheWei.get(position).strCheWeiName + "  √");
		}else{
			textView.setText(mListCheWei.get(position).strCheWeiName);
		}
		
		return itemView;
	}

}

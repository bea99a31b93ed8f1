/*
 * Feeds a list of TPData records to a list widget, one TextView per row, showing each record's
 * test time as a date line and an hour-minute line. The constructor copies the given list.
 * getCount removes entries whose getNldx() is null from that copy, so only records with that value
 * are shown.
 */
package com.example.hc_tw60.browse;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.hc_tw60.R;
import com.example.hc_tw60.utils.TPData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

	private Context m_Context;
	List<TPData> m_ListTPData;

	public ImageAdapter(Context c, List<TPData> listDate) {
		m_Context = c;
		m_ListTPData = new ArrayList<TPData>();
		m_ListTPData.addAll(listDate);
	}

	@Override
	public int getCount() {
		// Removes from the private copy, not from the caller's list, and repeats the scan on every
		// call to getCount.
		for (int i = 0; i < m_ListTPData.size(); i++) {
			if (m_ListTPData.get(i).getNldx() == null) {
				m_ListTPData.remove(i);
				// 删除后下一项移到当前位置，需重新检查
				i--;
			}
		}
		return m_ListTPData.size();
	}

	@Override
	public Object getItem(int position) {

		return m_ListTPData.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(m_Context, R.layout.activity_hor_list_item,
					null);
			viewHolder.btn = (TextView) convertView.findViewById(R.id.but);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		view = convertView;
		String date = getDateToString(new Date(m_ListTPData.get(position)
				.getStrTestTime()));
		// A formatted value of the form yyyy-MM-dd HH:mm:ss is split at the space into day and
		// hour parts. The label keeps year, month and day on the first line and only hours and
		// minutes on the second, so the seconds are dropped.
		String time = date.split(" ")[0] + "  " + date.split(" ")[1];

		String day = time.split("  ")[0];
		String hour = time.split("  ")[1];

		String[] days = day.split("-");
		String[] hours = hour.split(":");

		viewHolder.btn.setText(days[0] + "-" + days[1] + "-" + days[2] + "\n"
				+ hours[0] + ":" + hours[1]);
		return view;
	}

	class ViewHolder {
		TextView btn;
	}

	public String getDateToString(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}
}

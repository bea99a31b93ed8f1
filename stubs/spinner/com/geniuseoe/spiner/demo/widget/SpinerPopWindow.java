package com.geniuseoe.spiner.demo.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * Stand-in for the spinner popup library's window (the library is not served by any registry):
 * a popup list of strings that marks the selected one, reports a tap and closes.
 */
public class SpinerPopWindow extends PopupWindow {
	private final ListView mListView;
	private AbstractSpinerAdapter.IOnItemSelectListener mItemListener;

	public SpinerPopWindow(Context context) {
		super(context);
		mListView = new ListView(context);
		mListView.setBackgroundColor(Color.WHITE);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setOnItemClickListener((parent, view, position, id) -> {
			if (mItemListener != null) {
				mItemListener.onItemClick(position);
			}
			dismiss();
		});
		setContentView(mListView);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		mItemListener = listener;
	}

	/** Lists items and marks the one at selIndex; an index past the list marks none. */
	public void refreshData(String[] items, int selIndex) {
		Context context = mListView.getContext();
		mListView.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_single_choice, items));
		if (selIndex >= 0 && selIndex < items.length) {
			mListView.setItemChecked(selIndex, true);
		}
		float density = context.getResources().getDisplayMetrics().density;
		setHeight((int) (items.length * 48 * density));
	}
}

package com.geniuseoe.spiner.demo.widget;

/**
 * Stand-in for the spinner popup library's adapter (the library is not served by any registry):
 * only the item listener that UI_Browse uses.
 */
public abstract class AbstractSpinerAdapter {

	public interface IOnItemSelectListener {
		void onItemClick(int pos);
	}
}

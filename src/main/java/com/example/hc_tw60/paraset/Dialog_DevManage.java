/*
 * Shows a dialog that lists the registered instruments held by the application object and deletes
 * the selected one after a confirmation prompt. Tapping a row stores its index in m_iPosition and
 * tells the inner adapter to highlight it. On confirmation, the delete button uses that index to
 * remove the instrument's rows from the UserID, TPData and CheWeiInfo tables and to clear the
 * saved device number. It then reloads the application's list and binds a fresh adapter. The
 * caller's Handler, when one was given, then receives message 1. The adapter and the delete code
 * both read the shared m_ListUserIDs field.
 */
package com.example.hc_tw60.paraset;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hc_tw60.BaseAppaction;
import com.example.hc_tw60.R;
import com.example.hc_tw60.utils.DBOpenHelper;
import com.example.hc_tw60.utils.UserID;

import java.util.List;

public class Dialog_DevManage extends Dialog implements View.OnClickListener{
	
	private Context m_Context;
	private Button m_BtnDelete,m_BtnCancel;
	
	private List<UserID> m_ListUserIDs;
	private ListAdapter m_ListAdapter;
	private ListView m_LVStrNo;
	
	private DBOpenHelper m_DBOpenHelper;
	private SQLiteDatabase m_SQLiteDatabase;
	private BaseAppaction m_BaseAppaction;
	
	/**
	 * Index of the chosen row, or -1 while nothing is selected; it is reset to -1 after a delete
	 * so the old index is not applied to the reloaded list.
	 */
	private int m_iPosition = -1;
	/**
	 * Supplied by the opener and may be null; it is sent message 1 after each confirmed delete.
	 */
	private Handler mHandler;
	
	public Dialog_DevManage(Context context ,Handler handler) {
		super(context);
		m_Context = context;
		mHandler = handler;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Removing the title has to be requested before setContentView, which is why it comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//点击对话框以外部分不会关闭对话框
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_devmanage);
		// Only the helper is created here; the writable database is opened inside the delete
		// confirmation and closed there.
		m_DBOpenHelper = new DBOpenHelper(m_Context);
		initView();
	}
	
	private void initView() {
		//添加并设置点击事件
		m_BtnDelete = (Button) findViewById(R.id.dialog_devmanage_delete);
		m_BtnCancel = (Button) findViewById(R.id.dialog_devmanage_cancel);
		m_BtnDelete.setOnClickListener(this);
		m_BtnCancel.setOnClickListener(this);
		
		//listview
		m_LVStrNo = (ListView) findViewById(R.id.dialog_devmanage_listView);
		// The rows come from the application object rather than from a query made in this dialog.
		m_BaseAppaction = (BaseAppaction)m_Context.getApplicationContext();
		m_ListUserIDs = m_BaseAppaction.getUserIDs();
		
		m_ListAdapter = new ListAdapter();
		m_LVStrNo.setAdapter(m_ListAdapter);
		
		//listView事件
		m_LVStrNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The index is kept twice: the adapter uses it for colouring and the delete button
				// uses it to pick the record.
				m_iPosition = position;
				m_ListAdapter.setSelect(position);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//取消
		case R.id.dialog_devmanage_cancel:
			dismiss();
			break;
		//删除
		case R.id.dialog_devmanage_delete:
			// With an empty list there is nothing to delete, so the click is ignored without any
			// message.
			if(m_ListUserIDs.size() == 0)
				return;
			// Repeated taps while a confirmation is open are ignored, so at most one prompt is
			// shown at a time.
			if(m_DlgDelete != null && m_DlgDelete.isShowing()){
				return;
			}
			// -1 means no row has been tapped yet, and in that case only a toast is shown.
			if(m_iPosition != -1){
				AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
				builder.setTitle(" \u63d0\u793a");
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setMessage("\u786e\u5b9a\u8981\u5220\u9664\u7f16\u53f7\u4e3a"+ m_ListUserIDs.get(m_iPosition).getStrDevNo() +"\u7684\u8bbe\u5907\u5417\uff1f");
				builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// The device number stored in the DevNo preferences file is cleared no
						// matter which instrument is deleted.
						SharedPreferences sp= m_Context.getSharedPreferences("DevNo", Context.MODE_PRIVATE);
						SharedPreferences.Editor ed= sp.edit();
						ed.putString("strDevNo", "");
						ed.commit();
						
						m_SQLiteDatabase = m_DBOpenHelper.getWritableDatabase();						
						// UserID rows are removed by record id, but TPData and CheWeiInfo rows are
						// removed by device number, so rows keyed by that number in those two
						// tables go along with the registration.
						m_SQLiteDatabase.execSQL("DELETE FROM UserID WHERE id = ?" , 
								new String[]{""+m_ListUserIDs.get(m_iPosition).getId()});
						m_SQLiteDatabase.execSQL("DELETE FROM TPData WHERE strdevno = ?", 
								new String[]{m_ListUserIDs.get(m_iPosition).getStrDevNo()});
						m_SQLiteDatabase.execSQL("DELETE FROM CheWeiInfo WHERE strdevno = ?",
								new String[]{m_ListUserIDs.get(m_iPosition).getStrDevNo()});
						
						// The application reloads its data first, then the new list is fetched and
						// a new adapter is built. The new adapter's select field starts at -1,
						// which also drops the old highlight.
						m_BaseAppaction.init();
						m_ListUserIDs = m_BaseAppaction.getUserIDs();
						m_iPosition = -1;
						m_ListAdapter = new ListAdapter();
						m_LVStrNo.setAdapter(m_ListAdapter);
						
						if(m_SQLiteDatabase != null && m_SQLiteDatabase.isOpen()){
							m_SQLiteDatabase.close();
						}
						//更新
						if(mHandler != null){
							mHandler.sendEmptyMessage(1);
						}
					}
				});
				
				builder.setNegativeButton("\u53d6\u6d88", null);
				// show returns the dialog, and it is kept so the isShowing guard above can block a
				// second prompt.
				m_DlgDelete = builder.show();
			}
			else{
				Toast.makeText(m_Context, "\u8bf7\u9009\u62e9\u8981\u5220\u9664\u7684\u4eea\u5668\u7f16\u53f7", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
	AlertDialog m_DlgDelete;
	
	/**
	 * Binds m_ListUserIDs to rows that show a 1-based number and the device number; select holds
	 * the highlighted position.
	 */
	class ListAdapter extends BaseAdapter
	{
		int select = -1;

		public int getCount() {
			return m_ListUserIDs.size();
		}

		public Object getItem(int position) {
			return m_ListUserIDs.get(position);
		}

		public long getItemId(int position) {
			// The position serves as the id, so ids shift whenever the list changes.
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			// Rows are recycled: a row is inflated and its views cached in a ViewHolder only when
			// convertView is null.
			if (convertView == null) {	
				convertView = View.inflate(m_Context, R.layout.dialog_devmanage_listview_item, null);
				holder = new ViewHolder();
				holder.id = ((TextView)convertView.findViewById(R.id.dialog_devManage_list_id));
				holder.strNO = ((TextView)convertView.findViewById(R.id.dialog_devManage_list_strNO));
				holder.layout = (LinearLayout) convertView.findViewById(R.id.dialog_devManage_list_linear);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Colours are set in both branches because a recycled row may still carry the
			// highlight from another position.
			if(select == position){
				holder.layout.setBackgroundColor(Color.rgb(246, 184, 0));
				holder.id.setTextColor(Color.BLACK);
				holder.strNO.setTextColor(Color.BLACK);
			}
			else{
				holder.layout.setBackgroundColor(Color.BLACK);
				holder.id.setTextColor(Color.WHITE);
				holder.strNO.setTextColor(Color.WHITE);
			}
			// Numbering starts at 1, so position 0 shows 1.
			holder.id.setText((position + 1) +"");
			holder.strNO.setText(m_ListUserIDs.get(position).getStrDevNo());
			return convertView;
		}
		public void setSelect(int i){
	        // notifyDataSetChanged redraws the visible rows, which clears the old highlight and
	        // draws the new one.
	        select = i;
	        notifyDataSetChanged();
	    }
	}
	
	class ViewHolder {
		TextView id,strNO;
		LinearLayout layout;
	}
}

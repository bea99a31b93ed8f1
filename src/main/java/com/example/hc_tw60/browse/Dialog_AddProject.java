/*
 * Dialog that gathers a new project's name, start and finish times, and its list of measuring
 * positions, then writes them to the application's SQLite database. Positions are added through a
 * Dialog_TDSelete child dialog that posts each finished CheWei back through mHandler, and
 * ListGJAdapter shows the same list object that m_AddProjectData holds. Begin and finish buttons
 * open pickers whose shared callbacks check m_nBeginOrFinish to decide which time to update. On
 * OK, the name is validated, rows are inserted, the application reloads its data through init(),
 * and the caller's handler receives message 0.
 */
package com.example.hc_tw60.browse;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.hc_tw60.BaseAppaction;
import com.example.hc_tw60.R;
import com.example.hc_tw60.utils.CheWei;
import com.example.hc_tw60.utils.ProjectData;
import com.example.hc_tw60.utils.TPDevData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Dialog_AddProject extends Dialog implements View.OnClickListener {
	private BaseAppaction app ;
	private Button m_btnOk ;
	private Button m_btnAddCheWei;
	private Button m_btnDeleteCheWei;
	private ListView m_lvCheWei;
	private EditText m_etProName;
	private ListGJAdapter  m_CWAdapter;
	private ProjectData m_AddProjectData;
	/**
	 * Set by a list tap and reset to -1 after a deletion, so delete acts only on a row the user
	 * has just picked.
	 */
	int m_nPosition = -1 ; //是否有选中测位
	private Context mContext;
	private Handler m_proHandler;
	private Button m_btnBeginTime,m_btnFinishTime ;
	private LinearLayout m_lyFinishTime;
	private SimpleDateFormat m_SimpleDateFormat;
	/**
	 * Receives what == 0 messages carrying a CheWei from the child selection dialog; appending to
	 * the list that the adapter shares makes the new row appear after notifyDataSetChanged.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (0 == msg.what) {
				CheWei m = (CheWei) msg.obj;
				m_AddProjectData.mListCheWei.add(m);
				m_CWAdapter.notifyDataSetChanged();
				
			}
		};
	};
	public Dialog_AddProject( Context context,Handler h) {
		super(context);	
		mContext = context;
		app = (BaseAppaction)( mContext.getApplicationContext());
		m_SimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		m_AddProjectData = new ProjectData();
		try {
			// Formats the current moment, keeps only the "yyyy-MM-dd" part and parses it back, so
			// the default begin time is midnight of today in milliseconds.
			m_AddProjectData.nBeginTime = m_SimpleDateFormat.parse(m_SimpleDateFormat.format(new Date()).split(" ")[0]+" 00:00:00").getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The end time stays -1 unless the finish picker is used, and that -1 is stored as is in
		// the Project row.
		m_AddProjectData.nEndTime = -1;
		m_proHandler = h ;
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	setCanceledOnTouchOutside(false);//=false时候点击外边不消失，=true点击外边界就消失
        setContentView(R.layout.dialog_addproject);// 要显示的布局文件
        
        initView();
    }
	private void initView(){
		m_btnOk = ( Button ) findViewById(R.id.dialog_project_btnOk);
		m_btnAddCheWei = (Button) findViewById(R.id.dialog_project_addCheWei);
		m_btnDeleteCheWei =  (Button)findViewById(R.id.dialog_project_deleteCheWei);
		m_btnOk.setOnClickListener(this);
		
		m_btnAddCheWei.setOnClickListener(this);
		m_btnDeleteCheWei.setOnClickListener(this);
		
		m_lvCheWei = (ListView) findViewById(R.id.dialog_cwList);
		// The adapter is built after m_AddProjectData exists because its constructor captures that
		// object's CheWei list by reference.
		m_CWAdapter = new ListGJAdapter(mContext);
		m_lvCheWei.setAdapter(m_CWAdapter);    
		m_lvCheWei.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Keeps the tapped index for the delete button and also tells the adapter, which
				// repaints that row highlighted.
				m_nPosition = position ;
				m_CWAdapter.setSelectItem(position);
			}
		});
		
		m_etProName = (EditText) findViewById(R.id.editText1) ;
		Button mBtnReturn = (Button) findViewById(R.id.dialog_btnReturn) ;
		mBtnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		m_lyFinishTime = (LinearLayout) findViewById(R.id.finishLayout) ;
		// The finish-time row is hidden here, so only the begin time is reachable from the initial
		// layout.
		m_lyFinishTime.setVisibility(View.GONE);
		m_btnBeginTime = (Button) findViewById(R.id.m_btnBegin) ;
		m_btnFinishTime = (Button) findViewById(R.id.m_btnFinish) ;
		m_btnBeginTime.setOnClickListener(this);
		m_btnBeginTime.setText(m_SimpleDateFormat.format(new Date(m_AddProjectData.nBeginTime)));
		m_btnFinishTime.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.dialog_project_btnOk:
			// A name that is empty after trimming, such as "   ", is rejected before any database
			// work.
			if( m_etProName.getText().toString().trim().length() == 0 ){
				Toast.makeText(mContext, "工程名称不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			boolean isRepeat = false ;	
			// Scans every loaded project and flags a repeat when any stored name equals the
			// trimmed input exactly, so names differing only in case are still accepted.
			for( int i = 0 ; i < app.m_ListProjectDatas.size() ; i++ )
			{
				if( app.m_ListProjectDatas.get(i).strProName.equals(m_etProName.getText().toString().trim()) )
				{
					isRepeat = true ;
				}
			}
			if( isRepeat == true ){
				Toast.makeText(mContext, "工程名称不能重复", Toast.LENGTH_LONG).show();
				return;
			}
				
			
			ContentValues values = new ContentValues();
			values.put("strProjectName", m_etProName.getText().toString().trim());
			values.put("beginTime", m_AddProjectData.nBeginTime);
			values.put("endTime",m_AddProjectData.nEndTime);
			// The project row is written first with name, begin and end times; the per-position
			// and per-device rows that follow are keyed by the same project name.
			app.m_SQLiteDatabase.insert("Project", null, values);
			// The CheWei and CheWeiInfo inserts are grouped in one transaction that is marked
			// successful only after the loops finish.
			app.m_SQLiteDatabase.beginTransaction();
			for( int i = 0; i < m_AddProjectData.mListCheWei.size() ; i++ ){
				CheWei cw = m_AddProjectData.mListCheWei.get(i);
				// One ContentValues object is reused, so it is cleared before each row to drop
				// columns left over from the previous insert.
				values.clear();
				values.put("strProjectName", m_etProName.getText().toString().trim());
				values.put("strCheWeiName",cw.strCheWeiName);
				app.m_SQLiteDatabase.insert("CheWei", null, values);
				for (int j = 0; j < cw.m_ListDevData.size(); j++) {
					TPDevData tp = cw.m_ListDevData.get(j);
					values.clear();
					values.put("strProjectName", m_etProName.getText().toString().trim());
					values.put("strCheWeiName",cw.strCheWeiName);
					values.put("strdevno", tp.strDevNo);
					// Each of the eight channels stores its location when its selection flag is
					// set and -1 otherwise; for example, only channels 1 and 3 selected yields t1
					// and t3 with locations and t2, t4 to t8 as -1.
					if(tp.bIsTDSelect[0])
						values.put("t1", tp.nTDLocation[0]);
					else values.put("t1", -1);
					
					if(tp.bIsTDSelect[1])
						values.put("t2", tp.nTDLocation[1]);
					else values.put("t2", -1);
					
					if(tp.bIsTDSelect[2])
						values.put("t3", tp.nTDLocation[2]);
					else values.put("t3", -1);
					
					if(tp.bIsTDSelect[3])
						values.put("t4", tp.nTDLocation[3]);
					else values.put("t4", -1);
					
					if(tp.bIsTDSelect[4])
						values.put("t5", tp.nTDLocation[4]);
					else values.put("t5", -1);
					
					if(tp.bIsTDSelect[5])
						values.put("t6", tp.nTDLocation[5]);
					else values.put("t6", -1);
					
					if(tp.bIsTDSelect[6])
						values.put("t7", tp.nTDLocation[6]);
					else values.put("t7", -1);
					
					if(tp.bIsTDSelect[7])
						values.put("t8", tp.nTDLocation[7]);
					else values.put("t8", -1);
					// Channel names are stored for all eight slots whether or not the channel is
					// selected.
					values.put("strT1Name", tp.strTDName[0]);
					values.put("strT2Name", tp.strTDName[1]);
					values.put("strT3Name", tp.strTDName[2]);
					values.put("strT4Name", tp.strTDName[3]);
					values.put("strT5Name", tp.strTDName[4]);
					values.put("strT6Name", tp.strTDName[5]);
					values.put("strT7Name", tp.strTDName[6]);
					values.put("strT8Name", tp.strTDName[7]);
					app.m_SQLiteDatabase.insert("CheWeiInfo", null, values);
				}
				
			}
			app.m_SQLiteDatabase.setTransactionSuccessful();
			app.m_SQLiteDatabase.endTransaction();
			// The application reloads its data before the caller is notified, so a handler
			// reacting to message 0 sees the new project.
			app.init();
			m_proHandler.sendEmptyMessage(0);
			dismiss();
	        break;
		case R.id.dialog_project_addCheWei:
			Dialog_TDSelete tdSelectDialog = new Dialog_TDSelete(mContext,m_AddProjectData,mHandler);
			tdSelectDialog.show();
			break;
		case R.id.dialog_project_deleteCheWei:
			if(m_nPosition == -1){
			Toast.makeText(mContext,"没有选中的测位",Toast.LENGTH_SHORT).show();
			}else{
				// Removing from m_AddProjectData's list also removes the row from the adapter,
				// since both refer to the same list.
				m_AddProjectData.mListCheWei.remove(m_nPosition);
				m_nPosition = -1 ;
				m_CWAdapter.setSelectItem(-1);
			}
			m_CWAdapter.notifyDataSetChanged();
			break;
		case R.id.m_btnBegin:
			// Must be set before the picker opens because the OK callback reads it only when the
			// user confirms.
			m_nBeginOrFinish = 0 ;
			String strTime = m_btnBeginTime.getText()+"";
			// The button text is expected as "yyyy-MM-dd HH:mm": the space separates date from
			// time, then "-" and ":" split the fields.
			String strTimeYearAndMonthAndDay[] = strTime.split(" ");
			String strTimeYearAndMonthAndDay2[] = strTimeYearAndMonthAndDay[0].split("-");
			View mView = View.inflate(mContext, R.layout.date_time_picker, null);
			
			final DatePicker datePicker = (DatePicker) mView.findViewById(R.id.new_act_date_picker);
			final TimePicker timePicker = (TimePicker) mView.findViewById(R.id.new_act_time_picker);
			// DatePicker months are 0-based, so the month text is reduced by one; "03" becomes 2.
			datePicker.init(Integer.valueOf(strTimeYearAndMonthAndDay2[0]), Integer.valueOf(strTimeYearAndMonthAndDay2[1])-1, Integer.valueOf(strTimeYearAndMonthAndDay2[2]), null);
			String strTimeYearAndMonthAndDay3[] = strTime.split(" ");
			String strTimeYearAndMonthAndDay4[] = strTimeYearAndMonthAndDay3[1].split(":");
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(Integer.valueOf(strTimeYearAndMonthAndDay4[0]));
			timePicker.setCurrentMinute(Integer.valueOf(strTimeYearAndMonthAndDay4[1]));
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setView(mView);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {

						// Rebuilds the text from the pickers without zero padding, so March 5 at
						// 9:07 gives month "3", day "5" and minute "7", and this string becomes
						// the button text.
						String tempTime = datePicker.getYear()+"-"+(datePicker.getMonth()+1)+"-"+datePicker.getDayOfMonth()+
								" "+timePicker.getCurrentHour()+":"+timePicker.getCurrentMinute();
						if(m_nBeginOrFinish == 0) { 
							// The parsed value becomes the begin time in milliseconds, and the
							// same text replaces the begin button label so the next picker opens
							// at the chosen moment.
							Date date = m_SimpleDateFormat.parse(tempTime+" 00:00:59");
							m_AddProjectData.nBeginTime =  date.getTime();
							m_btnBeginTime.setText(tempTime);
						}else{	
							Date date = m_SimpleDateFormat.parse(tempTime+" 23:59:59");
							m_AddProjectData.nEndTime = date.getTime();
							m_btnFinishTime.setText(tempTime);
						}	
						
					} catch (ParseException e) {
						e.printStackTrace();
					}	
				}
			});
			builder.show();
			break;
		case R.id.m_btnFinish:
			m_nBeginOrFinish = 1 ;
			// The finish picker is seeded from the begin button's text, not from the finish
			// button, and its result is handled by mDateSetListener.
			String strTime1 = m_btnBeginTime.getText() +"";
			String strTime2[] = strTime1.split("-");
			m_DatePickerDialog = new DatePickerDialog(mContext, mDateSetListener, Integer.valueOf(strTime2[0]), Integer.valueOf(strTime2[1])-1, Integer.valueOf(strTime2[2]));
			m_DatePickerDialog.show();		
			break;
		default:
			break;
		}

	}
	/**
	 * Shared by the time dialog and mDateSetListener; it is written by whichever button was
	 * pressed last.
	 */
	private int m_nBeginOrFinish ;// 0:begin , 1:finish
	private DatePickerDialog m_DatePickerDialog ;
	private DatePickerDialog.OnDateSetListener mDateSetListener = 
		new DatePickerDialog.OnDateSetListener() {   
           @Override
           public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) { 
        	   // Reads the date back from the picker view rather than from the callback arguments;
        	   // the month is shifted back to 1-based.
        	   int nYear = view.getYear();
        	   int nMouth = view.getMonth()+1;
        	   int nData = view.getDayOfMonth();
        	   String strTime = "" ;
        	   // Zero-pads month and day to two digits by testing whether dividing by ten gives
        	   // zero; month 3 and day 7 give "-03-07", month 11 and day 7 give "-11-07".
        	   if( nMouth/10 == 0 ){
        		   if( nData / 10 == 0 )
        			   strTime = nYear + "-0" + nMouth + "-0"+ nData ;
        		   else
        			   strTime = nYear + "-0" + nMouth + "-" + nData ;
        	   }else{
        		   if( nData / 10 == 0 )
        			   strTime = nYear + "-"+ nMouth + "-0" + nData ;
        		   else
        			   strTime = nYear + "-" + nMouth +"-" + nData ;
        	   }
        	   try {
        		   if( m_nBeginOrFinish == 0 ){
        			   Date date = m_SimpleDateFormat.parse(strTime+" 00:00:59");
        			   m_AddProjectData.nBeginTime =  date.getTime();
        			   m_btnBeginTime.setText(strTime);
        		   }else{
        			   // A finish date is parsed from its day text and stored as the project's end
        			   // time in milliseconds.
        			   Date date = m_SimpleDateFormat.parse(strTime+" 23:59:59");
        			   m_AddProjectData.nEndTime = date.getTime();
        			   m_btnFinishTime.setText(strTime);
        		   }
        	   }catch( ParseException e) {
        		   e.printStackTrace();
        	   }
           }  
    };  
	// 测位的adapter
	class ListGJAdapter extends BaseAdapter {
		/**
		 * This is the same list object as m_AddProjectData.mListCheWei, so rows added or removed
		 * by the dialog need only notifyDataSetChanged.
		 */
		private List<CheWei> mListCW ;
		private Context mContext;
		ViewHolder holder;
		/**
		 * Index of the highlighted row, -1 for none; setSelectItem refreshes the list so the
		 * highlight moves immediately.
		 */
		public int selectItem = -1 ;
	       public int getSelectItem() {
	            return selectItem;
	        }
	    
	        public void setSelectItem(int selectIndex) {
	            this.selectItem = selectIndex;
	            notifyDataSetChanged();
	        }
		public ListGJAdapter(Context c){
			mContext = c ; 
			mListCW = m_AddProjectData.mListCheWei;
		}
		@Override
		public int getCount() {
			return mListCW.size() ;
		}
		@Override
		public Object getItem(int position) {
			return mListCW.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row view is inflated for every call and convertView is not reused; the holder
			// is attached only as the view's tag.
			View itemView = View.inflate(mContext, R.layout.ui_browse_project, null);
			holder = new ViewHolder(itemView);
			itemView.setTag(holder);
			holder.mCBNidx.setText( (position+1) +".");
			if( mListCW.get(position).isSelect )
				holder.mCBNidx.setButtonDrawable(R.drawable.checkbox_all_true);
			else
				holder.mCBNidx.setButtonDrawable(R.drawable.checkbox_false);
		    // The click listener captures this row's position and flips that CheWei's isSelect
		    // flag, then redraws so the checkbox image follows the flag.
		    holder.mCBNidx.setOnClickListener(new View.OnClickListener() {
		    	@Override
		           public void onClick(View v) {
		    		   if(mListCW.get(position).isSelect)
		    			   mListCW.get(position).isSelect = false ;
					     else
					    	 mListCW.get(position).isSelect = true ;
		    		   ListGJAdapter.this.notifyDataSetChanged();
		    		   
		    	}});
		    
			holder.m_TVProject.setText((position+1) + "." + mListCW.get(position).strCheWeiName);
			// The highlighted row is drawn with an amber background and black text, and every
			// other row with a black background and amber text.
			if( selectItem!=-1 &&selectItem == position){
	            itemView.setBackgroundColor(Color.rgb(246, 184, 0));
	            holder.m_TVProject.setTextColor(Color.BLACK);   
	            
			}
	        else if(selectItem != position){
	        	itemView.setBackgroundColor(Color.BLACK);
	            holder.m_TVProject.setTextColor(Color.rgb(246, 184, 0));
	        }		   
			return itemView;
		}
        class ViewHolder {
            TextView m_TVProject;
    		CheckBox mCBNidx ;
    		public ViewHolder(View convertView) {
    			mCBNidx = (CheckBox) convertView
    					.findViewById(R.id.project_checkboxID);
    			// The checkbox is hidden as soon as each holder is built, so rows show only the
    			// numbered position name.
    			mCBNidx.setVisibility(View.GONE);
                m_TVProject = (TextView) convertView
    					.findViewById(R.id.tv_projectName);
                m_TVProject.setTextColor(Color.rgb(246, 184, 0)); 
    		}

    	}
	}


}

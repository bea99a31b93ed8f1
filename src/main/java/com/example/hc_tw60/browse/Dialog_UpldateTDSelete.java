/*
 * Lets the user edit one CheWei of a project: its name, which of the application's user devices
 * belong to it, and for each device which of its eight channels are used and at which location or
 * custom name. initView builds mListDev, a working list with one TPDevData per entry of
 * app.m_ListUserID, copying selections from the CheWei's existing device data. The left ListView
 * shows those devices with a three-state checkbox, and the right ListView shows the eight channels
 * of whichever device m_nProjectSeleteNidx points to. Both adapters edit the same TPDevData
 * objects and refresh each other. OK keeps the devices with nIsSelect != 0, rewrites the project's
 * CheWei and CheWeiInfo tables, calls app.init() and sends message 2 to the caller's handler.
 */
package com.example.hc_tw60.browse;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hc_tw60.BaseAppaction;
import com.example.hc_tw60.R;
import com.example.hc_tw60.utils.CheWei;
import com.example.hc_tw60.utils.ProjectData;
import com.example.hc_tw60.utils.TPDevData;

import java.util.ArrayList;
import java.util.List;

public class Dialog_UpldateTDSelete extends Dialog{

	private Context mContext;
	private ListView m_LVProject;
	/**
	 * Working copies in the order of app.m_ListUserID. Edits land here and reach the CheWei only
	 * when OK replaces its device list.
	 */
	List<TPDevData> mListDev ;
	/**
	 * Index into mListDev of the device whose channels the right list shows.
	 */
	private int m_nProjectSeleteNidx = 0;
	private ListProjectAdapter m_ProjectAdapter;
	/**
	 * Spinner choices for a channel location; the chosen index is stored in nTDLocation, and index
	 * 0 stands for no location.
	 */
	public String[]strPoint = new String[]{"---","表面","中上","中部","中下","底部","环境"};
	private ListView m_LVGJ;
	private ListGJAdapter m_GJAdapter;
	private EditText m_etCW;
	private CheWei m_CheWei;
	private ProjectData m_ProjectData;
	BaseAppaction app;
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			m_GJAdapter.notifyDataSetChanged();
		};
	};
	private Handler m_Handler;
	
	/**
	 * The handler is told with message 2 once the save finishes. projectData must hold every
	 * CheWei of the project, because OK checks names against all of them and rewrites all of them.
	 */
	public Dialog_UpldateTDSelete(Context context, CheWei cheWei,ProjectData projectData,Handler handler) {
		super(context);
		mContext = context;
		m_CheWei = cheWei;
		m_ProjectData = projectData;
		m_Handler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_td_selete);
		// app has to be set before initView, which reads app.m_ListUserID and later uses
		// app.m_SQLiteDatabase.
		app = (BaseAppaction) mContext.getApplicationContext();
		initView();
	}

	private void initView() {
		m_etCW = (EditText) findViewById(R.id.editText1);
		m_etCW.setText(m_CheWei.strCheWeiName);
		m_LVProject = (ListView) findViewById(R.id.ui_selete_folder);
		m_LVGJ = (ListView) findViewById(R.id.ui_selete_file);
		mListDev = new ArrayList<TPDevData>();
		{
			// nFirstNum remembers the first user device the CheWei already contains; with no match
			// it stays 0. Example: users A, B, C with the CheWei holding B gives mListDev [A new,
			// B copy, C new] and nFirstNum 1.
			boolean nIsFirst = true;
			int nFirstNum = 0;
			boolean IsAdd = true;
			TPDevData mpDevData = null;
			for (int i=0;i<app.m_ListUserID.size();i++){
				IsAdd = true;
				for (int j=0;j<m_CheWei.m_ListDevData.size();j++){
					if (app.m_ListUserID.get(i).getStrDevNo().equals(m_CheWei.m_ListDevData.get(j).strDevNo)){
						if (nIsFirst){
							nFirstNum = i;
							nIsFirst =false;
						}
						IsAdd = false;
						// A fresh object is filled field by field, so changes to mListDev leave
						// the CheWei's own entries alone until OK. If two CheWei entries share a
						// device number, the later one wins.
						mpDevData = new TPDevData();
						mpDevData.nIsSelect = m_CheWei.m_ListDevData.get(j).nIsSelect; 
						for(int nTD = 0 ; nTD < 8 ;nTD++){
							mpDevData.bIsTDSelect[nTD] = m_CheWei.m_ListDevData.get(j).bIsTDSelect[nTD];
							mpDevData.nTDLocation[nTD] = m_CheWei.m_ListDevData.get(j).nTDLocation[nTD];
							mpDevData.strTDName[nTD] = m_CheWei.m_ListDevData.get(j).strTDName[nTD];
						}
					}
				}
				// Devices not in the CheWei start as default TPDevData; every entry gets its
				// device number from the user list.
				if (IsAdd){
					mpDevData = new TPDevData();
				}
				mpDevData.strDevNo = app.m_ListUserID.get(i).getStrDevNo();
				mListDev.add(mpDevData);
			}
			m_ProjectAdapter = new ListProjectAdapter(mContext, mListDev);
			m_LVProject.setAdapter(m_ProjectAdapter);
			// Highlights the first device already in the CheWei and shows its channels on the
			// right.
			m_ProjectAdapter.setSelect(nFirstNum);
			// With no user device the channel list stays empty.
			if (mListDev.size() > 0) {
				m_GJAdapter = new ListGJAdapter(mContext, mListDev.get(nFirstNum));
				m_LVGJ.setAdapter(m_GJAdapter);
			}
		}
		((Button) findViewById(R.id.dialog_temperature_set_btnOk)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed name is what gets checked and stored, so a name of spaces counts as
				// empty.
				if (m_etCW.getText().toString().trim().length() == 0){
					Toast.makeText(mContext, "测位名称不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// Names are compared against every other CheWei by reference, so the edited one
				// never clashes with itself. A refused name is not kept.
				for(int i=0;i<m_ProjectData.mListCheWei.size();i++){
					CheWei mCheWei = m_ProjectData.mListCheWei.get(i);
					if (mCheWei!=m_CheWei){
						if (mCheWei.strCheWeiName.equals(m_etCW.getText().toString().trim())){
							Toast.makeText(mContext, "测位名称不能为相同", Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
				m_CheWei.strCheWeiName = m_etCW.getText().toString().trim();
				// The device list is rebuilt from scratch: only devices marked full (2) or partial
				// (1) are kept, and they are the same objects the dialog edited.
				m_CheWei.m_ListDevData.clear();
				for(int i=0;i<mListDev.size();i++){
					TPDevData mpDevData = mListDev.get(i);
					if(mpDevData.nIsSelect!=0){
						m_CheWei.m_ListDevData.add(mpDevData);
					}
				}
				// Every CheWei of the project is deleted and then reinserted from
				// m_ProjectData.mListCheWei, not just the edited one, so other CheWei rows are
				// rewritten from memory too.
				app.m_SQLiteDatabase.delete("CheWei", "strProjectName = ?",new String[]{m_ProjectData.strProName});
				app.m_SQLiteDatabase.delete("CheWeiInfo", "strProjectName = ?",new String[]{m_ProjectData.strProName});
				ContentValues mContentValues = new ContentValues();
				mContentValues.put("beginTime", m_ProjectData.nBeginTime);
				mContentValues.put("endTime", m_ProjectData.nEndTime);
				app.m_SQLiteDatabase.update("Project", mContentValues, "strProjectName = ?",new String[]{m_ProjectData.strProName});
				// The transaction groups the CheWei and CheWeiInfo inserts that follow.
				app.m_SQLiteDatabase.beginTransaction();
			
				for(int CW =0;CW<m_ProjectData.mListCheWei.size();CW++){
					CheWei IphoneCW = m_ProjectData.mListCheWei.get(CW); 
					mContentValues.clear();
					mContentValues.put("strProjectName",m_ProjectData.strProName);
					mContentValues.put("strCheWeiName",IphoneCW.strCheWeiName);
					app.m_SQLiteDatabase.insert("CheWei", null, mContentValues);
					for(int dev =0;dev<IphoneCW.m_ListDevData.size();dev++){
						TPDevData DeV = IphoneCW.m_ListDevData.get(dev); 
						mContentValues.clear();
						mContentValues.put("strProjectName",m_ProjectData.strProName);
						mContentValues.put("strCheWeiName",IphoneCW.strCheWeiName);
						mContentValues.put("strdevno",DeV.strDevNo);
						// Each of t1..t8 holds the channel's location index when the channel is
						// selected, and -1 otherwise. Example: T3 selected at location 2 stores
						// t3=2; unselected stores t3=-1.
						if (DeV.bIsTDSelect[0]){
							mContentValues.put("t1",DeV.nTDLocation[0]);
						}else {
							mContentValues.put("t1",-1);
						}
						if (DeV.bIsTDSelect[1]){
							mContentValues.put("t2",DeV.nTDLocation[1]);
						}else {
							mContentValues.put("t2",-1);
						}
						if (DeV.bIsTDSelect[2]){
							mContentValues.put("t3",DeV.nTDLocation[2]);
						}else {
							mContentValues.put("t3",-1);
						}
						if (DeV.bIsTDSelect[3]){
							mContentValues.put("t4",DeV.nTDLocation[3]);
						}else {
							mContentValues.put("t4",-1);
						}
						if (DeV.bIsTDSelect[4]){
							mContentValues.put("t5",DeV.nTDLocation[4]);
						}else {
							mContentValues.put("t5",-1);
						}
						if (DeV.bIsTDSelect[5]){
							mContentValues.put("t6",DeV.nTDLocation[5]);
						}else {
							mContentValues.put("t6",-1);
						}
						if (DeV.bIsTDSelect[6]){
							mContentValues.put("t7",DeV.nTDLocation[6]);
						}else {
							mContentValues.put("t7",-1);
						}
						if (DeV.bIsTDSelect[7]){
							mContentValues.put("t8",DeV.nTDLocation[7]);
						}else {
							mContentValues.put("t8",-1);
						}
						// Names are written for all eight channels whether or not they are
						// selected.
						mContentValues.put("strT1Name",DeV.strTDName[0]);
						mContentValues.put("strT2Name",DeV.strTDName[1]);
						mContentValues.put("strT3Name",DeV.strTDName[2]);
						mContentValues.put("strT4Name",DeV.strTDName[3]);
						mContentValues.put("strT5Name",DeV.strTDName[4]);
						mContentValues.put("strT6Name",DeV.strTDName[5]);
						mContentValues.put("strT7Name",DeV.strTDName[6]);
						mContentValues.put("strT8Name",DeV.strTDName[7]);
						app.m_SQLiteDatabase.insert("CheWeiInfo", null, mContentValues);
					}
				}
				app.m_SQLiteDatabase.setTransactionSuccessful();
				app.m_SQLiteDatabase.endTransaction();
				// app.init() runs after the transaction ends, so the caller is only notified once
				// the stored rows are complete.
				app.init();
				m_Handler.sendEmptyMessage(2);
				Dialog_UpldateTDSelete.this.dismiss();
			}
		});
		((Button) findViewById(R.id.dialog_btnReturn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog_UpldateTDSelete.this.dismiss();
			}
		});
		m_LVProject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				m_nProjectSeleteNidx = position;
				// The new channel adapter is bound to the mListDev object itself, so every channel
				// edit writes straight into the working copy.
				m_GJAdapter = new ListGJAdapter(mContext, mListDev.get(position));
				m_LVGJ.setAdapter(m_GJAdapter);
				m_ProjectAdapter.setSelect(position);
			}
		});
	}

	/**
	 * Device list. nIsSelect drives the checkbox icon: 2 full, 1 half, 0 empty. nSelect marks the
	 * highlighted row.
	 */
	class ListProjectAdapter extends BaseAdapter{
		private Context mContext;
		private List<TPDevData> mProjects;
		ViewHolder holder ;
		private int nSelect;
		
		public ListProjectAdapter(Context context ,List<TPDevData> lists){
			this.mContext = context;
			this.mProjects = lists;
		}
		
		/**
		 * Moves the highlight and redraws every row so the old highlight is cleared.
		 */
		public void setSelect(int position){
			nSelect = position;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return mProjects.size();
		}

		@Override
		public Object getItem(int position) {
			return mProjects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.ui_browse_tdselect, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mCBNidx.setText((position+1)+".");
			// Rows are recycled through ViewHolder, so each bind resets the label, listener, icon
			// and background for this position.
			holder.mCBNidx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A full or partial device is cleared to 0 with all eight locations reset to
					// 0, while an empty one becomes 2 with all channels selected. Example: a
					// half-selected device clicked once ends at nIsSelect 0.
					if (mProjects.get(position).nIsSelect==1||mProjects.get(position).nIsSelect==2){
						mProjects.get(position).nIsSelect = 0;
						nSelect = position;
						mProjects.get(position).initTDSelect(false);
						for(int i=0;i<8;i++){
							mProjects.get(position).nTDLocation[i] = 0;
						}
					}else {
						nSelect = position;
						mProjects.get(position).nIsSelect = 2;
						mProjects.get(position).initTDSelect(true);
					}
					// When the clicked device is already the one shown, its channel selection is
					// applied again to match the new state before the right list is rebuilt.
					if (m_nProjectSeleteNidx == position){
						if (mProjects.get(position).nIsSelect == 0){
							mProjects.get(position).initTDSelect(false);
						}
						if(mProjects.get(position).nIsSelect == 2){
							mProjects.get(position).initTDSelect(true);
						}
					}
					notifyDataSetChanged();
					// Clicking a checkbox also makes that device the shown one, just as a row
					// click does.
					m_nProjectSeleteNidx = position;
					m_GJAdapter = new ListGJAdapter(mContext, mListDev.get(position));
					m_LVGJ.setAdapter(m_GJAdapter);
				}
			});
			if (mProjects.get(position).nIsSelect==2){
				holder.mCBNidx.setButtonDrawable(R.drawable.checkbox_all_true);
			}
			if(mProjects.get(position).nIsSelect==1){
				holder.mCBNidx.setButtonDrawable(R.drawable.checkbox_half_true);
			}
			if (mProjects.get(position).nIsSelect==0){
				holder.mCBNidx.setButtonDrawable(R.drawable.checkbox_false);
			}
			// The chosen device row gets an amber background and the others black.
			if (nSelect==position){
				convertView.setBackgroundColor(Color.rgb(246, 184, 0));
			}else{
				convertView.setBackgroundColor(Color.BLACK);
			}
			
			holder.m_TVProject.setText(mProjects.get(position).strDevNo);
			return convertView;
		}
		
		class ViewHolder {
			CheckBox mCBNidx;
			TextView m_TVProject;

			public ViewHolder(View convertView){
				mCBNidx = (CheckBox) convertView.findViewById(R.id.project_checkboxID);
				m_TVProject = (TextView) convertView.findViewById(R.id.tv_projectName);
			}
		}
	}
	
	/**
	 * Channel list for one TPDevData: eight fixed rows T1..T8, each with a checkbox, a location
	 * spinner and a name field.
	 */
	class ListGJAdapter extends BaseAdapter{
		
		public static final int Folder = 0;
		public static final int File = 0;
		private Context mContext;
		public String[]strArrT = new String[] { "T1", "T2", "T3", "T4", "T5", "T6","T7","T8"};
		boolean[]bIsFirst = new boolean[8];
		TPDevData mTpDevData;
		
		public ListGJAdapter(Context context , TPDevData mpDevData){
			this.mContext = context;
			this.mTpDevData = mpDevData;
		}
		
		@Override
		public int getCount() {
			return strArrT.length;
		}

		@Override
		public Object getItem(int position) {
			return strArrT[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every bind, so listeners from earlier binds are never
			// reused or stacked.
			convertView = View.inflate(mContext, R.layout.ui_browse_td, null);
			final ViewHolder holder = new ViewHolder(convertView);
			holder.m_Sp.setAdapter(new clas_spinner_adapter(mContext, strPoint));
			// A location of 0 or below shows the stored custom name, or strPoint[0] when there is
			// none; a positive location shows its strPoint label.
			if (mTpDevData.nTDLocation[position] <= 0){
				if (mTpDevData.strTDName[position] == null || mTpDevData.strTDName[position].equals("")){
					holder.m_TVTDName.setText(strPoint[0]); 
				}else {
					holder.m_TVTDName.setText(mTpDevData.strTDName[position]); 
				} 
			}else {
				holder.m_TVTDName.setText(strPoint[mTpDevData.nTDLocation[position]]); 	
			}
				// The spinner is set before its listener is added, and the listener ignores a pick
				// equal to the stored value, so redrawing a row doesn't count as an edit.
				holder.m_Sp.setSelection(mTpDevData.nTDLocation[position]);
			holder.m_Sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int lompo_pos, long id) {
					// This acts only on a real change: from -1 to a non-empty location, or from
					// any other value to a different one.
					if (mTpDevData.nTDLocation[position] == -1 && lompo_pos > 0 || mTpDevData.nTDLocation[position] != -1&& mTpDevData.nTDLocation[position]!=lompo_pos){
						// A non-empty location may be used by only one channel across all devices
						boolean isUsed = false;
						// Every channel of every device is scanned, this one included; picking 0
						// is never blocked. Example: device A's T1 at 2 blocks choosing 2 for
						// device B's T3.
						for (int i=0;i<mListDev.size();i++){
							TPDevData mpDevData = mListDev.get(i);
							for (int j = 0 ;j<mpDevData.nTDLocation.length;j++){
								if (mpDevData.nTDLocation[j]==lompo_pos&&lompo_pos!=0){
									isUsed = true;
								}
							}
						}
						// The list is redrawn on refusal so the spinner goes back to the stored
						// location.
						if (isUsed){
							Toast.makeText(mContext, strPoint[lompo_pos]+"已存在", Toast.LENGTH_SHORT).show();
							notifyDataSetChanged();
							return;
						}
						// The location, its label as the name and the selected flag are stored
						// together. The device list is then redrawn so its icon follows whatever
						// initSelect leaves in nIsSelect.
						mTpDevData.nTDLocation[position] = lompo_pos;
						mTpDevData.strTDName[position] = strPoint[lompo_pos];
						mTpDevData.bIsTDSelect[position] = true;
						mTpDevData.initSelect();
						notifyDataSetChanged();
						m_ProjectAdapter.notifyDataSetChanged();
					}
						
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			// The watcher is added after the text is set above, so only user edits reach it.
			holder.m_TVTDName.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Typing a name drops any location (sets it to 0) and keeps the typed text as
					// the channel name. An unselected channel becomes selected, and the device row
					// is refreshed.
					mTpDevData.nTDLocation[position] = 0;
					mTpDevData.strTDName[position] = s.toString();
					if (!mTpDevData.bIsTDSelect[position]){
						mTpDevData.bIsTDSelect[position] = true;
						mTpDevData.initSelect();
						holder.mCBNidx.setChecked(true);
						m_ProjectAdapter.notifyDataSetChanged();
					}

				}
			});
			holder.mCBNidx.setText("");
			holder.mCBNidx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						// Either way the location is reset to 0, and the rows are redrawn to show it.
						if ( mTpDevData.bIsTDSelect[position]){
							mTpDevData.bIsTDSelect[position] = false;
							mTpDevData.nTDLocation[position]=0;
						}else {
							mTpDevData.bIsTDSelect[position] = true;
							mTpDevData.nTDLocation[position] = 0;
						}
						// Both lists are redrawn so the channel row and the device's three-state
						// icon show the new selection.
						holder.mCBNidx.setChecked(mTpDevData.bIsTDSelect[position]);
						mTpDevData.initSelect();
						notifyDataSetChanged();
						m_ProjectAdapter.notifyDataSetChanged();
				}
			});
			// The checkbox state is set from the model on every bind, after its listener is
			// attached.
			holder.mCBNidx.setChecked(mTpDevData.bIsTDSelect[position]);
			holder.m_TVProject.setText(strArrT[position]);
			return convertView;
		}
		
		
		class ViewHolder {
			CheckBox mCBNidx;
			TextView m_TVProject;
			TextView m_TVTDName;
			Spinner m_Sp;

			public ViewHolder(View convertView) {
				mCBNidx = (CheckBox) convertView.findViewById(R.id.project_checkboxID);
				m_TVProject = (TextView) convertView.findViewById(R.id.tv_projectName);
				m_TVTDName =  (TextView)convertView.findViewById(R.id.editText1);
				m_Sp = (Spinner) convertView.findViewById(R.id.spinner1);
			}
		}
	}
}

/*
 * A dialog that creates a new CheWei entry for a project. The user types a name, picks devices in
 * the left list, and, for the highlighted device, sets each of its eight channels to a location or
 * a typed name in the right list. Both adapters edit the same TPDevData objects held in mListDev,
 * and those objects are what the OK button saves. On OK the name is checked, then one CheWei row
 * and one CheWeiInfo row per selected device are written. After that app.init() runs and the new
 * CheWei is posted to the caller's handler.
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
import android.util.Log;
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

public class Dialog_TDSelete extends Dialog {

    /**
     * Holds one TPDevData per entry of app.m_ListUserID, in the same order. Row positions in both
     * lists index into this list, so a position from either adapter can be used directly with
     * mListDev.get(position).
     */
    List<TPDevData> mListDev;

    private EditText m_etCW;

    private ListView m_LVProject;
    private ListProjectAdapter m_ProjectAdapter;

    private ListView m_LVGJ;
    private ListGJAdapter m_GJAdapter;

    private ProjectData m_Project;

    private Context mContext;

    /**
     * Index of the device whose channels the right list shows. It is set by item clicks and
     * compared against in the device checkbox handler.
     */
    private int m_nProjectSeleteNidx = 0;

    private Handler m_Handler;
    /**
     * Spinner choices. The chosen index is what nTDLocation stores and what t1..t8 save, so index
     * 0 ("---") means no location and the order of this array must not change.
     */
    public String[] strPoint = new String[]{"---", "表面", "中上", "中部", "中下", "底部", "环境"};
    BaseAppaction app;
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            m_GJAdapter.notifyDataSetChanged();
        }
    };
    /**
     * A single instance per dialog. OK fills in its name and devices and hands it to the caller's
     * handler.
     */
    CheWei m_CheWei = new CheWei();

    /**
     * pro supplies mListCheWei for the duplicate-name check and strProName for every saved row. h
     * receives message 0 carrying the new CheWei.
     */
    public Dialog_TDSelete(Context context, ProjectData pro, Handler h) {
        super(context);
        mContext = context;
        m_Project = pro;
        m_Handler = h;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView, which is why this comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setCanceledOnTouchOutside(false);

        setContentView(R.layout.dialog_td_selete);

        // app must be set before initView, which reads app.m_ListUserID.
        app = ((BaseAppaction) mContext.getApplicationContext());
        initView();
    }

    private void initView() {

        m_etCW = (EditText) findViewById(R.id.editText1);
        m_LVProject = (ListView) findViewById(R.id.ui_selete_folder);
        m_LVGJ = (ListView) findViewById(R.id.ui_selete_file);


        mListDev = new ArrayList<TPDevData>();

        // Only the device number is copied. Every other field starts at the TPDevData defaults, so
        // nothing is selected when the dialog opens.
        for (int i = 0; i < app.m_ListUserID.size(); i++) {
            TPDevData Dev = new TPDevData();
            Dev.strDevNo = app.m_ListUserID.get(i).getStrDevNo();
            mListDev.add(Dev);

        }


        m_ProjectAdapter = new ListProjectAdapter(mContext, mListDev);
        m_LVProject.setAdapter(m_ProjectAdapter);


        // With no registered device the channel list stays empty. Row 0 is the row highlighted at
        // start, because nSelect starts at 0.
        if (mListDev.size() > 0) {
            m_GJAdapter = new ListGJAdapter(mContext, mListDev.get(0));
            m_LVGJ.setAdapter(m_GJAdapter);
        }

        Button btnOk = (Button) findViewById(R.id.dialog_temperature_set_btnOk);
        btnOk.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The name is trimmed first, so a name made only of spaces is rejected as empty.
                if (m_etCW.getText().toString().trim().length() == 0) {
                    Toast.makeText(mContext, "测位名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                //判断重复添加
                boolean isRepeat = false;
                // Compares the trimmed name against every existing name in the project with an
                // exact, case-sensitive equals.
                for (int i = 0; i < m_Project.mListCheWei.size(); i++) {

                    if (m_Project.mListCheWei.get(i).strCheWeiName.equals(m_etCW.getText().toString().trim())) {
                        isRepeat = true;
                    }
                }
                if (isRepeat) {
                    Toast.makeText(mContext, "测位名称不能重复", Toast.LENGTH_SHORT).show();
                    return;
                }

                m_CheWei.strCheWeiName = m_etCW.getText().toString().trim();

                // A device counts as chosen when nIsSelect is nonzero, which covers both the half
                // (1) and full (2) checkbox states.
                for (int i = 0; i < mListDev.size(); i++) {
                    TPDevData DevData = mListDev.get(i);
                    if (DevData.nIsSelect != 0) {
                        m_CheWei.m_ListDevData.add(DevData);
                    }
                }

                // The CheWei row is inserted on its own, before the transaction that wraps the
                // per-device rows.
                ContentValues ctv = new ContentValues();
                ctv.put("strProjectName", m_Project.strProName);
                ctv.put("strCheWeiName", m_CheWei.strCheWeiName);
                app.m_SQLiteDatabase.insert("CheWei", null, ctv);
                // ctv is reused for each device and cleared at the top of the loop, so no key
                // carries over from the CheWei row or from an earlier device.
                app.m_SQLiteDatabase.beginTransaction();
                for (int i = 0; i < m_CheWei.m_ListDevData.size(); i++) {
                    TPDevData DevData = m_CheWei.m_ListDevData.get(i);

                    ctv.clear();
                    ctv.put("strProjectName", m_Project.strProName);
                    ctv.put("strCheWeiName", m_CheWei.strCheWeiName);
                    ctv.put("strdevno", DevData.strDevNo);

                    // An unchecked channel is saved as -1. A checked one saves its spinner index,
                    // which is 0 when a custom name was typed. Example: T3 set to "中部" saves t3 =
                    // 3, and an unchecked T4 saves t4 = -1.
                    if (DevData.bIsTDSelect[0]) {
                        ctv.put("t1", DevData.nTDLocation[0]);
                    } else {
                        ctv.put("t1", -1);
                    }
                    if (DevData.bIsTDSelect[1]) {
                        ctv.put("t2", DevData.nTDLocation[1]);
                    } else {
                        ctv.put("t2", -1);
                    }
                    if (DevData.bIsTDSelect[2]) {
                        ctv.put("t3", DevData.nTDLocation[2]);
                    } else {
                        ctv.put("t3", -1);
                    }
                    if (DevData.bIsTDSelect[3]) {
                        ctv.put("t4", DevData.nTDLocation[3]);
                    } else {
                        ctv.put("t4", -1);
                    }
                    if (DevData.bIsTDSelect[4]) {
                        ctv.put("t5", DevData.nTDLocation[4]);
                    } else {
                        ctv.put("t5", -1);
                    }
                    if (DevData.bIsTDSelect[5]) {
                        ctv.put("t6", DevData.nTDLocation[5]);
                    } else {
                        ctv.put("t6", -1);
                    }
                    if (DevData.bIsTDSelect[6]) {
                        ctv.put("t7", DevData.nTDLocation[6]);
                    } else {
                        ctv.put("t7", -1);
                    }
                    if (DevData.bIsTDSelect[7]) {
                        ctv.put("t8", DevData.nTDLocation[7]);
                    } else {
                        ctv.put("t8", -1);
                    }
                    // Names are saved for all eight channels whether or not they are checked. This
                    // includes " --- " written by unchecking and null when nothing was ever set.
                    ctv.put("strT1Name", DevData.strTDName[0]);
                    ctv.put("strT2Name", DevData.strTDName[1]);
                    ctv.put("strT3Name", DevData.strTDName[2]);
                    ctv.put("strT4Name", DevData.strTDName[3]);
                    ctv.put("strT5Name", DevData.strTDName[4]);
                    ctv.put("strT6Name", DevData.strTDName[5]);
                    ctv.put("strT7Name", DevData.strTDName[6]);
                    ctv.put("strT8Name", DevData.strTDName[7]);


                    app.m_SQLiteDatabase.insert("CheWeiInfo", null, ctv);
                }
                app.m_SQLiteDatabase.setTransactionSuccessful();
                app.m_SQLiteDatabase.endTransaction();

                // Runs after every row is written, so it sees the new data before the caller is
                // notified.
                app.init();
                // what = 0 and obj = m_CheWei. The caller's handler decides what to do with it.
                m_Handler.obtainMessage(0, m_CheWei).sendToTarget();

                Dialog_TDSelete.this.dismiss();
            }
        });

        Button btnCancel = (Button) findViewById(R.id.dialog_btnReturn);
        btnCancel.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Dialog_TDSelete.this.dismiss();
            }
        });

        m_LVProject.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Tapping a device row only changes which device the right list edits and which
                // row is highlighted. The device's checkbox state stays as it is.
                m_nProjectSeleteNidx = position;

                m_GJAdapter = new ListGJAdapter(mContext, mListDev.get(position));
                m_LVGJ.setAdapter(m_GJAdapter);
                m_ProjectAdapter.setSelect(position);
            }
        });
    }

    /**
     * Left list of devices. The checkbox image follows nIsSelect (2 shows all-true, 1 shows
     * half-true, 0 shows false), and the row at nSelect is highlighted.
     */
    class ListProjectAdapter extends BaseAdapter {
        public static final int File = 0;
        public static final int Folder = 0;
        private Context mContext;
        private List<TPDevData> mProjects;
        private int nSelect;

        public ListProjectAdapter(Context c, List<TPDevData> mlist) {
            mContext = c;
            mProjects = mlist;
        }

        public void setSelect(int Idx) {
            nSelect = Idx;
            notifyDataSetChanged();
        }

        class ViewHolder {
            TextView m_TVProject;
            CheckBox mCBNidx;


            public ViewHolder(View v) {
                mCBNidx = (CheckBox) v.findViewById(R.id.project_checkboxID);
                m_TVProject = (TextView) v.findViewById(R.id.tv_projectName);
            }
        }

        /**
         * One holder field shared by every getView call and reassigned on each call.
         */
        ViewHolder holder;

        public int getCount() {
            return mProjects.size();
        }

        public Object getItem(int position) {
            return mProjects.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(mContext,
                        R.layout.ui_browse_tdselect, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Labels are 1-based, so the device at position 0 shows "1.".
            holder.mCBNidx.setText(position + 1 + ".");
            holder.mCBNidx.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A partly or fully selected device becomes unselected: all its channels are
                    // unchecked and all eight locations are reset to 0. An unselected device
                    // becomes fully selected through initTDSelect(true). Either way that row
                    // becomes highlighted.
                    if (mProjects.get(position).nIsSelect == 1 || mProjects.get(position).nIsSelect == 2) {
                        mProjects.get(position).nIsSelect = 0;
                        nSelect = position;
                        mProjects.get(position).initTDSelect(false);
                        for (int i = 0; i < 8; i++) {
                            mProjects.get(position).nTDLocation[i] = 0;
                        }
                    } else {
                        nSelect = position;
                        mProjects.get(position).nIsSelect = 2;
                        mProjects.get(position).initTDSelect(true);
                    }

                    if (m_nProjectSeleteNidx == position) {
                        if (mProjects.get(position).nIsSelect == 0) {
                            mProjects.get(position).initTDSelect(false);
                        }
                        if (mProjects.get(position).nIsSelect == 2) {
                            mProjects.get(position).initTDSelect(true);
                        }

                    }

                    notifyDataSetChanged();
                    // After the toggle, the right list is rebuilt for the clicked device so its
                    // channel rows show the new state.
                    m_GJAdapter = new ListGJAdapter(mContext, mListDev.get(position));
                    m_LVGJ.setAdapter(m_GJAdapter);
                }
            });
            if (mProjects.get(position).nIsSelect == 2) {
                holder.mCBNidx.setButtonDrawable(R.drawable.checkbox_all_true);
            }
            if (mProjects.get(position).nIsSelect == 1) {
                holder.mCBNidx.setButtonDrawable(R.drawable.checkbox_half_true);
            }
            if (mProjects.get(position).nIsSelect == 0) {
                holder.mCBNidx.setButtonDrawable(R.drawable.checkbox_false);
            }
            // The highlighted row is drawn amber and all other rows black. The color is set on
            // every call because row views are reused.
            if (nSelect == position) {
                convertView.setBackgroundColor(Color.rgb(246, 184, 0));
            } else {
                convertView.setBackgroundColor(Color.BLACK);
            }

            holder.m_TVProject.setText(mProjects.get(position).strDevNo);

            return convertView;
        }

    }

    /**
     * Right list with eight fixed rows, T1 to T8, for one device. Row position is the channel
     * index into the device's nTDLocation, strTDName and bIsTDSelect arrays.
     */
    class ListGJAdapter extends BaseAdapter {
        public static final int File = 0;
        public static final int Folder = 0;
        private Context mContext;
        TPDevData mTpDevData;
        public String[] strArrT = new String[]{"T1", "T2", "T3", "T4", "T5", "T6", "T7", "T8"};

        public ListGJAdapter(Context c, TPDevData mTPDevData) {
            mContext = c;
            this.mTpDevData = mTPDevData;
        }

        class ViewHolder {
            TextView m_TVProject;
            TextView m_TVTDName;
            CheckBox mCBNidx;
            Spinner m_Sp;

            public ViewHolder(View v) {
                mCBNidx = (CheckBox) v.findViewById(R.id.project_checkboxID);
                m_TVProject = (TextView) v.findViewById(R.id.tv_projectName);
                m_TVTDName = (TextView) v.findViewById(R.id.editText1);
                m_Sp = (Spinner) v.findViewById(R.id.spinner1);
            }
        }

        public int getCount() {
            return strArrT.length;
        }

        public Object getItem(int position) {
            return strArrT[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row view is inflated on every call and convertView is ignored, so the
            // listeners added below never pile up on a reused view.
            convertView = View.inflate(mContext, R.layout.ui_browse_td, null);
            final ViewHolder holder = new ViewHolder(convertView);
            holder.m_Sp.setAdapter(new clas_spinner_adapter(mContext, strPoint));
            // The spinner opens on the stored location. If this selection fires onItemSelected,
            // the equality check there ignores it.
            holder.m_Sp.setSelection(mTpDevData.nTDLocation[position]);

            holder.m_TVTDName.clearFocus();
            // When the location is 0 and a name is stored, the typed name is shown; otherwise the
            // spinner label is shown. Example: location 0 with name "A1" shows "A1", while
            // location 2 shows "中上" whatever name is stored.
            if (mTpDevData.nTDLocation[position] <= 0 && mTpDevData.strTDName[position] != null && !mTpDevData.strTDName[position].equals("")) {
                holder.m_TVTDName.setText(mTpDevData.strTDName[position]);
            } else {
                holder.m_TVTDName.setText(strPoint[mTpDevData.nTDLocation[position]]);
            }
            // The spinner listener is attached after the initial selection is set, so it only acts
            // on a choice that differs from the stored location.
            holder.m_Sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                    if (mTpDevData.nTDLocation[position] != i) {
                        boolean isUsed = false;
                        // Scans every channel of every device. Location 0 is exempt, so any number
                        // of channels can be "---", but each other location may be used only once.
                        // Example: if one device's T2 is already "表面", choosing "表面" anywhere
                        // shows the toast.
                        for (int j = 0; j < mListDev.size(); j++) {
                            TPDevData DevData = mListDev.get(j);
                            for (int j2 = 0; j2 < DevData.nTDLocation.length; j2++) {
                                if (DevData.nTDLocation[j2] == i && i != 0) {
                                    isUsed = true;
                                }
                            }
                        }
                        if (isUsed) {
                            Toast.makeText(mContext, strPoint[i] + "已存在", Toast.LENGTH_SHORT).show();
                            // Redrawing rebuilds the row from the stored location, which puts the
                            // spinner back to its old value.
                            notifyDataSetChanged();
                            return;
                        }
                        // On acceptance the spinner label becomes the channel name and the channel
                        // is checked. Both lists are then redrawn so the device checkbox reflects
                        // the change.
                        mTpDevData.nTDLocation[position] = i;
                        mTpDevData.strTDName[position] = strPoint[i];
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

            // The watcher is attached after the initial setText, so filling the row does not count
            // as an edit.
            holder.m_TVTDName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    Log.i("main", "输入文字中的状态，count是一次性输入字符数 s = " + charSequence);
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    Log.i("main", "输入文本之前的状态 s = " + charSequence);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Each edit sets the location back to 0, so the typed name is what the row
                    // shows and what is saved as the channel name.
                    mTpDevData.nTDLocation[position] = 0;
                    mTpDevData.strTDName[position] = editable.toString();
                    // Only the first edit on an unchecked channel checks it and refreshes the
                    // device list. Later keystrokes just update the name.
                    if (!mTpDevData.bIsTDSelect[position]) {
                        mTpDevData.bIsTDSelect[position] = true;
                        mTpDevData.initSelect();
                        holder.mCBNidx.setChecked(true);
                        m_ProjectAdapter.notifyDataSetChanged();
                    }
                }
            });
            holder.mCBNidx.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Unchecking clears both the location and the name. Checking keeps whatever
                    // location and name are already stored. The rows are redrawn to show them.
                    if (mTpDevData.bIsTDSelect[position]) {
                        mTpDevData.bIsTDSelect[position] = false;
                        mTpDevData.nTDLocation[position] = 0;
                        mTpDevData.strTDName[position] = " --- ";
                    } else {
                        mTpDevData.bIsTDSelect[position] = true;
                    }
                    // The checkbox is set again from the stored flag so the widget matches the
                    // data after the toggle.
                    holder.mCBNidx.setChecked(mTpDevData.bIsTDSelect[position]);
                    mTpDevData.initSelect();
                    notifyDataSetChanged();
                    m_ProjectAdapter.notifyDataSetChanged();
                }
            });
            // The checkbox reflects the stored flag on every redraw. setChecked does not trigger
            // the click listener above.
            holder.mCBNidx.setChecked(mTpDevData.bIsTDSelect[position]);
            // Shows the fixed channel label, T1 through T8, for this position.
            holder.m_TVProject.setText(strArrT[position]);
            return convertView;
        }
    }
}

/*
 * Shows a full-screen picker with two lists: the projects held by the application object, and the
 * 测位 of the chosen project. Row taps change the nProPosition and nGjPosition indices. The buttons
 * open add, edit and register dialogs, or delete rows from SQLite after a confirmation. Child
 * dialogs report back through mHandler, which either rebuilds the whole view through initView or
 * refreshes the 测位 list. OK writes both indices back into the application object and
 * SharedPreferences, sends message 14 to the owning activity's handler and closes the dialog.
 */
package com.example.hc_tw60.browse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hc_tw60.BaseAppaction;
import com.example.hc_tw60.R;
import com.example.hc_tw60.paraset.Dialog_DevRegister;
import com.example.hc_tw60.utils.CheWei;
import com.example.hc_tw60.utils.ProjectData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Dialog_ProjectList extends Dialog implements View.OnClickListener {
    /**
     * Application object that holds the project list, the current selection, the registered
     * instrument IDs and the database that both lists and all buttons read and write.
     */
    BaseAppaction app;
    private Button m_btnOk;
    private Button m_btnAddProject;
    private Button m_btnDeleteProject;
    private Button m_btnAddCheWei;
    private Button m_btnDeleteCheWei;
    private Button m_btnUpdateProject;
    private Button m_btnUpdateCheWei;
    private Button m_btnRegister;
    private ListView m_lvProject;
    private ListView m_lvCheWei;
    private ListProjectAdapter m_ProjectAdapter;
    private ListCWAdapter m_CWAdapter;
    /**
     * Project whose 测位 the second list shows; ListCWAdapter reads its mListCheWei when it is
     * constructed, so a new adapter is needed whenever this changes.
     */
    ProjectData m_SelectProject;
    Dialog_AddProject addProject;
    Dialog_DevRegister devRegister;
    Dialog_TDSelete tdSelete;
    Dialog_UpdateProject updateProject;
    Dialog_UpldateTDSelete tdUpldateSelete;

    AlertDialog m_DlgAlert;

    /**
     * Owning activity's handler; it only receives message 14, when OK is pressed.
     */
    Handler m_ActivityHandler;
    /**
     * Passed to every child dialog: what 0 and 1 rebuild all views and adapters, while 2 only
     * redraws the current 测位 list, which is enough when a child changed that same list object.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    initView();
                    break;
                case 1:
                    initView();
                    break;
                case 2:
                    m_CWAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Index into app.m_ListProjectDatas; -1 means no project chosen, and initView reseeds it from
     * the application's saved index only while it is -1.
     */
    int nProPosition = -1;
    /**
     * Index into the chosen project's 测位 list; -1 means none, and the delete and edit 测位 buttons
     * refuse to act on it.
     */
    int nGjPosition = -1;
    private Context mContext;

    /**
     * The context is cast to Activity, so this dialog must be created with an Activity, not an
     * application context.
     */
    public Dialog_ProjectList(Context context, Handler Activityhandler) {
        super(context, android.R.style.Theme);
        setOwnerActivity((Activity) context);
        mContext = context;
        app = (BaseAppaction) mContext.getApplicationContext();
        m_ActivityHandler = Activityhandler;
    }

    ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Only the OK button closes the dialog, which is where the selection is committed.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_project);
        initView();
    }

    ;

    /**
     * Re-finds every view, rewires listeners and builds fresh adapters each time, so the handler
     * and the delete callbacks use it as the full refresh after data changes.
     */
    private void initView() {
        m_btnOk = (Button) findViewById(R.id.dialog_project_btnOk);
        m_btnAddProject = (Button) findViewById(R.id.dialog_project_addProject);
        m_btnDeleteProject = (Button) findViewById(R.id.dialog_project_deleteProject);
        m_btnAddCheWei = (Button) findViewById(R.id.dialog_project_addCheWei);
        m_btnDeleteCheWei = (Button) findViewById(R.id.dialog_project_deleteCheWei);
        m_btnUpdateProject = (Button) findViewById(R.id.dialog_project_updateProject);
        m_btnUpdateCheWei = (Button) findViewById(R.id.dialog_project_updateCheWei);
        m_btnRegister = (Button) findViewById(R.id.dialog_project_btnRegister);

        m_btnRegister.setOnClickListener(this);
        m_btnOk.setOnClickListener(this);
        m_btnAddProject.setOnClickListener(this);
        m_btnDeleteProject.setOnClickListener(this);
        m_btnAddCheWei.setOnClickListener(this);
        m_btnDeleteCheWei.setOnClickListener(this);
        m_btnUpdateProject.setOnClickListener(this);
        m_btnUpdateCheWei.setOnClickListener(this);

        m_lvProject = (ListView) findViewById(R.id.dialog_proList);
        m_lvCheWei = (ListView) findViewById(R.id.dialog_cwList);

        m_ProjectAdapter = new ListProjectAdapter(mContext);
        m_lvProject.setAdapter(m_ProjectAdapter);
        // Seeding happens only while no project is chosen, so a rebuild after an edit keeps the
        // user's current picks; e.g. saved index 2 with nProPosition -1 gives nProPosition 2.
        if (nProPosition == -1) {
            nProPosition = app.m_nSelectProNO;
            nGjPosition = app.m_nSelectCheWeiNO;
        }
        ;
        m_lvProject.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a project moves the 测位 index to its first entry, or to -1 if it has
                // none, then builds a new adapter because the old one still holds the previous
                // project's list.
                nProPosition = position;
                m_ProjectAdapter.notifyDataSetChanged();
                m_SelectProject = app.m_ListProjectDatas.get(nProPosition);
                if (m_SelectProject.mListCheWei.size() > 0) {
                    nGjPosition = 0;
                } else {
                    nGjPosition = -1;
                }
                m_CWAdapter = new ListCWAdapter(mContext);
                m_lvCheWei.setAdapter(m_CWAdapter);
            }

        });

        // With no chosen project or an empty list, a blank ProjectData stands as the selection so
        // the 测位 adapter below still has a project to read.
        if (nProPosition == -1 || app.m_ListProjectDatas.size() == 0) {
            this.m_SelectProject = new ProjectData();
        } else {
            m_SelectProject = app.m_ListProjectDatas.get(nProPosition);
            if (m_SelectProject.mListCheWei.size() > 0 && nGjPosition == -1) {
                // A 测位 index is taken only when none is chosen and the project has 测位: the saved
                // one for the saved project, else the first. Otherwise nGjPosition keeps its value.
                nGjPosition = nProPosition == app.m_nSelectProNO ? app.m_nSelectCheWeiNO : 0;
            }
        }

        // Built only after m_SelectProject is settled, since the adapter captures that project's
        // list in its constructor.
        m_CWAdapter = new ListCWAdapter(mContext);
        m_lvCheWei.setAdapter(m_CWAdapter);
        m_lvCheWei.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the highlight changes here; nothing reaches the application object until OK
                // is pressed.
                nGjPosition = position;
                m_CWAdapter.notifyDataSetChanged();
            }

        });
    }

    ;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_project_btnRegister://注册仪器
                // The isShowing check keeps repeated taps from stacking a second copy of the same
                // dialog; the other open-dialog buttons use the same pattern.
                if (devRegister == null || !devRegister.isShowing()) {
                    devRegister = new Dialog_DevRegister(mContext, mHandler);
                    devRegister.show();
                }
                ;
                break;
            case R.id.dialog_project_btnOk://确定选择
                if (app.m_ListProjectDatas.size() > 0) {
                    // Both indices are copied into the application object together with the
                    // matching ProjectData and CheWei objects, so the rest of the program sees one
                    // consistent selection.
                    app.m_nSelectProNO = nProPosition;
                    app.m_SelectPro = app.m_ListProjectDatas.get(nProPosition);
                    if (app.m_SelectPro.mListCheWei.size() != 0) {
                        app.m_SelectCheWei = app.m_SelectPro.mListCheWei.get(nGjPosition);
                        app.m_nSelectCheWeiNO = nGjPosition;

                        // The indices persist under the "Project" preferences only when the
                        // project has 测位; commit writes synchronously before the dialog closes.
                        SharedPreferences mSH = mContext.getSharedPreferences("Project", Context.MODE_PRIVATE);
                        SharedPreferences.Editor mEditor = mSH.edit();
                        mEditor.putInt("ProjectNo", nProPosition);
                        mEditor.putInt("CheWeiNo", nGjPosition);
                        mEditor.commit();
                    } else {
                        // A project with no 测位 clears the current 测位 and leaves the saved
                        // preference values untouched.
                        app.m_SelectCheWei = null;
                    }
                    app.initTDColor();
                } else {
                    // With no projects at all, the selection becomes a blank ProjectData and a new
                    // CheWei, so later readers of the selection still get objects to read.
                    app.m_SelectPro = new ProjectData();
                    if (app.m_ListProjectDatas.size() > 0) {
                        app.m_SelectPro = app.m_ListProjectDatas.get(0);
                        app.m_nSelectProNO = 0;
                    }

                    app.m_SelectCheWei = new CheWei();
                    if (app.m_SelectPro != null && app.m_SelectPro.mListCheWei.size() > 0) {
                        app.m_SelectCheWei = app.m_SelectPro.mListCheWei.get(0);
                        app.initTDColor();
                        app.m_nSelectCheWeiNO = 0;
                    }
                }

                // Sent on every path through OK, just before dismiss, so the activity can react to
                // the committed selection.
                m_ActivityHandler.sendEmptyMessage(14);
                dismiss();
                break;
            case R.id.dialog_project_addProject://添加工程
                if (addProject == null || !addProject.isShowing()) {
                    addProject = new Dialog_AddProject(mContext, mHandler);
                    addProject.show();
                }
                ;
                break;
            case R.id.dialog_project_deleteProject://删除工程
                // While a confirmation box is open, a second tap does nothing instead of opening
                // another one.
                if (m_DlgAlert != null && m_DlgAlert.isShowing()) return;
                if (nProPosition == -1) {
                    Toast.makeText(mContext, "没有选中的工程", Toast.LENGTH_SHORT).show();
                    break;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(" 提示信息");
                builder.setMessage("确定要删除该工程吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Everything is keyed only by project name, so every row in these four
                        // tables sharing that name is removed, including all of its 测位 data.
                        ProjectData tempData = app.m_ListProjectDatas.get(nProPosition);
                        app.m_SQLiteDatabase.delete("Project", "strProjectName = ?", new String[]{tempData.strProName});
                        app.m_SQLiteDatabase.delete("CheWei", "strProjectName = ?", new String[]{tempData.strProName});
                        app.m_SQLiteDatabase.delete("CheWeiInfo", "strProjectName = ?", new String[]{tempData.strProName});
                        app.m_SQLiteDatabase.delete("CheWeiTDIsDraw", "strProjectName = ?", new String[]{tempData.strProName});

                        // Reset so the following initView takes the project index from the
                        // application's saved one again; the 测位 index is left as it was.
                        nProPosition = -1;
                        // The application state is reinitialised before initView so both lists are
                        // rebuilt from the data that remains after the deletes.
                        app.init();
                        app.initTDColor();
                        initView();
                    }

                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                m_DlgAlert = builder.show();

                break;
            case R.id.dialog_project_addCheWei://添加测位
                // Adding a 测位 needs both a chosen project and at least one registered instrument;
                // the project object itself goes to the child dialog, which reports back through
                // mHandler.
                if (nProPosition == -1 || app.m_ListProjectDatas.size() == 0) {
                    Toast.makeText(mContext, "没有工程可以添加测位", Toast.LENGTH_LONG).show();
                    return;
                }
                if (app.m_ListUserID.size() == 0) {
                    Toast.makeText(mContext, "没有注册的仪器", Toast.LENGTH_LONG).show();
                    return;
                }
                if (tdSelete == null || !tdSelete.isShowing()) {
                    tdSelete = new Dialog_TDSelete(mContext, m_SelectProject, mHandler);
                    tdSelete.show();
                }
                ;
                break;
            case R.id.dialog_project_deleteCheWei://删除测位
                if (m_DlgAlert != null && m_DlgAlert.isShowing()) return;
                // A 测位 index of -1 means there is nothing to delete, so no confirmation is shown.
                if (m_SelectProject == null || nGjPosition < 0) {
                    Toast.makeText(mContext, "没有测位可以删除", Toast.LENGTH_LONG).show();
                    break;
                }

                AlertDialog.Builder BuilderCW = new AlertDialog.Builder(mContext);
                BuilderCW.setTitle(" 提示信息");
                BuilderCW.setMessage("确定要删除该测位吗？");
                BuilderCW.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rows must match both the project name and the chosen 测位 name, so other
                        // 测位 of the project and the Project row itself remain.
                        app.m_SQLiteDatabase.delete("CheWei", "strProjectName = ? and strCheWeiName = ?",
                                new String[]{m_SelectProject.strProName, m_SelectProject.mListCheWei.get(nGjPosition).strCheWeiName});
                        app.m_SQLiteDatabase.delete("CheWeiInfo", "strProjectName = ? and strCheWeiName = ?",
                                new String[]{m_SelectProject.strProName, m_SelectProject.mListCheWei.get(nGjPosition).strCheWeiName});
                        app.m_SQLiteDatabase.delete("CheWeiTDIsDraw", "strProjectName = ? and strCheWeiName = ?",
                                new String[]{m_SelectProject.strProName, m_SelectProject.mListCheWei.get(nGjPosition).strCheWeiName});


                        app.init();
                        // The project index is kept, so the rebuild stays on the same project and
                        // picks its 测位 index again.
                        nGjPosition = -1;
                        initView();
                    }

                });
                BuilderCW.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                m_DlgAlert = BuilderCW.show();
                break;
            case R.id.dialog_project_updateProject://编辑/查看工程项目
                // The edit dialog receives the ProjectData at the chosen index from the
                // application list.
                if (nProPosition < 0) {
                    Toast.makeText(mContext, "没有工程可修改", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (updateProject == null || !updateProject.isShowing()) {
                    updateProject = new Dialog_UpdateProject(mContext, mHandler, app.m_ListProjectDatas.get(nProPosition));
                    updateProject.show();
                }
                break;
            case R.id.dialog_project_updateCheWei://编辑测位
                // Editing a 测位 has the same registered-instrument requirement as adding one; the
                // child gets both the 测位 object and its project.
                if (app.m_ListUserID.size() == 0) {
                    Toast.makeText(mContext, "没有注册的仪器", Toast.LENGTH_LONG).show();
                    return;
                }
                if (m_SelectProject == null || nGjPosition < 0) {
                    Toast.makeText(mContext, "没有测位可以修改", Toast.LENGTH_LONG).show();
                    return;
                }
                if (tdUpldateSelete == null || !tdUpldateSelete.isShowing()) {
                    tdUpldateSelete = new Dialog_UpldateTDSelete(mContext, m_SelectProject.mListCheWei.get(nGjPosition), m_SelectProject, mHandler);
                    tdUpldateSelete.show();
                }
                ;
                break;
            default:
                break;
        }
    }

    ;

    /**
     * Lists every project in the application object and highlights the row at nProPosition; each
     * row shows the number and name, the 测位 count, and the date range.
     */
    class ListProjectAdapter extends BaseAdapter {
        private Context mContext;
        private SimpleDateFormat mDateFormat;

        public ListProjectAdapter(Context context) {
            mContext = context;
            mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        }

        @Override
        public int getCount() {
            return app.m_ListProjectDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return app.m_ListProjectDatas.get(position);
        }

        /**
         * Shared field overwritten on every getView call; it only lives for the row being built.
         */
        ViewHolder holder = null;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each row's
            // colours are fully set again below.
            convertView = View.inflate(mContext, R.layout.ui_browse_project, null);
            holder = new ViewHolder(convertView);
            // The chosen row gets the amber background with dark text; every other row gets black
            // with amber and grey text.
            if (nProPosition == position) {
                convertView.setBackgroundColor(Color.rgb(246, 184, 0));
                holder.mTVProject.setTextColor(Color.BLACK);
                holder.mTVCWNum.setTextColor(Color.rgb(50, 50, 50));
                holder.mTVProjectDate.setTextColor(Color.rgb(50, 50, 50));
            } else {
                convertView.setBackgroundColor(Color.BLACK);
                holder.mTVProject.setTextColor(Color.rgb(246, 184, 0));
                holder.mTVCWNum.setTextColor(Color.rgb(170, 170, 170));
                holder.mTVProjectDate.setTextColor(Color.rgb(170, 170, 170));
            }
            // nBeginTime is read as milliseconds since the epoch, as Date(long) expects, and
            // formatted as year-month-day.
            Date date = new Date(app.m_ListProjectDatas.get(position).nBeginTime);
            String endTime = "";
            // An end time of -1 marks a project still running and shows 未结束 in place of a date.
            if (app.m_ListProjectDatas.get(position).nEndTime == -1) {
                endTime = "未结束";
            } else {
                endTime = mDateFormat.format(new Date(app.m_ListProjectDatas.get(position).nEndTime));
            }
            // Numbering starts at 1, so position 0 named A shows as "1. A".
            holder.mTVProject.setText((position + 1) + ". " + app.m_ListProjectDatas.get(position).strProName);
            holder.mTVCWNum.setText("    测位数:" + app.m_ListProjectDatas.get(position).mListCheWei.size() + "个");
            holder.mTVProjectDate.setText(mDateFormat.format(date) + "～" + endTime);
            return convertView;
        }

        class ViewHolder {
            TextView mTVProject;
            TextView mTVProjectDate;
            TextView mTVCWNum;

            public ViewHolder(View convertView) {
                mTVProject = (TextView) convertView.findViewById(R.id.tv_projectName);
                mTVProjectDate = (TextView) convertView.findViewById(R.id.tv_projectDate);
                mTVCWNum = (TextView) convertView.findViewById(R.id.tv_projectCWNo);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Lists the 测位 of m_SelectProject and highlights the row at nGjPosition; it keeps the list
     * reference taken at construction rather than reading the project again.
     */
    class ListCWAdapter extends BaseAdapter {
        private Context mContext;

        public ListCWAdapter(Context context) {
            mContext = context;
            mListCW = m_SelectProject.mListCheWei;
        }

        @Override
        public int getCount() {
            return mListCW.size();
        }

        List<CheWei> mListCW;

        @Override
        public Object getItem(int position) {
            return mListCW.get(position);
        }

        ViewHolder holder = null;

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // As in the project list, every row is inflated new and its colours are set on every
            // call.
            convertView = View.inflate(mContext, R.layout.ui_browse_cw, null);
            holder = new ViewHolder(convertView);
            if (nGjPosition == position) {
                convertView.setBackgroundColor(Color.rgb(246, 184, 0));
                holder.m_TVProject.setTextColor(Color.BLACK);
            } else {
                convertView.setBackgroundColor(Color.BLACK);
                holder.m_TVProject.setTextColor(Color.WHITE);
            }
            // Java evaluates left to right, so position + 1 is added as integers before the text
            // is joined: position 0 gives "1.  " followed by the 测位 name.
            holder.m_TVProject.setText(position + 1 + ".  " + mListCW.get(position).strCheWeiName);
            return convertView;
        }

        class ViewHolder {
            TextView m_TVProject;

            public ViewHolder(View convertView) {
                m_TVProject = (TextView) convertView.findViewById(R.id.tv_projectName);
            }
        }
    }
}

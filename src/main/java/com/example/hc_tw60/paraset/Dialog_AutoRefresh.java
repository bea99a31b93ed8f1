/*
 * Lets the user pick an auto-refresh interval and saves it in seconds under AutoRefreshTIME in the
 * AutoRefresh preferences. onCreate opens the preferences before initView, which reads the saved
 * value to preselect the spinner. Spinner selections update m_iPosition and the adapter's
 * checkmark. OK turns m_iPosition back into seconds, commits it and closes; Return closes without
 * saving.
 */
package com.example.hc_tw60.paraset;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.hc_tw60.R;

public class Dialog_AutoRefresh extends Dialog implements View.OnClickListener {

  private Context m_Context;
  private Spinner m_Spinner;
  private SpAdapter m_SpAdapter;
  private Button m_BtnOK,m_BtnReturn;
  private int m_iPosition;
  /**
   * Index order matches the seconds tables in initView and onClick: 0=30, 1=60, 2=120, 3=300,
   * 4=600.
   */
  private String[] m_SpinnerDates = {" 30秒"," 1分钟", " 2分钟", " 5分钟", " 10分钟"};
  private SharedPreferences m_SharedPreferences;
  /**
   * This value is saved only when m_iPosition is outside 0 to 4; otherwise the switch in onClick
   * overwrites it.
   */
  int m_iRefreshTime = 60;

  public Dialog_AutoRefresh(Context context) {
    super(context);
    this.m_Context = context;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
    this.setCanceledOnTouchOutside(false);
    this.setContentView(R.layout.dialog_autorefresh);
    // Must run before initView, which reads from these preferences.
    m_SharedPreferences = m_Context.getSharedPreferences("AutoRefresh",Context.MODE_PRIVATE);
    initView();
  }

  private void initView()
  {
    m_Spinner = (Spinner) findViewById(R.id.dialog_autorefresh_spinner);
    m_SpAdapter = new SpAdapter();
    m_Spinner.setAdapter(m_SpAdapter);
    // With nothing saved this defaults to 30, which selects index 0. A saved value not in the
    // table leaves the spinner at its initial position.
    int time = m_SharedPreferences.getInt("AutoRefreshTIME", 30);
    switch(time)
    {
      case 30:
        m_Spinner.setSelection(0);
        break;
      case 60:
        m_Spinner.setSelection(1);
        break;
      case 120:
        m_Spinner.setSelection(2);
        break;
      case 300:
        m_Spinner.setSelection(3);
        break;
      case 600:
        m_Spinner.setSelection(4);
        break;
        default:
          break;
    }
    m_Spinner.setOnItemSelectedListener(new OnItemSelectedListener()
    {

      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position,
          long id)
      {
        // Keeps the drop-down checkmark and the value that OK will save in step with the spinner.
        m_SpAdapter.setSelect(position);
        m_iPosition = position;
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent)
      {

      }
    });
    m_BtnOK = (Button) findViewById(R.id.dialog_autorefresh_btnOK);
    m_BtnReturn = (Button) findViewById(R.id.dialog_autorefresh_btnReturn);
    m_BtnOK.setOnClickListener(this);
    m_BtnReturn.setOnClickListener(this);
  }

  @Override
  public void onClick(View v)
  {
    switch(v.getId())
    {
      case R.id.dialog_autorefresh_btnOK:
        // Example: index 3 gives 300, which is committed and preselects index 3 the next time the
        // dialog opens.
        switch(m_iPosition)
        {
          case 0:
            m_iRefreshTime = 30;
            break;
          case 1:
            m_iRefreshTime = 60;
            break;
          case 2:
            m_iRefreshTime = 120;
            break;
          case 3:
            m_iRefreshTime = 300;

            break;
          case 4:
            m_iRefreshTime = 600;
            break;
            default:
              break;
        }
        Editor eTime = m_SharedPreferences.edit();
        eTime.putInt("AutoRefreshTIME", m_iRefreshTime);
        // commit writes synchronously before the dialog closes.
        eTime.commit();
        this.dismiss();
        break;
      case R.id.dialog_autorefresh_btnReturn:
        this.dismiss();
        break;
        default:
          break;
    }
  }

  class SpAdapter extends BaseAdapter
  {
    /**
     * Index of the drop-down row drawn with a checkmark; it is 0 until setSelect is called.
     */
    int mPosition;

    @Override
    public int getCount()
    {
      return m_SpinnerDates.length;
    }

    @Override
    public Object getItem(int position)
    {
        return m_SpinnerDates[position];
    }

    @Override
    public long getItemId(int position)
    {
      return position;
}

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
      // Inflates a new row on every call and does not reuse convertView.
      View viewdrop = View.inflate(m_Context, R.layout.dialog_timebucket_spinner_item, null);
      TextView tv = (TextView) viewdrop.findViewById(R.id.dialog_timebucket_spinner_date);
      if(mPosition == position)
      {
        tv.setText("" + m_SpinnerDates[position] + " ✓");
      }else
      {
        tv.setText("" + m_SpinnerDates[position]);
      }
      return viewdrop;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      View view = View.inflate(m_Context, R.layout.dialog_timebucket_spinner_item, null);
      TextView tv = (TextView) view
              .findViewById(R.id.dialog_timebucket_spinner_date);
      tv.setText(m_SpinnerDates[position]);
      return view;
    }

    public void setSelect(int position)
    {
      mPosition = position;
      // Redraws the rows so the checkmark moves to the new position.
      notifyDataSetChanged();
    }
  }
}

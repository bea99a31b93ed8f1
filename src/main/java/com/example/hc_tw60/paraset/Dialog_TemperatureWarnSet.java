/*
 * Builds a full-screen dialog that edits a pair of warning temperature limits kept in the
 * "TCWarnManager" preferences, plus two voice switches kept in "VoiceFlag". onCreate opens the
 * limit preferences and initView fills the fields. The toggles each write their own preference at
 * once on every change, while the limits are saved only when OK passes the checks. A third button
 * swaps to Dialog_TemperatureSet, which keeps its own warning limits under other keys in another
 * preferences file.
 */
package com.example.hc_tw60.paraset;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.example.hc_tw60.R;

public class Dialog_TemperatureWarnSet extends Dialog implements android.view.View.OnClickListener {
	private Context m_Context;
	/**
	 * Opened in onCreate and null until then.
	 */
	private SharedPreferences sp;
	private EditText m_ETTemMax,m_ETTemMin;
	private Button m_BtnOk,m_BtnReturn,m_BtnXianShi;
	private TextView m_TVMax,m_TVMin,m_TVTem1,m_TVTem2;
	private ToggleButton m_ToBtnTPRange,m_ToBtnJiangWenV;
	public Dialog_TemperatureWarnSet(Context context) {
		super(context);
		m_Context = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题、状态栏，全屏
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setCanceledOnTouchOutside(false);//点击对话框外不取消对话框
		this.setContentView(R.layout.dialog_temperature_warn_set);
		
		sp = m_Context.getSharedPreferences("TCWarnManager", Context.MODE_PRIVATE);
		initView();
	}
	private void initView() {
		m_BtnOk = (Button)findViewById(R.id.dialog_temperature_warn_set_btnOk);
		m_BtnReturn = (Button)findViewById(R.id.dialog_temperature_warn_set_btnReturn);
		m_BtnXianShi = (Button)findViewById(R.id.dialog_temperature_set_btnXianShi);
		m_ETTemMax = (EditText)findViewById(R.id.dialog_temperature_warn_set_temMax);
		m_ETTemMin = (EditText)findViewById(R.id.dialog_temperature_warn_set_temMin);
		m_TVMax = (TextView)findViewById(R.id.dialog_temperature_warn_TexttemMax);
		m_TVMin = (TextView)findViewById(R.id.dialog_temperature_warn_TexttemMin);
		m_TVTem1 = (TextView)findViewById(R.id.dialog_temperature_warn_set_tem1);
		m_TVTem2 = (TextView)findViewById(R.id.dialog_temperature_warn_set_tem2);
		m_BtnOk.setOnClickListener(this);
		m_BtnReturn.setOnClickListener(this);
		m_BtnXianShi.setOnClickListener(this);
		// Shows 100 and -30 when no limits have been saved yet.
		m_ETTemMax.setText(sp.getInt("TCWarnMax", 100)+"");
		m_ETTemMin.setText(sp.getInt("TCWarnMin", -30)+"");
		m_ToBtnTPRange = (ToggleButton)findViewById(R.id.ui_paraset_voiceBtn);
		m_ToBtnJiangWenV = (ToggleButton) findViewById(R.id.ui_paraset_voiceBtn_jiangwen);
		// Both toggles share this preferences file, each under its own key, and read false when
		// unset.
		SharedPreferences preferences = m_Context.getSharedPreferences("VoiceFlag", Context.MODE_PRIVATE);
		boolean voiceflag = preferences.getBoolean("voiceFlag", false);

		m_ToBtnTPRange.setChecked(voiceflag);
		// Each change is committed at once, so closing with Return keeps it; it does not depend on
		// OK.
		m_ToBtnTPRange.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences sPreferences = m_Context.getSharedPreferences("VoiceFlag", Context.MODE_PRIVATE);
				Editor editor = sPreferences.edit();
				editor.putBoolean("voiceFlag", isChecked);
				editor.commit();
			}
		});
        //讲温专项语音开关，默认关闭
        voiceflag = preferences.getBoolean("JiangWenVoiceFlag", false);
        m_ToBtnJiangWenV.setChecked(voiceflag);
        m_ToBtnJiangWenV.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sPreferences = m_Context.getSharedPreferences("VoiceFlag", Context.MODE_PRIVATE);
                Editor editor = sPreferences.edit();
                editor.putBoolean("JiangWenVoiceFlag", isChecked);
                editor.commit();
            }
        });
	}
	
	/**
	 * true shows the editable limits and m_TVTem1/m_TVTem2 and hides the plain text views, and
	 * false does the reverse. The fields are assigned in initView, so calling this before the
	 * dialog is created throws NullPointerException.
	 */
	public void setVisibily(boolean bFlag)
	{
		if(bFlag)
		{
			m_ETTemMax.setVisibility(View.VISIBLE);
			m_ETTemMin.setVisibility(View.VISIBLE);
			m_TVTem1.setVisibility(View.VISIBLE);
			m_TVTem2.setVisibility(View.VISIBLE);
			m_TVMax.setVisibility(View.GONE);
			m_TVMin.setVisibility(View.GONE);
		}
		else
		{
			m_ETTemMax.setVisibility(View.GONE);
			m_ETTemMin.setVisibility(View.GONE);
			m_TVTem1.setVisibility(View.GONE);
			m_TVTem2.setVisibility(View.GONE);
			m_TVMax.setVisibility(View.VISIBLE);
			m_TVMin.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_temperature_warn_set_btnOk:
			String max = m_ETTemMax.getText() + "";
			String min = m_ETTemMin.getText() + "";
			try
			{
				// Empty or non-integer text throws here and falls to the catch, which keeps the
				// dialog open.
				int iMax_i = Integer.valueOf(max);
				int iMin_i = Integer.valueOf(min);
				// Equal limits are accepted.
				if(iMax_i<iMin_i)
				{
					Toast.makeText(m_Context, "上限不能小于下限", Toast.LENGTH_SHORT).show();
					return;
				}
				Editor editor = sp.edit();
				editor.putInt("TCWarnMax", iMax_i);
				editor.putInt("TCWarnMin", iMin_i);
				// commit writes synchronously before the dialog closes.
				editor.commit();
				dismiss();
			}
			catch (Exception e)
			{
				Toast.makeText(m_Context, "请输入正确格式", Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.dialog_temperature_warn_set_btnReturn:
			dismiss();
			break;
			
		case R.id.dialog_temperature_set_btnXianShi:
			// Uses the one-argument constructor, so that dialog has no Handler and sends no
			// message on OK.
			new Dialog_TemperatureSet(m_Context).show();
			dismiss();
			break;
		default:
			break;
		}
	}
	/**
	 * True only for a non-null, non-empty string whose every char is a digit by Character.isDigit:
	 * "123" passes, while "-5", "1.5" and "" fail, since no sign or decimal point is accepted.
	 */
	public static boolean isNumeric(String str) {  
	    if (str != null && !str.equals("")) {
	        for (int i = 0; i < str.length(); i++) {  
	            if (!Character.isDigit(str.charAt(i))) {  
	                return false;  
	            }  
	        }  
	        return true;  
	    }
	    else
	    	return false;
	}  

}

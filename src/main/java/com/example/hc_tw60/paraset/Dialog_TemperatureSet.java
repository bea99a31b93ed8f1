/*
 * Builds a full-screen settings dialog for display and warning temperature limits and a graph
 * interval, all kept in the "TCManager" preferences. onCreate loads those preferences, and
 * initView fills the fields from them. A toggle switches between a user-entered upper/lower range
 * and fixed defaults, and changes which views show. onClick checks the fields on OK, writes them
 * in one editor commit, dismisses, and posts message 9 to the Handler when one was given. A third
 * button swaps to Dialog_TemperatureWarnSet.
 */
package com.example.hc_tw60.paraset;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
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

public class Dialog_TemperatureSet extends Dialog implements android.view.View.OnClickListener {
	private Button m_BtnOk,m_BtnReturn,m_BtnBaoJing;
	private Context m_Context;
	private EditText m_ETTempMax,m_ETTempMin,m_ETTempWarnMax,m_ETTempWarnMin,m_ETInterval;
	private ToggleButton m_ToggleButton;
	private TextView m_TVTempMax,m_TVTempMin;
	/**
	 * True when the user-entered range is in use; it is always the inverse of the toggle's checked
	 * state, and it is saved under "Flag" only on OK.
	 */
	private boolean m_bAuto;
	private SharedPreferences m_SharedPreferences;
	/**
	 * Stays null when the one-argument constructor is used, and then OK notifies no one.
	 */
	private Handler m_Handler;
	public Dialog_TemperatureSet(Context context) {
		super(context);
		m_Context = context;
	}
	public Dialog_TemperatureSet(Context context, Handler handler)
	{
		super(context);
		m_Context = context;
		m_Handler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this order cannot change.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题、状态栏，全屏
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setCanceledOnTouchOutside(false);//点击对话框外不取消对话框
		this.setContentView(R.layout.dialog_temperature_set);

		// Must be loaded before initView, which reads every initial value from it.
		m_SharedPreferences = m_Context.getSharedPreferences("TCManager", Context.MODE_PRIVATE);
		initView();
	}

	private void initView() {
		m_ToggleButton = (ToggleButton)findViewById(R.id.dialog_temperatureset_voiceBtn);
		m_ETTempMax = (EditText) findViewById(R.id.dialog_temperature_set_temMax);
		m_ETTempMin = (EditText) findViewById(R.id.dialog_temperature_set_temMin);
		m_ETTempWarnMax = (EditText)findViewById(R.id.dialog_temperature_warnset_temMax);
		m_ETTempWarnMin = (EditText)findViewById(R.id.dialog_temperature_warnset_temMin);
		m_ETInterval = (EditText)findViewById(R.id.dialog_temperature_set_temGraphInterval);
		m_BtnOk = (Button) findViewById(R.id.dialog_temperature_set_btnOk);
		m_BtnReturn = (Button) findViewById(R.id.dialog_temperature_set_btnReturn);
		m_BtnBaoJing = (Button)findViewById(R.id.dialog_temperature_set_btnBaoJingSheZhi);
		m_TVTempMax = (TextView)findViewById(R.id.dialog_temperature_set_TexttemMax);
		m_TVTempMin = (TextView)findViewById(R.id.dialog_temperature_set_TexttemMin);

		// Defaults of 100 and -30 apply when no value has been saved yet.
		m_ETTempWarnMax.setText(m_SharedPreferences.getInt("WarnTCMax", 100) + "");
		m_ETTempWarnMin.setText(m_SharedPreferences.getInt("WarnTCMin", -30) + "");
		m_BtnOk.setOnClickListener(this);
		m_BtnReturn.setOnClickListener(this);
		m_BtnBaoJing.setOnClickListener(this);
		m_bAuto = m_SharedPreferences.getBoolean("Flag", false);
		int nInterval = m_SharedPreferences.getInt("temGraphInterval",150);
		m_ETInterval.setText(nInterval+"");

		// A saved "Flag" of true leaves the toggle unchecked and shows the editable range with its
		// stored strings, which stay empty until first saved in that mode.
		if (m_bAuto)
		{
			m_ToggleButton.setChecked(false);
			m_TVTempMax.setVisibility(View.GONE);
			m_TVTempMin.setVisibility(View.GONE);
			m_ETTempMax.setVisibility(View.VISIBLE);
			m_ETTempMax.setText(m_SharedPreferences.getString("TCMax", ""));
			m_ETTempMin.setVisibility(View.VISIBLE);
			m_ETTempMin.setText(m_SharedPreferences.getString("TCMin", ""));
		}
		else
		{
			m_ToggleButton.setChecked(true);
			m_TVTempMax.setVisibility(View.VISIBLE);
			m_TVTempMin.setVisibility(View.VISIBLE);
			m_ETTempMax.setVisibility(View.GONE);
			m_ETTempMin.setVisibility(View.GONE);
		}
		// Registered after the initial setChecked so that loading the state does not fire it;
		// toggling only changes m_bAuto and visibility, and nothing is saved until OK.
		m_ToggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked)
				{
					m_bAuto = false;
					m_TVTempMax.setVisibility(View.VISIBLE);
					m_TVTempMin.setVisibility(View.VISIBLE);
					m_ETTempMax.setVisibility(View.GONE);
					m_ETTempMin.setVisibility(View.GONE);
				}
				else {
					m_bAuto = true;
					m_TVTempMax.setVisibility(View.GONE);
					m_TVTempMin.setVisibility(View.GONE);
					m_ETTempMax.setVisibility(View.VISIBLE);
					m_ETTempMin.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.dialog_temperature_set_btnOk:
			// Appending "" turns each Editable into a String.
			String max = m_ETTempMax.getText() + "";
			String min = m_ETTempMin.getText() + "";
			String warnMax = m_ETTempWarnMax.getText() + "";
			String warnMin = m_ETTempWarnMin.getText() + "";
			String strInterval = m_ETInterval.getText() + "";
			// The blank checks use trimmed text, but the parsing below uses the raw text, so input
			// such as " 5" ends in the catch block instead.
			if (warnMax.trim().length() == 0) {
				Toast.makeText(m_Context, "异常温度上限不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			if (warnMin.trim().length() == 0) {
				Toast.makeText(m_Context, "异常温度下限不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			if(strInterval.trim().length()==0)
			{
				Toast.makeText(m_Context, "断点时间间隔不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			try
			{
				int temWarnMax = Integer.valueOf(m_ETTempWarnMax.getText()+"");
				int temWarnMin = Integer.valueOf(m_ETTempWarnMin.getText()+"");
				// Equal limits pass; only a max below the min is rejected.
				if(temWarnMax<temWarnMin)
				{
					Toast.makeText(m_Context,"异常上限不能小于下限",Toast.LENGTH_LONG).show();
					return;
				}
				// Nothing is written unless a branch below reaches commit; every early return
				// drops the pending edits.
				Editor editor = m_SharedPreferences.edit();
				editor.putBoolean("Flag", m_bAuto);
				editor.putInt("temGraphInterval",Integer.valueOf(strInterval));
				editor.putInt("WarnTCMax", temWarnMax);
				editor.putInt("WarnTCMin", temWarnMin);
				if (m_bAuto) {

					if (max != null && !max.equals("") && min != null
							&& !min.equals("")) {
						int iMax_i = Integer.valueOf(max);
						int iMin_i = Integer.valueOf(min);
						// The range must exceed 10 strictly: max 40 with min 30 gives 10 and is
						// rejected, while max 41 gives 11 and is saved.
						if (iMax_i - iMin_i > 10) {
							editor.putString("TCMax", max);
							editor.putString("TCMin", min);
							editor.commit();
							dismiss();
						}
						else {
							Toast.makeText(m_Context, "温度上限必须大于下限10度", Toast.LENGTH_LONG).show();
							return;
						}
					}
					else
					{
						Toast.makeText(m_Context, "请输入温度上限或者下限", Toast.LENGTH_LONG).show();
						return;
					}
				}
				else
				{
					// With the toggle checked, fixed strings replace any typed range.
					editor.putString("TCMax", "100");
					editor.putString("TCMin", "-20");
					editor.commit();
					dismiss();
				}
				// Reached only after a successful commit and dismiss, since every failing path
				// returns first.
				if(m_Handler!=null)
					m_Handler.sendEmptyMessage(9);
			}
			catch (Exception e)
			{
				// Any NumberFormatException from the parses lands here, including those for the
				// interval and the range, and the dialog stays open.
				Toast.makeText(m_Context, "请输入正确的数字格式", Toast.LENGTH_LONG).show();
				return;
			}
			break;
			
		case R.id.dialog_temperature_set_btnReturn:
			
			dismiss();
			
			break;
			
		case R.id.dialog_temperature_set_btnBaoJingSheZhi:
			// The warning dialog opens before this one closes, and it gets no Handler.
			new Dialog_TemperatureWarnSet(m_Context).show();
			dismiss();
			break;

		default:
			break;
		}
	}
}

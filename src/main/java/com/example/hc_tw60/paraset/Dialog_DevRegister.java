/*
 * Registers an instrument from a device number and a registration code typed into a dialog, and
 * can also hand over to the device management dialog. The register button rejects empty fields and
 * then starts a background thread. That thread looks the number up in UserID, validates it with
 * checkNumber, and inserts rows into UserID, CheWei and CheWeiInfo. Results come back through the
 * inner handler: message 0 reloads the application data, starts RegisterService and forwards
 * message 1 to the caller's Handler, while message 1 shows its text in an alert. checkNumber must
 * run before the UserID insert because it sets m_strCloud.
 */
package com.example.hc_tw60.paraset;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.example.hc_tw60.BaseAppaction;
import com.example.hc_tw60.R;
import com.example.hc_tw60.utils.UserID;

import java.util.ArrayList;
import java.util.List;

//仪器注册对话框
public class Dialog_DevRegister extends Dialog implements View.OnClickListener{
	private Context m_Context;
	private EditText m_ETDevNo,m_ETPassword;
	private Button m_BtnRegister,m_BtnCancel,m_BtnManage;
	
	private Handler m_Handler;
	BaseAppaction mApp;
	/**
	 * Five-digit code that checkNumber derives from the last device number it checked; it is
	 * stored in place of the typed code when the fixed code is entered.
	 */
	private String m_strCloud;
	
	public Dialog_DevRegister(Context context,Handler handler) {
		super(context);
		m_Context = context;
		// The application object holds the open database that the registration thread queries and
		// writes.
		mApp=(BaseAppaction) m_Context.getApplicationContext();
		this.m_Handler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//点击对话框以外部分不会关闭对话框
		setCanceledOnTouchOutside(false);
		
		setContentView(R.layout.dialog_devregister);
		initView();
	}
	
	private void initView() {
		m_BtnRegister = (Button) findViewById(R.id.dialog_devRegister_register);
		m_BtnCancel = (Button) findViewById(R.id.dialog_devRegister_cancel);
		m_BtnManage = (Button) findViewById(R.id.dialog_devRegister_Manage);
		m_BtnRegister.setOnClickListener(this);
		m_BtnCancel.setOnClickListener(this);
		m_BtnManage.setOnClickListener(this);
		
		m_ETDevNo = (EditText) findViewById(R.id.dialog_devRegister_id);
		m_ETPassword = (EditText) findViewById(R.id.dialog_devRegister_password);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//历史设备管理
		case R.id.dialog_devRegister_Manage:
			// A tap is ignored while the management dialog is showing. Otherwise that dialog opens
			// and this one closes, and the caller's Handler is passed on so deletes there still
			// notify the caller.
			if(devManage != null && devManage.isShowing()){
				return;
			}
			devManage = new Dialog_DevManage(m_Context, m_Handler);
			devManage.show();
			dismiss();
			break;
		//取消
		case R.id.dialog_devRegister_cancel:
			dismiss();
			break;
		//注册
		case R.id.dialog_devRegister_register:
			// The number is kept in a field rather than a local so the handler can pass it to
			// RegisterService after the thread finishes.
			strDevNo = m_ETDevNo.getText() + "";
			final String strPassWord = m_ETPassword.getText() + "";

			if("".equals(strDevNo)){
				InfoDialog("\u4eea\u5668\u7f16\u53f7\u4e0d\u80fd\u4e3a\u7a7a \uff01");
				return;
			}
			if("".equals(strPassWord)){
				InfoDialog("\u6ce8\u518c\u7801\u4e0d\u80fd\u4e3a\u7a7a \uff01");
				return;
			}
			//在子线程中查询并写入数据库
			new Thread(){
				public void run() {
					// Database work runs off the main thread. If a row with this number already
					// exists, registration stops and message 1 is sent.
					Cursor cursor = mApp.m_SQLiteDatabase.rawQuery("select * from UserID where strDevNo = ?", new String[]{strDevNo});
					List<UserID> el = new ArrayList<UserID>();
					while(cursor.moveToNext()){
						// Columns are read by position as id, device number and password.
						int id = cursor.getInt(0);
						String StrDevNo = cursor.getString(1);
						String StrPwd = cursor.getString(2);
						el.add(new UserID(id, StrDevNo, StrPwd));
					}
					cursor.close();
					
					//如果仪器编号已经存在，提示信息
					if(el.size() > 0){
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = "\u4eea\u5668\u7f16\u53f7\u5df2\u7ecf\u5b58\u5728!";
						handler.sendMessage(msg);
					}
					else{
						//检验仪器编号，正确则插入数据
						if(checkNumber(strDevNo , strPassWord))
						{
							ContentValues values = new ContentValues();
							values.put("strDevNo", strDevNo);

							//输入通用注册码时保存计算出的注册码
							if(strPassWord.equals("62329817"))
								values.put("strPassWord", m_strCloud);
							else {

								values.put("strPassWord", strPassWord);
							}
							mApp.m_SQLiteDatabase.insert("UserID", null, values);
							
							//插入CheWeiInfo表格中的数据
							//车位部分
							String strDem = "\u6f14\u793a\u5de5\u7a0b";
							// checkNumber has already required 11 characters, so substring(7, 11)
							// is the last four; for 81225301234 the slot name ends in 1234.
							String strCoC = "\u5c3e\u53f7" + strDevNo.substring(7, 11);
							// i counts names already taken: the base name is probed first, then
							// name-1, name-2 and so on. If the base and -1 both exist, i ends at 2
							// and the new slot is named with -2.
							int i = 0;
							Cursor cursor1 = mApp.m_SQLiteDatabase.rawQuery("select * from CheWei where strProjectName = ? and strCheWeiName = ?", new String[]{strDem, strCoC});
							while(cursor1.moveToNext()){
								cursor1.close();
								i++;
								cursor1 = mApp.m_SQLiteDatabase.rawQuery("select * from CheWei where strProjectName = ? and strCheWeiName = ?",new String[]{strDem, strCoC+"-"+i});
							}
							cursor1.close();
							// i stays 0 when the base name was free, so no suffix is added.
							if(i!=0)
								strCoC = strCoC + "-" + i; 
							// values is reused for every table, so it is cleared to keep columns
							// from one insert out of the next.
							values.clear();
							values.put("strProjectName",strDem);
							values.put("strCheWeiName",strCoC);
							mApp.m_SQLiteDatabase.insert("CheWei", null, values);
							
							values.clear();
							values.put("strProjectName",strDem);
							values.put("strCheWeiName",strCoC);
							values.put("strdevno", strDevNo);
							// The eight t columns of the new slot all start at zero.
							values.put("t1",0);
							values.put("t2",0);
							values.put("t3",0);
							values.put("t4",0);
							values.put("t5",0);
							values.put("t6",0);
							values.put("t7",0);
							values.put("t8",0);
							mApp.m_SQLiteDatabase.insert("CheWeiInfo", null, values);
							// Message 0 reports success to the main thread, where the views and
							// alerts are handled.
							handler.sendEmptyMessage(0);
						}
						else{
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = "\u4eea\u5668\u7f16\u53f7\u6216\u8005\u6ce8\u518c\u7801\u8f93\u5165\u9519\u8bef!";
							handler.sendMessage(msg);
						}
					}
				}
			}.start();
			break;
		default:
			break;
		}
	}
	Dialog_DevManage devManage;
	
	/**
	 * Created with no Looper argument, so it runs on the thread that builds the dialog, which is
	 * why the worker thread reports through it.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				((BaseAppaction)m_Context.getApplicationContext()).init();
				// RegisterService learns which device was registered through the RegisterDev and
				// strDevNo extras.
				Intent it=new Intent(m_Context, RegisterService.class);
				it.putExtra("RegisterDev", true);
				it.putExtra("strDevNo",  strDevNo);
				m_Context.startService(it);
				// Only the code field is cleared; the device number stays in its box.
				m_ETPassword.setText("");
				InfoDialog("\u6ce8\u518c\u6210\u529f!");
				//更新
				if(m_Handler != null){
					// This is the same refresh signal the management dialog sends after a delete.
					m_Handler.sendEmptyMessage(1);
				}
				break;
			case 1:
				InfoDialog((String)msg.obj);
				break;

			default:
				break;
			}
		}
		
	};
	
	String strDevNo;
	
	//对话框
	protected void InfoDialog(String info) {
		// Shows a one-button alert that only closes the prompt; it is called from the main thread
		// via handler.
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
		builder.setTitle(" \u63d0\u793a");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(info);
		builder.setPositiveButton("\u786e\u5b9a", null);
		builder.show();
	}

	// 验证注册号是否正确 device:仪器序列号
	public boolean checkNumber(String device, String password) {
		// Accepts only 11-character numbers that start with 811 or 812, and positions 3 to 10 must
		// parse as integers. Any parse error ends in the catch block and returns false.
		try {
			// 序列号长度为11
			if (device.length() != 11) {
				return false;
			}
			// 只接受811、812开头的序列号
			if (!device.substring(0, 3).equals("811")
					&& !device.substring(0, 3).equals("812")) {
				return false;
			}

			// 准备数据
			int[] V = { 22, 41, 29, 13, 31, 17, 37, 14, 34, 26 };
			int[] R = { 14, 4, 12, 8, 15, 6 };
			char[] Q = new char[6];

			// 截取末尾数字，转成int
			int temp = 0;
			// The length is already 11 here, so temp is the number formed by the last four
			// characters.
			if (device.length() == 10)
				temp = Integer.parseInt(device.substring(device.length() - 3));
			else if (device.length() == 11) {
				temp = Integer.parseInt(device.substring(device.length() - 4));
			} else {
				temp = Integer.parseInt(device.substring(device.length() - 4));
			}
			// For 81225301234: Q[0] is 25 minus 10, giving 15, Q[1] is 30, and temp is 1234, so
			// Q[2] to Q[5] are 1, 2, 3 and 4.
			Q[0] = (char) (Integer.parseInt(device.substring(3, 5)) - 10);
			Q[1] = (char) (Integer.parseInt(device.substring(5, 7)));
			Q[2] = (char) (temp / 1000);

			Q[3] = (char) ((temp / 100) % 10);

			Q[4] = (char) ((temp / 10) % 10);

			Q[5] = (char) (temp % 10);

			// 计算
			int sum = 0;
			for (int i = 0; i < Q.length; i++) {
				// The last digit of each Q value picks an entry of V. That entry is multiplied by
				// the R entry at the same index and squared, and the squares are added up.
				sum = (int) (sum + Math.pow(V[Q[i] % 10] * R[i], 2));
			}

			if (Q[0] >= 0 && Q[0] < 10) {
				// 费率字d
			} else if (Q[0] >= 10 && Q[0] < 36) {
				// 字d数字任选
			}

			// Keeping the remainder mod 100000 and formatting with %05d always gives five
			// zero-padded digits, so 4321 becomes 04321.
			sum = sum % 100000;
			//云端密码
			m_strCloud = String.format("%05d", sum);
			//通用注册码
			if(password.trim().equals("62329817"))
				return true;
			// The typed code passes if it contains those five digits anywhere, so extra characters
			// around them are accepted.
			return password.contains(m_strCloud);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
}

/*
 * Full-screen dialog with no title that shows the about layout. The OK button or the Back key
 * closes it, and touches outside leave it open. InfoDialog builds a separate alert on the same
 * context, with a fixed title and a confirm button.
 */
package com.example.hc_tw60.paraset;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.example.hc_tw60.R;

public class Dialog_AboutAs extends Dialog implements View.OnClickListener {
    private Context m_Context; // 上下文参数
    private Button m_btnOK;
    public Dialog_AboutAs(Context context) {
        super(context);
        this.m_Context = context;
    }
      
    public Dialog_AboutAs(Context context, int threme) {
        super(context, threme);
        this.m_Context = context;
    }
  
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so these calls come before the
        // layout is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.ui_paraset_about_us);
        super.onCreate(savedInstanceState);
        // 获取视图控件
        m_btnOK = (Button)findViewById(R.id.btn_ok);
        m_btnOK.setOnClickListener(this);

    }
  
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
        this.cancel();
        }
        // Returns false even after cancelling, so the key is still reported as unhandled.
        return false;
    }
     //实现点击事件的接口
    @Override
    public void onClick(View v) {
        this.cancel();
    }
     // 提示信息的对话框
    protected void InfoDialog(String strInfo){
        AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
        builder.setTitle(" 提示");
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setMessage(strInfo);
        // A null listener means the button only closes the alert.
        builder.setPositiveButton("确定", null);
        builder.show();
    }
}

/*
 * Spinner adapter with two sources of labels. The closed spinner shows the items array passed in,
 * centred at 17sp. The opened drop-down shows the fixed seven-label strPoint array, left-aligned
 * at 22sp. Both reuse Android's simple_spinner_item layout and fill its text1 TextView.
 */
package com.example.hc_tw60.browse;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

 public class clas_spinner_adapter extends ArrayAdapter<String>{  
	    Context context;   
	    String[] items = new String[]{}; 
	    public int selectItem=-1;
	    /**
	     * The drop-down reads these labels by position, so row i shows strPoint[i] no matter what
	     * items holds.
	     */
	    public String[] strPoint =
				{
					" --- ",
					"表面",
					"中上",
					"中部",
					"中下",
					"底部",
					"环境"
				};

    public clas_spinner_adapter(final Context context,final String[] objects) {    
	        super(context, android.R.id.text1, objects);
	        this.items = objects; 
	        this.context = context;    
	    }  
	    //选中哪项
	    public void setSelection(int selectItem){   
	        this.selectItem = selectItem;    
	    }       
	  
	      
	@Override    
public View getDropDownView(int position, View convertView, 
	        ViewGroup parent) {  
		
		if (convertView == null) {  
			LayoutInflater inflater=LayoutInflater.from(this.context);
			 convertView =inflater.inflate(  
					android.R.layout.simple_spinner_item, parent, false);      
	}  
    TextView tv = (TextView) convertView.findViewById(android.R.id.text1);  
    tv.setGravity(Gravity.LEFT);
    tv.setTextColor(Color.BLACK);  
    String[] str=strPoint;
    tv.setText( " " + str[position]+"  ");   
 
    tv.setTextSize(22f); 
    return convertView;  
} 
	       
  
	@Override    
	      
public View getView(int position, View convertView, ViewGroup parent) {  
		if (convertView == null) { 
			LayoutInflater inflater=LayoutInflater.from(this.context);
			 convertView =inflater.inflate(  
					android.R.layout.simple_spinner_item, parent, false);       
	}  
         
	TextView tv = (TextView) convertView.findViewById(android.R.id.text1);  
    tv.setText(items[position]);   

    tv.setGravity(Gravity.CENTER);
    tv.setTextColor(Color.BLACK);
  
    tv.setTextSize(17f);
    // selectItem ends up as the position most recently rendered by getView, overwriting any value
    // given to setSelection.
    this.selectItem=position;
        
          
    return convertView;  
} 
}

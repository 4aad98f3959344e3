/*
 * Base activity that registers each instance with AppManager, can turn Back into a double-press
 * exit, and wires a shared bottom tab bar of four radio buttons. The selected tab index is kept in
 * MyApp so it carries across activities. tab_btn reads it to check and colour the current button,
 * and each button click stores its new index, recolours the bar and starts the matching tab
 * activity. A subclass must set a layout containing the four rb_btn views before calling tab_btn,
 * and must call set_back_to_exit if Back should exit.
 */
package com.obvalio.apk_demo_15053441001;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.obvalio.shop.R;
import com.obvalio.tab.Tab_faxian;
import com.obvalio.tab.Tab_index;
import com.obvalio.tab.Tab_order;
import com.obvalio.tab.Tab_user;
import com.obvalio.util.T;

public class BaseActivity extends Activity { 
	
    /**
     * Off by default; only set_back_to_exit changes it, and nothing here turns it back off.
     */
    private boolean back_to_exit = false;
    /**
     * Time of the last Back press that showed the hint. It starts at 0, so the first press always
     * lands in the hint branch.
     */
    long mFirstPressTime;
    public Bundle b;
    
    public String data_json;
    
    public Handler myHandler;
    public MyApp myapp;//全局变量
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        // Registers with the shared AppManager, which Exit_App later asks to exit the app.
        AppManager.getAppManager().addActivity(this);  
    }
    
    public void set_back_to_exit() {
    		back_to_exit = true;
    }
    
	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean b = true;
		if((back_to_exit)&&(keyCode == KeyEvent.KEYCODE_BACK)){
			// Example: presses at 10 000 ms and 11 500 ms differ by 1 500, which is under 2 000,
			// so the second press exits; a second press at 12 500 ms would only restart the window
			// and show the hint again.
			if((System.currentTimeMillis() - mFirstPressTime) < 2000) {
				Exit_App();
			 } else { 
				 mFirstPressTime = System.currentTimeMillis(); 
				 T.showLong(this, "再按一次退出!"); 
			 }
			// Back is reported as handled in both branches, so while this mode is on the default
			// handling never finishes the activity.
			b = true;
		}else{
			// Other keys, and Back when the flag is off, get normal Activity behaviour.
			b = super.onKeyDown(keyCode, event);
		}
        return b;
	}
    
    public void Exit_App() {
    		AppManager.getAppManager().AppExit(this);
    }

    
    /*
     * 以下：公共底部tab点击函数
     */
	protected void tab_btn(final Context context){
			// The cast requires the application class to be MyApp; otherwise a ClassCastException
			// is thrown here.
			myapp = (MyApp) getApplicationContext();
			final int cur = myapp.get_cur_num();
			// Any stored value outside 0–3 leaves no button checked or coloured.
			switch(cur){
				case 0:
					((RadioButton) findViewById(R.id.rb_btn_index)).setChecked(true);
					set_text_color(0);
					break;
				case 1:
					((RadioButton) findViewById(R.id.rb_btn_fujin)).setChecked(true);
					set_text_color(1);
					break;
				case 2:
					((RadioButton) findViewById(R.id.rb_btn_order)).setChecked(true);
					set_text_color(2);
					break;
				case 3:
					((RadioButton) findViewById(R.id.rb_btn_user)).setChecked(true);
					set_text_color(3);
					break;
			}
			
			// Each listener stores the index before starting the activity, so a later tab_btn call
			// reads the tab just chosen.
			findViewById(R.id.rb_btn_index).setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	myapp.set_cur_num(0);
		        	set_text_color(0);
		            // The intent carries no flags, and this activity is not finished, so it stays
		            // beneath the new one.
		            Intent i = new Intent(context, Tab_index.class);
		            startActivity(i);
		        }
		    });
			findViewById(R.id.rb_btn_fujin).setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	myapp.set_cur_num(1);
		        	set_text_color(1);
		            Intent i = new Intent(context, Tab_faxian.class);
		            startActivity(i);
		        }
		    });
			findViewById(R.id.rb_btn_order).setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	myapp.set_cur_num(2);
		        	set_text_color(2);
		            Intent i = new Intent(context, Tab_order.class);
		            startActivity(i);
		        }
		    });
			findViewById(R.id.rb_btn_user).setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	myapp.set_cur_num(3);
		        	set_text_color(3);
		        	Intent i = new Intent(context, Tab_user.class);
					startActivity(i);
		        }
		    });
			
	}
	
	/**
	 * Gives the button at index n the pink highlight and the other three grey; n outside 0–3
	 * changes nothing.
	 */
	public void set_text_color(int n){
		switch(n){
			case 0:
				((RadioButton) findViewById(R.id.rb_btn_index)).setTextColor(Color.parseColor("#FE2F67"));
				((RadioButton) findViewById(R.id.rb_btn_fujin)).setTextColor(Color.parseColor("#868585"));
				((RadioButton) findViewById(R.id.rb_btn_order)).setTextColor(Color.parseColor("#868585"));
				((RadioButton) findViewById(R.id.rb_btn_user)).setTextColor(Color.parseColor("#868585"));
				break;
			case 1:
				((RadioButton) findViewById(R.id.rb_btn_index)).setTextColor(Color.parseColor("#868585"));
				((RadioButton) findViewById(R.id.rb_btn_fujin)).setTextColor(Color.parseColor("#FE2F67"));
				((RadioButton) findViewById(R.id.rb_btn_order)).setTextColor(Color.parseColor("#868585"));
				((RadioButton) findViewById(R.id.rb_btn_user)).setTextColor(Color.parseColor("#868585"));
				break;
			case 2:
				((RadioButton) findViewById(R.id.rb_btn_index)).setTextColor(Color.parseColor("#868585"));
				((RadioButton) findViewById(R.id.rb_btn_fujin)).setTextColor(Color.parseColor("#868585"));
				((RadioButton) findViewById(R.id.rb_btn_order)).setTextColor(Color.parseColor("#FE2F67"));
				((RadioButton) findViewById(R.id.rb_btn_user)).setTextColor(Color.parseColor("#868585"));
				break;
			case 3:
				((RadioButton) findViewById(R.id.rb_btn_index)).setTextColor(Color.parseColor("#868585"));
				((RadioButton) findViewById(R.id.rb_btn_fujin)).setTextColor(Color.parseColor("#868585"));
				((RadioButton) findViewById(R.id.rb_btn_order)).setTextColor(Color.parseColor("#868585"));
				((RadioButton) findViewById(R.id.rb_btn_user)).setTextColor(Color.parseColor("#FE2F67"));
				break;
		}
	}

}

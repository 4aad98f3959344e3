/*
 * FragmentActivity counterpart of BaseActivity: it registers with AppManager, offers the optional
 * double-press Back exit within 2 seconds, and wires the bottom tab bar whose selection is kept in
 * MyApp. Its tab_btn only checks the current button and never changes text colours. A subclass
 * must set a layout containing the four rb_btn views before calling tab_btn.
 */
package com.obvalio.apk_demo_15053441001;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.obvalio.shop.R;
import com.obvalio.tab.Tab_faxian;
import com.obvalio.tab.Tab_index;
import com.obvalio.tab.Tab_order;
import com.obvalio.tab.Tab_user;
import com.obvalio.util.T;

public class BaseFragmentActivity extends FragmentActivity { 
	
    private boolean back_to_exit = false;
    /**
     * Starts at 0, so the first Back press always shows the hint instead of exiting.
     */
    long mFirstPressTime;
    
    public MyApp myapp;//全局变量
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        AppManager.getAppManager().addActivity(this);  
    }
    
    public void set_back_to_exit() {
    		back_to_exit = true;
    }
    
	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean b = true;
		if((back_to_exit)&&(keyCode == KeyEvent.KEYCODE_BACK)){
			// Two presses less than 2 000 ms apart exit; a slower second press restarts the window
			// and shows the hint again.
			if((System.currentTimeMillis() - mFirstPressTime) < 2000) {
				Exit_App();
			 } else { 
				 mFirstPressTime = System.currentTimeMillis(); 
				 T.showLong(this, "再按一次退出!"); 
			 }
			// Back counts as handled either way while the flag is on, so the default handler never
			// finishes the activity.
			b = true;
		}else{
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
			myapp = (MyApp) getApplicationContext();
			final int cur = myapp.get_cur_num();
			// Values outside 0–3 leave every button unchecked.
			switch(cur){
				case 0:
					((RadioButton) findViewById(R.id.rb_btn_index)).setChecked(true);
					break;
				case 1:
					((RadioButton) findViewById(R.id.rb_btn_fujin)).setChecked(true);
					break;
				case 2:
					((RadioButton) findViewById(R.id.rb_btn_order)).setChecked(true);
					break;
				case 3:
					((RadioButton) findViewById(R.id.rb_btn_user)).setChecked(true);
					break;
			}
			
			findViewById(R.id.rb_btn_index).setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	// Saved before starting the tab activity, so later get_cur_num reads return
		        	// the new tab.
		        	myapp.set_cur_num(0);
		            Intent i = new Intent(context, Tab_index.class);
		            startActivity(i);
		        }
		    });
			findViewById(R.id.rb_btn_fujin).setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	myapp.set_cur_num(1);
		            Intent i = new Intent(context, Tab_faxian.class);
		            startActivity(i);
		        }
		    });
			findViewById(R.id.rb_btn_order).setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	myapp.set_cur_num(2);
		            Intent i = new Intent(context, Tab_order.class);
		            startActivity(i);
		        }
		    });
			findViewById(R.id.rb_btn_user).setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	myapp.set_cur_num(3);
		        	Intent i = new Intent(context, Tab_user.class);
					startActivity(i);
		        }
		    });
			
	}

}

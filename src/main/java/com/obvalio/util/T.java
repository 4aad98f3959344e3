package com.obvalio.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.obvalio.toast.DrawerToast;

public class T {

	/** 长时间显示Toast */
	public static void showLong(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/** 动画Toast：从窗口顶部落下 */
	public static void show_anim_mytoast(Activity activity, String msg) {
		DrawerToast.getInstance(activity).show(msg);
	}
}

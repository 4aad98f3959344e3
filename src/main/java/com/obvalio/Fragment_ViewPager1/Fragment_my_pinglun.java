package com.obvalio.Fragment_ViewPager1;

import android.os.Bundle;

/**
 * 我的评论：与全部评论同样的列表。
 */
public class Fragment_my_pinglun extends Fragment_all_pinglun {

	public static Fragment_my_pinglun newInstance(String json) {
		Fragment_my_pinglun f = new Fragment_my_pinglun();
		Bundle bb = new Bundle();
		bb.putString("json", json);
		f.setArguments(bb);
		return f;
	}
}

/*
 * Shows the parent's review list. Only newInstance differs, creating this subclass.
 */
package com.obvalio.Fragment_ViewPager1;

/**
 * 我的评论：与全部评论同样的列表。
 */
public class Fragment_my_pinglun extends Fragment_all_pinglun {

	public static Fragment_my_pinglun newInstance(String json) {
		return with(new Fragment_my_pinglun(), json);
	}
}

/*
 * Shows a shop's reviews in two swipeable tabs, all reviews and the user's own, loaded from a
 * single server request. onCreate reads the shop id, init() finds the views and builds the
 * handler, and only then does the request thread start, so the reply always finds a handler to
 * post to. The handler parses the reply on the main thread, wraps each review payload in a
 * fragment and attaches the pager adapter. A tab strip sized to half the screen follows the pager
 * as it scrolls, and tapping a tab label jumps to that page.
 */
package com.obvalio.goods;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalio.Fragment_ViewPager1.Fragment_all_pinglun;
import com.obvalio.Fragment_ViewPager1.Fragment_my_pinglun;
import com.obvalio.apk_demo_15053441001.BaseFragmentActivity;
import com.obvalio.apk_demo_15053441001.MyUrl;
import com.obvalio.shop.R;
import com.obvalio.util.HttpUtil;
import com.obvalio.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Pinglun_list extends BaseFragmentActivity {


	/**
	 * Raw reply from the request thread; it stays null when doPost throws before assigning it,
	 * which the thread uses to signal failure.
	 */
	protected String data_json;

	protected String pinglun_list_json;

	/**
	 * Created in init() on the main thread, so handleMessage runs there and may touch views even
	 * though the message comes from a worker thread.
	 */
	protected Handler myHandler;

	/** 用来承载要使用的Fragment */
	private ArrayList<Fragment> fragmentList;

	/** 切换显示的ViewPager */
	private ViewPager mPager;

	/** 分栏的当前的索引值 */
	private int currIndex;

	/** 分栏标签 */
	private TextView view1, view2, view3, view4, view5;

	/** 移动的指标View */
	private TextView barText;

	protected Bundle bundle;

	private Bundle extras;

	/**
	 * Stays null when the activity starts without extras, and is then sent to the server as a null
	 * parameter.
	 */
	private String shop_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pinglun_list);
		
		
		extras = this.getIntent().getExtras();
		if (extras != null) {
			shop_id = extras.getString("shop_id");
		}

		// Must run before the request: the worker thread calls myHandler.obtainMessage(), and the
		// handler uses mPager, both of which init() sets up.
		init();

		//请求数据
		get_shop_pinglun_list();
	}

	private void init() {
		init_list();

		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Failure messages (what 9) carry no bundle, so this yields an empty Bundle that
				// the default branch never reads.
				bundle = msg.getData();

				switch (msg.what) {
				case 1:
					pinglun_list_json = bundle.getString("data_json");
					try {
						JSONObject jsonObject = new JSONObject(pinglun_list_json);
						// The values are not used, but getString throws JSONException when a key
						// is absent, so a reply without status or msg skips the whole pager setup.
						jsonObject.getString("status");
						jsonObject.getString("msg");
						String shop_all_pinglun = jsonObject.getString("shop_all_pinglun");
						String shop_my_pinglun = jsonObject.getString("shop_my_pinglun");

						Fragment shop_all_pinglun_Fragment, shop_my_pinglun_Fragment;
						// 页卡
						// 将要分页显示的Fragment装入数组中
						fragmentList = new ArrayList<Fragment>();


						shop_all_pinglun_Fragment = Fragment_all_pinglun.newInstance(shop_all_pinglun);
						shop_my_pinglun_Fragment = Fragment_my_pinglun.newInstance(shop_my_pinglun);



						fragmentList.add(shop_all_pinglun_Fragment);
						fragmentList.add(shop_my_pinglun_Fragment);


						// The pager has no adapter until this reply arrives, so both tabs stay
						// empty if the request fails or the JSON is malformed.
						mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));

						mPager.setCurrentItem(0);
						mPager.setOnPageChangeListener(new MyOnPageChangeListener());


					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			};
		};
	}


	public void get_shop_pinglun_list() {
		String token = SharePreferenceUtil.getStringValue(Pinglun_list.this,
				"token", "");

		// 网络请求参数
		final Map<String, String> url_Params = new HashMap<String, String>();
		url_Params.put("token", token);
		url_Params.put("shop_id", shop_id);			

		new Thread() {
			public void run() {

				try {
					data_json = HttpUtil
							.doPost(MyUrl.web_url + "/index.php/Shop/Api/pinglun_list", url_Params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = myHandler.obtainMessage();
				if (data_json == null) {
					// Code 9 has no case in the handler, so a failed request just leaves the
					// screen unchanged.
					msg.what = 9;
				} else {
					bundle = new Bundle();
					bundle.putString("data_json", data_json);
					msg.what = 1;
					msg.setData(bundle);
				}
				myHandler.sendMessage(msg);

			}
		}.start();
	}


	// 初始化布局
	public void init_list() {
		InitTextView();
		InitTextBar();
		InitViewPager();
	}

	public void InitTextView() {
		view1 = (TextView) findViewById(R.id.tv_guid1);
		view2 = (TextView) findViewById(R.id.tv_guid2);


		view1.setOnClickListener(new txListener(0));
		view2.setOnClickListener(new txListener(1));
	}

	public void InitTextBar() {
		barText = (TextView) super.findViewById(R.id.cursor);

		@SuppressWarnings("deprecation")
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		display.getMetrics(mDisplayMetrics);
		// One tab width: two tabs share the screen, so a 1080-pixel-wide display gives a 540-pixel
		// strip.
		int tabLineLength = mDisplayMetrics.widthPixels / 2;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) barText
				.getLayoutParams();
		lp.width = tabLineLength;
		barText.setLayoutParams(lp);
	}

	public void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.viewpager);
	}

	/**
	 * 页卡切换监听
	 */

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@SuppressWarnings("deprecation")
		public void onPageScrolled(int arg0, float arg1, int arg2) {

			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) barText
					.getLayoutParams();
			// Moving forward from the current page: with a 540 strip, currIndex 0 and offset 0.5,
			// the left margin becomes 0 + 540 × 0.5 = 270, halfway to the second tab.
			if (currIndex == arg0) {
				ll.leftMargin = (int) ((currIndex * barText.getWidth() + (barText.getWidth()) * arg1));
			} else if (currIndex > arg0) {
				// Moving back: with currIndex 1, page 0 and offset 0.7, the margin is 540 − 0.3 ×
				// 540 = 378, so the strip slides left as the offset drops.
				ll.leftMargin = (int) (currIndex * barText.getWidth() - ((1 - arg1) * barText
						.getWidth()));
			}
			barText.setLayoutParams(ll);
		}

		public void onPageSelected(int arg0) {

			// Recorded only once a page settles; onPageScrolled compares its position argument
			// with this value to tell a forward swipe from a backward one.
			currIndex = arg0;
			@SuppressWarnings("unused")
			int i = currIndex + 1;
		}

		public void onPageScrollStateChanged(int arg0) {

		}

	}

	public class txListener implements View.OnClickListener {

		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Tab index 0 or 1 matches the fragment order in fragmentList, all reviews first.
			mPager.setCurrentItem(index);
		}

	}

	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		ArrayList<Fragment> list;

		// 构造方法
		public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public int getCount() {// 页卡数
			// Always 2 here, because the handler adds exactly two fragments before creating the
			// adapter.
			return list.size();
		}

		@Override
		public Fragment getItem(int arg0) {
			return list.get(arg0);
		}

	}
	
	//返回按钮
	public void btn_back(View v)
	{
		finish();
	}
}

/*
 * Shows the string array resource named "city" as a plain list. Tapping an entry saves that city
 * under the preference key "city", shows it in a long toast and closes the screen.
 */
package cn.obvalio.city_select;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obvalio.apk_demo_15053441001.BaseActivity;
import com.obvalio.shop.R;
import com.obvalio.util.SharePreferenceUtil;
import com.obvalio.util.T;

/**
 * 城市选择：点一个城市，存到 "city" 后关闭。
 */
public class City_select_demo extends BaseActivity {

	private ListView list_view;
	private String[] city_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_select_demo);

		// The array is looked up by name at run time, not by a generated id. If no "city" array
		// exists, getIdentifier returns 0 and getStringArray throws.
		city_list = getResources().getStringArray(getResources().getIdentifier("city", "array", getPackageName()));

		list_view = (ListView) findViewById(R.id.list_view);
		list_view.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, city_list));
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the tapped row position. It indexes city_list directly because the
				// adapter was built from the same array in the same order.
				String city = city_list[arg2];
				SharePreferenceUtil.putStringValue(City_select_demo.this, "city", city);
				T.showLong(City_select_demo.this, "已选择城市:" + city);
				finish();
			}
		});
	}
}

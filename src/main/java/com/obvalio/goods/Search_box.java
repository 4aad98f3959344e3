/*
 * Search entry screen that toggles between two search types, 宝贝 and 店铺. btn_search rejects an
 * empty keyword with a toast. Otherwise it opens Search_result for 宝贝 or Search_result_shop for
 * 店铺, passing both the type and the keyword as extras.
 */
package com.obvalio.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvalio.apk_demo_15053441001.BaseActivity;
import com.obvalio.shop.R;
import com.obvalio.util.T;

/**
 * 搜索框：选“宝贝”或“店铺”，输入关键词后打开对应的搜索结果。
 */
public class Search_box extends BaseActivity {

	private EditText et_search_box_right;
	private TextView tv_search_type;
	/**
	 * Starts as 宝贝. Both handlers compare against these exact strings, so the label text is also
	 * the type key.
	 */
	private String search_type = "宝贝";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_box);

		et_search_box_right = (EditText) findViewById(R.id.et_search_box_right);
		tv_search_type = (TextView) findViewById(R.id.tv_search_type);
		tv_search_type.setText(search_type);
	}

	// 切换搜索类型：宝贝 / 店铺
	public void btn_search_type(View v) {
		if (search_type.equals("宝贝")) {
			search_type = "店铺";
		} else {
			search_type = "宝贝";
		}
		tv_search_type.setText(search_type);
	}

	public void btn_search(View v) {
		String search_keywords = et_search_box_right.getText().toString();
		// Only the exact empty string is rejected. A keyword made of spaces is passed on.
		if (search_keywords.equals("")) {
			T.showLong(this, "请输入搜索关键词");
			return;
		}

		Intent i;
		if (search_type.equals("宝贝")) {
			i = new Intent(this, Search_result.class);
		} else {
			i = new Intent(this, Search_result_shop.class);
		}
		Bundle bb = new Bundle();
		bb.putString("search_type", search_type);
		bb.putString("search_keywords", search_keywords);
		i.putExtras(bb);
		// This screen is not finished, so back from the results returns here with the keyword
		// still entered.
		startActivity(i);
	}

	public void btn_back(View v) {
		finish();
	}
}

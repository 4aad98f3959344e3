/*
 * Builds a review list from a JSON array string passed in the fragment arguments. newInstance and
 * with store that string under "json". onCreateView parses each element's pl_name, pl_star,
 * pl_time_str and pl_content into a map, and the inner adapter binds the maps to rows showing a
 * name, a star rating, a time and the content. A subclass reuses all of this by passing its own
 * instance to with.
 */
package com.obvalio.Fragment_ViewPager1;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obvalio.shop.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部评论：列出传入的评论 JSON 数组。
 */
public class Fragment_all_pinglun extends Fragment {

	private ListView lv_list;
	private ArrayList<Map<String, Object>> listdata;
	protected HashMap<String, Object> list_item;

	public static Fragment_all_pinglun newInstance(String json) {
		return with(new Fragment_all_pinglun(), json);
	}

	/**
	 * Generic so that a subclass gets its own type back. It is called on a fresh instance, before
	 * the fragment is added, because setArguments requires that.
	 */
	protected static <F extends Fragment_all_pinglun> F with(F f, String json) {
		Bundle bb = new Bundle();
		bb.putString("json", json);
		f.setArguments(bb);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_viewpager1, container, false);

		// The list is rebuilt on every view creation, so a recreated view parses the same argument
		// string again.
		listdata = new ArrayList<Map<String, Object>>();
		try {
			// A parse error in the array, or in any element lacking one of the four keys, ends the
			// loop. Rows parsed before the error are kept and shown.
			JSONArray pinglun_arr = new JSONArray(getArguments().getString("json"));
			for (int j = 0; j < pinglun_arr.length(); j++) {
				JSONObject pinglun_item = pinglun_arr.getJSONObject(j);

				list_item = new HashMap<String, Object>();
				list_item.put("pl_name", pinglun_item.getString("pl_name"));
				// The star value stays a string here and becomes a float only when the row is
				// drawn.
				list_item.put("pl_star", pinglun_item.getString("pl_star"));
				list_item.put("pl_time_str", pinglun_item.getString("pl_time_str"));
				list_item.put("pl_content", pinglun_item.getString("pl_content"));
				listdata.add(list_item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		lv_list = (ListView) view.findViewById(R.id.lv_list);
		lv_list.setAdapter(new CustomListAdapter(getActivity(), listdata));
		return view;
	}

	/**
	 * Reads row maps by position from the list it is given. It shares the same list object built
	 * in onCreateView.
	 */
	public class CustomListAdapter extends BaseAdapter {
		private Context mContext = null;
		List<Map<String, Object>> listdata = null;
		private LayoutInflater mInflater;

		public CustomListAdapter(Context context, List<Map<String, Object>> listdata) {
			mContext = context;
			this.listdata = listdata;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row layout is inflated only when no recycled view is passed in. A recycled view
			// has its views looked up again and overwritten with this position's values.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.pinglun_list_item, null);
			}
			TextView tv_pl_name = (TextView) convertView.findViewById(R.id.tv_pl_name);
			RatingBar rb_sm_pingfen = (RatingBar) convertView.findViewById(R.id.rb_sm_pingfen);
			TextView tv_pl_time_str = (TextView) convertView.findViewById(R.id.tv_pl_time_str);
			TextView tv_pl_content = (TextView) convertView.findViewById(R.id.tv_pl_content);

			tv_pl_name.setText((String) listdata.get(position).get("pl_name"));
			// Float.parseFloat throws NumberFormatException if pl_star is not numeric. For
			// example, "4.5" gives a rating of 4.5.
			rb_sm_pingfen.setRating(Float.parseFloat((String) listdata.get(position).get("pl_star")));
			tv_pl_time_str.setText((String) listdata.get(position).get("pl_time_str"));
			tv_pl_content.setText((String) listdata.get(position).get("pl_content"));

			return convertView;
		}
	}
}

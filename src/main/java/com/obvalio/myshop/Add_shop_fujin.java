/*
 * An Android screen for creating a shop: the user fills in text fields, picks a logo image, a
 * two-level category and a map location, and posts it all to a server. Network work runs on plain
 * threads, and each result is handed to myHandler as a message: what 1 fills the top-level
 * category spinner, 2 fills the sub-category spinner, 3 handles the submit reply, 4 handles the
 * logo upload reply and 9 reports a failed request. A logo from the gallery or camera goes through
 * the system crop activity, is written to external storage at most 800 pixels wide, and is
 * uploaded; the server path in the reply becomes r_pic_path. The map picker returns gps and an
 * address through onActivityResult.
 */
package com.obvalio.myshop;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obvalio.apk_demo_15053441001.BaseActivity;
import com.obvalio.apk_demo_15053441001.MyUrl;
import com.obvalio.dataclass.SpinnerData;
import com.obvalio.map.Select_map_addr;
import com.obvalio.shop.R;
import com.obvalio.util.HttpUtil;
import com.obvalio.util.ImgUtils;
import com.obvalio.util.SharePreferenceUtil;
import com.obvalio.util.T;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Add_shop_fujin extends BaseActivity {

	/**
	 * The raw reply to the last submit, set in handler case 3.
	 */
	protected String add_shop_r_json;
	private EditText et_shop_name;
	private EditText et_shop_addr;
	private EditText et_shop_tel;
	private EditText et_shop_zzfw;
	private EditText et_shop_desc;
	private EditText et_tjr_tel;
	private Spinner shop_cate_pinner;
	private Spinner sub_shop_cate_pinner;
	/**
	 * The adapters display these lists directly, so anything added to them must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<SpinnerData> shop_cate_list;
	private ArrayList<SpinnerData> sub_shop_cate_list;
	/**
	 * Scratch holder, reassigned for each spinner item built in cases 1 and 2.
	 */
	protected SpinnerData d;
	private ArrayAdapter<SpinnerData> shop_cate_adapter;
	private ArrayAdapter<SpinnerData> sub_shop_cate_adapter;
	/**
	 * The raw category response, stored in case 1 and read back by init_sub_spinner to feed case
	 * 2.
	 */
	@SuppressWarnings("unused")
	private String shop_cate_list_json;
	/**
	 * Zero means no sub-category has been chosen yet, and submission is refused while it stays
	 * zero. Only the second spinner ever sets it; each new sub-category list clears it.
	 */
	int all_shop_cate_id = 0;

	/**
	 * The address text returned by the map picker; it is copied into the address field only when
	 * that field is still empty.
	 */
	@SuppressWarnings("unused")
	private String addr_str;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_shop_fujin);
		// init must run after setContentView, since every findViewById it makes needs the inflated
		// layout.
		init();
	}

	/**
	 * The checks run in a fixed order and only the first failure is shown: with both the logo path
	 * and the name empty, only the logo message appears.
	 */
	public void get_add_shop_info() {
		String et_shop_name_str = et_shop_name.getText().toString();
		String et_shop_addr_str = et_shop_addr.getText().toString();
		String et_shop_tel_str = et_shop_tel.getText().toString();
		String et_shop_zzfw_str = et_shop_zzfw.getText().toString();
		String et_shop_desc_str = et_shop_desc.getText().toString();
		// The business-scope and referrer phone fields are sent but never checked, so they may be
		// empty.
		String et_tjr_tel_str = et_tjr_tel.getText().toString();

		if (r_pic_path.equals("")) {
			T.showLong(this, "店铺图片不能为空");
		} else if (et_shop_name_str.equals("")) {
			T.showLong(this, "店铺名称不能为空");
		} else if (et_shop_addr_str.equals("")) {
			T.showLong(this, "店铺地址不能为空");
		} else if (et_shop_tel_str.equals("")) {
			T.showLong(this, "店铺电话不能为空");
		} else if (et_shop_desc_str.equals("")) {
			T.showLong(this, "店铺描述不能为空");
		} else if (all_shop_cate_id == 0) {
			T.showLong(this, "请选择分类");
		} else if (gps.equals("")) {
			T.showLong(this, "请在地图上选择地点");
		} else {
			// The button is disabled to block a second submit. It is re-enabled when handler case 3
			// receives a non-zero status or no readable reply, or case 9 no reply at all.
			findViewById(R.id.tv_btn_add_shop).setEnabled(false);
			Map<String, String> url_Params;
			url_Params = new HashMap<String, String>();
			// Read from shared preferences; it is an empty string when no token has been stored.
			String token = SharePreferenceUtil.getStringValue(this, "token", "");
			url_Params.put("token", token);
			url_Params.put("shop_name_str", et_shop_name_str);
			url_Params.put("shop_addr_str", et_shop_addr_str);
			url_Params.put("shop_tel_str", et_shop_tel_str);
			url_Params.put("shop_zzfw_str", et_shop_zzfw_str);
			url_Params.put("shop_desc_str", et_shop_desc_str);
			url_Params.put("gps", gps);
			// The int is sent as its decimal text, for example 12 becomes "12".
			url_Params.put("shop_cate_id", all_shop_cate_id + "");
			// This is the server path returned by the upload in case 4, not the local image file.
			url_Params.put("shop_logo", r_pic_path);
			url_Params.put("tjr_tel", et_tjr_tel_str);
			// The POST runs off the main thread, and the reply travels through myHandler, so the
			// views are only touched on the UI thread.
			new Thread() {

				public void run() {

					// 处理耗时操作
					String data_json = null;
					try {
						// If doPost throws, data_json stays null and the failure goes out as what 9.
						data_json = HttpUtil.doPost(MyUrl.web_url + "/index.php/Shop/Api/add_shop_fujin", url_Params);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg = myHandler.obtainMessage();
					if (data_json == null) {
						msg.what = 9;
					} else {
						Bundle b = new Bundle();
						b.putString("data_json", data_json);
						msg.what = 3;
						msg.setData(b);
					}

					myHandler.sendMessage(msg);
				}
			}.start();
		}

	}

	/**
	 * Called once from init_spinner. The reply reaches handler case 1, or case 9 if nothing came
	 * back.
	 */
	public void get_shop_cate() {
		Map<String, String> url_Params;
		url_Params = new HashMap<String, String>();
		String token = "asdfasdf";
		url_Params.put("token", token);

		new Thread() {

			public void run() {

				// 处理耗时操作
				String data_json = null;
				try {
					// This one response carries both the top-level categories and, for each of
					// them, its sub-categories. Case 2 later re-reads it from shop_cate_list_json.
					data_json = HttpUtil.doPost(MyUrl.web_url + "/index.php/shop/api/get_shop_cate", url_Params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = myHandler.obtainMessage();
				if (data_json == null) {
					msg.what = 9;
				} else {
					Bundle b = new Bundle();
					b.putString("data_json", data_json);
					msg.what = 1;
					msg.setData(b);
				}

				myHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * The handler has to exist before init_spinner runs, because get_shop_cate's thread posts its
	 * reply to myHandler.
	 */
	private void init() {
		iv_shop_logo = (ImageView) findViewById(R.id.iv_shop_logo);
		et_shop_name = (EditText) findViewById(R.id.et_shop_name);
		et_shop_addr = (EditText) findViewById(R.id.et_shop_addr);
		et_shop_tel = (EditText) findViewById(R.id.et_shop_tel);
		et_shop_zzfw = (EditText) findViewById(R.id.et_shop_zzfw);
		et_shop_desc = (EditText) findViewById(R.id.et_shop_desc);
		et_tjr_tel = (EditText) findViewById(R.id.et_tjr_tel);
		// Handler's no-argument constructor binds to the looper of the thread that creates it,
		// here the main thread, so handleMessage may update views.
		myHandler = new Handler() {

			public void handleMessage(Message msg) {// 当收到消息时执行的内容

				b = msg.getData();
				switch (msg.what) {
				// Each entry in shop_cate_list_data adds one item, with its shop_cate_id and
				// shop_cate_name, to the top-level list.
				case 1:
					shop_cate_list_json = b.getString("data_json");
					try {
						JSONObject jsonObject = new JSONObject(shop_cate_list_json);
						// status：返回码，0：成功，1：失败
						String status = jsonObject.getString("status");
						String msg_str = jsonObject.getString("msg");
						String shop_cate_list_data = jsonObject.getString("shop_cate_list_data");
						JSONArray shop_cate_list_arr = new JSONArray(shop_cate_list_data);
						// A JSONException stops the loop, but the items already added stay in the
						// list.
						for (int j = 0; j < shop_cate_list_arr.length(); j++) {
							JSONObject json_item = shop_cate_list_arr.getJSONObject(j);
							String shop_cate_id = json_item.getString("shop_cate_id");
							String shop_cate_name = json_item.getString("shop_cate_name");
							d = new SpinnerData(shop_cate_id, shop_cate_name);
							shop_cate_list.add(d);
						}

						shop_cate_adapter.notifyDataSetChanged();

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// All top-level entries are scanned, and sub-items are taken only from the entry
				// whose id matches the chosen one. If "5" is chosen and the entries are "3" and
				// "5", only the sub_shop_cate_list of "5" is added.
				case 2:
					// 二级分类
					String temp_shop_cate_id = b.getString("shop_cate_id");

					shop_cate_list_json = b.getString("data_json");
					try {
						JSONObject jsonObject = new JSONObject(shop_cate_list_json);
						// status：返回码，0：成功，1：失败
						String status = jsonObject.getString("status");
						String msg_str = jsonObject.getString("msg");
						String shop_cate_list_data = jsonObject.getString("shop_cate_list_data");
						JSONArray shop_cate_list_arr = new JSONArray(shop_cate_list_data);
						for (int j = 0; j < shop_cate_list_arr.length(); j++) {
							JSONObject json_item = shop_cate_list_arr.getJSONObject(j);
							String shop_cate_id = json_item.getString("shop_cate_id");
							String shop_cate_name = json_item.getString("shop_cate_name");
							// sub_shop_cate_list is read from every entry, so an entry that lacks
							// it throws and ends the scan, even when it is not the chosen one.
							String sub_shop_cate_list_data = json_item.getString("sub_shop_cate_list");

							if (shop_cate_id.equals(temp_shop_cate_id)) {
								JSONArray sub_shop_cate_list_arr = new JSONArray(sub_shop_cate_list_data);

								for (int i = 0; i < sub_shop_cate_list_arr.length(); i++) {
									JSONObject json_item_i = sub_shop_cate_list_arr.getJSONObject(i);
									String shop_cate_id_i = json_item_i.getString("shop_cate_id");
									String shop_cate_name_i = json_item_i.getString("shop_cate_name");
									d = new SpinnerData(shop_cate_id_i, shop_cate_name_i);
									sub_shop_cate_list.add(d);
								}
							}
						}
						sub_shop_cate_adapter.notifyDataSetChanged();

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// The server's msg is always shown. A status of "0" closes the screen.
				case 3:

					// status：返回码，0：成功，1：失败
					add_shop_r_json = b.getString("data_json");
					try {
						JSONObject jsonObject = new JSONObject(add_shop_r_json);
						String status = jsonObject.getString("status");
						String msg_str = jsonObject.getString("msg");
						T.showLong(Add_shop_fujin.this, msg_str);
						if (status.equals("0")) {
							finish();
						}else{
							findViewById(R.id.tv_btn_add_shop).setEnabled(true);
						}

					} catch (JSONException e) {
						findViewById(R.id.tv_btn_add_shop).setEnabled(true);
						e.printStackTrace();
					}
					break;
				// r_pic_path changes only when the status is "0", so after a failed upload the
				// path from an earlier successful upload is still the one submitted.
				case 4:
					// 上传图片的回调
					uploads_pic_json = b.getString("uploads_pic_json");

					try {
						JSONObject jsonObject = new JSONObject(uploads_pic_json);
						String status = jsonObject.getString("status");
						String msg_str = jsonObject.getString("msg");

						if (status.equals("0")) {
							r_pic_path = jsonObject.getString("pic_path");
						}
						T.showLong(Add_shop_fujin.this, msg_str);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Sent by a request thread when the server returned nothing. Re-enabling the
				// submit button allows a retry.
				case 9:
					T.showLong(Add_shop_fujin.this, "网络连接错误,请重试");
					findViewById(R.id.tv_btn_add_shop).setEnabled(true);
					break;

				default:
					break;
				}
			}

		};
		init_spinner();
	}

	/**
	 * The adapter and listener are set up before get_shop_cate is called, so case 1 has a list and
	 * adapter to fill.
	 */
	private void init_spinner() {
		shop_cate_pinner = (Spinner) findViewById(R.id.sp_t_shop_cate);
		shop_cate_list = new ArrayList<SpinnerData>();

		shop_cate_adapter = new ArrayAdapter<SpinnerData>(Add_shop_fujin.this, android.R.layout.simple_spinner_item, shop_cate_list);
		shop_cate_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将适配器添加到下拉列表上

		shop_cate_pinner.setAdapter(shop_cate_adapter);
		shop_cate_pinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				String cate_id = ((SpinnerData) shop_cate_pinner.getSelectedItem()).getId();
				String cate_name = ((SpinnerData) shop_cate_pinner.getSelectedItem()).getValue();
				// A top-level item with id "0" never loads sub-categories.
				if (!cate_id.equals("0")) {
					init_sub_spinner(cate_id);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
		get_shop_cate();

	}

	/**
	 * Each time the top-level choice changes, this builds a fresh list and adapter, so
	 * sub-categories from the earlier choice, and the choice among them, do not remain.
	 */
	public void init_sub_spinner(String shop_cate_id) {
		// Cleared so that a sub-category chosen under the previous top-level category cannot be
		// submitted under the new one.
		all_shop_cate_id = 0;
		sub_shop_cate_pinner = (Spinner) findViewById(R.id.sp_shop_cate);
		sub_shop_cate_list = new ArrayList<SpinnerData>();
		sub_shop_cate_adapter = new ArrayAdapter<SpinnerData>(Add_shop_fujin.this, android.R.layout.simple_spinner_item, sub_shop_cate_list);
		sub_shop_cate_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sub_shop_cate_pinner.setAdapter(sub_shop_cate_adapter);
		sub_shop_cate_pinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				String cate_id = ((SpinnerData) sub_shop_cate_pinner.getSelectedItem()).getId();
				String cate_name = ((SpinnerData) sub_shop_cate_pinner.getSelectedItem()).getValue();
				if (!cate_id.equals("0")) {
					// Integer.parseInt throws NumberFormatException if an id is not a plain
					// decimal integer.
					all_shop_cate_id = Integer.parseInt(cate_id);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
		// The parse is deferred to handler case 2, which runs on the main thread once this method
		// has returned.
		Message msg = myHandler.obtainMessage();
		b = new Bundle();
		b.putString("shop_cate_id", shop_cate_id);
		// No new request is made. The category response kept in shop_cate_list_json is posted
		// again and filtered by shop_cate_id in case 2.
		b.putString("data_json", shop_cate_list_json);
		msg.what = 2;
		msg.setData(b);

		myHandler.sendMessage(msg);
	}

	private ImageView iv_shop_logo;

	/**
	 * The file name in the external storage root; camera() points the capture at it, and the
	 * camera result crops it.
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private File tempFile;
	private Bitmap bitmap;

	/**
	 * Request codes used by onActivityResult. The map picker uses 9. Their numbering is separate
	 * from myHandler's message codes.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果

	/**
	 * The file path from the last gallery pick, set only when the provider reports one.
	 */
	String picturePath = "";

	/**
	 * The local file, possibly scaled, that updata_pic uploads.
	 */
	private String picPath;

	/**
	 * Results are dispatched by request code: the camera and gallery lead to the crop, the crop
	 * leads to the upload, and 9 carries the map location.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PHOTO_REQUEST_CAMERA:
			// A cancelled capture wrote no photo, so there is nothing to crop.
			if (resultCode != RESULT_OK) {
				break;
			}
			// 判断存储卡是否可以用，可用进行存储
			if (hasSdcard()) {
				// The same file that camera() passed as EXTRA_OUTPUT.
				tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(Add_shop_fujin.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}

			break;
		case PHOTO_REQUEST_GALLERY:
			// 从相册中选择
			if (data != null) {
				Uri uri = data.getData();
				String[] filePathColumn = { MediaColumns.DATA };

				Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				// A provider without rows or without the path column leaves picturePath as it is.
				if (cursor.moveToFirst() && columnIndex != -1) {
					picturePath = cursor.getString(columnIndex);
				}
				cursor.close();
				// The crop starts from the original content URI, whether or not a file path was
				// found.
				crop(uri);
			}
			break;
		case PHOTO_REQUEST_CUT:
			// 从剪切图片返回的数据

			try {
				// The crop asked for return-data, so the bitmap comes back in the "data" extra. A
				// null intent or a missing extra throws, and the outer catch ends handling.
				bitmap = data.getParcelableExtra("data");

				iv_shop_logo.setImageBitmap(bitmap);

				picPath = Environment.getExternalStorageDirectory().getPath() + "/temp_goods.jpg";
				int wid = bitmap.getWidth();
				// Wide images are scaled by the same factor on both axes: a width of 1000 gives
				// 0.8 and a width of 800. A 250-pixel crop takes the else branch.
				if (wid > 800) {
					float scf = 800f / wid;
					try {
						Bitmap dst = ImgUtils.scale(bitmap, scf, scf);
						File file = new File(picPath);
						ImgUtils.toFile(dst, file);
					} catch (Exception e) {
					}

				} else {
					File file = new File(picPath);
					ImgUtils.toFile(bitmap, file);
				}
				// The upload is attempted even if the scaled write failed, because the inner catch
				// swallows that error.
				updata_pic(picPath);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Matches the request code sent by select_map_addr.
		case 9:
			// 选择位置的回调
			Bundle b = data == null ? null : data.getExtras(); // data为B中回传的Intent
			if (b != null) {
				gps = b.getString("gps");
				addr_str = b.getString("addr_str");
				if (et_shop_addr.getText().toString().equals("")) {
					et_shop_addr.setText(addr_str);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 选择位置
	 * 
	 * @param v
	 */
	public void select_map_addr(View v) {
		Intent i = new Intent(Add_shop_fujin.this, Select_map_addr.class);
		startActivityForResult(i, 9);
	}

	/**
	 * Submission goes through get_add_shop_info, where all validation happens.
	 */
	public void btn_add_shop(View v) {
		get_add_shop_info();
	}

	/**
	 * 更换logo
	 * 
	 * @param view
	 */
	public void select_type(View view) {
		showAlertDialog();

	}

	/**
	 * 从相册中选择
	 * 
	 * @param view
	 */
	public void gallery(View view) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * 拍摄照片
	 * 
	 * @param view
	 */
	public void camera(View view) {
		// The previous temp photo is removed before a new capture.
		if (tempFile != null) {
			tempFile.delete();
		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without mounted storage no output file is set, and the camera result then shows a toast
		// instead of cropping.
		if (hasSdcard()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	/**
	 * 进行图片的裁剪
	 * 
	 * @param uri
	 *            尺寸，裁剪后生成的图片输出带out关键字
	 */
	private void crop(Uri uri) {
		// Asks the system crop activity for a square 250 by 250 JPEG, returned inline in the
		// result intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		// aspectX aspectY 宽高的裁剪比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 裁剪出来图片的尺寸
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 检查SD卡是否存在
	 */
	private boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The choice is made by matching the label text, so the labels in itemList and the strings
	 * compared below must change together.
	 */
	private void showAlertDialog() {
		final String[] itemList = new String[] { "从相册选择", "拍摄照片" };
		ListAdapter mAdapter = new ArrayAdapter<String>(Add_shop_fujin.this, R.layout.alertdialog_item, itemList);
		LayoutInflater inflate = LayoutInflater.from(Add_shop_fujin.this);
		View view = inflate.inflate(R.layout.alertdialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(Add_shop_fujin.this);
		final AlertDialog mAlertDialog = builder.create();
		TextView titleView = (TextView) view.findViewById(R.id.titleView);
		String title = "选择";

		titleView.setText(title);
		ListView listview = (ListView) view.findViewById(android.R.id.list);
		listview.setAdapter(mAdapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String temp_str = itemList[position];
				if (temp_str.equals("从相册选择")) {
					gallery(null);
				} else if (temp_str.equals("拍摄照片")) {
					camera(null);
				}
				mAlertDialog.dismiss();
			}
		});
		mAlertDialog.show();
		// The dialog's window content is replaced by the custom view after show is called.
		mAlertDialog.getWindow().setContentView(view);
	}

	/**
	 * The upload runs on a background thread. Its reply, whatever it is, goes to handler case 4.
	 */
	private void updata_pic(final String srcPath) {
		new Thread() {

			public void run() {
				uploads_pic_json = HttpUtil.uploadFile(srcPath, MyUrl.web_url + "/index.php/Shop/Api/upload_goods_pic");

				Message msg = myHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("uploads_pic_json", uploads_pic_json);
				msg.what = 4;
				msg.setData(b);

				myHandler.sendMessage(msg);
			}

		}.start();
	}

	/**
	 * The raw upload reply. It is written by the upload thread and read in handler case 4.
	 */
	protected String uploads_pic_json;

	protected String r_pic_path = "";
	/**
	 * Empty until the map picker returns a location, and submission is refused while it stays
	 * empty.
	 */
	private String gps = "";

}

/*
 * Robolectric tests of the add-shop form: the two linked category spinners, a logo taken from the
 * gallery or camera, then cropped and uploaded, a map point chosen on a second screen, the order
 * of the submit checks, and failure cases. The helpers open the form once its top spinner is
 * filled, and drive the logo dialog. Each activity result the form asks for is fed back by hand
 * through receiveResult, in the order pick or capture, crop, upload. Request codes are asserted
 * along the way: 1 camera, 2 gallery, 3 crop, 9 map. One test ends by finding the new shop in the
 * nearby list.
 */
package com.obvalio.myshop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.obvalio.AppTest;
import com.obvalio.map.Select_map_addr;
import com.obvalio.shop.R;
import com.obvalio.tab.NearbyTest;
import com.obvalio.tab.Tab_faxian;

import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.URL;

import static com.obvalio.tab.NearbyTest.fix;
import static com.obvalio.tab.NearbyTest.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddShopTest extends AppTest {

	private static Add_shop_fujin form() throws Exception {
		Add_shop_fujin a = open(Add_shop_fujin.class);
		// The top spinner fills asynchronously; waiting for its three entries and then 100 ms more
		// keeps later selections from racing the load.
		waitFor(() -> ((Spinner) a.findViewById(R.id.sp_t_shop_cate)).getAdapter().getCount() == 3);
		pass(100);
		return a;
	}

	private static void choose(Add_shop_fujin a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		// The extra 100 ms gives the dependent sub-category spinner time to reload after a
		// top-level change.
		pass(100);
	}

	private static String entries(Add_shop_fujin a, int spinner) {
		Spinner s = (Spinner) a.findViewById(spinner);
		String r = "";
		// Returns an empty string while the spinner has no adapter; otherwise each item's toString
		// followed by a comma.
		for (int k = 0; s.getAdapter() != null && k < s.getAdapter().getCount(); k++) r += s.getAdapter().getItem(k) + ",";
		return r;
	}

	/** Taps the logo, picks the dialog's entry, and returns what that started for a result. */
	private static IntentForResult logoFrom(Add_shop_fujin a, int entry) {
		((View) a.findViewById(R.id.iv_shop_logo).getParent()).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((ListView) d.getWindow().getDecorView().findViewById(android.R.id.list)).performItemClick(null, entry, entry);
		assertTrue(!d.isShowing());
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** The crop app's answer: a picture w pixels square, handed back inline. */
	private static void cropped(Add_shop_fujin a, Uri from, int w) {
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		// The crop request must carry the source Uri and request code 3. The answer returns a
		// bitmap under the data extra instead of a file.
		assertEquals("com.android.camera.action.CROP " + from + " 3", crop.intent.getAction() + " " + crop.intent.getData() + " " + crop.requestCode);
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888)));
	}

	private static int uploadedWidth(Add_shop_fujin a) throws Exception {
		waitToast("上传成功");
		// Downloads the file from the path the form recorded and reports its width, so tests see
		// any resizing: a 1000-pixel crop comes back 800 wide, and a 250-pixel one is unchanged.
		return BitmapFactory.decodeStream(new URL(a.r_pic_path).openStream()).getWidth();
	}

	private static void submit(Add_shop_fujin a, String toast) throws Exception {
		a.findViewById(R.id.tv_btn_add_shop).performClick();
		waitToast(toast);
	}

	/** Opens the map screen from the form, and hands its answer back (confirmed after a fix, or Back). */
	private static void mapPoint(Add_shop_fujin a, boolean confirm) throws Exception {
		tap(a.getWindow().getDecorView(), "地图选点");
		IntentForResult i = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(9, i.requestCode);
		// Robolectric only records started activities, so the map screen is opened here with the
		// same intent the form sent.
		Select_map_addr m = open(Select_map_addr.class, i.intent);
		// Waits a second on the map screen before answering, so the position set by fix() can
		// reach it.
		pass(1000);
		tap(m.getWindow().getDecorView(), confirm ? "确定" : "返回");
		assertTrue(m.isFinishing());
		// Forwards whatever result code and intent the map screen set, so Back delivers its own
		// result and not a confirmed point.
		shadowOf(a).receiveResult(i.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
	}

	@Test
	public void addAShopWithItsLogoAndMapPointThenItIsNearby() throws Exception {
		signIn();
		Add_shop_fujin a = form();
		// Top category 1 lists two sub-categories after the placeholder, so sub position 1 is the
		// first real one.
		choose(a, R.id.sp_t_shop_cate, 1);
		assertEquals("请选择,数码电器,服饰,", entries(a, R.id.sp_shop_cate));
		choose(a, R.id.sp_shop_cate, 1);

		IntentForResult pick = logoFrom(a, 0);
		assertEquals(Intent.ACTION_PICK + " image/* 2", pick.intent.getAction() + " " + pick.intent.getType() + " " + pick.requestCode);
		Uri img = Uri.parse("content://com.android.gallery3d.provider/picasa/item/7");
		// Stubs the content resolver so the picked Uri answers with one row whose column holds a
		// file path, as a gallery provider would.
		shadowOf(a.getContentResolver()).setCursor(img, new BaseCursor() {
			public int getCount() { return 1; }
			public boolean moveToFirst() { return true; }
			public int getColumnIndex(String c) { return 0; }
			public String getString(int i) { return "/sdcard/DCIM/7.jpg"; }
			public void close() { }
		});
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(img));
		cropped(a, img, 1000);
		assertEquals(800, uploadedWidth(a));

		type(a, R.id.et_shop_name, "新开数码");
		type(a, R.id.et_shop_tel, "010-60000009");
		type(a, R.id.et_shop_desc, "新店开张");
		fix(39.91, 116.41);
		mapPoint(a, true);
		// Confirming with a position while the address field is empty fills the field with the
		// coordinates.
		assertEquals("当前位置(39.91,116.41)", ((EditText) a.findViewById(R.id.et_shop_addr)).getText().toString());
		submit(a, "店铺已提交");
		assertTrue(a.isFinishing());

		// Shops are listed with distances from 39.9,116.4. The new shop lies 0.01° north and 0.01°
		// east of that point, about 1.11 km and 0.85 km, so it is √(1.11² + 0.85²) ≈ 1.4 km away.
		// It appears third after filtering to the first category.
		Tab_faxian t = NearbyTest.nearby();
		t.findViewById(R.id.tv_fenlei_btn).performClick();
		((ListView) popup().getContentView().findViewById(R.id.lv_left)).performItemClick(null, 0, 0);
		((ListView) popup().getContentView().findViewById(R.id.lv_right)).performItemClick(null, 0, 0);
		ListView lv = (ListView) t.findViewById(R.id.ls_list);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("新开数码\n当前位置(39.91,116.41)\n0\n1.4km\n", texts(lv.getAdapter().getView(2, null, lv)));
	}

	@Test
	public void checksRunInTheirOrderAndAZeroCategoryBuildsNoSubList() throws Exception {
		Add_shop_fujin a = form();
		// Each refusal below unlocks the next check: picture, name, address, phone, description,
		// category, map point, then sign-in, and finally the network.
		submit(a, "店铺图片不能为空");

		// Camera capture needs mounted external storage. The capture is asked to write
		// temp_photo.jpg there, and that file Uri is what reaches the crop.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		IntentForResult camera = logoFrom(a, 1);
		Uri photo = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg"));
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE + " " + photo + " 1", camera.intent.getAction() + " "
				+ camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) + " " + camera.requestCode);
		// The camera answers with no intent, so the form has to use its own file Uri for the crop.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		cropped(a, photo, 250);
		assertEquals(250, uploadedWidth(a));

		submit(a, "店铺名称不能为空");
		type(a, R.id.et_shop_name, "小店");
		submit(a, "店铺地址不能为空");
		type(a, R.id.et_shop_addr, "西单 8 号");
		submit(a, "店铺电话不能为空");
		type(a, R.id.et_shop_tel, "010-1");
		submit(a, "店铺描述不能为空");
		type(a, R.id.et_shop_desc, "小吃");
		submit(a, "请选择分类");
		choose(a, R.id.sp_t_shop_cate, 2);
		assertEquals("请选择,小吃,生鲜水果,", entries(a, R.id.sp_shop_cate));
		// Going back to the placeholder top category leaves the sub list unchanged, and the
		// category check still fails.
		choose(a, R.id.sp_t_shop_cate, 0);
		assertEquals("请选择,小吃,生鲜水果,", entries(a, R.id.sp_shop_cate));
		submit(a, "请选择分类");
		choose(a, R.id.sp_shop_cate, 2);
		submit(a, "请在地图上选择地点");
		// Backing out of the map leaves the point unset. A later confirmed point keeps the typed
		// address instead of overwriting it.
		mapPoint(a, false);
		submit(a, "请在地图上选择地点");
		fix(39.9, 116.4);
		mapPoint(a, true);
		assertEquals("西单 8 号", ((EditText) a.findViewById(R.id.et_shop_addr)).getText().toString());
		submit(a, "请先登录");
		// A refused submission leaves the button enabled for another try.
		assertTrue(a.findViewById(R.id.tv_btn_add_shop).isEnabled());
		// Changing the top category clears the sub choice, so a category must be picked again.
		choose(a, R.id.sp_t_shop_cate, 1);
		assertEquals("请选择,数码电器,服饰,", entries(a, R.id.sp_shop_cate));
		submit(a, "请选择分类");
		choose(a, R.id.sp_shop_cate, 1);
		server.stop();
		submit(a, "网络连接错误,请重试");
		// A network failure keeps the form open with its button enabled.
		assertTrue(!a.isFinishing() && a.findViewById(R.id.tv_btn_add_shop).isEnabled());
	}

	@Test
	public void aGalleryPictureWithoutAFilePathIsStillCropped() throws Exception {
		Add_shop_fujin a = form();
		// A cursor with no rows and no path column means the Uri cannot be turned into a file
		// path; the content Uri itself must still go to the crop.
		Uri img = Uri.parse("content://media/external/images/media/8");
		shadowOf(a.getContentResolver()).setCursor(img, new BaseCursor() {
			public boolean moveToFirst() { return false; }
			public int getColumnIndex(String c) { return -1; }
			public void close() { }
		});
		shadowOf(a).receiveResult(logoFrom(a, 0).intent, Activity.RESULT_OK, new Intent().setData(img));
		cropped(a, img, 250);
		assertEquals(250, uploadedWidth(a));
	}

	@Test
	public void aFailedUploadLeavesNoPicturePath() throws Exception {
		Add_shop_fujin a = form();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(a).receiveResult(logoFrom(a, 1).intent, Activity.RESULT_OK, null);
		server.stop();
		cropped(a, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg")), 250);
		// Waits until a.b holds the uploads_pic_json key before submitting; the picture check must
		// then still fail, and r_pic_path must stay empty.
		waitFor(() -> a.b.containsKey("uploads_pic_json"));
		submit(a, "店铺图片不能为空");
		assertEquals("", a.r_pic_path);
	}
}

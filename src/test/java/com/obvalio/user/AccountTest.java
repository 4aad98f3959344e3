/*
 * Robolectric tests of sign-up and sign-in: the SMS code step with its 60-second countdown on the
 * send button, the order of the registration and login checks, behaviour with the server stopped,
 * the password visibility toggle, and the saved token. sendCode captures System.out while it taps
 * send, because the code the test needs appears only in that output. It then extracts the six
 * digits printed for the given phone. token() reads the saved value, which is empty when absent.
 */
package com.obvalio.user;

import android.app.Activity;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obvalio.AppTest;
import com.obvalio.shop.R;
import com.obvalio.tab.Tab_user;
import com.obvalio.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTest {

	static String token() {
		// The empty default makes a missing token read the same as an empty one, which
		// loginRefused relies on.
		return SharePreferenceUtil.getStringValue(RuntimeEnvironment.getApplication(), "token", "");
	}

	/** Taps the send button with System.out teed, and returns the code the SMS stand-in printed. */
	private String sendCode(Activity reg, String phone) throws Exception {
		PrintStream old = System.out;
		final ByteArrayOutputStream seen = new ByteArrayOutputStream();
		// Each byte goes to both the old stream and the buffer, so console output stays visible
		// while it is captured; autoflush is on.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int c) {
				old.write(c);
				seen.write(c);
			}
		}, true));
		try {
			type(reg, R.id.et_reg_input_user, phone);
			reg.findViewById(R.id.tv_send_code).performClick();
			waitToast("验证码已发送");
		} finally {
			// Restoring in finally keeps a failed wait from leaving System.out redirected for
			// later tests.
			System.setOut(old);
		}
		// Pattern.quote makes the phone match literally, including the e-mail address used in
		// registerChecksInOrder.
		Matcher m = Pattern.compile("SMS to " + Pattern.quote(phone) + ": (\\d{6})").matcher(seen.toString("UTF-8"));
		assertTrue(m.find());
		return m.group(1);
	}

	@Test
	public void registerWithSmsCodeAndCountdown() throws Exception {
		Activity login = open(User_login.class);
		tap(login, "注册新用户");
		Activity reg = next(login);
		TextView send = reg.findViewById(R.id.tv_send_code);
		String code = sendCode(reg, "13900000001");
		// The button counts down once per second while disabled: 59 after 1 s, 1 after 59 s, and
		// after 60 s the plain label returns with the button enabled.
		assertFalse(send.isEnabled());
		pass(1000);
		assertEquals("发送手机验证码(59)", send.getText().toString());
		for (int k = 0; k < 58; k++) pass(1000);
		assertEquals("发送手机验证码(1)", send.getText().toString());
		assertFalse(send.isEnabled());
		pass(1000);
		assertTrue(send.isEnabled());
		assertEquals("发送手机验证码", send.getText().toString());

		type(reg, R.id.et_reg_input_pwd, "abc123");
		type(reg, R.id.et_reg_input_yzm, code);
		((CheckBox) reg.findViewById(R.id.cb_is_agree)).setChecked(true);
		tap(reg, "注册");
		waitToast("注册成功");
		assertTrue(reg.isFinishing());

		Activity again = open(User_login.class);
		type(again, R.id.et_login_input_user, "13900000001");
		type(again, R.id.et_login_input_pwd, "abc123");
		tap(again, "登录");
		waitToast("登录成功");
	}

	@Test
	public void registerChecksInOrder() throws Exception {
		Activity reg = open(User_reg.class);
		TextView send = reg.findViewById(R.id.tv_send_code);
		// An empty number, a 10-digit number and an already registered number are each refused
		// before any code is sent, and the button stays enabled.
		String[][] sends = {{"", "手机号码不能为空"}, {"1390000000", "手机号码位数不对"}, {"13800000000", "该手机号已注册"}};
		for (String[] s : sends) {
			type(reg, R.id.et_reg_input_user, s[0]);
			send.performClick();
			waitToast(s[1]);
			assertTrue(send.isEnabled());
		}
		sendCode(reg, "me@shop.example");

		// Registration checks agreement first, then phone, password and code presence, and finally
		// the code's value.
		type(reg, R.id.et_reg_input_user, "");
		tap(reg, "注册");
		waitToast("请阅读服务条款,并同意");
		((CheckBox) reg.findViewById(R.id.cb_is_agree)).setChecked(true);
		tap(reg, "注册");
		waitToast("手机号码不能为空");
		type(reg, R.id.et_reg_input_user, "13900000002");
		tap(reg, "注册");
		waitToast("密码不能为空");
		type(reg, R.id.et_reg_input_pwd, "abc123");
		tap(reg, "注册");
		waitToast("验证码不能为空");
		type(reg, R.id.et_reg_input_yzm, "000000");
		tap(reg, "注册");
		waitToast("验证码错误");
		assertFalse(reg.isFinishing());
	}

	@Test
	public void withNoReplyRegistrationStaysOpenAndTheCodeButtonComesBack() throws Exception {
		Activity reg = open(User_reg.class);
		TextView send = reg.findViewById(R.id.tv_send_code);
		String code = sendCode(reg, "13900000003");
		// The server stops after the code has gone out, so registration fails and the screen stays
		// open. The countdown still holds the button disabled until 60 s pass, after which a
		// failed send leaves it enabled.
		server.stop();
		type(reg, R.id.et_reg_input_pwd, "abc123");
		type(reg, R.id.et_reg_input_yzm, code);
		((CheckBox) reg.findViewById(R.id.cb_is_agree)).setChecked(true);
		tap(reg, "注册");
		waitToast("网络连接错误,请重试");
		assertFalse(reg.isFinishing());
		assertFalse(send.isEnabled());
		for (int k = 0; k < 60; k++) pass(1000);
		send.performClick();
		settle(User_reg.class);
		assertTrue(send.isEnabled());
	}

	@Test
	public void loginShowsPasswordAndSavesToken() throws Exception {
		Activity me = open(Tab_user.class);
		tap(me, "登录");
		Activity login = next(me);
		EditText pwd = login.findViewById(R.id.et_login_input_pwd);
		type(login, R.id.et_login_input_user, "13800000000");
		type(login, R.id.et_login_input_pwd, "123456");
		// Showing the password switches to the visible-password type and keeps the cursor at the
		// end, 6 for six characters; toggling back restores text class with the password
		// variation.
		login.findViewById(R.id.tb_show_hidden).performClick();
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
		assertEquals(6, pwd.getSelectionStart());
		login.findViewById(R.id.tb_show_hidden).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
		tap(login, "登录");
		waitToast("登录成功");
		assertTrue(login.isFinishing());
		assertFalse(token().isEmpty());
	}

	@Test
	public void loginRefused() throws Exception {
		Activity login = open(User_login.class);
		tap(login, "登录");
		waitToast("手机号码不能为空");
		type(login, R.id.et_login_input_user, "13800000000");
		tap(login, "登录");
		waitToast("密码不能为空");
		type(login, R.id.et_login_input_pwd, "654321");
		tap(login, "登录");
		waitToast("用户名或密码错误");
		assertFalse(login.isFinishing());
		// A refused login leaves the token empty.
		assertEquals("", token());
	}
}

/*
 * Robolectric tests for registering a coach, reading the agreement and resetting a forgotten
 * password against a stub server holding one opened coach. The helpers open each screen the way a
 * user would, through the login screen, fill its boxes and tap; codes are read back from the
 * server's codes list rather than typed from a message. Tests check toasts, the countdown on the
 * code buttons, the started intents and what the server stored, including that refused attempts
 * leave the coach list and password unchanged.
 */
package com.galdera.drivingcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galdera.drivingcoach.TabHost.HomeActivity;
import com.galdera.drivingcoach.entity.MD5Utils;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** Registering a coach, reading the agreement, and resetting a forgotten password. */
public class RegisterTest extends AppTest {
	/**
	 * COACH is the seeded coach; NEW_PHONE is not registered until a test registers it.
	 */
	static final String COACH = "13800000001";
	static final String NEW_PHONE = "13912345678";

	@Before
	public void data() throws Exception {
		// The seed has no codes list; entries appear only when the server issues a code.
		startServer("{\"coaches\":[{\"coachId\":\"1\",\"coachName\":\"王建国\",\"cellPhone\":\"" + COACH
				+ "\",\"Password\":\"" + MD5Utils.encode("123456") + "\",\"state\":\"已开通\"}]}");
	}

	/** The intent of the activity that {@code from} started last (not built), or null. */
	static Intent started(Activity from) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next one or
		// null.
		return shadowOf(from).getNextStartedActivity();
	}

	static void assertStarted(Activity from, Class<?> cls) {
		Intent intent = started(from);
		assertNotNull("no activity started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The code the server keeps for this phone (printed on its console). */
	String code(String phone) {
		JsonObject entry = server.find("codes", "cellPhone", phone);
		// Null when the server issued no code for the phone, as after a refused send.
		return entry == null ? null : StubServer.str(entry, "code");
	}

	static LoginActivity loginScreen() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	static RegistActivity registScreen() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.Login_Regist_textView3).performClick();
		return next(login, RegistActivity.class);
	}

	/** Fills the register form (the code box gets code) and taps 注册. */
	static void regist(RegistActivity r, String phone, String code, String pwd, String rePwd, boolean agree) {
		type(r, R.id.Regist_Phone_cellPhone, phone);
		type(r, R.id.Regist_Code_verification, code);
		type(r, R.id.Regist_Pwd_password, pwd);
		type(r, R.id.Regist_RePwd_password, rePwd);
		((CheckBox) r.findViewById(R.id.Regist_checkBox1)).setChecked(agree);
		r.findViewById(R.id.Regist_Button1).performClick();
		idle();
	}

	static ForGetPwdActivity forGetPwdScreen(String phone) {
		LoginActivity login = loginScreen();
		type(login, R.id.Login_Phone_EditText, phone);
		// The phone is typed on the login screen first; the forgot screen shows it, as the
		// forgottenPasswordIsReset test checks.
		login.findViewById(R.id.Login_FindPwd_TextView01).performClick();
		return next(login, ForGetPwdActivity.class);
	}

	static void resetPwd(ForGetPwdActivity f, String code, String pwd, String rePwd) {
		type(f, R.id.ForGetPwd_YZM_editText1, code);
		type(f, R.id.ForGetPwd_new_pwdeditText2, pwd);
		type(f, R.id.ForGetPwd_new_repwd_editText3, rePwd);
		f.findViewById(R.id.ForGetPwd_imageButton1).performClick();
		idle();
	}

	@Test
	public void registerThenLogIn() {
		RegistActivity r = registScreen();
		type(r, R.id.Regist_Phone_cellPhone, NEW_PHONE);
		Button yzm = (Button) r.findViewById(R.id.Rigist_YZ_button1);
		yzm.performClick();
		idle();
		// One second after sending, the button counts down from 60: it reads 59s and stays
		// disabled until the countdown ends.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59s", yzm.getText().toString());
		assertFalse(yzm.isEnabled());

		regist(r, NEW_PHONE, code(NEW_PHONE), "abc123", "abc123", true);
		assertEquals("注册成功", toast());
		assertFalse("no password kept", r.getSharedPreferences("Token", 0).contains("Pwd"));
		Intent intent = started(r);
		assertEquals(CoachInformationCreatActivity.class.getName(), intent.getComponent().getClassName());
		// The extra dd is Regist for a screen opened from registration.
		assertEquals("Regist", intent.getStringExtra("dd"));
		JsonObject coach = server.find("coaches", "cellPhone", NEW_PHONE);
		assertEquals("未填写", StubServer.str(coach, "state"));
		assertEquals(MD5Utils.encode("abc123"), StubServer.str(coach, "Password"));

		// The new coach is 未填写, so logging in leads to the profile form instead of the home
		// screen.
		assertStarted(login(NEW_PHONE, "abc123"), CoachInformationCreatActivity.class);
	}

	@Test
	public void registerMistakesAreRefused() {
		RegistActivity r = registScreen();
		type(r, R.id.Regist_Phone_cellPhone, COACH);
		r.findViewById(R.id.Rigist_YZ_button1).performClick();
		idle();
		assertEquals("该手机号已注册", toast());
		// No code is issued for a phone that is already registered.
		assertNull(code(COACH));

		type(r, R.id.Regist_Phone_cellPhone, NEW_PHONE);
		r.findViewById(R.id.Rigist_YZ_button1).performClick();
		idle();
		String code = code(NEW_PHONE);
		// Refused in turn for mismatched passwords, the unchecked agreement and a wrong code;
		// appending 1 always gives a different code.
		regist(r, NEW_PHONE, code, "abc123", "abc124", true);
		assertEquals("两次密码输入不一致", toast());
		regist(r, NEW_PHONE, code, "abc123", "abc123", false);
		assertEquals("请同意注册协议", toast());
		regist(r, NEW_PHONE, code + "1", "abc123", "abc123", true);
		assertEquals("验证码错误", toast());
		assertNull(started(r));
		assertNull(server.find("coaches", "cellPhone", NEW_PHONE));
		// The seeded coach is still the only one.
		assertEquals(1, server.list("coaches").size());
	}

	@Test
	public void agreementShowsItsText() {
		RegistActivity r = registScreen();
		r.findViewById(R.id.Regist_XY_textView2).performClick();
		CoachProtocolActivity p = next(r, CoachProtocolActivity.class);
		String text = ((TextView) p.findViewById(R.id.CoachProtocol_Content)).getText().toString();
		// The agreement text comes from the coach_protocol_content string resource.
		assertEquals(p.getString(R.string.coach_protocol_content), text);
		assertTrue(text.contains("账号注册"));
		p.findViewById(R.id.CoachProtocol_left_imgageView01).performClick();
		assertTrue(p.isFinishing());
	}

	@Test
	public void forgottenPasswordIsReset() {
		ForGetPwdActivity f = forGetPwdScreen(COACH);
		assertEquals(COACH, ((TextView) f.findViewById(R.id.For_Get_Pwd_textView2)).getText().toString());
		Button yzm = (Button) f.findViewById(R.id.ForGetPwd_YZ_button1);
		yzm.performClick();
		idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59s", yzm.getText().toString());
		assertFalse(yzm.isEnabled());
		// After the remaining 59 seconds the button reads 重新发送 and is enabled again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals("重新发送", yzm.getText().toString());
		assertTrue(yzm.isEnabled());

		resetPwd(f, code(COACH), "new999", "new999");
		// A reset returns to the login screen and closes the forgot screen.
		assertStarted(f, LoginActivity.class);
		assertTrue(f.isFinishing());

		login(COACH, "123456");
		assertEquals("账号或密码错误", toast());
		assertStarted(login(COACH, "new999"), HomeActivity.class);
	}

	@Test
	public void forgottenPasswordMistakesAreRefused() {
		LoginActivity login = loginScreen();
		// Seven digits is not an accepted phone, so the forgot link only toasts and starts
		// nothing.
		type(login, R.id.Login_Phone_EditText, "1380000");
		login.findViewById(R.id.Login_FindPwd_TextView01).performClick();
		assertEquals("请输入正确的账号格式", toast());
		assertNull(started(login));

		ForGetPwdActivity unknown = forGetPwdScreen(NEW_PHONE);
		unknown.findViewById(R.id.ForGetPwd_YZ_button1).performClick();
		idle();
		assertEquals("该手机号未注册", toast());

		ForGetPwdActivity f = forGetPwdScreen(COACH);
		f.findViewById(R.id.ForGetPwd_YZ_button1).performClick();
		idle();
		String code = code(COACH);
		resetPwd(f, code, "new999", "new998");
		assertEquals("两次密码输入不一致", toast());
		resetPwd(f, code + "1", "new999", "new999");
		assertEquals("验证码错误", toast());
		assertNull(started(f));
		assertEquals(MD5Utils.encode("123456"), StubServer.str(server.find("coaches", "cellPhone", COACH), "Password"));

		// The back key from the forgot screen starts the login screen.
		f.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertStarted(f, LoginActivity.class);
	}
}

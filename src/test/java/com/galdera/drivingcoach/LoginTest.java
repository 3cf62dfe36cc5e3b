/*
 * Tests coach login against a stub server seeded with five coaches in different account states.
 * coach() stores each password as its MD5Utils hash, so the app's login can be compared with the
 * stored value. signedCall() makes a request as the logged-in coach outside the UI: it sends the
 * token kept in shared preferences and an RSA-signed "coachId:seconds:coach:action" string, and
 * returns the server's flag.
 */
package com.galdera.drivingcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.galdera.drivingcoach.TabHost.HomeActivity;
import com.galdera.drivingcoach.Utils.LoginKey;
import com.galdera.drivingcoach.Utils.RSAUtils;
import com.galdera.drivingcoach.Utils.Webutils;
import com.galdera.drivingcoach.entity.MD5Utils;
import com.google.gson.JsonParser;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.Before;
import org.junit.Test;

import stubserver.StubServer;

public class LoginTest extends AppTest {

	static String coach(String id, String phone, String password, String state) {
		return "{\"coachId\":\"" + id + "\",\"coachName\":\"教练" + id + "\",\"cellPhone\":\"" + phone
				+ "\",\"Password\":\"" + MD5Utils.encode(password) + "\",\"state\":\"" + state + "\"}";
	}

	@Before
	public void data() throws Exception {
		// Coaches 7 and 11 are open, 8 has its details unfilled, 9 is under review and 10 is
		// cancelled.
		startServer("{\"coaches\":[" + coach("7", "13800000001", "123456", "已开通") + ","
				+ coach("8", "13800000002", "654321", "未填写") + "," + coach("9", "15800000003", "111111", "审核中")
				+ "," + coach("10", "18600000004", "222222", "已注销") + "," + coach("11", "17700000005", "333333", "已开通")
				+ "]}");
	}

	private static int signedCall(String action, String signedAction) throws Exception {
		HttpGet get = new HttpGet(Webutils.NEW_WEB_URL + "coach/" + action);
		get.addHeader("token", token());
		// The signature covers its own action name, separate from the path requested, so a
		// mismatch between the two can be tested. Time is in whole seconds.
		get.addHeader("sign", RSAUtils.EncryptAsDoNet(LoginKey.getCoachId() + ":"
				+ System.currentTimeMillis() / 1000 + ":coach:" + signedAction, LoginKey.getKey()));
		String body = EntityUtils.toString(new DefaultHttpClient().execute(get).getEntity(), "UTF-8");
		// Only the flag field of the JSON reply is returned: 1 or -1 in the test below.
		return JsonParser.parseString(body).getAsJsonObject().get("flag").getAsInt();
	}

	private static String token() {
		// Gives an empty string when no token has been saved.
		return prefs().getString("Token", "");
	}

	private static android.content.SharedPreferences prefs() {
		return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("Token", 0);
	}

	@Test
	public void openedCoachLogsInToHomeAndSignsCalls() throws Exception {
		LoginActivity a = login("13800000001", "123456");
		next(a, HomeActivity.class);
		assertEquals("7", LoginKey.getCoachId());
		assertFalse("no password kept", prefs().contains("Pwd"));
		// A request signed for the same action it calls is accepted, while one signed for a
		// different action gets -1.
		assertEquals(1, signedCall("GetMyAllInfo", "GetMyAllInfo"));
		assertEquals(-1, signedCall("GetMyAllInfo", "GetMyStudent"));
	}

	@Test
	public void accountStateDecidesTheNextScreen() {
		// Unfilled details lead to the create-information screen, an account under review shows a
		// toast and opens the account information screen, and a cancelled account only shows a
		// toast.
		LoginActivity a = login("13800000002", "654321");
		assertEquals(CoachInformationCreatActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a = login("15800000003", "111111");
		assertEquals("账号审核中", toast());
		assertEquals(AconntInFromationActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a = login("18600000004", "222222");
		assertEquals("您的账号已注销", toast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void badInputIsRefused() {
		// A wrong password, an empty phone and a phone of only five digits are each refused with
		// their own toast.
		LoginActivity a = login("13800000001", "wrong");
		assertEquals("账号或密码错误", toast());
		assertNull(shadowOf(a).getNextStartedActivity());
		login("", "123456");
		assertEquals("手机输入不能为空！", toast());
		login("12345", "123456");
		assertEquals("手机格式不对！", toast());
	}

	@Test
	public void a17xNumberLogsIn() {
		// A phone number beginning with 17 passes the phone format check.
		next(login("17700000005", "333333"), HomeActivity.class);
	}

	@Test
	public void aGatewayErrorPageIsANetworkError() {
		// An HTML error page in place of JSON is reported as a network error, and no screen opens.
		server.route("/api/anyone/CoachLogin", req -> StubServer.page("<html>502 Bad Gateway</html>"));
		assertNull(shadowOf(login("13800000001", "123456")).getNextStartedActivity());
		assertEquals("网络异常", toast());
	}
}

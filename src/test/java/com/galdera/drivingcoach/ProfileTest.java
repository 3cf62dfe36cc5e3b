/*
 * Robolectric tests that drive the coach profile screens against a stub server seeded with DATA
 * and then check both the screens and the JSON the server holds. Each test calls startServer
 * first, then logs in or builds a screen, taps views, answers dialogs through their shadows and
 * calls idle so queued work runs before the asserts. Photos are faked end to end: the test answers
 * the source dialog, writes a solid-colour JPEG where the camera or gallery result points, answers
 * the crop request with a scaled bitmap, and later checks the colour of the server's upload. All
 * helpers act on views by id, so they hold only while the layouts keep those ids.
 */
package com.galdera.drivingcoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galdera.drivingcoach.TabHost.HomeActivity;
import com.galdera.drivingcoach.TabHost.MyMainActivity;
import com.galdera.drivingcoach.entity.MD5Utils;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNumberPicker;

import stubserver.StubServer;

/** The coach profile: create it with photos, edit it, see the account, change the password. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTest {

	/**
	 * Three coaches in three states (已开通, 未填写 with an empty name, 审核中) and three schools;
	 * passwords are stored as MD5Utils.encode of the plain text the tests type. Two schools are in
	 * 宁波市 and none in 杭州市, which the create test's empty-city toast depends on.
	 */
	private static final String DATA = "{\"coaches\":["
			+ "{\"coachId\":\"1\",\"coachName\":\"王建国\",\"cellPhone\":\"13800000001\",\"Password\":\"" + MD5Utils.encode("123456")
			+ "\",\"state\":\"已开通\",\"CoachSex\":\"男\",\"IdentityCard\":\"330203198001011234\",\"SchoolId\":\"7\","
			+ "\"SchoolName\":\"宁波东方驾校\",\"Province\":\"浙江省\",\"City\":\"宁波市\",\"TeachModels\":\"C1\","
			+ "\"QualificationCode\":\"ZG001\",\"Address\":\"中山路1号\",\"CarNumber\":\"浙B12345\",\"CarModelName\":\"捷达\","
			+ "\"TeachAge\":\"8\",\"Coachcertificate\":\"zg.jpg\",\"Drivinglicence\":\"js.jpg\",\"License\":\"xs.jpg\"},"
			+ "{\"coachId\":\"2\",\"coachName\":\"\",\"cellPhone\":\"13800000002\",\"Password\":\"" + MD5Utils.encode("654321")
			+ "\",\"state\":\"未填写\"},"
			+ "{\"coachId\":\"3\",\"coachName\":\"李明\",\"cellPhone\":\"15800000003\",\"Password\":\"" + MD5Utils.encode("111111")
			+ "\",\"state\":\"审核中\",\"CoachSex\":\"女\",\"IdentityCard\":\"420106199002023456\",\"SchoolName\":\"武汉通达驾校\","
			+ "\"TeachModels\":\"C2\",\"QualificationCode\":\"ZG003\",\"Address\":\"解放大道9号\"}],"
			+ "\"schools\":[{\"schoolId\":\"7\",\"schoolName\":\"宁波东方驾校\",\"province\":\"浙江省\",\"city\":\"宁波市\"},"
			+ "{\"schoolId\":\"8\",\"schoolName\":\"宁波平安驾校\",\"province\":\"浙江省\",\"city\":\"宁波市\"},"
			+ "{\"schoolId\":\"9\",\"schoolName\":\"武汉通达驾校\",\"province\":\"湖北省\",\"city\":\"武汉市\"}]}";

	@Test
	public void newCoachCreatesProfileWithCityPickerSchoolListAndThreePhotos() throws Exception {
		startServer(DATA);
		CoachInformationCreatActivity a = next(login("13800000002", "654321"), CoachInformationCreatActivity.class);
		type(a, R.id.Coach_information_creat_coachName, "张伟");
		((RadioButton) a.findViewById(R.id.Coach_information_creat_radio1)).setChecked(true);
		type(a, R.id.Coach_information_creat_identityCard, "330203198505051111");

		// No school in DATA has the city 杭州市, so the school arrow must report that the city has
		// none instead of opening a list.
		pickCity(a, "浙江省", "杭州市");
		a.findViewById(R.id.Coach_information_creat_right_imageView4).performClick();
		idle();
		assertEquals("该城市下暂无驾校", toast());
		pickCity(a, "浙江省", "宁波市");
		assertEquals("宁波市", text(a, R.id.Coach_information_creat_City));
		a.findViewById(R.id.Coach_information_creat_right_imageView4).performClick();
		idle();
		AlertDialog schools = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the list is 宁波平安驾校, whose schoolId in DATA is 8; that is why SchoolId 8 is
		// expected after submit.
		assertEquals("宁波平安驾校", shadowOf(schools).getItems()[1].toString());
		shadowOf(schools).clickOnItem(1);
		assertEquals("宁波平安驾校", text(a, R.id.Coach_information_creat_Driving));

		// The teaching-model dialog has its own radio buttons; checking radio3 and tapping its
		// confirm image must put B2 into the form.
		a.findViewById(R.id.Coach_information_creat_right_imageView3).performClick();
		AlertDialog models = ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) models.findViewById(R.id.Coach_Alerdialog_radio3)).setChecked(true);
		models.findViewById(R.id.Coach_Alerdialog_imageView2).performClick();
		assertEquals("B2", text(a, R.id.Coach_information_creat_teachModels));
		type(a, R.id.Coach_information_creat_credentials, "ZG002");
		type(a, R.id.Coach_information_creat_Coachaddress, "江东路5号");
		type(a, R.id.Coach_information_creat_plateNumber, "浙B54321");
		type(a, R.id.Coach_information_creat_motorcycle, "桑塔纳");
		type(a, R.id.Coach_information_creat_schoolAge, "6");

		// The file is kept so that after the third photo, also taken by camera, the test can check
		// the earlier camera file was removed.
		File firstShot = photoByCamera(a, R.id.coach_information_creat_imageView4, Color.RED);
		photoFromGallery(a, R.id.coach_information_creat_imageView5, Color.GREEN);
		photoByCamera(a, R.id.coach_information_creat_imageView6, Color.BLUE);
		assertFalse("the earlier camera file is deleted", firstShot.exists());

		submit(a);
		assertEquals(AconntInFromationActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		JsonObject c = server.find("coaches", "coachId", "2");
		// Submitting also moves the coach from 未填写 to 审核中, and the sex must be 女 because radio1
		// was checked.
		assertFields(c, "coachName", "张伟", "CoachSex", "女", "IdentityCard", "330203198505051111", "SchoolId", "8",
				"SchoolName", "宁波平安驾校", "City", "宁波市", "TeachModels", "B2", "QualificationCode", "ZG002",
				"Address", "江东路5号", "CarNumber", "浙B54321", "CarModelName", "桑塔纳", "TeachAge", "6", "state", "审核中");
		assertEquals(Color.RED, uploadedColor(StubServer.str(c, "Coachcertificate")));
		assertEquals(Color.GREEN, uploadedColor(StubServer.str(c, "Drivinglicence")));
		assertEquals(Color.BLUE, uploadedColor(StubServer.str(c, "License")));

		// With the state now 审核中, a new login goes to the account screen and shows the
		// under-review toast instead of the create form.
		next(login("13800000002", "654321"), AconntInFromationActivity.class);
		assertEquals("账号审核中", toast());
	}

	@Test
	public void openedCoachEditsProfileFilledFromServerWithPhotos() throws Exception {
		startServer(DATA);
		// The upload names match coach 1's Coachcertificate, Drivinglicence and License fields, so
		// the edit screen can fetch the three pictures from the server.
		server.putUpload("zg.jpg", jpeg(Color.RED));
		server.putUpload("js.jpg", jpeg(Color.GREEN));
		server.putUpload("xs.jpg", jpeg(Color.BLUE));
		MyMainActivity mine = tab(next(login("13800000001", "123456"), HomeActivity.class), R.id.shouru);
		mine.findViewById(R.id.lin_myziliao).performClick();
		AconntInFromationActivity account = next(mine, AconntInFromationActivity.class);
		idle();
		account.findViewById(R.id.AccotInfromation_CoachInfo).performClick();
		CoachInformationCreatActivity a = next(account, CoachInformationCreatActivity.class);
		idle();
		assertTexts(a, R.id.Coach_information_creat_textview, "教练信息", R.id.Coach_information_creat_coachName, "王建国",
				R.id.Coach_information_creat_identityCard, "330203198001011234", R.id.Coach_information_creat_City, "宁波市",
				R.id.Coach_information_creat_Driving, "宁波东方驾校",
				R.id.Coach_information_creat_plateNumber, "浙B12345", R.id.Coach_information_creat_schoolAge, "8");
		int[] photos = { R.id.coach_information_creat_imageView4, R.id.coach_information_creat_imageView5,
				R.id.coach_information_creat_imageView6 };
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE };
		for (int i = 0; i < 3; i++) {
			ImageView photo = (ImageView) a.findViewById(photos[i]);
			// Polls at most 200 times 25 ms, about 5 seconds, running the main looper each time,
			// until the ImageView has a drawable; the assert below fails if it never arrives.
			for (int wait = 0; wait < 200 && photo.getDrawable() == null; wait++) {
				Thread.sleep(25);
				idle();
			}
			assertNotNull("photo " + i + " loaded from /up/", photo.getDrawable());
			// Pixel (5, 5) lies inside the 40 x 30 picture; round snaps each channel to 0 or 255
			// so small JPEG changes still match the pure colour.
			assertEquals(colors[i], round(((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(5, 5)));
		}

		type(a, R.id.Coach_information_creat_plateNumber, "浙B99999");
		submit(a);
		// Only the plate was changed, so SchoolId must stay 7 from the loaded profile, and the
		// resubmit puts the state back to 审核中.
		assertFields(server.find("coaches", "coachId", "1"), "CarNumber", "浙B99999", "SchoolId", "7", "state", "审核中");
	}

	@Test
	public void accountShowsServerDataAndUnderReviewOpensReadOnlyProfile() throws Exception {
		startServer(DATA);
		// Coach 3 is 审核中, so login leads straight to the account screen.
		AconntInFromationActivity a = next(login("15800000003", "111111"), AconntInFromationActivity.class);
		idle();
		assertTexts(a, R.id.AccotInfromation_name, "李明", R.id.AccotInfromation_phone, "15800000003",
				R.id.AccotInfromation_ID, "420106199002023456");
		a.findViewById(R.id.AccotInfromation_CoachInfo).performClick();
		CoachInformation_Activity info = next(a, CoachInformation_Activity.class);
		assertTexts(info, R.id.CoachInformation_textView_name, "李明", R.id.CoachInformation_textview_sex, "女",
				R.id.CoachInformation_textview_School, "武汉通达驾校", R.id.CoachInformation_textview_model, "C2",
				R.id.CoachInformation_textview_code, "ZG003", R.id.CoachInformation_textview_address, "解放大道9号");

		int[] links = { R.id.AccotInfromation_UpdataPwd, R.id.AccotInfromation_MyStudent, R.id.AccotInfromation_button };
		Class<?>[] targets = { UpdataPwdActivity.class, MyStudnetActivity.class, LoginActivity.class };
		// A fresh account screen is built for each link so each click's started intent is checked
		// on its own screen.
		for (int i = 0; i < links.length; i++) {
			Activity screen = Robolectric.buildActivity(AconntInFromationActivity.class).setup().get();
			screen.findViewById(links[i]).performClick();
			assertEquals(targets[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
		// The back arrow must close the screen rather than start another one.
		Activity screen = Robolectric.buildActivity(AconntInFromationActivity.class).setup().get();
		screen.findViewById(R.id.AccotInfromation_left_imgageView01).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void changePasswordNeedsTheRightOldOneAndTheNewOneLogsIn() throws Exception {
		startServer(DATA);
		login("13800000001", "123456");
		// Built directly after login rather than reached through the home tab.
		AconntInFromationActivity account = Robolectric.buildActivity(AconntInFromationActivity.class).setup().get();
		account.findViewById(R.id.AccotInfromation_UpdataPwd).performClick();
		UpdataPwdActivity a = next(account, UpdataPwdActivity.class);
		// A wrong old password and then mismatching new ones are each refused; the server password
		// check below proves neither attempt reached the server.
		changePassword(a, "000000", "abc123", "abc123");
		assertEquals("原密码有误", toast());
		changePassword(a, "123456", "abc123", "abc124");
		assertEquals("两次密码输入不一致", toast());
		assertEquals(MD5Utils.encode("123456"), StubServer.str(server.find("coaches", "coachId", "1"), "Password"));
		changePassword(a, "123456", "abc123", "abc123");
		assertEquals("修改成功", toast());
		// The prefs file named Token must not hold a Pwd key after the change.
		assertFalse("no password kept", a.getSharedPreferences("Token", 0).contains("Pwd"));
		next(a, AconntInFromationActivity.class);
		// Empties the queue of started intents, so the later null and HomeActivity checks see only
		// what the next logins start.
		while (shadowOf(a).getNextStartedActivity() != null) {
			// the first login's start of HomeActivity
		}

		// The old password is now refused and no activity starts; only abc123 reaches
		// HomeActivity.
		LoginActivity old = login("13800000001", "123456");
		assertEquals("账号或密码错误", toast());
		assertNull(shadowOf(old).getNextStartedActivity());
		assertEquals(HomeActivity.class.getName(),
				shadowOf(login("13800000001", "abc123")).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongIdCardSendsNothingAndARejectedTokenShowsTheServersMessage() throws Exception {
		startServer(DATA);
		CoachInformationCreatActivity a = next(login("13800000002", "654321"), CoachInformationCreatActivity.class);
		int[] fields = { R.id.Coach_information_creat_coachName, R.id.Coach_information_creat_Driving,
				R.id.Coach_information_creat_teachModels, R.id.Coach_information_creat_credentials,
				R.id.Coach_information_creat_Coachaddress, R.id.Coach_information_creat_plateNumber,
				R.id.Coach_information_creat_motorcycle, R.id.Coach_information_creat_schoolAge };
		// Every other field gets a non-empty value so that the identity card is the check that
		// refuses the form.
		for (int id : fields) {
			type(a, id, "x");
		}
		// Seventeen digits, one short of the eighteen in the valid numbers used above.
		type(a, R.id.Coach_information_creat_identityCard, "33020319850505111");
		submit(a);
		assertEquals("请输入正确的身份证号码", toast());
		// The state still reads 未填写, showing the refused form sent nothing to the server.
		assertEquals("未填写", StubServer.str(server.find("coaches", "coachId", "2"), "state"));

		// Replaces the coach's token on the server with another value; the account screen must
		// then show the server's TOKEN_FAILED message and leave the name empty.
		server.find("coaches", "coachId", "2").addProperty("token", "signed-in-elsewhere");
		AconntInFromationActivity account = Robolectric.buildActivity(AconntInFromationActivity.class).setup().get();
		idle();
		assertEquals(StubServer.TOKEN_FAILED, toast());
		assertEquals("", text(account, R.id.AccotInfromation_name));
	}

	// ---------------------------------------------------------------- helpers

	/** Field names and the values the coach must hold, in pairs. */
	private static void assertFields(JsonObject coach, String... pairs) {
		// Odd indexes hold expected values and the field name doubles as the failure message; an
		// odd-length list throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pairs.length; i += 2) {
			assertEquals(pairs[i], pairs[i + 1], StubServer.str(coach, pairs[i]));
		}
	}

	/** View ids and the texts they must show, in pairs. */
	private static void assertTexts(Activity a, Object... pairs) {
		for (int i = 0; i < pairs.length; i += 2) {
			// Each id must be passed as an Integer, or the cast throws ClassCastException.
			assertEquals(pairs[i + 1], text(a, (Integer) pairs[i]));
		}
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Fills the old, new and repeated password boxes, taps the button and idles so the toast and
	 * any server reply are in place for the caller's asserts.
	 */
	private static void changePassword(UpdataPwdActivity a, String old, String pwd, String again) {
		type(a, R.id.UpdataPwd_OldPwd_EditText1, old);
		type(a, R.id.UpdataPwd_NewPwdeditText2, pwd);
		type(a, R.id.UpdataPwd_ReNewPwd_editText3, again);
		a.findViewById(R.id.UpdataPwd_imageButton1).performClick();
		idle();
	}

	/** Opens the city dialog, turns the two wheels as a finger would and confirms. */
	private static void pickCity(Activity a, String province, String city) {
		// The dialog is the latest AlertDialog, so the click must open it before anything else
		// shows one.
		a.findViewById(R.id.Coach_information_creat_City).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		turn((NumberPicker) d.findViewById(R.id.province), province);
		turn((NumberPicker) d.findViewById(R.id.city), city);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void turn(NumberPicker p, String value) {
		// The position in the displayed values is used as the picker value, which only matches
		// when the minimum value is 0; the value must be on the wheel.
		int index = java.util.Arrays.asList(p.getDisplayedValues()).indexOf(value);
		int old = p.getValue();
		p.setValue(index);
		((ShadowNumberPicker) Shadow.extract(p)).getOnValueChangeListener().onValueChange(p, old, index);
	}

	/** Taps 确定 on the submit question; the uploads and the profile go to the server. */
	private static void submit(Activity a) {
		// The submit tap opens a question dialog; only its positive button sends the uploads and
		// the profile.
		a.findViewById(R.id.Coach_information_creat_submit_textView2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** 拍照: the camera writes its picture to EXTRA_OUTPUT and answers without data; then the crop. */
	private static File photoByCamera(Activity a, int imageId, int color) throws Exception {
		chooseSource(a, imageId, 0);
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The app chooses where the camera writes; the test puts the JPEG at that path before
		// answering RESULT_OK.
		File file = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		write(file, jpeg(color));
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(a, imageId);
		return file;
	}

	/** 相册: the gallery answers with the picked picture's Uri; then the crop. */
	private static void photoFromGallery(Activity a, int imageId, int color) throws Exception {
		chooseSource(a, imageId, 1);
		ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// The gallery file lives in the cache dir and is handed back as a file Uri in the result's
		// data.
		File file = new File(a.getCacheDir(), "gallery.jpg");
		write(file, jpeg(color));
		shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		crop(a, imageId);
	}

	/**
	 * Item 0 of the 图片来源 dialog is the camera and item 1 is the gallery.
	 */
	private static void chooseSource(Activity a, int imageId, int item) {
		a.findViewById(imageId).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("图片来源", shadowOf(d).getTitle().toString());
		shadowOf(d).clickOnItem(item);
	}

	/** The crop screen: reads the picture the intent names, scales it to outputX x outputY, returns "data". */
	private static void crop(Activity a, int imageId) throws Exception {
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop intent must name a readable file path in its data Uri.
		byte[] file = Files.readAllBytes(Paths.get(crop.intent.getData().getPath()));
		Bitmap picture = BitmapFactory.decodeByteArray(file, 0, file.length);
		// outputX and outputY default to 0 when missing, and createScaledBitmap then throws
		// IllegalArgumentException, so the app must send both.
		Bitmap cropped = Bitmap.createScaledBitmap(picture, crop.intent.getIntExtra("outputX", 0),
				crop.intent.getIntExtra("outputY", 0), true);
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertNotNull(((ImageView) a.findViewById(imageId)).getDrawable());
	}

	private static byte[] jpeg(int color) {
		// A solid 40 x 30 picture at JPEG quality 100 keeps each channel close to the colour
		// given.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	private static void write(File file, byte[] bytes) throws Exception {
		// Creates the parent directories the camera path needs before writing.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
	}

	/** The colour in the middle of an uploaded picture (JPEG loses a little, so it is rounded). */
	private int uploadedColor(String name) {
		// Null means the server holds no upload under that name, which fails with the name in the
		// message.
		byte[] bytes = server.upload(name);
		assertNotNull("upload " + name, bytes);
		Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		return round(b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
	}

	private static int round(int c) {
		// Each channel above 127 becomes 255 and the rest 0; for example a decoded red of (250, 3,
		// 2) becomes (255, 0, 0), which equals Color.RED because Color.rgb sets alpha to 255.
		return Color.rgb(Color.red(c) > 127 ? 255 : 0, Color.green(c) > 127 ? 255 : 0, Color.blue(c) > 127 ? 255 : 0);
	}
}

/*
 * Scans a student's QR code from the live camera preview. The camera opens from onResume or
 * surfaceCreated, and needs both a resumed activity and an existing surface; initCamera's null
 * check stops a second open, and onPause releases it. Each preview frame is decoded with zxing.
 * Text that parses as a JSON string map with a studentTell entry has its four fields stored in
 * LoginKey, a beep plays, and TrainStartActivity opens with the pointNum and timedate extras
 * passed on.
 */
package com.galdera.drivingcoach.TabHost;

import java.util.EnumMap;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.Toast;

import com.galdera.drivingcoach.R;
import com.galdera.drivingcoach.TrainStartActivity;
import com.galdera.drivingcoach.Utils.LoginKey;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫描学员的二维码：相机预览帧用 zxing 解码，文本为 JSON
 * {"createQrDt":..,"studentTell":..,"studentLongitude":..,"studentlLatitude":..}，
 * 存入 LoginKey 后回到开始练车界面。
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder holder;
	private boolean hasSurface;
	/**
	 * The last rejected text, so a wrong code held in view toasts once instead of on every frame.
	 */
	private String refused;
	private final QRCodeReader reader = new QRCodeReader();
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasSurface) {
			initCamera();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before release so that no frame is delivered for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void initCamera() {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			// Covers Camera.open and preview setup failures; the page closes because it cannot
			// scan.
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		hasSurface = true;
		initCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// The whole preview frame is used as the crop, with its size read from the camera's
		// current parameters.
		Camera.Size size = cam.getParameters().getPreviewSize();
		String text;
		try {
			text = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
					size.width, size.height, 0, 0, size.width, size.height, false))), hints).getText();
		} catch (ReaderException e) {
			// A frame with no readable code is skipped quietly, and the next frame tries again.
			return;
		}
		Map<String, String> code;
		try {
			code = new Gson().fromJson(text, new TypeToken<Map<String, String>>() {
			}.getType());
		} catch (JsonParseException e) {
			// Text that is not a JSON object of strings is treated like one without studentTell.
			code = null;
		}
		if (code == null || code.get("studentTell") == null) {
			if (!text.equals(refused)) {
				refused = text;
				Toast.makeText(this, "不是学员的二维码", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// Stops further frames at once, so a second match cannot store new values or open
		// TrainStartActivity again.
		cam.setPreviewCallback(null);
		LoginKey.setErweimatime(code.get("createQrDt"));
		LoginKey.setStudenttel(code.get("studentTell"));
		LoginKey.setStudentLongitude(code.get("studentLongitude"));
		LoginKey.setStudentlLatitude(code.get("studentlLatitude"));
		MediaPlayer beep = MediaPlayer.create(this, R.raw.beep);
		// MediaPlayer.create returns null when the player cannot be made, so then the scan goes on
		// silently; the player releases itself after playing.
		if (beep != null) {
			beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			beep.start();
		}
		Intent intent = new Intent(this, TrainStartActivity.class);
		intent.putExtra("pointNum", getIntent().getStringExtra("pointNum"));
		intent.putExtra("timedate", getIntent().getStringExtra("timedate"));
		startActivity(intent);
		finish();
	}
}

/*
 * Scans a QR code either from the live camera preview or from an image the user picks, then routes
 * the decoded text to another screen. The camera opens only once a preview surface exists:
 * onResume either starts it at once or waits for surfaceCreated, and initCamera then builds the
 * CaptureActivityHandler. onPause tears that handler down and closes the camera on a background
 * thread. Picked images are downsampled by safeDecodeStream and read by decodeQrCode with the
 * ZXing QRCodeReader, retrying once on a blurred copy. Both paths end in handleDecode, which
 * parses the text and opens a link, join or login screen, or shows an error and restarts the
 * preview.
 */
package com.fenletro.app.zxing.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.cynonex.ucm.R;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ConfigHelper;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.entity.xml.GSWaveLink;
import com.cynonex.wave.ucm.entity.xml.GSWaveLogin;
import com.cynonex.wave.ucm.ui.BaseActivity;
import com.cynonex.wave.ucm.ui.JoinActivity;
import com.cynonex.wave.ucm.ui.LoginActivity;
import com.cynonex.wave.ucm.ui.meeting.LinkActivity;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.fenletro.app.zxing.camera.CameraManager;
import com.fenletro.app.zxing.camera.RGBLuminanceSource;
import com.fenletro.app.zxing.decoding.CaptureActivityHandler;
import com.fenletro.app.zxing.decoding.InactivityTimer;
import com.fenletro.app.zxing.view.ViewfinderView;
import com.garnelio.common.ThreadManager;
import com.garnelio.connect.PhoneJNI;
import com.garnelio.contacts.BitmapUtil;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class MipcaCaptureActivity extends BaseActivity implements
		SurfaceHolder.Callback {

	/**
	 * Log tag shared by every UCMLog call in this class.
	 */
	private static final String TAG = "MipcaCaptureActivity";
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Set in onResume, and false whenever the ringer is silent or on vibrate; gates both creating
	 * and starting the beep player.
	 */
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;

	/**
	 * Exists only between initCamera and onPause; it is null while paused, including while a
	 * picked image is decoded.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Tracks whether the preview surface is alive, so the camera is opened by exactly one of
	 * onResume or surfaceCreated.
	 */
	private boolean hasSurface;
	/**
	 * Reset to null in onResume, and passed in that state to each new CaptureActivityHandler
	 * together with characterSet.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_activity_capture);

		setSpace();
		Common.setStatusBar(this, true);
		// Runs before any CameraManager.get() call in initCamera or onPause.
		CameraManager.init(getApplication());

		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

		mSimpleOptionView = (UCMActionBar) findViewById(R.id.qr_simple_option);
		mSimpleOptionView.setTitle(R.string.qr_code_scan);
		mSimpleOptionView.setLeftOption(R.mipmap.icon_back_white,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mSimpleOptionView.setRightOption(R.mipmap.qr_photo,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPicture();
			}
		});

		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		// Chooses the routing in handleDecode; it defaults to false when the extra is absent.
		isFromMeeting = getIntent().getBooleanExtra("isFrom_meeting", false);
	}

	/**
	 * Matched in onActivityResult to recognise the gallery pick started by selectPicture.
	 */
	private static final int SELECT_PICTURE_REQUESTCODE = 10;
	private UCMActionBar mSimpleOptionView;

	public void selectPicture() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, SELECT_PICTURE_REQUESTCODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_PICTURE_REQUESTCODE
				&& resultCode == RESULT_OK) {
			// The picked image is read from this content Uri; it is opened twice by
			// safeDecodeStream, once for its bounds and once for the pixels.
			Uri uri = data.getData();
			UCMLog.i(TAG, "selectPicture uri " + uri);
			Bitmap originalBitmap = null;
			Bitmap blurBitmap = null;
			Result result = null;
			try {
				// With an 800 by 800 limit, a 4000 by 3000 photo decodes at half size, about 2000
				// by 1500.
				originalBitmap = safeDecodeStream(uri, 800, 800);
				try {
					result = decodeQrCode(originalBitmap);
				} catch (FormatException e) {
					e.printStackTrace();
				} catch (ChecksumException e) {
					e.printStackTrace();
				} catch (NotFoundException e) {
					e.printStackTrace();
				}
				// Retry on a blurred copy when the original image cannot be decoded
				if (result == null || TextUtils.isEmpty(result.getText())) {
					blurBitmap = BitmapUtil.fastBlur(originalBitmap, 1f, 5);
					// Decode exceptions from this retry are not caught by the inner block, so they
					// reach the outer catch and show the same invalid toast.
					result = decodeQrCode(blurBitmap);
				}
				if (result == null || TextUtils.isEmpty(result.getText())) {
					showToast(R.string.invalid_qr);
				} else {
					// handleDecode gets only the Result, so the bitmaps are no longer needed when
					// the finally block recycles them.
					handleDecode(result, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(R.string.invalid_qr);
			} finally {
				if (originalBitmap != null && !originalBitmap.isRecycled()) {
					originalBitmap.recycle();
				}
				if (blurBitmap != null && !blurBitmap.isRecycled()) {
					blurBitmap.recycle();
				}
			}
		}
	}

	private Result decodeQrCode(Bitmap bitmap) throws FormatException,
			ChecksumException, NotFoundException {
		// A null bitmap yields null, which the caller treats the same as an unreadable code.
		if (bitmap == null) {
			return null;
		}
		UCMLog.i(TAG, "bitmap size:" + bitmap.getByteCount());
		Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); // 设置二维码内容的编码
		// The bitmap's pixels become luminance values, HybridBinarizer turns them into black and
		// white, and QRCodeReader looks for QR codes only.
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
		QRCodeReader reader = new QRCodeReader();

		Result result = reader.decode(binaryBitmap, hints);
		return result;
	}

	protected Bitmap safeDecodeStream(Uri uri, int maxWidth, int maxHeight)
			throws FileNotFoundException {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		ContentResolver resolver = getContentResolver();
		// Power of two passed as inSampleSize; it stays 1 when both limits are zero or less.
		int scale = 1;
		if (maxWidth > 0 || maxHeight > 0) {
			// The first pass reads only the width and height, without allocating pixels.
			options.inJustDecodeBounds = true;
			BufferedInputStream bis = new BufferedInputStream(
					resolver.openInputStream(uri), 16 * 1024);
			BitmapFactory.decodeStream(bis, null, options);
			int originalWidth = options.outWidth;
			int originalHeight = options.outHeight;
			UCMLog.i(TAG, "bitmap original width:" + originalWidth
					+ "  height:" + originalHeight);
			// Halves while each limited side would stay at or above its limit. For 4000 by 3000
			// against 800 by 800: 2000 by 1500 and scale 2, then 1500/2 = 750 is below 800, so it
			// stops at scale 2. A limit of zero or less drops that side from the test.
			while ((maxWidth <= 0 || originalWidth / 2 >= maxWidth)
					&& (maxHeight <= 0 || originalHeight / 2 >= maxHeight)) {
				originalWidth /= 2;
				originalHeight /= 2;
				scale *= 2;
			}
		}

		options.inJustDecodeBounds = false;
		// RGB_565 uses two bytes per pixel, half of the default ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;// 同时设置才会有效
		options.inInputShareable = true;// 当系统内存不够时候图片自动被回收
		options.inSampleSize = scale;
		UCMLog.i(TAG, "bitmap compress ratio:" + scale);
		BufferedInputStream bis = new BufferedInputStream(
				resolver.openInputStream(uri), 16 * 1024);
		// The stream is reopened because the bounds pass has already consumed the first one.
		bitmap = BitmapFactory.decodeStream(bis, null, options);

		UCMLog.i(TAG, "bitmap compress width:" + options.outWidth
				+ "  height:" + options.outHeight);
		return bitmap;
	}

	private void showToast(int id) {
		Toast.makeText(this, id, 0).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// hasSurface still true means surfaceDestroyed has not run since the last surfaceCreated.
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Any ringer mode other than normal, silent or vibrate, turns the beep off for this
		// session.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// The player is prepared on a background thread; until that finishes, mediaPlayer is null
		// and a decode vibrates without a sound.
		ThreadManager.execute(new Runnable() {

			@Override
			public void run() {
				initBeepSound();
			}
		});
		vibrate = true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		// quitSynchronously runs before the camera is closed, and nulling the handler makes the
		// next initCamera build a fresh one.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		ThreadManager.execute(new Runnable() {

			@Override
			public void run() {
				CameraManager.get().closeDriver();
				// After the camera driver is closed, this broadcast is sent with is_ready set to
				// true.
				Intent i = new Intent("com.cynonex.ucm.action.camera_ready");
				i.putExtra("is_ready", true);
				sendBroadcast(i);
			}
		});
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	private  boolean isFromMeeting = false;
	/**
	 * Handler scan result
	 * 
	 * @param result
	 * @param barcode
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		String resultString = result.getText();
		// 解码
		UCMLog.d("handleDecode :"+resultString);
		// Reached from the camera path through CaptureActivityHandler and from onActivityResult
		// with a null barcode.
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		if (TextUtils.isEmpty(resultString)) {
			showToast(R.string.scan_fail);
			handler.sendEmptyMessage(R.id.restart_preview);
			return;
		}
		//解密
		resultString = PhoneJNI.instance().gui_callback_decrypt(resultString, resultString.length());
		UCMLog.d("ccdhandleDecode :"+resultString);
		// The parsed object picks the route. From a meeting only a GSWaveLink with a non-empty
		// conference link is accepted. Otherwise a link opens JoinActivity, and a GSWaveLogin
		// opens LoginActivity only when its URL, user and password are all non-empty.
		Object o = ConfigHelper.doConfigXmlParser(resultString);
		if(o != null){
			if(isFromMeeting){
				if(o instanceof GSWaveLink){
					GSWaveLink link = (GSWaveLink)o;
					if(!TextUtils.isEmpty(link.getConfLink())){
						UCMLog.d("link :"+link);
						Intent intent = new Intent(this,LinkActivity.class);
						intent.putExtra("isQRCode", true);
						intent.putExtra("qr_link", link.getConfLink());
						intent.putExtra("qr_psd", link.getPassword());
						startActivity(intent);
						MipcaCaptureActivity.this.finish();
						// Each successful route finishes this screen and returns before the
						// invalid toast below.
						return;
					}
				}
			}else{
				if(o instanceof GSWaveLink){
					GSWaveLink link = (GSWaveLink)o;
					UCMLog.d("link :"+link);
					if(!TextUtils.isEmpty(link.getConfLink())){
						Intent intent = new Intent(this,JoinActivity.class);
						intent.putExtra("isQRCode", true);
						intent.putExtra("qr_link", link.getConfLink());
						intent.putExtra("qr_psd", link.getPassword());
						startActivity(intent);
						MipcaCaptureActivity.this.finish();
						return;
					}
				}else if(o instanceof GSWaveLogin){
					GSWaveLogin login = (GSWaveLogin)o;
					UCMLog.d("login :"+login);
					if(!TextUtils.isEmpty(login.getHttpURL()) && !TextUtils.isEmpty(login.getUser()) && !TextUtils.isEmpty(login.getPassword())){
						Intent intent = new Intent(this,LoginActivity.class);
						intent.putExtra("isQRCode", true);
						intent.putExtra("server", login.getHttpURL());
						intent.putExtra("account", login.getUser());
						intent.putExtra("psd", login.getPassword());
						startActivity(intent);
						MipcaCaptureActivity.this.finish();
						return;
					}
				}
			}
		}
		// Null parse results, unexpected types and missing fields all end here.
		showToast(R.string.invalid_qr);
		// The handler is gone while paused, e.g. when decoding a picked image
		if (handler != null) {
			// The preview restarts 3000 ms after the toast instead of at once.
			handler.sendEmptyMessageDelayed(R.id.restart_preview, 3000);
		}
		return;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// Any failure, including a camera that will not open, shows a toast and closes the
			// activity.
			CameraManager.get().openDriver(surfaceHolder);
			// The guard keeps an existing handler when onResume and surfaceCreated both reach
			// here.
			if (handler == null) {
				handler = new CaptureActivityHandler(this, decodeFormats,
						characterSet);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast(R.string.initcamarafail);
			MipcaCaptureActivity.this.finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the camera only for the first callback after the surface appears.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Null while the activity is paused, so callers must check it.
	 */
	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		// Rewinds after each play, so the next start() replays the beep from the beginning.
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	private void initBeepSound() {
		// The player is built at most once per instance; later onResume calls reuse it.
		if (playBeep && mediaPlayer == null) {
			// Play the beep on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// On a failed setup the player is dropped, and playBeepSoundAndVibrate then only
				// vibrates.
				mediaPlayer = null;
			}
		}
	}

	/**
	 * Vibration length in milliseconds.
	 */
	private static final long VIBRATE_DURATION = 200L;

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		// vibrate is set to true in every onResume, so each decode vibrates for 200 ms.
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	@Override
	protected boolean autoSetupRotation() {
		return false;
	}
}

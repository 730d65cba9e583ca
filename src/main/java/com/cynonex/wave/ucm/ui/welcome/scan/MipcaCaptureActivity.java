/*
 * Runs a QR-code scanning screen that shows the camera preview on a SurfaceView through
 * CameraManager and lets a CaptureActivityHandler report decoded codes back to handleDecode. It
 * can also decode a code from a picture the user picks, first as loaded and then from a blurred
 * copy. handleDecode routes the text in a fixed order: in E2EE mode it returns the text to the
 * caller; network URLs open the join screen; anything else is decrypted natively and parsed as
 * config XML into a meeting link or a login. Failing that, the text is tried as JSON carrying a
 * qrId for scan login, then as an E2EE key import, and otherwise an error dialog appears. Opening
 * and closing the camera driver happen on the UI thread and on a worker thread, coordinated
 * through mCameraLock and mCloseDriverPending.
 */
package com.cynonex.wave.ucm.ui.welcome.scan;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.cynonex.wave.ucm.bean.xml.GSWaveLink;
import com.cynonex.wave.ucm.bean.xml.GSWaveLogin;
import com.cynonex.wave.ucm.common.ActivityManage;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ConfigHelper;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.PermissionManage;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.jni.PhoneJNI;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.base.BaseActivity;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.CloseableUtils;
import com.cynonex.wave.ucm.ui.contact.local.BitmapUtil;
import com.cynonex.wave.ucm.ui.meeting.JoinUrlActivity;
import com.cynonex.wave.ucm.ui.setting.e2ee.E2eeImportBean;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wavesdk.R;
import com.fenletro.app.zxing.camera.CameraManager;
import com.fenletro.app.zxing.camera.RGBLuminanceSource;
import com.fenletro.app.zxing.decoding.InactivityTimer;
import com.garnelio.common.ThreadManager;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity opens the camera and scans QR codes. It draws a viewfinder
 * to help the user place the code correctly, and can also decode a QR code
 * from a picture picked by the user.
 */
public class MipcaCaptureActivity extends BaseActivity implements SurfaceHolder.Callback
{

  private static final String TAG = "MipcaCaptureActivity";

  /**
   * Created in initCamera once the camera driver opens, and stopped and nulled in onPause, so it
   * is null while the screen is paused; it also drives preview restarts after errors.
   */
  private CaptureActivityHandler handler;

  private ViewfinderView viewfinderView;

  /**
   * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
   * the camera at once and waiting for the surface callback.
   */
  private boolean hasSurface;

  /**
   * Read from the "isFrom_meeting" extra; it changes the back button and limits handleDecode to
   * meeting links and URLs.
   */
  private boolean isFromMeeting = false;

  /**
   * When set, any non-empty decoded text is returned to the caller as the activity result without
   * further checks.
   */
  private boolean isE2ee = false;

  /**
   * When set, login codes parsed from the decrypted XML are ignored and handling falls through to
   * the JSON and E2EE checks.
   */
  private boolean mIsScanAll = false;

  /**
   * Reset to null on each resume and passed unchanged to CaptureActivityHandler together with
   * characterSet.
   */
  private Vector<BarcodeFormat> decodeFormats;

  private String characterSet;

  private InactivityTimer inactivityTimer;

  private MediaPlayer mediaPlayer;

  private boolean playBeep;

  private static final float BEEP_VOLUME = 0.10f;

  private boolean vibrate;

  private static final long VIBRATE_DURATION = 200L;

  /**
   * Request code for the image picker; onActivityResult only acts on results carrying this code.
   */
  private static final int SELECT_PICTURE_REQUESTCODE = 10;

  private ProgressBar mProgressBar;

  private Dialog mDialog;

  private Activity mContext;

  private UCMActionBar mSimpleOptionView;

  /**
   * Guards opening and closing the camera driver, which happens on the UI thread in initCamera and
   * on a worker thread after onPause.
   */
  private Object mCameraLock = new Object();

  /**
   * Set by onPause before it queues the close task; whichever runs first, the task or a later
   * initCamera, closes the driver and clears the flag. A resume that beats the queued task
   * therefore keeps its reopened camera, and the driver is closed only once. Volatile because it
   * is written and read on different threads.
   */
  private volatile boolean mCloseDriverPending = false;

  /**
   * Called when the activity is first created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    mContext = this;
    setContentView(R.layout.qrcode_activity_capture);
    setSpace();
    Common.setStatusBar(this,true);

    // CameraManager must be initialised here before initCamera and onPause call
    // CameraManager.get().
    CameraManager.init(getApplication());
    viewfinderView = (ViewfinderView)findViewById(R.id.viewfinder_view);
    mSimpleOptionView = (UCMActionBar)findViewById(R.id.qr_simple_option);
    mSimpleOptionView.setTitle(R.string.qr_code_scan);
    mSimpleOptionView.setLeftOption(Integer.valueOf(R.mipmap.icon_back_white),new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Coming from a meeting, back goes to the join screen instead of simply returning.
        if(isFromMeeting)
        {
          Intent intent = new Intent(MipcaCaptureActivity.this, JoinUrlActivity.class);
          startActivity(intent);
          finish();
        }
        else
        {
          onBackPressed();
        }
      }
    });

    mSimpleOptionView.setRightOption(Integer.valueOf(R.mipmap.qr_photo),new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // On Android 14 and above the picker opens without a storage permission check. Below that,
        // if the permission is already held the call returns true and selectPicture runs further
        // down. Otherwise the callback opens the picker only when the granted list is non-empty.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
        {
          selectPicture();
          return;
        }
        else if(!PermissionManage.instance().hasExternalPermission(mContext,permissions -> {
          if(permissions.size() > 0)
          {
            selectPicture();
          }
        }))
        {
          return;
        }
        selectPicture();
      }
    });
    mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
    hasSurface = false;
    inactivityTimer = new InactivityTimer(this);
    isFromMeeting = getIntent().getBooleanExtra("isFrom_meeting",false);
    isE2ee = getIntent().getBooleanExtra("e2ee",false);
    mIsScanAll = getIntent().getBooleanExtra("isScanAll",false);
    CharSequence hintText = getIntent().getCharSequenceExtra("hintText");
    // Falls back to the default scan tip when the caller passed no hint text or an empty one.
    if(TextUtils.isEmpty(hintText))
    {
      hintText = getResources().getString(R.string.scan_qr_tip);
    }
    TextView tvHint = (TextView)findViewById(R.id.hint_text_view);
    tvHint.setText(hintText);
  }


  /**
   * Opens any app that can supply an image; the chosen picture comes back to onActivityResult
   * under SELECT_PICTURE_REQUESTCODE.
   */
  public void selectPicture()
  {
    Intent innerIntent = new Intent();
    innerIntent.setType("image/*");
    innerIntent.setAction(Intent.ACTION_GET_CONTENT);
    MipcaCaptureActivity.this.startActivityForResult(innerIntent,SELECT_PICTURE_REQUESTCODE);
  }

  @Override
  protected void onActivityResult(int requestCode,int resultCode,Intent data)
  {
    super.onActivityResult(requestCode,resultCode,data);
    // Cancelled picks and other request codes are ignored, so the live camera scan continues.
    if(requestCode == SELECT_PICTURE_REQUESTCODE && resultCode == Activity.RESULT_OK)
    {
      Uri uri = data.getData();
      UCMLog.i(TAG,"selectPicture uri " + uri);
      Bitmap bitmap = null;
      Bitmap blurBitmap = null;

      try
      {
        // Loaded sampled down but never below 800 on either side; see safeDecodeStream.
        bitmap = safeDecodeStream(uri,800,800);
        Result result = null;
        // Decode failures on the first attempt are swallowed here so that the blurred retry still
        // runs.
        try
        {
          result = decodeQrCode(bitmap);
        }
        catch(FormatException | ChecksumException | NotFoundException e)
        {
          e.printStackTrace();
        }

        if(result != null && !TextUtils.isEmpty(result.getText()))
        {
          handleDecode(result,null);
        }
        else
        {
          // Retry on a slightly blurred copy of the picture
          blurBitmap = BitmapUtil.fastBlur(bitmap,1.0f,5);
          // Exceptions from this second attempt reach the outer catch, which shows the invalid-QR
          // dialog.
          result = decodeQrCode(blurBitmap);

          if(result != null && !TextUtils.isEmpty(result.getText()))
          {
            handleDecode(result,null);
          }
          else
          {
            showErrorDialog(getString(R.string.invalid_qr),true);
          }
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
        showErrorDialog(getString(R.string.invalid_qr),true);
      }
      finally
      {
        // Both bitmaps are recycled after handleDecode has run; only the Result text is passed on,
        // with a null bitmap.
        if(bitmap != null && !bitmap.isRecycled())
        {
          bitmap.recycle();
        }
        if(blurBitmap != null && !blurBitmap.isRecycled())
        {
          blurBitmap.recycle();
        }
      }
    }
  }

  /**
   * Returns null when no bitmap could be loaded. Otherwise the pixels go through a luminance
   * source and HybridBinarizer into QRCodeReader with a UTF-8 character-set hint, which throws
   * NotFoundException when no code is found.
   */
  private Result decodeQrCode(Bitmap bitmap) throws FormatException,ChecksumException,NotFoundException
  {
    if(bitmap == null)
    {
      return null;
    }
    UCMLog.i(TAG,"bitmap size:" + bitmap.getByteCount());
    Hashtable<DecodeHintType,Object> hints = new Hashtable<>();
    hints.put(DecodeHintType.CHARACTER_SET,"utf-8");
    RGBLuminanceSource source = new RGBLuminanceSource(bitmap);
    BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
    QRCodeReader reader = new QRCodeReader();
    return reader.decode(bitmap1,hints);
  }

  /**
   * Decode a bitmap with the given uri, sampled down to save memory while
   * loading the image. If the given bitmap is smaller than the target
   * request, it is decoded without sampling. The outWidth and outHeight
   * after decoding may not match the request exactly.
   * 
   * @param uri
   * The uri to the bitmap
   * @param reqWidth
   * The requested width of the decoded bitmap. If set this to <= 0,
   * decode with no sampling.
   * @param reqHeight
   * The requested height of the decoded bitmap. If set this to <= 0,
   * decode with no sampling.
   * @return The decoded bitmap.
   */
  protected Bitmap safeDecodeStream(Uri uri,int reqWidth,int reqHeight) throws FileNotFoundException
  {
    // Stays 1 when both requested sizes are 0 or less, so the picture is decoded at full size.
    int inSampleSize = 1;
    BitmapFactory.Options options = new BitmapFactory.Options();
    ContentResolver resolver = getContentResolver();
    if(reqWidth > 0 || reqHeight > 0)
    {
      options.inJustDecodeBounds = true;
      // The stream is opened twice because the bounds pass consumes it; that pass only reads the
      // header to fill outWidth and outHeight.
      BufferedInputStream boundsStream = new BufferedInputStream(resolver.openInputStream(uri),16 * 1024);
      BitmapFactory.decodeStream(boundsStream,null,options);
      CloseableUtils.close(boundsStream);
      int width = options.outWidth;
      int height = options.outHeight;
      UCMLog.i(TAG,"bitmap original width:" + width + "  height:" + height);

      // Halves while the next halving still meets each positive request. For a 4000x3000 picture
      // with 800x800: 2000x1500 fits, so inSampleSize becomes 2; 1000x750 fails on height, so
      // sampling stops at 2.
      while((reqWidth <= 0 || width / 2 >= reqWidth) && (reqHeight <= 0 || height / 2 >= reqHeight))
      {
        width /= 2;
        height /= 2;
        inSampleSize *= 2;
      }
    }
    options.inJustDecodeBounds = false;
    // RGB_565 uses 2 bytes per pixel instead of 4, halving the memory the decode needs.
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    options.inPurgeable = true;
    options.inInputShareable = true;
    options.inSampleSize = inSampleSize;
    UCMLog.i(TAG,"bitmap compress ratio:" + inSampleSize);
    BufferedInputStream pixelStream = new BufferedInputStream(resolver.openInputStream(uri),16 * 1024);
    Bitmap bitmap = BitmapFactory.decodeStream(pixelStream,null,options);
    CloseableUtils.close(pixelStream);
    UCMLog.i(TAG,"bitmap compress width:" + options.outWidth + "  height:" + options.outHeight);
    return bitmap;
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    SurfaceView surfaceView = (SurfaceView)findViewById(R.id.preview_view);
    SurfaceHolder surfaceHolder = surfaceView.getHolder();

    // A surface that survived the last pause can be used at once; otherwise surfaceCreated opens
    // the camera when the new surface arrives.
    if(hasSurface)
    {

      initCamera(surfaceHolder);
    }
    else
    {
      surfaceHolder.addCallback(this);
    }
    decodeFormats = null;
    characterSet = null;

    playBeep = true;
    AudioManager audioService = (AudioManager)getSystemService(AUDIO_SERVICE);
    // The beep is only enabled in normal ringer mode, while vibration is enabled on every resume.
    if(audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
    {
      playBeep = false;
    }
    // MediaPlayer.prepare blocks, so the beep player is set up off the UI thread.
    ThreadManager.execute(new Runnable()
    {
      @Override
      public void run()
      {
        initBeepSound();
      }
    });
    vibrate = true;
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    // Decoding stops first so no frame is handled while the camera is being closed.
    if(handler != null)
    {
      handler.quitSynchronously();
      handler = null;
    }
    // Set before the close task is queued so that an initCamera running first can close the driver
    // itself and turn the task into a no-op.
    mCloseDriverPending = true;
    ThreadManager.execute(new Runnable()
    {
      @Override
      public void run()
      {
        synchronized(mCameraLock)
        {
          if(!mCloseDriverPending)
          {
            return;
          }
          mCloseDriverPending = false;
          CameraManager.get().closeDriver();
          // After releasing the camera, broadcasts camera_ready with is_ready true, restricted to
          // this app's own package.
          Intent intent = new Intent("com.cynonex.wave.sdk.action.camera_ready");
          intent.setPackage(MipcaCaptureActivity.this.getPackageName());
          intent.putExtra("is_ready",true);
          MipcaCaptureActivity.this.sendBroadcast(intent);
        }
      }
    });
  }

  @Override
  protected void onDestroy()
  {
    inactivityTimer.shutdown();
    // Cancels any scan-login request still tagged with this activity.
    ScanPCLoginUtils.cancelTag(this);
    if(mediaPlayer != null)
    {
      mediaPlayer.release();
      mediaPlayer = null;
    }
    super.onDestroy();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder,int format,int width,int height)
  {

  }

  public boolean isValidUrl(String url)
  {
    boolean valid = false;
    try
    {
      Uri uri = Uri.parse(url);
      if(uri.getScheme() != null)
      {
        if(URLUtil.isNetworkUrl(url))
        {
          valid = true;
        }
      }
    }
    catch(Exception e)
    {
    }
    return valid;
  }

  private boolean toJoin(GSWaveLink link)
  {
    // With an empty conference link, nothing is started and false is returned so that handleDecode
    // tries its remaining routes.
    if(!TextUtils.isEmpty(link.getConfLink()))
    {
      UCMLog.d("link :" + link);
      Intent intent = new Intent(this,JoinUrlActivity.class);
      intent.putExtra("isQRCode",true);
      intent.putExtra("qr_link",link.getConfLink());
      intent.putExtra("qr_psd",link.getPassword());
      startActivity(intent);
      finish();
      return true;
    }
    return false;
  }

  /**
   * Handler scan result
   *
   * @param result
   */
  public void handleDecode(Result result,Bitmap bitmap)
  {
    String resultString = result.getText();
    UCMLog.d("handleDecode :" + resultString);
    // Resets the inactivity timer and beeps or vibrates for every decode, even when the text turns
    // out empty.
    inactivityTimer.onActivity();
    playBeepSoundAndVibrate();
    if(TextUtils.isEmpty(resultString))
    {
      showErrorDialog(getString(R.string.invalid_qr),true);
      return;
    }

    if(isE2ee)
    {
      Intent intent = new Intent();
      intent.putExtra("result",resultString);
      setResult(Activity.RESULT_OK,intent);
      finish();
      return;
    }
    // Temporary chat links are rejected here with a dialog asking the user to scan them with
    // another app.
    if(Common.isTempChatLink(resultString))
    {
      showErrorDialog(getString(R.string.please_use_other_app_scan),true);
      return;
    }
    boolean validUrl = isValidUrl(resultString);
    UCMLog.d("handleDecode validUrl:" + validUrl);
    if(validUrl)
    {
      // Closes any open join screens before starting a fresh JoinUrlActivity with the scanned URL.
      ActivityManage.finishAllJoinActivity();
      Intent intent = new Intent(this,JoinUrlActivity.class);
      intent.putExtra("isQRCode",true);
      intent.putExtra("qr_link",resultString);
      startActivity(intent);
      finish();
    }
    else
    {
      // Non-URL text is passed through the native decrypt call together with its length; the
      // resulting XML is parsed into a GSWaveLink, a GSWaveLogin or another object.
      String resultXml = PhoneJNI.instance().gui_callback_decrypt(resultString,resultString.length());
      UCMLog.d("ccdhandleDecode :" + resultXml);
      Object obj = ConfigHelper.doConfigXmlParser(resultXml);
      if(obj != null)
      {
        // From a meeting only link objects are acted on; logins and any link without a conference
        // link fall through.
        if(isFromMeeting)
        {
          if(obj instanceof GSWaveLink && toJoin((GSWaveLink)obj))
          {
            return;
          }
        }
        else if(obj instanceof GSWaveLink)
        {
          if(toJoin((GSWaveLink)obj))
          {
            return;
          }
        }
        else if(obj instanceof GSWaveLogin)
        {
          if(mIsScanAll)
          {
            //do nothing
          }
          else
          {
            GSWaveLogin gsWaveLogin = (GSWaveLogin)obj;
            UCMLog.d("login :" + gsWaveLogin);
            // All three fields must be non-empty; otherwise handling falls through to the JSON
            // check.
            if(!TextUtils.isEmpty(gsWaveLogin.getHttpURL()) && !TextUtils.isEmpty(gsWaveLogin.getUser()) && !TextUtils.isEmpty(gsWaveLogin.getPassword()))
            {
              try
              {
                // LoginActivity is looked up by name; if the class is absent the error is logged
                // and the method still returns without a dialog.
                Class<?> loginActivity = Class.forName("com.cynonex.wave.ucm.ui.login.LoginActivity");
                Intent loginIntent = new Intent(this,loginActivity);
                loginIntent.putExtra("isQRCode",true);
                loginIntent.putExtra("server",gsWaveLogin.getHttpURL());
                loginIntent.putExtra("account",gsWaveLogin.getUser());
                loginIntent.putExtra("psd",gsWaveLogin.getPassword());
                startActivity(loginIntent);
                finish();
              }
              catch(ClassNotFoundException e)
              {
                e.printStackTrace();
              }
              return;
            }
          }
        }
      }
      // Scan login needs JSON with a non-empty qrId and a stored UCM cookie, and is skipped when
      // coming from a meeting. Text that is not JSON throws and is logged, and handling continues.
      String qrId="";
      try{
        JSONObject jsonObject=new JSONObject(resultString);
        qrId=jsonObject.optString("qrId");
        if(!TextUtils.isEmpty(qrId) && !TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(this))){
          if(!isFromMeeting)
          {
            scanLogin(qrId);
            return;
          }
        }
      }catch(JSONException e){
        e.printStackTrace();
      }
      // An E2EE key import with key, user ID and server ID, a stored cookie and no meeting origin
      // returns the raw text to the caller; anything else ends in the invalid-QR dialog.
      E2eeImportBean e2eeImportBean=ChatHelper.importE2eeKey(resultString);
      if(!isFromMeeting&&!TextUtils.isEmpty(e2eeImportBean.getE2eeKey())&&!TextUtils.isEmpty(e2eeImportBean.getUserId())&&!TextUtils.isEmpty(e2eeImportBean.getServerId())&&!TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(mContext))){
        {
          Intent intent = new Intent();
          intent.putExtra("result",resultString);
          setResult(Activity.RESULT_OK,intent);
          finish();
        }
      }
      else{
        showErrorDialog(getString(R.string.invalid_qr),true);
      }
    }
  }

  @Override
  public void onBackPressed()
  {
    // While a scan-login request is running (progress bar shown), back cancels that request and
    // hides the bar instead of leaving the screen.
    if(mProgressBar.getVisibility() == View.VISIBLE)
    {
      mProgressBar.setVisibility(View.GONE);
      ScanPCLoginUtils.cancelTag(this);
    }
    else
    {
      super.onBackPressed();
    }
  }

  private void initCamera(SurfaceHolder surfaceHolder)
  {
    synchronized(mCameraLock)
    {
      // A close still pending from onPause is done here under the lock, so the old driver is
      // released before it is reopened.
      if(mCloseDriverPending)
      {
        CameraManager.get().closeDriver();
        mCloseDriverPending = false;
      }
      try
      {
        CameraManager.get().openDriver(surfaceHolder);
        // The decode handler is created only once per resume, after the driver has opened.
        if(handler == null)
        {
          handler = new CaptureActivityHandler(this,decodeFormats,characterSet);
        }
      }
      catch(Exception e)
      {
        e.printStackTrace();
        // Any failure to open the camera shows a toast and ends the screen.
        showToast(R.string.initcamarafail);
        finish();
        UCMLog.d(TAG,"vvvvvvvvv Exception:" + e);
      }
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder)
  {
    // The flag keeps a repeated callback from opening the camera twice.
    if(!hasSurface)
    {
      hasSurface = true;
      initCamera(holder);
    }

  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder)
  {
    // Only the flag is cleared; closing the camera is left to onPause.
    hasSurface = false;

  }

  public ViewfinderView getViewfinderView()
  {
    return viewfinderView;
  }

  public Handler getHandler()
  {
    return handler;
  }

  public void drawViewfinder()
  {
    viewfinderView.drawViewfinder();

  }

  private void initBeepSound()
  {
    // Built only when beeping is enabled and no player exists yet; on an IOException the player is
    // dropped, so later scans stay silent.
    if(playBeep&&mediaPlayer == null)
    {
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      mediaPlayer = new MediaPlayer();
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      mediaPlayer.setOnCompletionListener(beepListener);

      AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
      try
      {
        mediaPlayer.setDataSource(file.getFileDescriptor(),file.getStartOffset(),file.getLength());
        file.close();
        mediaPlayer.setVolume(BEEP_VOLUME,BEEP_VOLUME);
        mediaPlayer.prepare();
      }
      catch(IOException e)
      {
        mediaPlayer = null;
      }
    }
  }

  /**
   * When the beep has finished playing, rewind to queue up another one.
   */
  private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener()
  {
    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
      // Rewinds so that the next start plays the beep from the beginning.
      mediaPlayer.seekTo(0);
    }
  };

  private void playBeepSoundAndVibrate()
  {
    // The beep plays only if the player was prepared successfully.
    if(playBeep&&mediaPlayer != null)
    {
      mediaPlayer.start();
    }
    if(vibrate)
    {
      Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
      vibrator.vibrate(VIBRATE_DURATION);
    }
  }

  private void showToast(int message)
  {
    Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
  }

  /**
   * Opens ConfirmLoginActivity, looked up by name, passing the scanned qrId under "qrId", and then
   * closes this screen.
   */
  public void jumpToConfirm(String url)
  {
    try
    {
      Class<?> loginActivity = Class.forName("com.cynonex.wave.ucm.ui.welcome.scan.ConfirmLoginActivity");
      Intent intent = new Intent(this,loginActivity);
      intent.putExtra("qrId",url);
      startActivity(intent);
      finish();
    }
    catch(ClassNotFoundException e)
    {
      e.printStackTrace();
    }
  }

  public void scanLogin(String url)
  {
    UCMLog.d("ucmVersion :" + HttpManager.instance(this).getUcmVersion(0));
    UCMLog.d("qrId :" + url);
    // The server must support scan login; otherwise a dialog without the title message is shown
    // and nothing is sent.
    if(!HttpManager.instance(mContext).isUCMFp11())
    {
      showErrorDialog(getString(R.string.server_unsupported_scan_login),false);
      return;
    }
    mProgressBar.setVisibility(View.VISIBLE);
    // The qrId is sent to the IM service; the callbacks may run off the UI thread, so UI changes
    // are posted with runOnUiThread.
    ScanPCLoginUtils.sendInformationToIM(MipcaCaptureActivity.this,url,"",false,new Callback()
    {
      @Override
      public void onFailure(Call call,IOException e)
      {
        UCMLog.d(TAG,"sendInformationToIM Fail");
        mContext.runOnUiThread(() -> {
          ScanPCLoginUtils.error(mContext);
          // Restart the preview after 3 s so the user can scan again. This is skipped when the
          // decode handler is gone because the screen has been paused.
          if(handler != null)
          {
            handler.sendEmptyMessageDelayed(R.id.restart_preview,3000);
          }
          mProgressBar.setVisibility(View.GONE);
        });
      }

      @Override
      public void onResponse(Call call,Response response) throws IOException
      {
        if(response.code() == 200)
        {
          try
          {
            // A 200 response must carry an "im" object; a missing one throws JSONException and
            // shows the generic scan-login error.
            JSONObject jsonImObject = new JSONObject(response.body().string()).getJSONObject("im");
            int errorCode = jsonImObject.optInt("errorCode");
            // The server ID is the part of the qrId after its first '-'. For example, "abc-42"
            // yields "42"; with no '-' the index is -1 and the whole qrId is used. It must equal
            // the IM server's serverId.
            int index = url.indexOf('-');
            String serverId = url.substring(index + 1);
            String imServerId = jsonImObject.optString("serverId","");
            UCMLog.d(TAG,"serverId :" + serverId);
            UCMLog.d(TAG,"imServerId :" + imServerId);
            UCMLog.d(TAG,"sendInformationToIM success errorCode :" + errorCode);
            if(!imServerId.equals(serverId))
            {
              runOnUiThread(new Runnable()
              {
                @Override
                public void run()
                {
                  mProgressBar.setVisibility(View.GONE);
                  showErrorDialog(getString(R.string.server_different_error),false);
                }
              });
              return;
            }
            // Error code 0 leads to the confirm screen; any other code is mapped to a server error
            // message.
            if(errorCode == 0)
            {
              jumpToConfirm(url);
            }
            else
            {
              mContext.runOnUiThread(() -> {
                showErrorDialog(ErrorCode.getServerErrorCode(MipcaCaptureActivity.this,errorCode),false);
              });
            }
          }
          catch(JSONException e1)
          {
            e1.printStackTrace();
            ScanPCLoginUtils.error(mContext);
          }
        }
        else
        {
          // A non-200 response is closed without reading its body and reported through the generic
          // error.
          response.close();
          ScanPCLoginUtils.error(mContext);
        }
        // Hides the progress bar after every path of the response except the server-mismatch one,
        // which hides it itself and returns early.
        mContext.runOnUiThread(() -> {
          mProgressBar.setVisibility(View.GONE);
        });
      }
    });
  }

  public void showErrorDialog(String tip,boolean isShowTip)
  {
    // A single Dialog is reused, but its content view is inflated again for each call.
    if(mDialog == null)
    {
      mDialog = new Dialog(this);
    }

    View dv = LayoutInflater.from(this).inflate(R.layout.dialog_scan_error,null);
    TextView tvSubTip = (TextView)dv.findViewById(R.id.tv_dialog_sub_message);
    tvSubTip.setText(tip);
    // Dismissing the dialog also asks the decode handler to restart the preview so that scanning
    // resumes.
    dv.findViewById(R.id.tv_dialog_cancel).setOnClickListener(v -> {
      this.handler.sendEmptyMessage(R.id.restart_preview);
      this.dismissBottomDialog();
    });
    dv.setBackgroundResource(R.drawable.default_dialog_background);
    ((TextView)dv.findViewById(R.id.tv_dialog_message)).setVisibility(isShowTip ? View.VISIBLE : View.GONE);
    mDialog.setContentView(dv);
    // A transparent window background lets the layout's own rounded background show.
    mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    mDialog.setCanceledOnTouchOutside(false);
    mDialog.show();
  }

  /**
   * Returns true only when a dialog existed and was showing, and was then dismissed.
   */
  protected boolean dismissBottomDialog()
  {
    if(mDialog == null)
    {
      return false;
    }

    if(!mDialog.isShowing())
    {
      return false;
    }

    mDialog.dismiss();
    return true;
  }
  
  @Override
  public void finish() {
    // Repeated finish calls, as can happen when several routes in handleDecode end the screen, are
    // ignored once finishing has begun.
    if (isFinishing()) {
      return;
    }
    super.finish();
  }

  @Override
  protected boolean autoSetupRotation()
  {
    return false;
  }
}

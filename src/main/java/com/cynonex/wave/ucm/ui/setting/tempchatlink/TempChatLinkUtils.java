/*
 * Static helpers for temporary chat link images and text: saving a bitmap as PNG, rasterizing a
 * drawable, building a QR code with ZXing, and formatting a custom link. createQRCode renders the
 * ZXing bit matrix into an ARGB pixel array and passes an optional logo to addLogo. addLogo clears
 * a square in the center of the code and draws a scaled-down logo inside it.
 */
package com.cynonex.wave.ucm.ui.setting.tempchatlink;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.cynonex.wave.ucm.common.UCMLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * temporary chat quick link tool
 */
public class TempChatLinkUtils {
	public static final String TAG = TempChatLinkUtils.class.getSimpleName();

	/**
	 * Save picture
	 * @param bitmap bitmap
	 * @param path Save path
	 * @return success or not
	 */
	public static boolean saveBitmap(Bitmap bitmap, File path) {
		// try-with-resources closes the stream on both paths; the quality value 100 has no effect
		// for lossless PNG.
		try (FileOutputStream outputStream = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			outputStream.flush();

			return true;
		} catch (IOException e) {
			e.printStackTrace();
			UCMLog.i(TAG, "saveBitmap error: " + e.getMessage());
		}
		return false;
	}

	/**
	 * Returns null for a null drawable or for a non-positive intrinsic size, such as a drawable
	 * that reports -1.
	 */
	public static Bitmap drawableToBitmap(final Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		int drawableWidth = drawable.getIntrinsicWidth();
		int drawableHeight = drawable.getIntrinsicHeight();
		Bitmap bitmap = null;
		if (drawableWidth <= 0 || drawableHeight <= 0) {
			return bitmap;
		}
		// Opaque drawables use RGB_565 to halve memory, and all others keep alpha with ARGB_8888.
		bitmap = Bitmap.createBitmap(drawableWidth, drawableHeight,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565
		);
		Canvas canvas = new Canvas(bitmap);
		// Without explicit bounds the drawable may draw at zero size, so it is set to its
		// intrinsic size.
		drawable.setBounds(0, 0, drawableWidth, drawableHeight);
		drawable.draw(canvas);
		return bitmap;
	}

	public static Bitmap createQRCode(String content, int desiredWidth, int desiredHeight, Bitmap logo) {
		try {
			// A null or empty content string returns null without encoding.
			if (content == null || "".equals(content)) {
				return null;
			}
			Map<EncodeHintType, Object> hints = new HashMap<>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// Level Q can recover roughly a quarter of the codewords, which leaves room for the
			// logo covering the center.
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
			// Zero margin means no quiet zone, so the code fills the whole requested size.
			hints.put(EncodeHintType.MARGIN, 0);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,
					desiredWidth, desiredHeight, hints
			);
			// The array starts zeroed, which is fully transparent, so only dark modules get opaque
			// black. Light modules stay transparent rather than white. With width 300, module (10,
			// 2) lands at index 2*300+10 = 610.
			int[] pixels = new int[desiredWidth * desiredHeight];
			for (int y = 0; y < desiredHeight; y++) {
				for (int x = 0; x < desiredWidth; x++) {
					if (matrix.get(x, y)) {
						pixels[y * desiredWidth + x] = 0xff000000;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, desiredWidth, 0, 0, desiredWidth, desiredHeight);
			if (logo != null) {
				addLogo(bitmap, logo);
			}
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Add logo to the QRcode
	 * @param src Source bitmap
	 * @param logo logo bitmap
	 */
	private static void addLogo(Bitmap src, Bitmap logo) {
		if (src == null) {
			return;
		}
		if (logo == null) {
			return;
		}
		// obtaining source, logo width and height
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		int logoWidth = logo.getWidth();
		int logoHeight = logo.getHeight();

		if (srcWidth <= 0 || srcHeight <= 0) {
			return;
		}
		if (logoWidth <= 0 || logoHeight <= 0) {
			return;
		}
		//the cleared logo area is 1/6 of the QRcode width, the logo fills 80% of it
		float logoArea = srcWidth * 1.0f / 6;
		float scaleFactor = logoArea / logoWidth * 0.8f;
		Matrix matri = new Matrix();
		matri.postScale(scaleFactor, scaleFactor);
		Bitmap aimLogo = Bitmap.createBitmap(logo, 0, 0, logoWidth, logoHeight, matri, true);
		try {
			Canvas canvas = new Canvas(src);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x00ffffff);
			// CLEAR mode makes the rectangle transparent whatever the paint color, which removes
			// the modules under the logo.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			// Centers the cleared square; it is sized from the width only, so a non-square code
			// still gets a square hole.
			float left = (srcWidth - logoArea) / 2f;
			float top = (srcHeight - logoArea) / 2f;
			float right = left + logoArea;
			float bottom = top + logoArea;
			canvas.drawRect(left, top, right, bottom, paint);
			// Centers the scaled logo inside the cleared square.
			canvas.drawBitmap(aimLogo, (srcWidth - aimLogo.getWidth()) / 2f, (srcHeight - aimLogo.getHeight()) / 2f,
					null
			);
		} catch (Exception e) {
			e.getStackTrace();
		}
		// Frees the scaled copy once it has been drawn into src.
		if (!aimLogo.isRecycled()) {
			aimLogo.recycle();
		}

	}

	/**
	 * For example, base "host" and id "abc" give "host/userChat#abc".
	 */
	public static String createCustomLink(String finalUrl, String chatLinkId) {
		return String.format("%s/userChat#%s", finalUrl, chatLinkId);
	}

}

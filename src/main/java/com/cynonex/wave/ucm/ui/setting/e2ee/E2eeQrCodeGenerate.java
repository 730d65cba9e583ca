/*
 * Renders text as a QR code Bitmap with ZXing. Optional charset, error-correction and margin hints
 * go to QRCodeWriter, and the resulting module matrix is copied pixel by pixel into an ARGB_8888
 * bitmap using two caller-supplied colours. Empty content, a negative size or a WriterException
 * return null.
 */
package com.cynonex.wave.ucm.ui.setting.e2ee;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class E2eeQrCodeGenerate {


    /**
     * 生成二维码Bitmap
     *
     * @param content 内容
     * @param widthPix 宽度
     * @param heightPix 高度
     * @param character_set 编码方式（一般使用UTF-8）
     * @param error_correction 容错级别（一般为H）
     * @param margin 空白边距（二维码与边框的空白区域）
     * @param color_black 黑色色块
     * @param color_white 白色色块
     * @return Bitmap
     */
    public static Bitmap generateQRCodeBitmap(String content , int widthPix , int heightPix ,
                                              String character_set , String error_correction ,
                                              String margin , int color_black , int color_white) {
        /* 判断输入参数是否合格 */
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // Only negative sizes are rejected here.
        if (widthPix < 0 || heightPix < 0) {
            return null;
        }

        try {
            /* 1.设置二维矩阵的一些特性 */
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            // 设置字符编码类型
            if (!TextUtils.isEmpty(character_set)) {
                // Each hint is added only when non-empty, so ZXing's defaults apply to any hint
                // left empty.
                hst.put(EncodeHintType.CHARACTER_SET, character_set);
            }
            // 设置容错级别
            if (!TextUtils.isEmpty(error_correction)) {
                hst.put(EncodeHintType.ERROR_CORRECTION, error_correction);
            }
            // 设置空白边距的宽度
            if (!TextUtils.isEmpty(margin)) {
                hst.put(EncodeHintType.MARGIN, margin);
            }

            /* 2、使用ZXing的QRCodeWriter类，调用encode()方法，获得二维码矩阵信息 */
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            // QRCodeWriter scales the code to at least widthPix by heightPix, so the loops below
            // stay inside the matrix.
            BitMatrix bitMatrix = qrCodeWriter.encode(content , BarcodeFormat.QR_CODE , widthPix ,
                    heightPix , hst);

            /* 3、将二维码矩阵转换为一维像素数组（也就是一直横着排） */
            int[] pixels = new int[widthPix * heightPix];

            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (bitMatrix.get(x , y)) {
                        // Row-major index: pixel (x, y) goes to y * widthPix + x, so x=3, y=2 at
                        // width 100 lands at 203.
                        pixels[y * widthPix + x] = color_black;
                    } else {
                        pixels[y * widthPix + x] = color_white;
                    }
                }
            }

            /* 4、新建一个指定参数的Bitmap对象，并且根据像素数组设置Bitmap每个像素点的颜色值 */
            Bitmap bitmap =
                    Bitmap.createBitmap(widthPix , heightPix , Bitmap.Config.ARGB_8888);
            // The stride equals widthPix because each run of widthPix array entries is exactly one
            // bitmap row.
            bitmap.setPixels(pixels , 0 , widthPix , 0 , 0 , widthPix , heightPix);

            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return null;
    }
}

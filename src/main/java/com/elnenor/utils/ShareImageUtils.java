/*
 * Builds share images: createQrBitmap renders a QR code with ZXing, scaleBitmap resizes uniformly,
 * and savePoster combines them into a 750-pixel-wide poster with the source image on top, fixed
 * text below and a bottom band holding the QR code for ShareConfig.shareAppUrl, a logo and a hint.
 * The poster is then written as a PNG and its saved path returned. createQrCode turns encoder
 * failures into null, and savePoster then leaves the QR band empty apart from its divider.
 */
package com.elnenor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.TypedValue;

import cn.garmevio.framework.FileCacheMgr;

import com.elnenor.camera21lite.R;
import com.elnenor.image.ImageEffects;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import app.share.ShareConfig;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

// 分享相关图片处理工具类
public class ShareImageUtils {
    // 生成二维码
    public static Bitmap createQrCode(String content, int width) {
        // Any exception from encoding or bitmap creation becomes a null return, so callers must
        // check the result.
        try {
            return createQrBitmap(content, width, Color.BLACK, Color.WHITE);
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap createQrBitmap(String content, int size, int foreColor, int backColor) throws WriterException {
        Hashtable<EncodeHintType, Object> hint = new Hashtable<>();
        // Medium error correction, UTF-8 so non-ASCII content encodes, and a zero margin so the
        // encoder adds no quiet zone; a border may be added below instead.
        hint.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        hint.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hint.put(EncodeHintType.MARGIN, "0");

        BitMatrix bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hint);
        int width = bitMatrix.getRowSize();
        // Pixel coordinates of the first and last dark modules; the top-left pair decides below
        // whether an extra white border is needed.
        int[] enclosingRectangle = bitMatrix.getBottomRightOnBit();
        int[] topLeftOfBarcode = bitMatrix.getTopLeftOnBit();
        width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();

        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (bitMatrix.get(x, y)) {
                    pixels[y * width + x] = foreColor;
                } else {
                    pixels[y * width + x] = backColor;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        bitmap.setPixels(pixels, 0, height, 0, 0, height, height);
        int sX = enclosingRectangle[0];
        int Ex = topLeftOfBarcode[0];
        int sY = enclosingRectangle[1];
        int Ey = topLeftOfBarcode[1];

        // If the code already starts more than 5 pixels in from the left or top edge, the matrix
        // bitmap has enough blank margin and is returned as is.
        if (5 < topLeftOfBarcode[0] || 5 < topLeftOfBarcode[1]) {
            return bitmap;
        }
        Bitmap temp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // Otherwise the code is shrunk onto a white size×size canvas with a 5-pixel border on each
        // side: for size 160 the scale is 150/160 = 0.9375, so the code spans pixels 5 to 155.
        float scale = (size - 10) * 1.0f / bitmap.getWidth();
        Canvas canvas = new Canvas(temp);
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        canvas.drawColor(Color.WHITE);
        m.postTranslate(5, 5);
        canvas.drawBitmap(bitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG));

        return temp;
    }

    // 调整图片大小
    public static Bitmap scaleBitmap(Bitmap src, int destWidth, int destHeight) {
        if (src != null) {
            int w = src.getWidth();
            int h = src.getHeight();
            // Both axes use the larger of the two ratios, so the result covers the target box and
            // may overshoot one side while keeping the aspect ratio: 1000×500 into 750×300 gives
            // ratios 0.75 and 0.6, keeps 0.75 and returns 750×375. A null source is returned
            // unchanged.
            float xScale = (float) destWidth / w;
            float yScale = (float) destHeight / h;
            if (xScale < yScale) {
                xScale = yScale;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(xScale, xScale);
            src = Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
        }
        return src;
    }

    // 保存分享底图
    public static String savePoster(Context context, Bitmap srcBitmap) {
        String url = ShareConfig.shareAppUrl;
        // Without a bitmap or a share URL to encode, nothing is drawn and null is returned.
        if (srcBitmap == null || TextUtils.isEmpty(url)) {
            return null;
        }

        int rectW = 750;
        float srcH = srcBitmap.getHeight();
        float srcW = srcBitmap.getWidth();
        // The image keeps its aspect ratio at 750 pixels wide: a 1500×2000 source divides by 2 and
        // gives rectH 1000.
        int rectH = (int) (srcH / (srcW / rectW));

        //根据样式重新生成图片
        Bitmap mainImg = scaleBitmap(srcBitmap, rectW, rectH);
        int h = mainImg.getHeight();
        mainImg.getWidth();
        //封面文字提示
        int extendH = 0;
        String title = "教你如何拍出大片的「构图线」";
        // extendH sums the space below the image; COMPLEX_UNIT_PX leaves text sizes unchanged, so
        // it is 264 + (36 + 26) + 3 × (24 + 16) + 48 = 494.
        extendH += 264;
        Paint paint = new Paint();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 36f, context.getResources().getDisplayMetrics()));
        extendH += paint.getTextSize() + 26;

        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 24f, context.getResources().getDisplayMetrics()));
        List<String> infoList = new ArrayList<>();
        infoList.add("      使用此构图线，即可简单方便地拍出如“示例图”般的照片。");
        infoList.add("更有自拍、他拍、情侣、闺蜜、生活、男友”等更多分类模板等你");
        infoList.add("使用！");
        if (infoList.size() > 0) {
            for (int i = 0; i < infoList.size(); i++) {
                extendH += paint.getTextSize();
                extendH += 16;
            }
        }
        //底部二维码文字
        extendH += 48;

        //总高度
        int dstH = rectH + extendH;
        // Width the background copy needs to keep the image's aspect ratio once stretched to the
        // full poster height; being wider than 750, it is drawn at the negative x (rectW - ww) / 2
        // so it is centered and cropped on both sides.
        float ww = dstH / (float) rectH * rectW;
        int ofsx = 0;
        //bitmap
        Bitmap my_bmp = Bitmap.createBitmap(rectW, dstH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(my_bmp);
        Paint paint2;
        int color = 0xff0f0f0f;//图片之外背景固定黑色
        paint = new Paint();
        Rect rect = new Rect(0, 0, my_bmp.getWidth(), my_bmp.getHeight());
        RectF rectF = new RectF(rect);
        float roundPx = 0;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // With a zero corner radius this fills the whole canvas with near-black.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        Bitmap tmpBmp = Bitmap.createBitmap(mainImg);
        // The background is made from mainImg via applyFakeGlass with the white_90 color and drawn
        // first, so the main image at the top and the text below sit over it.
        ImageEffects.applyFakeGlass(tmpBmp, CompatColorUtils.getColor(context,R.color.white_90));
        Bitmap dst = scaleBitmap(tmpBmp, (int) ww, dstH);
        canvas.drawBitmap(dst, (rectW - ww) / 2, ofsx, null);
        //主图
        canvas.drawBitmap(mainImg, ofsx, ofsx, null);
        //文字
        if (!TextUtils.isEmpty(title)) {
            paint2 = new Paint();
            paint2.setColor(Color.parseColor("#" + "ff" + "000000"));
            paint2.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 36f, context.getResources().getDisplayMetrics()));
            paint2.setFakeBoldText(true);
            paint2.setAntiAlias(true);

            // Title baseline is 88 pixels below the image; info lines start at h + 148 and step by
            // text size plus 16, i.e. 40 pixels each.
            canvas.drawText(title, (float) 40, h + 72 + 16, paint2);
        }
        if (infoList.size() > 0) {
            paint2 = new Paint();
            paint2.setColor(Color.parseColor("#" + "cc" + "000000"));
            paint2.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 24f, context.getResources().getDisplayMetrics()));
            paint2.setAntiAlias(true);
            for (int i = 0; i < infoList.size(); i++) {
                canvas.drawText(infoList.get(i), (float) 40, h + 72 + 36 + 40 + (paint2.getTextSize() + 16) * i, paint2);
            }
        }
        paint2 = new Paint();
        paint2.setColor(Color.parseColor("#" + "19" + "000000"));
        // Divider marking the top of the 216-pixel bottom band that holds the QR code, logo and
        // hint.
        canvas.drawLine(30, dstH - 216, 720, dstH - 218, paint2);

        //底部文字
        if (!TextUtils.isEmpty(url)) {
            Bitmap qr = createQrCode(url, 128 + 32);
            if (qr != null) {
                // Centers the code vertically in that band: for a 160-pixel code the top is dstH -
                // (28 + 160) = dstH - 188, leaving 28 pixels above and below; the outline below
                // uses the same box.
                canvas.drawBitmap(qr, 40, dstH - ((216 - qr.getHeight()) / 2 + qr.getHeight()), null);

                Paint paint3 = new Paint();
                paint3.setColor(0xffcccccc);
                paint3.setStrokeWidth(2);
                paint3.setStyle(Paint.Style.STROKE);
                canvas.drawRect(new RectF(40, dstH - ((216 - qr.getHeight()) / 2 + qr.getHeight()), qr.getWidth() + 40, dstH - ((216 - qr.getHeight()) / 2 + qr.getHeight()) + qr.getHeight()), paint3);

                Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_activity_qr_code);
                if (logo != null) {
                    int src_w = logo.getWidth();
                    int src_h = logo.getHeight();
                    int szl = ScreenScaleUtils.scaleByWidth1920Ratio(58);//高度
                    int szw = (int) (szl * 1.0f * src_w / src_h);
                    logo = scaleBitmap(logo, szw, ScreenScaleUtils.scaleByWidth1920Ratio(58));
                }
                if (logo != null) {
                    // Logo and hint text start 28 pixels right of the QR code, at x 228 for a
                    // 160-pixel code.
                    canvas.drawBitmap(logo, qr.getWidth() + 40 + 28, dstH - 142, null);
                }
                paint2 = new Paint();
                paint2.setColor(Color.parseColor("#" + "7f" + "000000"));
                paint2.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 22f, context.getResources().getDisplayMetrics()));
                paint2.setAntiAlias(true);

                canvas.drawText("长按识别二维码，看更多好看实用的构图线",
                        qr.getWidth() + 40 + 28, dstH - 75 + 20, paint2);
            }
        }

        canvas.save();
        canvas.restore();
        String path = FileCacheMgr.GetAppPath() + ".png";
        // saveBitmapToFile writes at quality 100, and the path it returns, not the requested one,
        // is what the caller gets.
        path = MediaUtils.saveBitmapToFile(context, my_bmp, path, 100, false);
        return path;
    }
}

/*
 * Static helpers that save and present media: they write bitmaps as JPEG files, register saved
 * images and videos with the MediaStore so galleries list them, and build file names that encode
 * aspect ratio and marks. They also supply touch-feedback and rotation/alpha animations, network
 * checks, color and time formatting, and a background task that measures or clears the cache. The
 * image save path runs saveBitmapToFile, then createImagePath and createImageName for the name,
 * then the JPEG writer, then addImageToGallery, insertImageToSystem and buildImageInfo for the
 * orientation value. Videos go through insertVideoToSystem, which reads metadata with getVideoInfo
 * and falls back to a media scan. The static density field is the only shared state; updateDensity
 * must run before scaleByDensity returns useful values.
 */
package com.elnenor.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Toast;

import androidx.annotation.FloatRange;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.garmevio.framework.EventCenter;
import cn.garmevio.imagecore.ImageUtils;
import cn.garmevio.imagecore.ImageUtils2Java;
import cn.garmevio.tianutils.CommonUtils;

import com.elnenor.content.cache.CacheCleaner;
import com.elnenor.framework.MyApplication;
import com.elnenor.setting.SettingStorage;
import com.tencent.bugly.crashreport.CrashReport;

import app.camera.ItemInfo;
import app.storage.ApiConfig;
import app.storage.AppPaths;
import app.storage.AppPreferences;
import app.tracking.UrlMacros;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 保存图片或视频辅助类
 */
public class MediaUtils {
    /**
     * Stays 0 until updateDensity is called; until then scaleByDensity returns 0 for every value
     * except 1, which it forces to 1.
     */
    public static float density;

    /**
     * Returns null for a null or recycled bitmap, or when the JPEG writer reports failure. The
     * name is a 14-digit timestamp followed by a random number in 0..9999.
     */
    public static String saveBitmapToCache(Context context, Bitmap bmp) {
        if (bmp == null || bmp.isRecycled()) {
            return null;
        }

        String dir = AppPaths.getRCacheDir();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String currentDate = dateFormat.format(new Date());
        // The random part is not zero-padded, so 42 yields "...42.jpg" and names vary in length;
        // two saves in the same second clash only if they draw the same number.
        String random = String.format(Locale.getDefault(), "%d", (int) (Math.random() * 10000));
        String path = dir + File.separator + currentDate + random + ".jpg";

        // 保存图片
        if (ImageUtils2Java.WriteJpgAndCount(bmp, 100, path) == 0) {
            // A zero return from the writer means the file was written at quality 100; any other
            // value falls through to null.
            return path;
        }
        return null;
    }

//======================================================================================================================
//    Density Utils
//======================================================================================================================

    public static int scaleByDensity(int value) {
        // Scales relative to a density of 2.0 and truncates toward zero. For example, density 3.0
        // with value 10 gives 15, and density 1.5 with value 1 gives 0.75, which truncates to 0.
        int result = (int) (value * density / 2);
        // Only an input of exactly 1 is kept from collapsing to 0; an input of 0 stays 0, and
        // negative inputs truncate toward zero.
        if (value == 1 && result == 0) {
            return 1;
        } else {
            return result;
        }
    }

//======================================================================================================================


    public static void updateDensity(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        //获取显示信息
        DisplayMetrics outMetrics = new DisplayMetrics();

        // Real metrics describe the full display, including areas taken by system bars; of these
        // values only density is kept, in the static field.
        display.getRealMetrics(outMetrics);
        int heightPixels = outMetrics.heightPixels;
        int widthPixels = outMetrics.widthPixels;
        density = outMetrics.density;
        int densityDpi = outMetrics.densityDpi;
    }

    /***
     * 插入图片信息以便系统刷新图库
     * @param context
     * @param filePath    图片本地路径
     */
    protected static synchronized Uri insertImageToSystem(Context context, String filePath) {
        // Static synchronized, so it shares the class lock with addImageToGallery, which calls it
        // while already holding that reentrant lock. It returns null when the file is missing,
        // when the resolver is null, or when the insert throws; a thrown exception is also posted
        // to the crash reporter.
        File file = new File(filePath);

        if (!file.exists()) {
            return null;
        }

        long currentTime = System.currentTimeMillis();
        ContentResolver localContentResolver = context.getContentResolver();
        // The ORIENTATION column is filled from index, the first value CommonUtils.GetImgInfo
        // returns for this file.
        int degree = buildImageInfo(filePath).index;
        long lSize = file.length();
        String displayName = file.getName();

        // Save the image record in a ContentValues map.
        ContentValues values = new ContentValues(7);
        // DATE_TAKEN is stored in milliseconds, while the two columns below expect seconds, hence
        // the division; 1,700,000,000,123 ms becomes 1,700,000,000.
        values.put(MediaStore.Images.Media.DATE_TAKEN, currentTime);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, currentTime / 1000);
        values.put(MediaStore.Images.Media.DATE_ADDED, currentTime / 1000);
        // "_data" is the raw file-path column, the same name as MediaColumns.DATA.
        values.put("_data", filePath);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.Media.ORIENTATION, degree);
        values.put(MediaStore.Images.Media.SIZE, lSize);

        // Get a handle to the Image database table.
        Uri videoTable = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // videoTable points at the external images table here; uri stays null unless the insert
        // returns a row.
        Uri uri = null;
        // Insert the record into the database, which a uri to the new record.
        try {
            if (localContentResolver != null) {
                uri = localContentResolver.insert(videoTable, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(new RuntimeException("InsertImgToSys exception", e));
        }
        return uri;
    }


    /**
     * Checking resolveActivity first avoids starting an intent no app can handle. When no handler
     * exists, the user sees a toast instead, and the chooser lets them pick among several
     * browsers.
     */
    public static void openUrlInBrowser(Context context, String strUrl) {
        Intent viewIntent = new Intent();
        viewIntent.setAction(Intent.ACTION_VIEW);
        viewIntent.setData(Uri.parse(strUrl));
        if (viewIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(Intent.createChooser(viewIntent, "请选择浏览器"));
        } else {
            ToastUtil.show(context, "请先下载浏览器", Toast.LENGTH_SHORT);
        }
    }


//============================================================================================================


    public static View.OnTouchListener createScaleAlphaTouchListener(@FloatRange(from = 0.0, to = 1.0) final float scale) {
        // On press, the view animates from a fixed 1 down to scale, and its alpha drops to
        // scale*2/3 over 100 ms; for example, 0.9 gives alpha 0.6. Release, cancel or outside
        // touches animate from the current values back to 1 over 200 ms, so a press that is still
        // animating does not jump.
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        AnimatorSet animatorSet = new AnimatorSet();
                        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(v, "scaleX", 1, scale);
                        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(v, "scaleY", 1, scale);
                        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(v, "alpha", 1, scale * 2 / 3);
                        animatorSet.play(scaleXAnimator).with(scaleYAnimator).with(alphaAnimator);
                        animatorSet.setDuration(100);
                        animatorSet.start();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Variables declared under ACTION_DOWN are in scope for every case of the
                        // switch but unassigned here, so each one is created anew.
                        animatorSet = new AnimatorSet();
                        scaleXAnimator = ObjectAnimator.ofFloat(v, "scaleX", v.getScaleX(), 1);
                        scaleYAnimator = ObjectAnimator.ofFloat(v, "scaleY", v.getScaleY(), 1);
                        alphaAnimator = ObjectAnimator.ofFloat(v, "alpha", v.getAlpha(), 1);
                        animatorSet.play(scaleXAnimator).with(scaleYAnimator).with(alphaAnimator);
                        animatorSet.setDuration(200);
                        animatorSet.start();
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // and click listeners still run.
                return false;
            }
        };
    }

    /**
     * Same press and release timing as createScaleAlphaTouchListener, but only scaleX and scaleY
     * change; alpha is left alone.
     */
    public static View.OnTouchListener createScaleTouchListener(@FloatRange(from = 0.0, to = 1.0) final float scale) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        AnimatorSet animatorSet = new AnimatorSet();
                        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(v, "scaleX", 1, scale);
                        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(v, "scaleY", 1, scale);
                        animatorSet.play(scaleXAnimator).with(scaleYAnimator);
                        animatorSet.setDuration(100);
                        animatorSet.start();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        animatorSet = new AnimatorSet();
                        scaleXAnimator = ObjectAnimator.ofFloat(v, "scaleX", v.getScaleX(), 1);
                        scaleYAnimator = ObjectAnimator.ofFloat(v, "scaleY", v.getScaleY(), 1);
                        animatorSet.play(scaleXAnimator).with(scaleYAnimator);
                        animatorSet.setDuration(200);
                        animatorSet.start();
                        break;
                }
                // Not consuming the event keeps clicks working on the view.
                return false;
            }
        };
    }


    /**
     * Sets alpha at once with no animation: 0.5 while pressed and 1 after release, cancel or an
     * outside touch.
     */
    public static View.OnTouchListener createAlphaTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // ACTION_MOVE is ignored, so the view stays dimmed while the finger slides
                        // until an up or cancel arrives.
                        v.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1f);
                        break;
                }
                return false;
            }
        };
    }


    /**
     * 视频文件扫描需要的信息
     */
    public static class VideoInfo2 {

        /**
         * Width and height are the raw encoded frame size from the metadata keys, before any
         * rotation; duration is in milliseconds.
         */
        public int width;
        public int height;
        public long duration;
    }


    /**
     * 获取视频信息
     *
     * @param path 视频文件路径
     * @return 返回 VideoInfo2，无信息返回null
     */
    @Nullable
    public static VideoInfo2 getVideoInfo(String path) {
        // Returns null when setDataSource or the metadata reads throw. A missing key comes back as
        // null, and Integer.valueOf then throws NumberFormatException.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        VideoInfo2 videoInfo = null;

        try {
            String width;
            String height;
            String duration;
            String degree;

            retriever.setDataSource(path);

            // 取图像真实的宽高
            width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            degree = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

            // The object is created before the numbers are parsed, so if a later parse throws, the
            // caller receives it with only the fields set so far.
            videoInfo = new VideoInfo2();
            videoInfo.width = Integer.valueOf(width);
            videoInfo.height = Integer.valueOf(height);
            videoInfo.duration = Long.valueOf(duration);

            int degree2 = Integer.valueOf(degree);


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The retriever is always released in finally; release is wrapped because it can
            // declare IOException.
            try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
        }

        return videoInfo;
    }

    /**
     * 将本地视频添加到手机系统相册
     *
     * @param context
     * @param filePath 文件本地路径
     */
    public static Uri insertVideoToSystem(Context context, String filePath) {
        // A missing file returns null without scanning. A row is inserted only when getVideoInfo
        // returns metadata, and its MIME type is always video/mp4, whatever the file holds.
        File file = new File(filePath);
        Uri uri = null;
        if (!file.exists()) {
            return uri;
        }

        VideoInfo2 videoInfo = getVideoInfo(filePath);
        if (videoInfo != null) {
            //得到文件的大小
            long lSize = file.length();
            String displayName = file.getName();
            long currentTime = System.currentTimeMillis();

            // Save the name and details of a video in a ContentValues map.
            ContentValues values = new ContentValues(11);
            values.put(MediaStore.Video.Media.DATA, filePath);
            values.put(MediaStore.Video.Media.TITLE, displayName);
            values.put(MediaStore.Video.Media.DURATION, videoInfo.duration);
            values.put(MediaStore.Video.Media.WIDTH, videoInfo.width);
            values.put(MediaStore.Video.Media.HEIGHT, videoInfo.height);
            values.put(MediaStore.MediaColumns.SIZE, lSize);
            values.put(MediaStore.Video.Media.DATE_TAKEN, currentTime);
            values.put(MediaStore.Video.Media.DISPLAY_NAME, displayName);
            // MediaStore date columns are in seconds, while DATE_TAKEN above is in milliseconds.
            values.put(MediaStore.Video.Media.DATE_MODIFIED, currentTime / 1000); // SECONDS
            values.put(MediaStore.Video.Media.DATE_ADDED, currentTime / 1000); // SECONDS
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

            // Get a handle to the Video database table.
            Uri videoTable = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            ContentResolver localContentResolver = context.getContentResolver();
            // Insert the record into the database, which a uri to the new record.
            if (localContentResolver != null) {
                try {
                    uri = localContentResolver.insert(videoTable, values);
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashReport.postCatchedException(new RuntimeException("fileScanVideo exception", e));
                }
            }
        }

        if (uri == null) {
            String[] paths = new String[]{filePath};
            String[] mimeTypes = new String[]{"video/*"};
            MediaScannerConnection.scanFile(context, paths, mimeTypes, new MediaScannerConnection.OnScanCompletedListener() {

                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        } else {
            // After a successful insert, the scan broadcast carries the new content uri rather
            // than the file path.
            Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(scannerIntent);
        }

        return uri;

    }


    /**
     * Both checks use the per-type getNetworkInfo, so only Wi-Fi and mobile links are considered;
     * other transports count as disconnected.
     */
    public static class NetworkUtils {
        /**
         * 判断手机是否有移动数据网络
         */
        public static boolean isMobileConnected(Context context) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileNetworkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return mobileNetworkInfo != null && mobileNetworkInfo.isConnected();
        }

        /**
         * 判断是否有网络连接
         */
        public static boolean isAnyNetworkConnected(Context context) {
            // Short-circuits: the mobile check runs only when Wi-Fi is not connected.
            return isWifiConnected(context) || isMobileConnected(context);
        }

        /**
         * 判断WiFi是否连接
         */
        public static boolean isWifiConnected(@NonNull Context context) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
        }
    }

    public static void setWindowAlpha(Float num, Context context) {
        // The context is cast to Activity, so any other Context throws ClassCastException; num is
        // unboxed, so null throws NullPointerException.
        android.view.WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = num;
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) context).getWindow().setAttributes(lp);
        // Dimming stays enabled for any alpha other than exactly 1f; only a full restore removes
        // FLAG_DIM_BEHIND.
        if (num == 1f) {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public static RotateAnimation createRotateAnimation() {
        // Defaults to one full turn per 1000 ms.
        return createRotateAnimation(1000);
    }

    public static RotateAnimation createRotateAnimation(int duration) {
        // Rotates 0 to 360 degrees around the view's centre, at a constant speed because of the
        // linear interpolator, and repeats until cleared; fillAfter false returns the view to its
        // unrotated state afterwards.
        RotateAnimation rotateAnimation = new RotateAnimation(
                // Start
                0,
                // End
                +360,
                // Type of pivot point for the X-coord.
                Animation.RELATIVE_TO_SELF,
                // Pivot points relative location in X-coord.
                0.5f,
                // Type of pivot point for the Y-coord.
                Animation.RELATIVE_TO_SELF,
                // Pivot points relative location in Y-coord.
                0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // 所用动画持续时长 单位毫秒
        rotateAnimation.setDuration(duration);
        // 动画播放次数
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        // 如果fillAfter的值为true，则动画执行后，控件将停留在执行结束时的状态;false不停留
        rotateAnimation.setFillAfter(false);
        return rotateAnimation;
    }

    /**
     * 构建透明度动画 AlphaAnimation, float fromAlpha, float toAlpha
     */
    public static AlphaAnimation createAlphaAnimation(float fromAlpha, float toAlpha, int duration) {
        // Linear fade between the given alphas over duration milliseconds; with fillAfter false,
        // the view reverts to its own alpha when the animation ends.
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        // 透明度动画 AlphaAnimation, float fromAlpha, float toAlpha
        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(false);
        return alphaAnimation;
    }

    public static String getStoragePath(Context context, String srcUrl) {
        // Delegates entirely to UrlMacros.replaceMacros with the given context and source URL.
        return UrlMacros.replaceMacros(context, srcUrl);
    }

    /**
     * Returns the bare Build.MODEL when the fingerprint is empty or UTF-8 encoding throws.
     * Otherwise the fingerprint is trimmed, has '-', ' ' and '/' turned into '_', and is
     * lowercased; then "MODEL, fingerprint" is URL-encoded. For example, model "M 1" with
     * fingerprint "a/b-c d" gives "M+1%2C+a_b_c_d".
     */
    private static String getDeviceModel() {
        String deviceModel = Build.MODEL;
        String fingerprint = Build.FINGERPRINT;
        if (!TextUtils.isEmpty(fingerprint)) {
            fingerprint = fingerprint.trim().replace("-", "_").replace(" ", "_").replace("/", "_").toLowerCase();
            try {
                deviceModel = URLEncoder.encode(Build.MODEL + ", " + fingerprint, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return deviceModel;
    }


    /**
     * 根据给定图片路径创建对应的 ItemInfo 对象。
     *
     * @param path 图片完整路径
     * @return 构建好的 ItemInfo 对象
     */
    public static ItemInfo buildImageInfo(String path) {
        // Label and tag both hold the path. Index and count are the first two entries of
        // CommonUtils.GetImgInfo, so that array must have at least two elements;
        // insertImageToSystem reads index as the orientation.
        ItemInfo info = new ItemInfo();

        info.label = path;
        info.tag = path;
        int[] nums = CommonUtils.GetImgInfo(path);
        info.index = nums[0];
        info.count = nums[1];
        return info;
    }

    /**
     * 将字符串解析成颜色
     * <p>
     * 支持 #FF0000、0xFF0000、FF0000 等多种形式
     */
    public static int parseColor(String colorStr) {
        // Null or empty input returns 0. Every "#" and lowercase "0x" is removed before the hex
        // parse, so "0X" and other non-hex text throw NumberFormatException.
        int dstColor = 0;
        if (!TextUtils.isEmpty(colorStr)) {
            String trim = colorStr.replace("#", "").replace("0x", "").trim();

            // do color convert
            long color = Long.parseLong(trim, 16);

            // add alpha
            // 0xaaaaaaaa -> 0xffrrggbb
            color |= 0xff000000;

            dstColor = (int) color;
        }
        return dstColor;
    }


    /**
     * 把以毫秒为单位的时间转换成00:00的字符串格式
     *
     * @param milliseconds 需要转换的时间
     */
    public static String formatTime(StringBuilder stringBuilder, Formatter formatter, long milliseconds) {
        // Adding 500 rounds to the nearest second: 59,600 ms gives "01:00", and 3,725,600 ms gives
        // 3726 s, shown as "1:02:06". Hours are not wrapped. The builder must be the formatter's
        // destination; clearing it stops output from piling up across calls, and toString returns
        // its contents.
        long seconds = (milliseconds + 500) / 1000;
        long sec = seconds % 60;
        long minutes = (seconds / 60) % 60;
        long hours = seconds / 3600;
        stringBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, sec).toString() : formatter.format("%02d:%02d", minutes, sec).toString();
    }


    /**
     * 判断屏幕坐标是否落在 View 的范围内
     */
    public static boolean isTouchInsideScreen(View v, float touchX, float touchY) {
        // Compares screen coordinates, such as raw event positions, with the view's on-screen
        // origin. Edges are inclusive, so a touch at left+width still counts as inside.
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        if (touchX < left || touchX > (left + v.getWidth())) {
            return false;
        }

        return !(touchY < top || touchY > (top + v.getHeight()));
    }


    /**
     * 判断上下文内容是否不合法 Context是否不合法
     * 如果直接使用 Context 为了逻辑严谨做如下判断，
     *
     * @param context
     * @return 合法返回false ,不合法返回true
     */
    public static boolean isContextInvalid(Context context) {
        // Only an Activity is checked for destroyed or finishing; any other non-null Context,
        // including a wrapper around an Activity, is treated as valid.
        return null == context
                || context instanceof Activity && isActivityInvalid((Activity) context);
    }

    /**
     * 判断上下文内容是否不合法
     *
     * @param activity
     * @return 合法返回false ，不合法返回true
     */
    public static boolean isActivityInvalid(Activity activity) {
        // True when the activity is null, already destroyed, or finishing.
        return null == activity || activity.isDestroyed() || activity.isFinishing();
    }

    /**
     * 打开问题反馈界面
     */
    public static void openFeedbackPage(@NonNull Activity context) {
        // Parameters go into a LinkedHashMap so the query keeps insertion order. Each value is
        // appended as "&key=value" without further encoding; only phone_type is pre-encoded by
        // getDeviceModel. Any Throwable is swallowed, so a failure simply opens nothing.
        try {
            // 在 LinkedHashMap 上面的参数上面输入有逻辑性，并且查看方便
            LinkedHashMap<String, Object> params = new LinkedHashMap<>();

            // Maximum heap in whole megabytes; 268,435,456 bytes becomes "256MB".
            String memory = Runtime.getRuntime().maxMemory() / 1024 / 1024 + "MB";

            String client_ver;
            ApiConfig instance = ApiConfig.getInstance(MyApplication.getInstance());
            {
                boolean isDebug = AppPreferences.isDebug(MyApplication.getInstance());
                // Debug builds send a fixed version string instead of the configured app version.
                client_ver = isDebug ? "88.8.8" : instance.GetAppVer();
            }

            params.put("client_ver", client_ver);
            params.put("os_ver", android.os.Build.VERSION.RELEASE);
            params.put("os_type", "android");
            params.put("phone_type", getDeviceModel());
            params.put("memory", memory);
            params.put("appname", "twentyone_camera_android");
            params.put("user_id", 0);

            StringBuilder builder = new StringBuilder();
            // Even the first pair starts with "&", and the result is appended directly to whatever
            // getReportUrl returns.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.append("&");
                builder.append(entry.getKey());
                builder.append("=");
                builder.append(entry.getValue());
            }

            CommonUtils.OpenBrowser(context,
                    instance.getReportUrl() + builder.toString(),
                    true);

        } catch (Throwable throwable) {
        }
    }


    /**
     * 获取图片的宽高比例
     */
    public static float getImageAspectRatio(String path) {
        // inJustDecodeBounds reads only the header, so no pixels are allocated. A 4000x3000 image
        // returns about 1.333, while a null path or a zero height returns 0.
        float scale = 0;
        if (path != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outHeight != 0) {
                scale = (float) options.outWidth / options.outHeight;
            }
        }
        return scale;
    }

    /**
     * 获取缓存，计算缓存大小，清除缓存
     */
    private static class CacheLoadTask extends AsyncTask<Void, Void, String> {

        /**
         * Chooses whether doInBackground clears the cache before measuring it.
         */
        private boolean clearFirst;
        /**
         * Kept until the task finishes; it may be null, in which case the result is dropped.
         */
        private EventCenter.OnEventListener listener;

        CacheLoadTask(boolean clearFirst, EventCenter.OnEventListener listener) {
            this.clearFirst = clearFirst;
            this.listener = listener;
        }

        @Override
        @MainThread
        protected void onPostExecute(String cache) {
            if (listener != null) {
                // Delivers event code 0 with a one-element array holding the size text, on the
                // main thread.
                listener.onEvent(0, new Object[]{cache});
            }
        }

        @Override
        @MainThread
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Clearing runs before measuring, so a clear request reports the size left afterwards.
            if (clearFirst) {
                CacheCleaner.clearCache(MyApplication.getInstance());
            }

            return CacheCleaner.getCacheSizeText(MyApplication.getInstance());
        }

    }

    /**
     * 加载缓存
     */
    public static void loadInBackground(EventCenter.OnEventListener listener) {
        // Each call starts a new task on AsyncTask's default executor; nothing is cleared, and
        // only the current size text is reported.
        new CacheLoadTask(false, listener).execute();
    }

    /**
     * 一键清除缓存
     */
    public static void clearInBackground(EventCenter.OnEventListener listener) {
        // Clears the cache in the background, then reports the remaining size to the listener.
        new CacheLoadTask(true, listener).execute();
    }

    /**
     * Returns null when the context or bitmap is null, when either dimension is 0, or when the
     * write fails. When dstPath is null, the name is derived from width/height, so 4000x3000 is
     * tagged 4:3.
     */
    public static String saveBitmapToFile(Context context, Bitmap bmp, @Nullable String dstPath, int quality, boolean addToGallery) {
        String saveFilePath = null;
        if (context != null && bmp != null && bmp.getWidth() > 0 && bmp.getHeight() > 0) {
            if (dstPath == null) {
                // 决定保存路径
                dstPath = createImagePath(context, (float) bmp.getWidth() / bmp.getHeight());
            }

            //保存
            Bitmap result;
            // Immutable or non-ARGB_8888 bitmaps are copied, so the writer always gets a mutable
            // ARGB_8888 bitmap and the caller's bitmap is not changed.
            if (!bmp.isMutable() || bmp.getConfig() != Bitmap.Config.ARGB_8888) {
                result = bmp.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                result = bmp;
            }

            if (ImageUtils.WriteJpg(result, quality, dstPath) == 0) {
                //把文件插入到系统图库
                if (addToGallery) {
                    MediaUtils.addImageToGallery(context, dstPath);
                }
                saveFilePath = dstPath;
            }

            //回收复制出来的图片
            if (result != bmp) {
                result.recycle();
            }

        }
        return saveFilePath;
    }

    /**
     * 插入图片信息以便系统刷新图库
     *
     * @param filePath 图片本地路径
     */
    public static synchronized void addImageToGallery(Context context, String filePath) {
        // Empty paths and missing files are skipped; the Uri from insertImageToSystem is
        // discarded, so callers cannot tell whether registration worked.
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            //把文件插入到系统图库 null失败 非Null成功
            insertImageToSystem(context, filePath);
        }
    }

    public static String createImagePath(Context context, float ratio) {
        // Joins the configured save directory with a name built with no mark and signature 0.
        return SettingStorage.getSettingInfoWithContext(context).getSaveDir()
                + File.separator + MediaUtils.createImageName(ratio, null, 0);
    }

    /**
     * Builds "MA" + 14-digit timestamp + 4-digit nonce + "-" + hex(signature) + ratio digit + "-"
     * + three 3-char hex marks + ".jpg". With no mark, signature 0 and a 4:3 ratio, the result is
     * "MA<time>00NN-01-000000000.jpg".
     */
    protected static String createImageName(float inRatio, IntTriple mark, int signature) {
        String date, nonce, authorMark = "000", ageAdjMark = "000", scaleMark = "000";
        Date nowDate;
        SimpleDateFormat mSimpleDateFormat;
        nowDate = new Date();
        mSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        date = mSimpleDateFormat.format(nowDate);
        // The nonce is 0..99, always shorter than 4 digits, so it is left-padded: 7 becomes
        // "0007".
        nonce = Integer.toString((int) (Math.random() * 100));
        if (nonce.length() < 4) {
            String tmp_str = "0000";
            nonce = tmp_str.substring(nonce.length()) + nonce;
        }
        int ratioMARK;
        // The ranges are open intervals around each ratio, roughly ±0.05. For example, 4000/3000 =
        // 1.333 gives 1, 1080/1920 = 0.5625 gives 5, and 2:1 matches none, giving 0.
        if (inRatio > 0.95 && inRatio < 1.05) ratioMARK = 3;          //1:1
        else if (inRatio > 1.2833334f && inRatio < 1.3833333f)
            ratioMARK = 1; //4:3
        else if (inRatio > 1.7277778f && inRatio < 1.8277777f)
            ratioMARK = 4; //16:9
        else if (inRatio > 0.7f && inRatio < 0.8f) ratioMARK = 2;     //3:4
        else if (inRatio > 0.5125f && inRatio < 0.6125f)
            ratioMARK = 5;//9:16
        else ratioMARK = 0;
        // Each of second, third and first is masked to its low 12 bits, written in lowercase hex
        // and padded to 3 chars, so 0x1A becomes "01a"; -1 or a null mark gives "000".
        if (mark != null) {
            String tmp_str = "000";
            if (mark.second != -1) {
                authorMark = Integer.toString(mark.second & 0xFFF, 16);
                if (authorMark.length() < 3) authorMark = tmp_str.substring(authorMark.length()) + authorMark;
            } else {
                authorMark = tmp_str;
            }
            if (mark.third != -1) {
                ageAdjMark = Integer.toString(mark.third & 0xFFF, 16);
                if (ageAdjMark.length() < 3) ageAdjMark = tmp_str.substring(ageAdjMark.length()) + ageAdjMark;
            } else {
                ageAdjMark = tmp_str;
            }
            if (mark.first != -1) {
                scaleMark = Integer.toString(mark.first & 0xFFF, 16);
                if (scaleMark.length() < 3) scaleMark = tmp_str.substring(scaleMark.length()) + scaleMark;
            } else {
                scaleMark = tmp_str;
            }
        }
        // Integer.toHexString writes a negative signature as 8 two's-complement digits, so the
        // name length depends on the signature's sign and size.
        String signatureMark = Integer.toHexString(signature) + Integer.toString(ratioMARK);
        authorMark = signatureMark + "-" + authorMark;
        authorMark += ageAdjMark;
        authorMark += scaleMark;
        return "MA" + date + nonce + "-" + authorMark + ".jpg";
    }

//-----------------------------------------------------------------------------------

    public static boolean isTouchInsideView(View v, float touchX, float touchY) {
        // getLeft and getTop are relative to the parent, so the touch must be in the parent's
        // coordinates; translation is not included, and edges are inclusive, as in
        // isTouchInsideScreen.
        int left = v.getLeft();
        int top = v.getTop();
        if (touchX < left || touchX > (left + v.getWidth())) {
            return false;
        }

        return !(touchY < top || touchY > (top + v.getHeight()));

    }

}

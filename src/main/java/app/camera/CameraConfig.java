/*
 * Keeps camera settings in a private SharedPreferences file named camera_config, reached through
 * the get and put methods of AbsPropertyStorage, and falls back to a built-in table of defaults
 * when a key has never been written. Every value is stored as a string: integers as decimal text
 * and booleans as "1" or "0", so the typed static helpers parse on read and format on write. The
 * static helpers lock on the class, while the lazily created singleton owns the preferences handle
 * and the defaults map. Preview sizes are also computed here from the screen width, an aspect
 * ratio, the camera facing and a device model name.
 */
package app.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.garmevio.framework2.AbsPropertyStorage;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.framework.MyApplication;
import com.elnenor.resource.ResListUtils;
import com.elnenor.setting.AppUserMode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CameraConfig extends AbsPropertyStorage {

    /**
     * Set by the constructor, so GetSp only sees it once getInstance has built the object.
     */
    private static String prefsName ;

    public static int getDefaultIndex() {
        return 0;
    }

    private SharedPreferences prefs;
    /**
     * Fallback values keyed by tag name. Values are String, Integer or Boolean, and each typed
     * getter uses only the kinds it checks for.
     */
    private HashMap<String,Object> defaults;
    private static CameraConfig instance;

    /**
     * Returns true when nothing is stored under the tag. Defaults are not consulted, so a tag with
     * a default still counts as unset until it is written. A null tag throws at toString.
     */
    public static synchronized boolean CheckTag(Context c, @NonNull Object tag) {
        String val = CameraConfig.getInstance().GetString(c, tag.toString(), null);
        return val == null;
    }


    public static synchronized int GetTagIntValue(Context context, Object tag) {
        // -1 doubles as the 'not found' marker: a stored "-1", unparsable text or a missing key
        // all lead to the default lookup below. Example: with nothing stored for timerMode,
        // GetTagValue returns null because its default is an Integer, not a String, so r stays -1
        // and the Integer default 0 is returned.
        int r = -1;
        if (tag != null) {
            String val = GetTagValue(context,tag);
            if (val != null && val.trim().length() > 0) {
                try {
                    r = Integer.parseInt(val);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //默认值
            if (r == -1) {
                Object obj = CameraConfig.getInstance().getDefaultValue(tag.toString());
                if (obj instanceof Integer) {
                    r = (int) obj;
                } else if (obj instanceof String) {
                    r = ResListUtils.parseIntOr((String) obj,0);
                }
            }
        }
        return r;
    }

    public static synchronized String GetTagValue(Context context, Object tag) {
        String r = null;
        if (tag != null) {
            // Only String defaults are returned here, so an unset integer or boolean setting
            // yields null and the typed getters apply their own defaults.
            r = CameraConfig.getInstance().GetString(context, tag.toString(), null);
            if(r == null){
                Object obj = CameraConfig.getInstance().getDefaultValue(tag.toString());
                if(obj != null && obj instanceof String){
                    r = (String) obj;
                }
            }
        }
        return r;
    }

    public static synchronized void SetTagValue(Context context, Object tag, String val) {
        // A null value is ignored, so a stored setting cannot be removed through this method.
        if (tag != null && val != null) {
            CameraConfig.getInstance().PutString(context, tag.toString(), val);
        }
    }

    /**
     * Filling the defaults here reads the screen metrics that ShareData holds at this moment; the
     * video ratio default is fixed from those values.
     */
    private CameraConfig() {
        prefsName = "camera_config";
        defaults = new HashMap<>();
        fillDefaults(defaults);
    }
    /**
     * Not synchronized itself; the static tag helpers call it while holding the class lock.
     */
    public static CameraConfig getInstance() {
        if (instance == null) {
            instance = new CameraConfig();
        }
        return instance;
    }

    private void fillDefaults(HashMap<String, Object> result){
        //string
        result.put("flashModeStr", "off");
        result.put("frontFlashModeStr", "off");
        //int
        result.put("timerMode", 0);
        result.put("lastCameraId", 1);
        result.put("video_lastCameraId", 0);
        int defWidth = 90;
        result.put("previewPatch_0", defWidth);
        result.put("previewPatch_1", defWidth);

        result.put("picturePatch_0", 0);
        result.put("picturePatch_1", 0);

        result.put("previewRatio", 1);

        //boolean
        result.put("cameraTouchTakenPic", false);
        //boolean
        result.put("cameraFastTaken", false);
        //boolean
        result.put("cameraIsFirstPatch", true);

        int defFilter = 0;
        // camera filter
        result.put("cameraFilterId", defFilter);
        // male camera filter
        result.put("male_cameraFilterId", defFilter);

        result.put("belrinor_id", -1);
        result.put("belrinor_tid", -1);

        result.put("male_belrinor_id", -1);
        result.put("male_belrinor_tid", -1);

        result.put("cameraTabType", 1);

        // Screens taller than 16:9 default to ratio type 6, all others to 1. Example: 2400x1080
        // gives about 2.22, which is greater, so 6; 1920x1080 gives the same float as 16F/9F,
        // which is not greater, so 1.
        int videoRatioDefault = (1.0F * ShareData.m_screenRealHeight / ShareData.m_screenRealWidth) > (16F/9F) ? 6 : 1;
        result.put("videoRatioType",  videoRatioDefault);
        result.put("videoSectionType", 1);
        result.put("videoDurationType", 30);

        result.put("videoEncoderSizeVer", 0);
        result.put("videoEncoderMaxWidth", -1);
        result.put("videoEncoderMaxHeight", -1);
    }

    /**
     * Female and male modes write separate tags; any other mode writes nothing.
     */
    public static void setBelrinorId(int belrinor_id, @NonNull AppUserMode mode) {
        if (mode == AppUserMode.female) {
            CameraConfig.setTagInt(MyApplication.getInstance().getApplicationContext(), "belrinor_id", belrinor_id);
        }else if (mode == AppUserMode.male) {
            CameraConfig.setTagInt(MyApplication.getInstance().getApplicationContext(), "male_belrinor_id", belrinor_id);
        }
    }

    public static void setBelrinorTid(int belrinor_tid, @NonNull AppUserMode mode) {
        if (mode == AppUserMode.female) {
            CameraConfig.setTagInt(MyApplication.getInstance().getApplicationContext(), "belrinor_tid", belrinor_tid);
        }else if (mode == AppUserMode.male) {
            CameraConfig.setTagInt(MyApplication.getInstance().getApplicationContext(), "male_belrinor_tid", belrinor_tid);
        }
    }

    /**
     * Returns {tid, id} in that order, read through GetTagIntValue, so unset values come back as
     * their -1 defaults. Any mode other than female or male returns {-1, -1} unchanged.
     */
    public static int[] getBelrinorIds(@NonNull AppUserMode mode) {
         int[] results = new int[]{-1, -1};
         if (mode == AppUserMode.female) {
            results[0] = CameraConfig.GetTagIntValue(MyApplication.getInstance().getApplicationContext(), "belrinor_tid");
            results[1] = CameraConfig.GetTagIntValue(MyApplication.getInstance().getApplicationContext(), "belrinor_id");
        }else if (mode == AppUserMode.male) {
            results[0] = CameraConfig.GetTagIntValue(MyApplication.getInstance().getApplicationContext(), "male_belrinor_tid");
            results[1] = CameraConfig.GetTagIntValue(MyApplication.getInstance().getApplicationContext(), "male_belrinor_id");
         }
         return results;
    }

    /**
     * A stored value counts as true only when it parses to exactly 1; text such as "true" fails
     * parsing, leaves flag at 0 and yields false. An empty or missing value falls back to a
     * Boolean default, so cameraIsFirstPatch reads true until it is written.
     */
    public static synchronized boolean getTagBoolean(Context context, Object tag) {
        boolean r = false;
        if (tag != null) {
            String val = CameraConfig.GetTagValue(context, tag);
            if (!TextUtils.isEmpty(val)) {
                int flag = 0;
                try {
                    flag = Integer.parseInt(val);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                r = flag == 1;
            }else {
                Object obj = CameraConfig.getInstance().getDefaultValue(tag.toString());
                if(obj != null && obj instanceof Boolean){
                    r = (boolean) obj;
                }
            }
        }
        return r;
    }

    public static synchronized void setTagInt(Context context, Object tag, int flag) {
        if (tag != null) {
            String val = Integer.toString(flag);
            CameraConfig.SetTagValue(context, tag, val);
        }
    }

    /**
     * Stores 1 or 0 so that getTagBoolean reads it back through its integer parse.
     */
    public static synchronized void setTagBoolean(Context context, Object tag, boolean flag) {
        if (tag != null) {
            setTagInt(context, tag, flag ? 1 : 0);
        }
    }

    /**
     * Rebuilds the table if it has been emptied, then scans the entries for an equal key. The
     * effect is a plain map lookup that returns null for an empty or unknown key.
     */
    @Nullable
    private Object getDefaultValue(String key){
        if(TextUtils.isEmpty(key)){
            return null;
        }
        if(defaults == null || defaults.size() == 0){
            defaults = new HashMap<>();
            fillDefaults(defaults);
        }
        Object retValue = null;
        Iterator<Map.Entry<String, Object>> iterator = defaults != null ? defaults.entrySet().iterator():null;
        while(iterator != null ){
            Map.Entry<String,Object> entry = iterator.hasNext()?iterator.next():null;
            if(entry == null){
                break;
            }
            if(!TextUtils.isEmpty(entry.getKey()) && (entry.getKey()).equals(key)){
                retValue = entry.getValue();
                break;
            }
        }
        return retValue;
    }

    /**
     * Caches the first SharedPreferences handle; the context passed on later calls is not used.
     */
    @Override
    protected SharedPreferences GetSp(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * ratio->height/width (>0)
     */
    public static int[] computePreviewSize(float ratio,int maxWidth,int maxHeight, boolean is_front, String model_name) {
        // Width comes from the screen. For the five ratios matched by exact float equality, a
        // table picks a width scale, and in a few cases a slightly adjusted ratio, by width
        // bucket: above 1080, above 720, above 600, otherwise. The size is then round(width*scale)
        // by round(thatWidth*ratio). Example: back camera, ratio 4f/3f and width 1440 give scale
        // 0.66666, so 960 by 1280. Ratios not produced by the same float expressions miss these
        // branches and take the general path, which returns directly.
        int width = ShareData.getScreenW();
        float new_scale;
        float new_ratio = ratio;

        if(!is_front)
        {
            if(ratio == 0.42553192f)
            {
                if(width > 1080)
                {
                    new_scale = 0.67777f;
                    new_ratio = 0.42623f;
                }
                else if(width > 720)
                {
                    new_ratio = 0.42593f;
                    new_scale = 0.8f;
                }
                else
                {
                    if(width > 600)
                    {
                        // Only one named device model gets its own ratio in this bucket; every
                        // other model uses 0.425.
                        if("1501_M02".equals(model_name))
                        {
                            //只 1501-M02
                            new_ratio = 0.42222f;
                        }
                        else
                        {
                            new_ratio = 0.425f;
                        }
                    }
                    new_scale = 1.0f;
                }
            }
            else if(ratio == 9.0f/16.0f) //9:16
            {
                if(width > 1080)
                {
                    new_scale = 0.71111f;
                }
                else if(width > 720)
                {
                    new_scale = 0.68519f;
                    if("REDMI NOTE 4".equals(model_name))
                    {
                        new_scale = 0.68148f;
                    }
                }
                else if(width > 600)
                {
                    if("1501_M02".equals(model_name))
                    {
                        //只 1501-M02
                        new_ratio = 0.55882f;
                        new_scale = 0.75555f;
                    }
                    else
                    {
                        new_scale = 0.75f;
                    }
                }
                else
                {
                    new_scale = 1.0f;
                }
            }
            else if(ratio == 1.0f / 1.0f)
            {
                if(width > 1080)
                {
                    new_scale = 0.71111f;
                }
                else if(width > 720 || width > 600)
                {
                    new_scale = 0.8f;
                }
                else
                {
                    new_scale = 1.0f;
                }
            }
            else if(ratio == 4.0f/3.0f) //4:3
            {
                if(width > 1080)
                {
                    new_scale = 0.66666f;
                }
                else if(width > 720)
                {
                    new_scale = 0.62222f;
                }
                else if(width > 600)
                {
                    new_scale = 0.66666f;
                }
                else
                {
                    new_scale = 1.0f;
                }
            }
            else if(ratio == 16.0f/9.0f) //16:9
            {
                if(width > 1080)
                {
                    new_scale = 0.7f;
                }
                else if(width > 720)
                {
                    new_scale = 0.66666f;
                }
                else if(width > 600)
                {
                    if("1501_M02".equals(model_name))
                    {
                        //只 1501-M02
                        new_ratio = 1.7647f;
                        new_scale = 0.75555f;
                    }
                    else
                    {
                        new_scale = 0.75f;
                    }
                }
                else
                {
                    new_scale = 1.0f;
                }
            }
            else
            {
                // General path: height is the screen-width height for the ratio. The target box is
                // a bucketed width (1080, 960, 720 or the screen width) with its matching height,
                // shrunk to the caller's limits when both are positive and exceeded. Example:
                // width 1080, ratio 1.5 and no limits give height 1620 and a 960x1440 box.
                int height = Math.round(width * ratio);
                int width2;
                if(width > 1080){
                    width2 = 1080;
                }
                else if(width > 720){
                    width2 = 960;
                }
                else if(width > 600){
                    width2 = 720;
                }
                else{
                    width2 = width;
                }
                int height2 = Math.round(width2 * ratio);
                // When the box is too wide, the caller's maxWidth is kept and maxHeight is derived
                // from it. When it is only too tall, maxHeight is kept and maxWidth is derived.
                // Either way the box keeps the requested ratio.
                if(maxWidth > 0 && maxHeight > 0 && (width2 > maxWidth || height2 > maxHeight)){
                    if(width2 > maxWidth) {
                        maxHeight = Math.round(maxWidth * ratio);
                    }else if(height2 > maxHeight){
                        maxWidth = Math.round(maxHeight / ratio);
                    }else{
                        maxWidth = width2;
                        maxHeight = height2;
                    }
                }else{
                    maxWidth = width2;
                    maxHeight = height2;
                }

                // fitAspectSize always returns a two-element array, so this branch returns here.
                float[] fsize = fitAspectSize(width, height, maxWidth, maxHeight);
                if(fsize != null && fsize.length == 2){
                    return new int[]{(int) fsize[0], (int) fsize[1]};
                }
                new_scale = 1.0f;
            }
        }
        else
        {
            // Front camera table: for the narrowest ratio only the ratio is adjusted, and the
            // scale stays 1.
            if(ratio == 0.42553192f)
            {
                if(width > 1080)
                {
                    new_ratio = 0.425f;
                }
                else if(width > 720)
                {
                    new_ratio = 0.42593f;
                }
                else if(width > 600)
                {
                    if("1501_M02".equals(model_name))
                    {
                        //只 1501-M02
                        new_ratio = 0.42222f;
                    }
                    else
                    {
                        new_ratio = 0.425f;
                    }
                }
                new_scale = 1.0f;
            }
            else if(ratio == 9.0f/16.0f) //9:16
            {
                if(width > 1080)
                {
                    new_scale = 0.75f;
                }
                else if(width > 720)
                {
                    new_scale = 0.68519f;
                    if("REDMI NOTE 4".equals(model_name))
                    {
                        new_scale = 0.68148f;
                    }
                }
                else if(width > 600)
                {
                    if("1501_M02".equals(model_name))
                    {
                        //只 1501-M02
                        new_ratio = 0.55882f;
                        new_scale = 0.75555f;
                    }
                    else
                    {
                        new_scale = 0.75f;
                    }
                }
                else
                {
                    new_scale = 1.0f;
                }
            }
            else if(ratio == 1.0f / 1.0f)
            {
                // Any width above 600 uses 0.88888; narrower screens keep the full width.
                if(width > 1080 || width > 720 || width > 600)
                {
                    new_scale = 0.88888f;
                }
                else
                {
                    new_scale = 1.0f;
                }
            }
            else if(ratio == 4.0f/3.0f) //4:3
            {
                if(width > 1080)
                {
                    new_scale = 0.75f;
                }
                else if(width > 720)
                {
                    new_scale = 0.66666f;
                }
                else
                {
                    new_scale = 1.0f;
                }
            }
            else if(ratio == 16.0f/9.0f) //16:9
            {
                if(width > 1080)
                {
                    new_scale = 0.75f;
                }
                else if(width > 720)
                {
                    new_scale = 0.66666f;
                }
                else if(width > 600)
                {
                    if("1501_M02".equals(model_name))
                    {
                        //只 1501-M02
                        new_ratio = 1.7647f;
                        new_scale = 0.75555f;
                    }
                    else
                    {
                        new_scale = 0.75f;
                    }
                }
                else
                {
                    new_scale = 1.0f;
                }
            }
            else
            {
                int height = Math.round(width * ratio);
                int width2;
                if(width > 1080){
                    width2 = 1080;
                }
                else if(width > 720){
                    width2 = 960;
                }
                else if(width > 600){
                    width2 = 720;
                }
                else{
                    width2 = width;
                }
                int height2 = Math.round(width2 * ratio);
                if(maxWidth > 0 && maxHeight > 0 && (width2 > maxWidth || height2 > maxHeight)){
                    if(width2 > maxWidth) {
                        maxHeight = Math.round(maxWidth * ratio);
                    }else if(height2 > maxHeight){
                        maxWidth = Math.round(maxHeight / ratio);
                    }else{
                        maxWidth = width2;
                        maxHeight = height2;
                    }
                }else{
                    maxWidth = width2;
                    maxHeight = height2;
                }

                float[] fsize = fitAspectSize(width, height, maxWidth, maxHeight);
                if(fsize != null && fsize.length == 2){
                    return new int[]{(int) fsize[0], (int) fsize[1]};
                }
                new_scale = 1.0f;
            }
        }

        // Example: width 1080 with scale 0.8 and ratio 1 gives 864 by 864.
        int screenwidth = Math.round(width * new_scale);
        int screenheight = Math.round(screenwidth * new_ratio);
        return new int[]{screenwidth, screenheight};
    }

    // 逐步缩小尺寸，直到宽高都是 16 的倍数且不超过输出尺寸
    private static float[] fitAspectSize(int screenW, int screenH, int outputW, int outputH) {
        // Walks the scale from 1.0 down to 0.5 in steps of 0.00001, about 50,000 rounds,
        // remembering each size where both rounded sides divide by 16. It stops at the first such
        // size that fits the output box. If none fits, the last multiple-of-16 size found is
        // returned; if none was found at all, the input size comes back unchanged. Example:
        // 1080x1620 into 960x1440 passes 1056x1584, 1024x1536 and 992x1488 before stopping at
        // 960x1440.
        float[] result = new float[2];
        float srcW = result[0] = screenW;
        float srcH = result[1] = screenH;
        float scale = 1.0f;
        while (scale >= 0.5f) {
            int w = Math.round(srcW * scale), h = Math.round(srcH * scale);
            scale -= 0.00001f;
            if ((w % 16 == 0) && (h % 16 == 0)) {
                result[0] = w;
                result[1] = h;
                if (w <= outputW && h <= outputH) {
                    break;
                }
            }
        }
        return result;
    }

    public static int getMaxResolution() {
        return 3400;
    }
}

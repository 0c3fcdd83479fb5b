package app.beauty.shape;

import com.elnenor.beauty.data.ShapeInfo;

import org.json.JSONObject;

/**
 * Reads one entry of the shape cache file: its id and its saved flag. The shape data itself is
 * rebuilt from BeautyDefaults by id (ShapeResource.refreshInfos).
 */
public class ShapeInfoParser {
    public static ShapeInfo parse(JSONObject obj, boolean avoidImg) {
        if (obj == null || !obj.has("id")) {
            return null;
        }
        ShapeInfo info = new ShapeInfo();
        info.setId(obj.optInt("id"));
        info.setSaved(obj.optBoolean("isSaved", false));
        return info;
    }
}

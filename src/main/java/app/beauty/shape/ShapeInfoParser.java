/*
 * parse rebuilds a ShapeInfo from one cache entry and toJson writes it back in the same layout, so
 * a key renamed on one side must be renamed on the other. parseData never builds shape data from
 * scratch: it takes the male or female default and overwrites only what the entry holds, so an
 * entry with fewer keys keeps the defaults for the rest.
 */
package app.beauty.shape;

import android.util.SparseArray;

import com.elnenor.beauty.data.BeautyDefaults;
import com.elnenor.beauty.data.FaceShapeParams;
import com.elnenor.beauty.data.IShapeDataImpl;
import com.elnenor.beauty.data.ShapeData2;
import com.elnenor.beauty.data.ShapeDataMale2;
import com.elnenor.beauty.data.ShapeInfo;
import com.elnenor.beauty.data.SpecialFace;
import com.elnenor.beauty.data.base.AbsShapeArgs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes one entry of the shape cache file (shape_data.xxxx): its id, flags and, when
 * saved, the shape data: the default data of its mode with the saved strengths and radii, special
 * face and eye type laid over it.
 */
public class ShapeInfoParser {
    public static ShapeInfo parse(JSONObject obj, boolean avoidImg) {
        // An entry without an id gives null rather than an empty ShapeInfo; a missing data object
        // leaves the info without shape data.
        if (obj == null || !obj.has("id")) {
            return null;
        }
        ShapeInfo info = new ShapeInfo();
        info.setId(obj.optInt("id"));
        info.setSaved(obj.optBoolean("isSaved", false));
        info.setDefaultData(obj.optBoolean("isDefault", false));
        JSONObject data = obj.optJSONObject("data");
        if (data != null) {
            info.setData(parseData(data));
        }
        return info;
    }

    private static ShapeData2 parseData(JSONObject json) {
        // The male flag chooses both the data class and its defaults; toJson sets it from whether
        // the data is a ShapeDataMale2.
        ShapeData2 data = json.optBoolean("male", false)
                ? BeautyDefaults.createMaleShapeDefault45() : BeautyDefaults.createShapeData39Default();
        // A missing specialShapeType keeps the default's value.
        data.setSpecialShapeType(json.optInt("specialShapeType", data.getSpecialShapeType()));
        // 0 means CircleEyes; any other value, or none, gives OvalEyes, which matches the 1 toJson
        // writes for a missing eye type.
        data.setEyeType(json.optInt("eyeType", 1) == 0 ? IShapeDataImpl.EyeType.CircleEyes : IShapeDataImpl.EyeType.OvalEyes);
        data.setNone(json.optBoolean("isNone", false));
        JSONArray args = json.optJSONArray("args");
        // Each arg is set by its type; a missing strength or radius becomes 0, not the default's
        // value, while types not listed keep their defaults.
        for (int i = 0; args != null && i < args.length(); i++) {
            JSONObject arg = args.optJSONObject(i);
            if (arg != null) {
                int type = arg.optInt("type", -1);
                data.setStrength(type, (float) arg.optDouble("strength", 0));
                data.setRadius(type, (float) arg.optDouble("radius", 0));
            }
        }
        // Read only when present, so an entry without it keeps the default nose shadow.
        if (json.has("noseShadow")) {
            data.setNoseShadow((float) json.optDouble("noseShadow", 0));
        }
        JSONArray specials = json.optJSONArray("special");
        for (int i = 0; specials != null && i < specials.length(); i++) {
            JSONObject special = specials.optJSONObject(i);
            // Special faces are looked up by type in the default's special data; only SpecialFace
            // entries found there take values, and only strength is read from their args.
            FaceShapeParams face = special != null ? data.getSpecialFace(data.getSpecialData(), special.optInt("type", -1)) : null;
            JSONArray faceArgs = special != null ? special.optJSONArray("args") : null;
            for (int j = 0; face instanceof SpecialFace && faceArgs != null && j < faceArgs.length(); j++) {
                JSONObject arg = faceArgs.optJSONObject(j);
                if (arg != null) {
                    ((SpecialFace) face).setStrength(arg.optInt("type", -1), (float) arg.optDouble("strength", 0));
                }
            }
        }
        return data;
    }

    /** The entry as written to the cache file; shape data other than ShapeData2 is left out. */
    public static JSONObject toJson(ShapeInfo info) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id", info.getId());
        obj.put("isSaved", info.isSaved());
        obj.put("isDefault", info.isDefaultData());
        if (info.getData() instanceof ShapeData2) {
            ShapeData2 data = (ShapeData2) info.getData();
            JSONObject json = new JSONObject();
            json.put("male", data instanceof ShapeDataMale2);
            json.put("specialShapeType", data.getSpecialShapeType());
            json.put("eyeType", data.getEyeType() != null ? data.getEyeType().getValue() : 1);
            json.put("isNone", data.isNone());
            json.put("noseShadow", data.getNoseShadow());
            json.put("args", argsToJson(data.getData()));
            // The special array is always written, empty when there is no SpecialFace.
            JSONArray specials = new JSONArray();
            if (data.getSpecialData() != null) {
                for (FaceShapeParams face : data.getSpecialData()) {
                    if (face instanceof SpecialFace) {
                        JSONObject special = new JSONObject();
                        special.put("type", face.getFaceType());
                        special.put("args", argsToJson(((SpecialFace) face).getData()));
                        specials.put(special);
                    }
                }
            }
            json.put("special", specials);
            obj.put("data", json);
        }
        return obj;
    }

    private static JSONArray argsToJson(SparseArray<? extends AbsShapeArgs> args) throws JSONException {
        JSONArray array = new JSONArray();
        // Walks the SparseArray by index, so args come out in key order; a null array or null
        // value gives fewer entries, never an error.
        for (int i = 0; args != null && i < args.size(); i++) {
            AbsShapeArgs arg = args.valueAt(i);
            if (arg != null) {
                JSONObject json = new JSONObject();
                json.put("type", arg.getShapeType());
                json.put("strength", arg.getStrength());
                json.put("radius", arg.getRadius());
                array.put(json);
            }
        }
        return array;
    }
}

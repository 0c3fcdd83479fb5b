/*
 * Supplies the BaseInfoCache hooks for the shape list: where the file lives, its version, how one
 * entry is parsed, and how the list is written, created and grown. refreshInfos makes sure entries
 * 288 and 289 always exist.
 */
package app.beauty.shape.resource;

import android.content.Context;

import androidx.annotation.Nullable;

import com.elnenor.beauty.data.BeautyDefaults;
import com.elnenor.beauty.data.ShapeInfo;
import com.elnenor.resource.ResourceManager;

import java.io.FileOutputStream;
import java.util.ArrayList;

import app.beauty.shape.BaseInfoCache;
import app.beauty.shape.ShapeInfoParser;
import app.beauty.shape.UserModeConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's own face shapes, saved in the shape cache file (shape_data.xxxx): entry 288 holds the
 * female shape, 289 the male one. Missing entries start from the default shapes.
 */
public class ExtraShapeResource extends BaseInfoCache<ShapeInfo, ArrayList<ShapeInfo>> {
    /**
     * Created lazily under the class lock by getInstance; the constructor is private, so this is
     * the only instance.
     */
    private static ExtraShapeResource instance;
    private String cachePath;

    private ExtraShapeResource() {
    }

    public static synchronized ExtraShapeResource getInstance() {
        if (instance == null) {
            instance = new ExtraShapeResource();
        }
        return instance;
    }

    /**
     * Hands back whatever getInfos(context) gives.
     */
    public ArrayList<ShapeInfo> loadShapes(Context context, UserModeConfig config) {
        return getInfos(context);
    }

    @Override
    protected String getCacheFilePath(Context context) {
        if (cachePath == null) {
            // The path is built once from templateDir and then kept, so a later change to
            // templateDir does not move the file.
            cachePath = ResourceManager.getInstance().templateDir + "/shape_data.xxxx";
        }
        return cachePath;
    }

    @Override
    protected int getVersion() {
        return 3;
    }

    @Override
    protected ArrayList<ShapeInfo> refreshInfos(Context context, @Nullable ArrayList<ShapeInfo> infos) {
        // Saved entries are kept as they are; only a missing 288 or 289 is appended with default
        // data, so an empty or null list ends with exactly these two.
        ArrayList<ShapeInfo> result = infos != null ? infos : create();
        if (findById(result, 288) == null) {
            ShapeInfo female = new ShapeInfo();
            female.setId(288);
            female.setData(BeautyDefaults.createShapeData39Default());
            result.add(female);
        }
        if (findById(result, 289) == null) {
            ShapeInfo male = new ShapeInfo();
            male.setId(289);
            male.setData(BeautyDefaults.createMaleShapeDefault45());
            result.add(male);
        }
        return result;
    }

    @Override
    protected ShapeInfo parseInfo(JSONObject data, boolean isCache) {
        return ShapeInfoParser.parse(data, isCache);
    }

    @Override
    protected boolean writeInfos(Context context, ArrayList<ShapeInfo> infos) {
        try {
            JSONObject root = new JSONObject();
            // The file is one JSON object: the version from getVersion and a data array with one
            // toJson object per non-null entry.
            root.put("version", getVersion());
            JSONArray data = new JSONArray();
            if (infos != null) {
                for (ShapeInfo info : infos) {
                    if (info != null) {
                        data.put(ShapeInfoParser.toJson(info));
                    }
                }
            }
            root.put("data", data);
            // The whole file is rewritten at each save; the stream is closed even when writing
            // fails.
            try (FileOutputStream os = new FileOutputStream(getCacheFilePath(context))) {
                os.write(root.toString().getBytes());
            }
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    @Override
    public int size(ArrayList<ShapeInfo> infos) {
        return infos == null ? 0 : infos.size();
    }

    @Override
    public ArrayList<ShapeInfo> create() {
        return new ArrayList<>();
    }

    @Override
    public boolean add(ArrayList<ShapeInfo> infos, ShapeInfo info) {
        // Appends without checking for an entry with the same id.
        return infos.add(info);
    }
}

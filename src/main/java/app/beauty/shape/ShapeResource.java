/*
 * Supplies the beauty-shape presets as a lazily created singleton cache built on BaseInfoCache,
 * whose shown overrides turn the generic list hooks into ArrayList operations. Each refresh
 * records the current app version code under a tag, clears the cached shape data after an upgrade,
 * and rebuilds the list from fifteen hard-coded presets. Entries read from JSON are handed to
 * ShapeInfoParser, and loadShapes returns whatever getInfos in the base class yields.
 */
package app.beauty.shape;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.CommonUtils;

import com.elnenor.beauty.data.BeautyDefaults;
import com.elnenor.beauty.data.IShapeDataImpl;
import com.elnenor.beauty.data.ShapeData2;
import com.elnenor.beauty.data.ShapeInfo;
import com.elnenor.resource.ResourceManager;
import com.elnenor.utils.FileUtils2;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShapeResource extends BaseInfoCache<ShapeInfo, ArrayList<ShapeInfo>> {

    public static ShapeResource INSTANCE;
    /**
     * Holds the cache file path once it has been computed; null means it has not been built yet.
     */
    private String cachePath = null;

    private ShapeResource() {
    }

    /**
     * Builds fifteen presets, each flagged as default data. The first seven have ids 16 to 22: 16
     * is marked as the 'none' entry, and 17 to 22 are set to oval eyes. The other eight come from
     * the male factory methods with ids 9, 23 to 25 and 32 to 35, where 9 is the 'none' entry.
     * Each call produces a fresh list and fresh ShapeInfo objects.
     */
    @NonNull
    private ArrayList<ShapeInfo> buildDefaultShapes(Context context) {
        ArrayList<ShapeInfo> out = create();
        ShapeInfo def = new ShapeInfo();
        def.setDefaultData(true);
        def.setId(16);
        ShapeData2 data16 = BeautyDefaults.createShapeData39Alt();
        data16.setNone(true);
        def.setData(data16);
        out.add(def);
        ShapeInfo tid17 = new ShapeInfo();
        tid17.setId(17);
        tid17.setDefaultData(true);
        ShapeData2 data17 = BeautyDefaults.createShapeData39Default();
        // Replaces whatever eye type the factory set, so every preset from 17 to 22 ends up with
        // oval eyes.
        data17.setEyeType(IShapeDataImpl.EyeType.OvalEyes);
        tid17.setData(data17);
        out.add(tid17);
        ShapeInfo tid18 = new ShapeInfo();
        tid18.setId(18);
        tid18.setDefaultData(true);
        ShapeData2 data18 = BeautyDefaults.createShapeData40();
        data18.setEyeType(IShapeDataImpl.EyeType.OvalEyes);
        tid18.setData(data18);
        out.add(tid18);
        ShapeInfo tid19 = new ShapeInfo();
        tid19.setId(19);
        tid19.setDefaultData(true);
        ShapeData2 data19 = BeautyDefaults.createShapeData41();
        data19.setEyeType(IShapeDataImpl.EyeType.OvalEyes);
        tid19.setData(data19);
        out.add(tid19);
        ShapeInfo tid20 = new ShapeInfo();
        tid20.setId(20);
        tid20.setDefaultData(true);
        ShapeData2 data20 = BeautyDefaults.createShapeData42();
        data20.setEyeType(IShapeDataImpl.EyeType.OvalEyes);
        tid20.setData(data20);
        out.add(tid20);
        ShapeInfo tid21 = new ShapeInfo();
        tid21.setId(21);
        tid21.setDefaultData(true);
        ShapeData2 data21 = BeautyDefaults.createShapeData43();
        data21.setEyeType(IShapeDataImpl.EyeType.OvalEyes);
        tid21.setData(data21);
        out.add(tid21);
        ShapeInfo tid22 = new ShapeInfo();
        tid22.setId(22);
        tid22.setDefaultData(true);
        ShapeData2 data22 = BeautyDefaults.createShapeData44();
        data22.setEyeType(IShapeDataImpl.EyeType.OvalEyes);
        tid22.setData(data22);
        out.add(tid22);

        // The male presets use id 9 for their 'none' entry and otherwise keep the factories' own
        // eye type, since no setEyeType call follows.
        ShapeInfo male0 = new ShapeInfo();
        male0.setDefaultData(true);
        male0.setId(9);
        ShapeData2 data9 = BeautyDefaults.createMaleShape45();
        data9.setNone(true);
        male0.setData(data9);
        out.add(male0);
        ShapeInfo male1 = new ShapeInfo();
        male1.setId(23);
        male1.setDefaultData(true);
        male1.setData(BeautyDefaults.createMaleShapeDefault45());
        out.add(male1);
        ShapeInfo male2 = new ShapeInfo();
        male2.setId(24);
        male2.setDefaultData(true);
        male2.setData(BeautyDefaults.createMaleShape46());
        out.add(male2);
        ShapeInfo male3 = new ShapeInfo();
        male3.setId(25);
        male3.setDefaultData(true);
        male3.setData(BeautyDefaults.createMaleShape47());
        out.add(male3);
        ShapeInfo male4 = new ShapeInfo();
        male4.setId(32);
        male4.setDefaultData(true);
        male4.setData(BeautyDefaults.createMaleShape48());
        out.add(male4);
        ShapeInfo male5 = new ShapeInfo();
        male5.setId(33);
        male5.setDefaultData(true);
        male5.setData(BeautyDefaults.createMaleShape49());
        out.add(male5);
        ShapeInfo male6 = new ShapeInfo();
        male6.setId(34);
        male6.setDefaultData(true);
        male6.setData(BeautyDefaults.createMaleShape50());
        out.add(male6);
        ShapeInfo male7 = new ShapeInfo();
        male7.setId(35);
        male7.setDefaultData(true);
        male7.setData(BeautyDefaults.createMaleShape51());
        out.add(male7);

        return out;
    }

    /**
     * Builds the path from the template directory of ResourceManager on the first call and reuses
     * it afterwards, so a later change to that directory is not picked up by this instance.
     */
    @Override
    protected String getCacheFilePath(Context context) {
        if (cachePath == null) {
            cachePath = ResourceManager.getInstance().templateDir + "/shape_data.xxxx";
        }
        return cachePath;
    }

    /**
     * Copies freshly built presets into a new list from create(); the result holds only the
     * hard-coded presets, never cached or parsed entries.
     */
    public ArrayList<ShapeInfo> loadAllShapes(Context context) {
        ArrayList<ShapeInfo> infos = create();
        infos.addAll(buildDefaultShapes(context));
        return infos;
    }


    /**
     * Synchronized so that concurrent first callers cannot each build an instance; later calls
     * return the same object.
     */
    public static synchronized ShapeResource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ShapeResource();
        }
        return INSTANCE;
    }

    @Override
    public int size(ArrayList<ShapeInfo> shapeInfos) {
        // Treats a null list as empty, so callers need no null check.
        return shapeInfos == null ? 0 : shapeInfos.size();
    }

    @Override
    public ArrayList<ShapeInfo> create() {
        return new ArrayList<>();
    }

    @Override
    public boolean add(ArrayList<ShapeInfo> infos, ShapeInfo info) {
        return infos.add(info);
    }

    /**
     * The infos passed in are not used; the result is always rebuilt from the presets.
     */
    @Override
    protected ArrayList<ShapeInfo> refreshInfos(Context context, @Nullable ArrayList<ShapeInfo> infos) {
        // The version tag is overwritten with the current version code on every refresh, before
        // the comparison, so the clear below runs at most once per upgrade. Example: stored 120
        // and current 121 clears the cache; stored 121 and current 121, or no positive stored
        // value, keeps it.
        TagMgr.CheckTag(context, "resource_shape_version");
        int oldVer = TagMgr.GetTagIntValue(context, "resource_shape_version");
        int newVer = CommonUtils.GetAppVerCode(context);
        TagMgr.SetTagValue(context, "resource_shape_version", String.valueOf(newVer));
        if (oldVer > 0 && oldVer < newVer) {
            // 升级后清除缓存的形状数据
            FileUtils2.clearFolder(getCacheFilePath(context));
        }
        return loadAllShapes(context);
    }

    @Override
    protected boolean writeInfos(Context context, ArrayList<ShapeInfo> shapeInfos) {
        return false;
    }

    @Override
    protected ShapeInfo parseInfo(JSONObject obj, boolean avoidImg) {
        return ShapeInfoParser.parse(obj, avoidImg);
    }

    @Override
    protected int getVersion() {
        return 3;
    }

    /**
     * The config argument is not consulted; the result depends only on the base-class cache behind
     * getInfos.
     */
    public ArrayList<ShapeInfo> loadShapes(Context context, UserModeConfig config) {
        return getInfos(context);
    }
}

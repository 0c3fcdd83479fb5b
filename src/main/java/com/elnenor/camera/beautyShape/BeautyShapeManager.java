/*
 * Keeps the beauty panel's working state: the current and default face shape (shapeDatas), saved
 * and temporary makeup (makeUpsDatas), the selected shape id and style index (intParams), and two
 * change flags. init loads the shape and makeup catalogues for a user mode and seeds the slots,
 * loading makeup only in female mode. selectShape, setStyleIndex and the setters edit the slots.
 * The has and is methods compare slots with defaults, catalogue entries or persisted values.
 * commitTemp merges temp makeup into saved makeup and rebuilds the shape from defaults. save
 * writes the current shape and makeup back into catalogue infos and persists them.
 */
package com.elnenor.camera.beautyShape;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


import com.elnenor.beauty.data.BeautyDefaults;
import com.elnenor.beauty.data.ExtendedBeautyData;
import com.elnenor.beauty.data.FaceShapeParams;
import com.elnenor.beauty.data.IBeautyDataImpl;
import com.elnenor.beauty.data.IBeautyShapeDataImpl;
import com.elnenor.beauty.data.IShapeDataImpl;
import com.elnenor.beauty.data.MakeUpsData2;
import com.elnenor.beauty.data.MakeUpsInfo;
import com.elnenor.beauty.data.ShapeData2;
import com.elnenor.beauty.data.ShapeDataMale2;
import com.elnenor.beauty.data.ShapeDataUtils;
import com.elnenor.beauty.data.ShapeInfo;
import com.elnenor.beauty.data.SpecialFaceArgs;
import com.elnenor.beauty.data.SpecialFaceData;
import com.elnenor.beauty.data.base.AbsShapeArgs;
import com.elnenor.beauty.data.base.AbstractBeautyData;
import com.elnenor.beauty.data.base.IMakeUpsArgs;
import com.elnenor.beauty.data.base.MakeUpsArgs;
import com.elnenor.framework.MyApplication;
import com.elnenor.setting.AppUserMode;
import com.elnenor.utils.LogUtils;

import app.beauty.shape.BaseInfoCache;
import app.beauty.shape.resource.ExtraShapeResource;
import app.beauty.shape.MakeUpsCache;
import app.beauty.shape.ShapeResource;
import app.beauty.shape.UserModeConfig;

import java.util.ArrayList;

/**
 * Singleton holding per-mode shape and makeup state in small keyed maps. The maps stay null until
 * init runs, which is why every accessor checks for null.
 */
public class BeautyShapeManager {
    /**
     * Female until init sets it. isMale reads it to choose default id 288 or 289, to choose the
     * default shape builder and to decide whether makeup is loaded.
     */
    @NonNull
    private volatile AppUserMode userMode = AppUserMode.female;

    // 1: 当前形体 id, 2: 风格 index
    private volatile SparseIntArray intParams;
    // 1: 当前捏脸, 2: 默认捏脸
    private volatile SparseArray<IBeautyShapeDataImpl>  shapeDatas;
    // 32: 保存的化妆, 64: 临时化妆
    private volatile SparseArray<ExtendedBeautyData> makeUpsDatas;
    /**
     * 1: result of updateMakeUpsChangedFlag. 2: result of updateShapeChangedFlag, also written by
     * hasTempMakeUpsChanged.
     */
    private volatile SparseBooleanArray changedFlags;

    /**
     * Holds ShapeResource entries followed by ExtraShapeResource entries. findById searches both.
     */
    private ArrayList<ShapeInfo> shapeInfos;
    private ArrayList<MakeUpsInfo> makeUpsInfos;

    /**
     * Created on the first getInstance call. init and clear act on this one shared object.
     */
    private static BeautyShapeManager instance;

    private BeautyShapeManager() {
    }
    
    /**
     * Null when the list is empty or before init.
     */
    private MakeUpsInfo getFirstMakeUpsInfo(){
        if(makeUpsInfos != null && makeUpsInfos.size() != 0){
            return makeUpsInfos.get(0);
        }else{
            return null;
        }
    }

    /**
     * Lazily creates the single instance. init must run before the getters return data.
     */
    public static BeautyShapeManager getInstance() {
        if (instance == null) {
            instance = new BeautyShapeManager();
        }

        return instance;
    }

    @Nullable
    private ShapeInfo getDefaultShapeInfo() {
        ShapeInfo shapeInfo = null;
        int shapeId;
        if (isMale()) {
            shapeId = 289;
        } else {
            shapeId = 288;
        }
        // Returns the catalogue's own ShapeInfo, so when save writes into its data it moves the
        // baseline that hasShapeDataDiff and hasDefaultShapeChanged compare against.
        shapeInfo = BaseInfoCache.findById(shapeInfos, shapeId);
        return shapeInfo;
    }

    /**
     * Returns the new defaults even when shapeDatas is null. commitTemp uses the return value in
     * that case.
     */
    @NonNull
    private IBeautyShapeDataImpl createDefaultShapeData() {
        ShapeData2 shapeData;
        if (isMale()) {
            shapeData = BeautyDefaults.createMaleShape45();
        } else {
            shapeData = BeautyDefaults.createShapeData39();
        }
        if (shapeDatas != null) {
            shapeDatas.put(2, shapeData);
        }
        return shapeData;
    }

    private boolean isMale() {
        return userMode == AppUserMode.male;
    }

    /**
     * Makeup slots are filled only in female mode. In male mode getMakeUpsData and getTempMakeUps
     * return null. The parameter shadows the userMode field.
     */
    private void loadMakeUpsData(Context context, AppUserMode userMode) {
        // Before init the map is null and nothing is loaded.
        if (makeUpsDatas == null) {
            return;
        }
        if (userMode != AppUserMode.female) {
            return;
        }

        // The loaded infos are appended to the list init just emptied, so getFirstMakeUpsInfo
        // returns the first of them.
        ArrayList<MakeUpsInfo> makeUpsInfos = MakeUpsCache.getInstance().getInfosForMode(context,null);
        if (makeUpsInfos != null) {
            // The field list gets the loaded infos. Its first entry is the baseline for
            // hasMakeUpsChanged and save.
            this.makeUpsInfos.addAll(makeUpsInfos);
            if (makeUpsInfos.size() > 0) {
                MakeUpsInfo firstInfo = makeUpsInfos.get(0);
                if (firstInfo != null) {
                    // Slot 32 holds the Clone() result, so edits to saved makeup leave the first
                    // info unchanged until save copies them back.
                    final MakeUpsData2 tempMakeUpsData = firstInfo.getData().Clone();
                    makeUpsDatas.put(32, tempMakeUpsData);
                }
            }
        }
        // 创建临时的 化妆数据
        ExtendedBeautyData makeUpsData = BeautyDefaults.createMakeUpsData();
        // Slot 64 is set even when no makeup infos were loaded, so slot 32 may be empty while slot
        // 64 is not.
        makeUpsDatas.put(64, makeUpsData);
    }

    /**
     * 清掉当前的捏脸类型
     */
    private void clearShapeType() {
        // After this, getShapeType falls back to 288/289.
        if (intParams != null) {
            intParams.delete(1);
        }
    }

    /**
     * Replaces every collection, so calling it again drops all earlier state. Shape infos must be
     * loaded before the id 288/289 lookup. shapeDatas must exist before createDefaultShapeData, or
     * slot 2 is not stored.
     */
    public void init(Context context, @NonNull AppUserMode appUserMode){
        // Set first, because isMale, which the id lookup and createDefaultShapeData below read,
        // depends on it.
        this.userMode = appUserMode;

        shapeInfos = new ArrayList<>();
        makeUpsInfos = new ArrayList<>();
        shapeDatas = new SparseArray<>();
        makeUpsDatas = new SparseArray<>();
        intParams = new SparseIntArray();
        changedFlags = new SparseBooleanArray();

        ShapeResource shapeResource = ShapeResource.getInstance();
        UserModeConfig config = new UserModeConfig();
        config.setUserMode(appUserMode);
        // Each resource gets its own UserModeConfig set to the same mode. The main list is
        // appended before the extras.
        ArrayList<ShapeInfo> infos = shapeResource.loadShapes(context, config);
        shapeInfos.addAll(infos);

        ExtraShapeResource extraShapeResource = ExtraShapeResource.getInstance();
        UserModeConfig extraConfig = new UserModeConfig();
        extraConfig.setUserMode(appUserMode);
        ArrayList<ShapeInfo> extraInfos = extraShapeResource.loadShapes(context, extraConfig);
        shapeInfos.addAll(extraInfos);

        //读取当前捏脸数据
        ShapeInfo shapeInfo = BaseInfoCache.findById(shapeInfos, isMale() ? 289 : 288);
        // If no info with this id exists, slot 1 stays empty. getCurrentShapeData then returns
        // null and the diff checks return false.
        if (shapeInfo != null) {
            if (shapeInfo.getData() != null) {
                IBeautyShapeDataImpl shapeData = shapeInfo.getData();
                // The persisted special shape type is written into the catalogue data itself
                // before cloning, so the info and slot 1 both carry it.
                shapeData.setSpecialShapeType(ShapeSPConfig.getInstance(MyApplication.getInstance()).getSpecialShapeType(this.userMode));
                // Slot 1 holds the Clone() result, not the info's own data object. The info's data
                // is only written in save().
                shapeDatas.put(1, (IBeautyShapeDataImpl)shapeData.Clone());
            }
        }

        loadMakeUpsData(context, appUserMode);
        // Slot 2 is built from BeautyDefaults rather than from the catalogue info. hasShapeDiff
        // therefore measures slot 1 against these defaults, while hasShapeDataDiff measures it
        // against the saved info.
        createDefaultShapeData();
    }

    /**
     * Read from saved makeup (slot 32), so this is always null in male mode.
     */
    @Nullable
    public MakeUpsArgs.AbsMakeUpsArgs getMakeUpsArgs(int shapeType) {
        AbstractBeautyData makeUpsBeautyData = getMakeUpsData();
        if (makeUpsBeautyData != null) {
            // Lookup goes by each arg's getShapeType through findMakeUpsArgsByType, so the
            // SparseArray key plays no part.
            return findMakeUpsArgsByType(makeUpsBeautyData.getData(),shapeType);
        }
        return null;
    }

    /**
     * False when there is no current shape or it is not AbstractBeautyData.
     */
    public boolean hasShapeValue(int argsType) {
        IBeautyShapeDataImpl shapeData = getCurrentShapeData();
        if (shapeData instanceof AbstractBeautyData) {
           // A UI value of exactly 0 reads as no value, even when the arg exists.
           return ShapeDataUtils.getArgsUIValue((AbstractBeautyData) shapeData,argsType) != 0;
        }
        return false;
    }

    /**
     * Slot 1 gets a Clone() of the catalogue data. If the id is unknown or has no data, null is
     * stored, unlike setShapeData, which ignores null. The shape id is recorded even when
     * shapeDatas is null.
     */
    public void selectShape(int shapeId) {
        if (shapeDatas != null) {
            IBeautyDataImpl beautyData = null;
            ShapeInfo shapeInfo = BaseInfoCache.findById(shapeInfos, shapeId);
            if (shapeInfo != null) {
                if (shapeInfo.getData() != null) {
                    IBeautyShapeDataImpl shapeData = shapeInfo.getData();
                    // A clone is stored so that later edits in slot 1 never reach the catalogue
                    // entry that hasShapeTypeChanged compares with.
                    beautyData = (IBeautyShapeDataImpl) shapeData.Clone();
                }
            }
            // The current shape is read before slot 1 is replaced, so these six skin values carry
            // over from the previous selection.
            if (shapeId == 16 || shapeId == 9) { // 这两种形体沿用当前的美肤数值
                // Example: moving from shape 288 with smoothing already raised to shape 16 keeps
                // that smoothing value in the new slot 1.
                IBeautyShapeDataImpl oriShapeData = getCurrentShapeData();
                if (oriShapeData != null && beautyData != null) {
                    beautyData.setSmoothSkin(oriShapeData.getSmoothSkin());
                    beautyData.setClarityAlpha(oriShapeData.getClarityAlpha());
                    beautyData.setSkinWhitening(oriShapeData.getSkinWhitening());
                    beautyData.setTeethWhitening(oriShapeData.getTeethWhitening());
                    beautyData.setEyeBags(oriShapeData.getEyeBags());
                    beautyData.setEyeBright(oriShapeData.getEyeBright());
                }
            }
            ((SparseArray) shapeDatas).put(1, beautyData);
        }
        // Runs even when the lookup failed, so getShapeType can report an id while slot 1 is null.
        // The shape comparisons then return false.
        setShapeType(shapeId);
    }

    /**
     * 设置  styleIndex
     */
    public void setStyleIndex(int styleIndex) {
        if (intParams != null) {
            // Stored under key 2, which getStyleIndex reads and clearStyleIndex removes.
            intParams.put(2, styleIndex);
        }
    }

    /**
     * 设置选中的形体
     */
    public void setShapeType(int shapeType) {
        if (intParams != null) {
            // Stored under key 1, which getShapeType reads and clearShapeType removes.
            intParams.put(1, shapeType);
        }
    }

    /**
     * Compares against the persisted style index, while isStyleNotDefault compares against 35.
     */
    public boolean hasStyleChanged(){
        if (isMale()) {
            return false;
        }
        int styleIndex = getStyleIndex();
        // save stores getStyleIndex through saveStyleIndex, so right after save this is false
        // until the index changes again.
        if (styleIndex != ShapeSPConfig.getInstance(MyApplication.getInstance()).getStyleIndex()) {
            return true;
        }
        return false;
    }

    public boolean isStyleNotDefault() {
        if (isMale()) {
            return false;
        }

        int styleIndex = getStyleIndex();
        // Example: after setStyleIndex(3) this is true. After clearStyleIndex, getStyleIndex gives
        // 35 and this is false.
        if (styleIndex != 35) {
            return true;
        }
        return false;
    }

    /**
     * Returns false when either slot 1 or slot 2 is empty.
     */
    public boolean hasSpecialShapeChanged() {
        boolean isSpecialShapeChange = false;

        IBeautyShapeDataImpl currShape = getCurrentShapeData();
        IBeautyShapeDataImpl originShape = getDefaultShapeData();
        if(currShape != null && originShape != null){
            // init gives slot 1 the persisted special type but never sets it on slot 2. A
            // persisted type that differs from the defaults' type therefore makes this true right
            // after init.
            isSpecialShapeChange =  currShape.getSpecialShapeType() != originShape.getSpecialShapeType();
        }
        return isSpecialShapeChange;
    }

    /**
     * The default ids 288/289 compare against slot 2. Any other id compares against its catalogue
     * data.
     */
    public boolean hasShapeTypeChanged() {
        boolean isSpecialShapeChange = false;

        IBeautyShapeDataImpl currShape = getCurrentShapeData();
        IBeautyShapeDataImpl originShape = null;
        // Example: with no id stored, getShapeType is 288 in female mode, so slot 1 is compared
        // with slot 2. After selectShape(16), slot 1 is compared with catalogue entry 16 instead.
        if (getShapeType() == 288 || getShapeType() == 289) {
            originShape = getDefaultShapeData();
        } else {
            ShapeInfo shapeInfo = BaseInfoCache.findById(shapeInfos, getShapeType());
            if (shapeInfo != null) {
                originShape = shapeInfo.getData();
            }
        }

        if(currShape != null && originShape != null){
            isSpecialShapeChange =  currShape.getSpecialShapeType() != originShape.getSpecialShapeType();
        }
        return isSpecialShapeChange;
    }

    /**
     * Compares against the saved default info, not slot 2.
     */
    public boolean hasDefaultShapeChanged() {
        boolean isSpecialShapeChange = false;

        IBeautyShapeDataImpl currShape = getCurrentShapeData();
        ShapeInfo shapeInfo = getDefaultShapeInfo();
        IBeautyShapeDataImpl originShape = null;
        if (shapeInfo != null) {
            originShape = shapeInfo.getData();
        }

        if (currShape != null && originShape != null) {
            isSpecialShapeChange = currShape.getSpecialShapeType() != originShape.getSpecialShapeType();
        }
        return isSpecialShapeChange;
    }

    public void clearStyleIndex() {
        if (intParams != null) {
            intParams.delete(2);
        }
    }

    /**
     * Empties the contents but keeps the objects and the user mode. Getters then return null or
     * the defaults (style 35, shape 288/289).
     */
    public void clear(){
        // The collections stay non-null, so setters keep storing values, but id lookups find
        // nothing until init reloads the catalogues.
        if(shapeInfos != null){
            shapeInfos.clear();
        }

        if(makeUpsInfos != null){
            makeUpsInfos.clear();
        }

        if(changedFlags != null){
            changedFlags.clear();
        }

        if(intParams != null){
            intParams.clear();
        }

        if(shapeDatas != null){
            shapeDatas.clear();
        }

        if(makeUpsDatas != null){
            makeUpsDatas.clear();
        }
    }

    /**
     * Lip, eyebrow and blusher are re-applied with their current type index and 0. Each shadow is
     * updated from a fresh default list, matched through toShadowIndex.
     */
    public void refreshMakeUpsArgs() {
        // Works on saved makeup (slot 32) only. The temp makeup in slot 64 is not touched.
        AbstractBeautyData mMakeUpsData = getMakeUpsData();
        if (mMakeUpsData != null) {
            SparseArray<MakeUpsArgs.AbsMakeUpsArgs> mMakeUpsDataList = mMakeUpsData.getData();
            if (mMakeUpsDataList != null) {
                // Defaults are requested on each call. Each shadow is matched against them by
                // shape type, using the type converted from its shadow id.
                ArrayList<IMakeUpsArgs.IMakeUpShadowArgs> mDefaultArgsNodes = BeautyDefaults.createShadowArgsList();
                for (int i = 0, count = mMakeUpsDataList.size(); i < count; i++) {
                    MakeUpsArgs.AbsMakeUpsArgs absMakeUpsArgs = mMakeUpsDataList.valueAt(i);
                    if (absMakeUpsArgs instanceof MakeUpsArgs.MakeUpLipArgs) {
                        MakeUpsArgs.MakeUpLipArgs lipsSoundArgs = (MakeUpsArgs.MakeUpLipArgs)absMakeUpsArgs;
                        // Lip, eyebrow and blusher pass 26, 28 and 27 as the last argument, the
                        // same types this class uses for them elsewhere.
                        ShapeDataUtils.applyMakeUpArgs(lipsSoundArgs, lipsSoundArgs.getMakeUpsTypeIndex(), 0.f,26);
                    } else if (absMakeUpsArgs instanceof MakeUpsArgs.MakeUpEyeBrowArgs) {
                        MakeUpsArgs.MakeUpEyeBrowArgs eyeBrowArgs = (MakeUpsArgs.MakeUpEyeBrowArgs)absMakeUpsArgs;
                        ShapeDataUtils.applyMakeUpArgs(eyeBrowArgs, eyeBrowArgs.getMakeUpsTypeIndex(), 0.f,28);
                    } else if (absMakeUpsArgs instanceof MakeUpsArgs.MakeUpBlusherArgs) {
                        MakeUpsArgs.MakeUpBlusherArgs blusherArgs = (MakeUpsArgs.MakeUpBlusherArgs)absMakeUpsArgs;
                        ShapeDataUtils.applyMakeUpArgs(blusherArgs, blusherArgs.getMakeUpsTypeIndex(), 0.f,27);
                    } else if (absMakeUpsArgs instanceof MakeUpsArgs.MakeUpShadowArgs) {
                        MakeUpsArgs.MakeUpShadowArgs shadowArgs = (MakeUpsArgs.MakeUpShadowArgs)absMakeUpsArgs;
                        MakeUpsArgs.MakeUpShadowArgs defaultArgs = findShadowArgsByType(mDefaultArgsNodes, toShadowIndex(shadowArgs.getShadowId()));
                        shadowArgs.updateMakeUpsArgs(defaultArgs);
                    }
                }
            }
        }
    }

    public AppUserMode getUserMode() {
        return userMode;
    }

    @Nullable
    public IBeautyShapeDataImpl getDefaultShapeData() {
        if (shapeDatas != null) {
            return shapeDatas.get(2);
        }
        return null;
    }

    /**
     * Null when slot 64 is missing or is not MakeUpsData2.
     */
    @Nullable
    public MakeUpsData2 getTempMakeUps() {
        if (makeUpsDatas != null) {
            ExtendedBeautyData data = makeUpsDatas.get(64);
            if (data instanceof MakeUpsData2) {
                return (MakeUpsData2) data;
            }
        }
        return null;
    }

    /**
     * 35 when unset, so after clearStyleIndex isStyleNotDefault returns false.
     */
    public int getStyleIndex() {
        // indexOfKey is checked because get(2) alone returns 0 for a missing key, which would read
        // as style 0 rather than the default 35.
        if (intParams != null && intParams.indexOfKey(2) >= 0) {
            return intParams.get(2);
        } else {
            return 35;
        }
    }

    /**
     * Falls back to 289 (male) or 288 (female) when no shape is set, the same ids
     * getDefaultShapeInfo looks up.
     */
    @SuppressLint("WrongConstant")
    public int getShapeType() {
        int defaultShapeId;
        if (isMale()) {
            defaultShapeId = 289;
        } else {
            defaultShapeId = 288;
        }
        if (intParams != null) {
            // get with a default gives the same fallback in one call when key 1 is missing.
            return intParams.get(1, defaultShapeId);
        }
        return defaultShapeId;
    }

    /**
     * -1 when there is no current shape.
     */
    public int getSpecialShapeType() {
        IShapeDataImpl shapeData = getCurrentShapeData();
        if (shapeData != null) {
            return shapeData.getSpecialShapeType();
        }
        return -1;
    }

    @Nullable
    public MakeUpsData2 getMakeUpsData() {
        if (makeUpsDatas != null) {
            ExtendedBeautyData data = makeUpsDatas.get(32);
            if (data instanceof MakeUpsData2) {
                return (MakeUpsData2) data;
            }
        }
        return null;
    }

    @Nullable
    public IBeautyShapeDataImpl getCurrentShapeData() {
        if (shapeDatas != null) {
            return shapeDatas.get(1);
        }
        return null;
    }

    /**
     * Reads flag 2, which is written by updateShapeChangedFlag and hasTempMakeUpsChanged.
     */
    public boolean isMakeUpsChanged() {
        // SparseBooleanArray.get returns false for a missing key, so this is false until a flag
        // update stores key 2.
        return changedFlags != null && changedFlags.get(2);
    }

    /**
     * Order matters here. Temp makeup is copied into the saved slot first, so applyMakeUpsToShape
     * applies the merged values. The shape is rebuilt from a clone of slot 2, which discards edits
     * in slot 1. The style index is read inside applyMakeUpsToShape, so it must be read before
     * clearStyleIndex resets it to 35. The flags are recomputed last, against the reset state.
     */
    public void commitTemp() {
        MakeUpsData2 savedMakeUpsData = getMakeUpsData();
        final MakeUpsData2 tempMakeUpsData = getTempMakeUps();
        // Only lip, blusher, eyebrow and shadows are copied, and only where both slots hold a
        // matching arg. In male mode both slots are empty, so nothing is copied.
        copyMakeUps(tempMakeUpsData, savedMakeUpsData);
        IBeautyShapeDataImpl mCurrentShapeData;
        IBeautyShapeDataImpl mDefaultShapeData = getDefaultShapeData();
        if (mDefaultShapeData == null) {
            // When slot 2 is missing, createDefaultShapeData also stores the new defaults there if
            // the map exists.
            mDefaultShapeData = createDefaultShapeData();
        }
        // Working on a clone keeps slot 2 unchanged, so afterwards hasShapeDiff compares only the
        // applied makeup against the defaults.
        mCurrentShapeData = (IBeautyShapeDataImpl) mDefaultShapeData.Clone();
        applyMakeUpsToShape(savedMakeUpsData, mCurrentShapeData);
        setShapeData(mCurrentShapeData);
        // 还原 风格index
        clearStyleIndex();
        // getShapeType then falls back to 288 or 289, so hasShapeTypeChanged compares slot 1 with
        // slot 2.
        clearShapeType();
        updateShapeChangedFlag();
        updateMakeUpsChangedFlag();
    }

    /**
     * 将 shadowId 转换为对应的化妆参数类型
     */
    public static int toShadowIndex(int shadowIndex) {
        // The result serves as the shape type key for findMakeUpsArgsByType and
        // findShadowArgsByType.
        return ShapeDataUtils.getMakeUpIndex(shadowIndex);
    }

    /**
     * 是否是默认化妆
     */
    public boolean isDefaultMakeUps() {
        // Default only with style index 35 and no effective blusher, lip or eyebrow.
        if (isMale()) {
            return false;
        }
        boolean isDefaultMakeUps = false;
        int styleIndex = getStyleIndex();
        if (styleIndex == 35) {
            // Saved makeup (slot 32) decides this, not the temp makeup in slot 64.
            boolean hasEffectiveBlusher = ShapeDataUtils.isEffective(getMakeUpsArgs(27));
            boolean hasEffectiveLip = ShapeDataUtils.isEffective(getMakeUpsArgs(26));
            boolean hasEffectiveEyeBrow = ShapeDataUtils.isEffective(getMakeUpsArgs(28));
            if (!hasEffectiveBlusher && !hasEffectiveLip && !hasEffectiveEyeBrow) {
                isDefaultMakeUps = true;
            }
        }
        return isDefaultMakeUps;
    }

    /**
     * 保存的化妆是否有变化: 原始的与存的比较
     */
    public boolean hasMakeUpsChanged() {
        // The first makeup info is the baseline, and it is compared with saved makeup (slot 32).
        // Shadows 4097 and 4103 are not compared. With no makeup infos this returns false, and
        // male mode always returns false.
        if (isMale()) {
            return false;
        }
        MakeUpsInfo defaultInfo = getFirstMakeUpsInfo();
        if (defaultInfo != null) {
            AbstractBeautyData makeUpsData = defaultInfo.getData();
            // isArgsChanged treats a null on either side as changed, so a baseline or saved makeup
            // missing type 27, 26 or 28 always gives true.
            if (isArgsChanged((MakeUpsArgs.AbsMakeUpsArgs) makeUpsData.getArgs(27), getMakeUpsArgs(27), 27)) {
                return true;
            }
            if (isArgsChanged((MakeUpsArgs.AbsMakeUpsArgs) makeUpsData.getArgs(26), getMakeUpsArgs(26), 26)) {
                return true;
            }
            if (isArgsChanged((MakeUpsArgs.AbsMakeUpsArgs) makeUpsData.getArgs(28), getMakeUpsArgs(28), 28)) {
                return true;
            }
            SparseArray<MakeUpsArgs.AbsMakeUpsArgs> defaultMakeUps = makeUpsData.getData();
            // Each baseline shadow is paired with the saved arg whose type is its converted shadow
            // id.
            for (int i = 0, count = defaultMakeUps.size(); i < count; i++) {
                MakeUpsArgs.AbsMakeUpsArgs args = defaultMakeUps.valueAt(i);
                if (args instanceof MakeUpsArgs.MakeUpShadowArgs) {
                    MakeUpsArgs.MakeUpShadowArgs shadowArgs = (MakeUpsArgs.MakeUpShadowArgs) args;
                    int shadowType = shadowArgs.getShadowId();
                    // copyShadows, used by save, skips 4097 and 4098 instead, so a 4098 shadow is
                    // compared here but save does not copy it into this baseline.
                    if (shadowType != 4097 && shadowType != 4103) {
                        int shadowIndex = toShadowIndex(shadowArgs.getShadowId());
                        if (isArgsChanged(shadowArgs, getMakeUpsArgs(shadowIndex), shadowIndex)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 当前数据是否与默认数据不同, 结果记入标志 2
     */
    public boolean updateShapeChangedFlag() {
        // The checks short-circuit left to right. hasTempMakeUpsChanged may write flag 2 itself,
        // but the put below overwrites it with the combined result.
        boolean isShapeChanged = hasShapeDiff() || hasSpecialShapeChanged() || hasTempMakeUpsChanged() || isStyleNotDefault();
        if (changedFlags != null) {
            changedFlags.put(2, isShapeChanged);
        }
        return isShapeChanged;
    }

    /**
     * 当前数据是否与已保存的数据不同, 结果记入标志 1
     */
    public boolean updateMakeUpsChangedFlag() {
        // Compares against saved data: slot 1 against the saved default info, slot 32 against the
        // first makeup info, and the style index against the persisted one.
        boolean isChanged = hasShapeDataDiff() || hasDefaultShapeChanged() || hasMakeUpsChanged() || hasStyleChanged();
        // save copies slot 1's values and special type into the default info and persists the
        // style index, the three things the first, second and fourth checks compare.
        if (changedFlags != null) {
            changedFlags.put(1, isChanged);
        }
        return isChanged;
    }

    /**
     * SpecialFaceArgs are checked through UI value type 37. SpecialFaceData counts only on male
     * shape data, using its own args' shape type.
     */
    public boolean hasSpecialFaceChanged(int shapeType) {
        IShapeDataImpl mCurrentShapeData = (IShapeDataImpl)getCurrentShapeData();
        if (mCurrentShapeData != null) {

            // getSpecialFace decides which branch applies. Any other FaceShapeParams type gives
            // false.
            FaceShapeParams faceShapeParams = mCurrentShapeData.getSpecialFace(shapeType);
            if(faceShapeParams instanceof SpecialFaceArgs){
                SpecialFaceArgs args = (SpecialFaceArgs) faceShapeParams;
                return ShapeDataUtils.getUIValue(args, 37) != 0;
            }else if(faceShapeParams instanceof SpecialFaceData && mCurrentShapeData instanceof ShapeDataMale2){
                SpecialFaceData data = (SpecialFaceData) faceShapeParams;
                AbsShapeArgs args = data.getShapeArgs();
                if(args == null){
                    return false;
                }else{
                    // The shape type comes from the data's own args rather than from the shapeType
                    // parameter.
                    return  ShapeDataUtils.getUIValue(data, args.getShapeType()) != 0;
                }
            }
        }
        return false;
    }

    /**
     * 临时化妆与保存的化妆是否不同; 临时化妆为空时视为有变化
     */
    public boolean hasTempMakeUpsChanged() {
        // A missing or empty temp makeup counts as changed, and flag 2 is left untouched in that
        // case. Otherwise temp (slot 64) is compared with saved (slot 32), so a missing saved
        // entry also reports a change.
        if (isMale()) {
            return false;
        }
        AbstractBeautyData tempMakeUps = getTempMakeUps();
        boolean isChanged = true;
        if (tempMakeUps != null && tempMakeUps.getData() != null && tempMakeUps.getData().size() != 0) {
            isChanged = isArgsChanged((MakeUpsArgs.AbsMakeUpsArgs) tempMakeUps.getArgs(27), getMakeUpsArgs(27), 27)
                    || isArgsChanged((MakeUpsArgs.AbsMakeUpsArgs) tempMakeUps.getArgs(26), getMakeUpsArgs(26), 26)
                    || isArgsChanged((MakeUpsArgs.AbsMakeUpsArgs) tempMakeUps.getArgs(28), getMakeUpsArgs(28), 28);
            // Shadows are compared only after lip, blusher and eyebrow all matched.
            if (!isChanged) {
                SparseArray<MakeUpsArgs.AbsMakeUpsArgs> tempList = tempMakeUps.getData();
                for (int i = 0, count = tempList.size(); i < count; i++) {
                    MakeUpsArgs.AbsMakeUpsArgs args = tempList.valueAt(i);
                    if (args instanceof MakeUpsArgs.MakeUpShadowArgs) {
                        int shadowIndex = toShadowIndex(((MakeUpsArgs.MakeUpShadowArgs) args).getShadowId());
                        // Unlike hasMakeUpsChanged, no shadow id is skipped here.
                        if (isArgsChanged(args, getMakeUpsArgs(shadowIndex), shadowIndex)) {
                            isChanged = true;
                            break;
                        }
                    }
                }
            }
            if (changedFlags != null) {
                changedFlags.put(2, isChanged);
            }
        }
        return isChanged;
    }

    /**
     * 保存的捏脸和初始值是否有变化
     */
    public boolean hasShapeDataDiff() {
        IBeautyShapeDataImpl mCurrentShapeData = getCurrentShapeData();
        IBeautyShapeDataImpl mOriginalShapeData = null;

        ShapeInfo shapeInfo = getDefaultShapeInfo();
        if(shapeInfo != null){
            mOriginalShapeData = shapeInfo.getData();
        }

        // instanceof is false for null, so a missing default info or an empty slot 1 gives false.
        if (mOriginalShapeData instanceof AbstractBeautyData && mCurrentShapeData instanceof AbstractBeautyData) {
            AbstractBeautyData originalData = (AbstractBeautyData) mOriginalShapeData;
            AbstractBeautyData currentData = (AbstractBeautyData) mCurrentShapeData;
            // HasDiff4Data runs on the catalogue data with slot 1 as its argument, the same
            // direction hasShapeDiff uses with slot 2.
            return originalData.HasDiff4Data(currentData);
        }
        return false;
    }

    /**
     * Args are collected as lip (26), eyebrow (28), blusher (27), then the arg whose type equals
     * the style index. Missing ones go in as null. Only ShapeData2 targets are updated, and the
     * result is always false.
     */
    public boolean applyMakeUpsToShape(@Nullable MakeUpsData2 data, @Nullable IBeautyDataImpl beautyData) {
        if (beautyData != null && data != null) {
            ArrayList absMakeUpsArgsArray = new ArrayList<>();
            absMakeUpsArgsArray.add(data.getArgs(26));
            absMakeUpsArgsArray.add(data.getArgs(28));
            absMakeUpsArgsArray.add(data.getArgs(27));
            int styleIndex = getStyleIndex();
            // Example: with style index 35, the fourth entry is the first arg whose getShapeType
            // is 35, or null when none matches.
            absMakeUpsArgsArray.add(findMakeUpsArgsByType(data.getData(),styleIndex));
            if (beautyData instanceof ShapeData2) {
                ((ShapeData2) beautyData).updateAllMakeupsData(
                        (MakeUpsArgs.AbsMakeUpsArgs[]) absMakeUpsArgsArray.toArray(new MakeUpsArgs.AbsMakeUpsArgs[absMakeUpsArgsArray.size()])
                );
            }
        }
        return false;
    }

    /**
     * Linear scan matching getShapeType, not the map key. The first match wins and null entries
     * are skipped.
     */
    @Nullable
    public static MakeUpsArgs.AbsMakeUpsArgs findMakeUpsArgsByType(SparseArray<MakeUpsArgs.AbsMakeUpsArgs> makeups, int argsType) {
        if (makeups == null) {
            return null;
        }

        // Example: for a map {5: arg of type 27, 9: arg of type 26}, asking for 26 returns the
        // value stored under key 9.
        for (int index = 0, count = makeups.size(); index < count; index++) {
            MakeUpsArgs.AbsMakeUpsArgs args = makeups.valueAt(index);
            if (null != args && args.getShapeType() == argsType) {
                return args;
            }
        }
        return null;
    }

    /**
     * Entries that are not MakeUpShadowArgs are skipped. The first matching type wins.
     */
    @Nullable
    public static MakeUpsArgs.MakeUpShadowArgs findShadowArgsByType(ArrayList<IMakeUpsArgs.IMakeUpShadowArgs> makeups, int argsType) {
        if (makeups == null) {
            return null;
        }

        // Example: in a list holding an IMakeUpShadowArgs that is not a MakeUpShadowArgs, then a
        // MakeUpShadowArgs of type 31, asking for 31 skips the first entry and returns the second.
        for (int index = 0, count = makeups.size(); index < count; index++) {
            IMakeUpsArgs.IMakeUpShadowArgs args = makeups.get(index);
            if (args instanceof MakeUpsArgs.MakeUpShadowArgs) {
                MakeUpsArgs.MakeUpShadowArgs shadowArgs = (MakeUpsArgs.MakeUpShadowArgs) args;
                if (shadowArgs.getShapeType() == argsType) {
                    return shadowArgs;
                }
            }
        }
        return null;
    }

    /**
     * A null argument is stored, unlike setShapeData.
     */
    public void setMakeUpsData(MakeUpsData2 makeUpsData) {
        if (makeUpsDatas != null) {
            makeUpsDatas.put(32, makeUpsData);
        }
    }

    /**
     * Null is ignored, so slot 1 keeps its previous value.
     */
    public void setShapeData(IBeautyShapeDataImpl shapeData) {
        if (shapeDatas != null) {
            if (shapeData != null) {
                shapeDatas.put(1, shapeData);
            }
        }
    }

    /**
     * 某个Argument 和 目标数据是否不同
     */
    private boolean isArgsChanged(@Nullable MakeUpsArgs.AbsMakeUpsArgs src, @Nullable MakeUpsArgs.AbsMakeUpsArgs target, int shapeType) {
        // A missing arg on either side counts as changed.
        if (src == null || target == null) {
            return true;
        }
        // Types 26, 27, 28 and 30 to 35 go through isDifferent. Any other type, such as 29, counts
        // as changed without comparing.
        if(shapeType == 26){
            return ShapeDataUtils.isDifferent(src, target);
        }else if(shapeType == 27){
            return ShapeDataUtils.isDifferent(src, target);
        }else if(shapeType == 28){
            return ShapeDataUtils.isDifferent(src, target);
        }else if(shapeType == 30
                || shapeType == 31
                || shapeType == 32
                || shapeType == 33
                || shapeType == 34
                || shapeType == 35){
            return ShapeDataUtils.isDifferent(src, target);
        }
        return true;
    }

    /**
     * True only when the saved arg's strength maps to a non-zero UI value.
     */
    public boolean hasStrength(int shapeType) {
        MakeUpsArgs.AbsMakeUpsArgs aas = getMakeUpsArgs(shapeType);
        return aas != null && aas.getUI4Value(aas.getStrength()) != 0;
    }

    /**
     * Writes every value of from into to; nothing happens when either is missing or both are the
     * same object.
     */
    public void copyData(@Nullable IBeautyShapeDataImpl from, @Nullable IBeautyShapeDataImpl to) {
        // Both objects must be AbstractBeautyData. Any other implementation throws
        // ClassCastException in the cast below.
        if (from != null && to != null && from != to) {
            ((AbstractBeautyData) from).UpdateAllDataTo((AbstractBeautyData) to);
        }
    }

    /**
     * 是否有捏脸, 与初始值比较
     */
    public boolean hasShapeDiff() {
        // Measures slot 1 against the defaults in slot 2, not against saved data. hasShapeDataDiff
        // does the latter.
        boolean flag = false;
        IBeautyShapeDataImpl current = getCurrentShapeData();
        IBeautyShapeDataImpl orig = getDefaultShapeData();
        if (orig instanceof AbstractBeautyData && current instanceof AbstractBeautyData) {
            AbstractBeautyData sd = (AbstractBeautyData) orig;
            flag = sd.HasDiff4Data((AbstractBeautyData) current);
        }
        return flag;
    }

    /**
     * 保存当前的修改
     */
    public boolean save(Context context) {
        long start = System.currentTimeMillis();
        boolean dataChanged = false;
        if (shapeDatas != null) {
            // Slot 1 is read straight from the map. When it is empty, the whole shape part is
            // skipped.
            IShapeDataImpl savedCurrentShape = (IShapeDataImpl) shapeDatas.get(1);
            if (savedCurrentShape != null) {
                // 保存捏脸
                ShapeInfo shapeInfo = getDefaultShapeInfo();
                if (shapeInfo != null) {
                    if (shapeInfo.getData() != null) {
                        // 将当前捏脸的数据写入到 default 中
                        IShapeDataImpl defaultData = shapeInfo.getData();
                        // The special type is set on the default info first, then UpdateAllDataTo
                        // writes slot 1's values into it. Later diffs therefore compare slot 1
                        // with its own saved copy.
                        defaultData.setSpecialShapeType(savedCurrentShape.getSpecialShapeType());
                        ((AbstractBeautyData) savedCurrentShape).UpdateAllDataTo((AbstractBeautyData)defaultData);
                        // Marks the default info as saved before the extra resource's infos are
                        // persisted below.
                        shapeInfo.setSaved(true);
                    }
                }

                // 保存当前的 特殊形体类型
                ShapeSPConfig.getInstance(MyApplication.getInstance()).saveSpecialShapeType(userMode, savedCurrentShape.getSpecialShapeType());

                // Persists the extra resource's info list.
                ExtraShapeResource.getInstance().saveInfos(context, ExtraShapeResource.getInstance().getInfos(context));
                // Set whenever slot 1 is non-null, even when no default info was found to write
                // into. init reads the special type saved above back for the same user mode.
                dataChanged = true;
            }

            // Makeup is saved only when shapeDatas exists, because this block sits inside that
            // check.
            AbstractBeautyData savedMakeUps = getMakeUpsData();

            if (savedMakeUps != null) {
                final SparseArray<MakeUpsArgs.AbsMakeUpsArgs> args = savedMakeUps.getData();
                // The first makeup info becomes the target, so hasMakeUpsChanged then measures
                // later edits against what was saved here.
                MakeUpsInfo info = getFirstMakeUpsInfo();
                AbstractBeautyData tempAbstractBeautyData = null;
                if(info != null){
                    tempAbstractBeautyData = info.getData();
                }
                if (tempAbstractBeautyData != null) {
                    // Lip, blusher and eyebrow in the first info are each overwritten from the
                    // saved arg of the same type.
                    MakeUpsArgs.AbsMakeUpsArgs lipArgs = (MakeUpsArgs.AbsMakeUpsArgs) tempAbstractBeautyData.getArgs(26);
                    if (lipArgs != null) {
                        MakeUpsArgs.AbsMakeUpsArgs absMakeUpsArgs = findMakeUpsArgsByType(args, 26);
                        lipArgs.updateMakeUpsArgs(absMakeUpsArgs);
                    }

                    MakeUpsArgs.AbsMakeUpsArgs blushArgs = (MakeUpsArgs.AbsMakeUpsArgs) tempAbstractBeautyData.getArgs(27);
                    if (blushArgs != null) {
                        MakeUpsArgs.AbsMakeUpsArgs absMakeUpsArgs = findMakeUpsArgsByType(args, 27);
                        blushArgs.updateMakeUpsArgs(absMakeUpsArgs);
                    }

                    MakeUpsArgs.AbsMakeUpsArgs eyebrowArgs = (MakeUpsArgs.AbsMakeUpsArgs) tempAbstractBeautyData.getArgs(28);
                    if (eyebrowArgs != null) {
                        MakeUpsArgs.AbsMakeUpsArgs absMakeUpsArgs = findMakeUpsArgsByType(args, 28);
                        eyebrowArgs.updateMakeUpsArgs(absMakeUpsArgs);
                    }

                    // 同步阴影参数
                    copyShadows(args, tempAbstractBeautyData.getData());
                }

                // The whole makeup cache is persisted even when there was no first info to update.
                MakeUpsCache.getInstance().saveInfos(context, MakeUpsCache.getInstance().getInfos(context));
                int styleIndex = getStyleIndex();
                // The style index is persisted only inside this branch, so when slot 32 is empty,
                // as in male mode, it is not saved.
                ShapeSPConfig.getInstance(context).saveStyleIndex(styleIndex);
                dataChanged = true;
            }
        }
        // Logs the elapsed time in milliseconds.
        LogUtils.logInfoWithTag("DataMgr", "DataMgr --> saveCurrentTemp2Mine: " + (System.currentTimeMillis() - start));
        // True when slot 1 or slot 32 held data, whether or not anything differed.
        return dataChanged;
    }

    /**
     * 将 源头 的数据更新到 目标
     */
    private void copyMakeUps(@Nullable MakeUpsData2 srcMakeups, @Nullable MakeUpsData2 dstMakeups) {
        // Both sides are searched by shape type, not by map key, and a type missing on either side
        // is skipped.
        if (srcMakeups != null && dstMakeups != null) {
            SparseArray<MakeUpsArgs.AbsMakeUpsArgs> srcList = srcMakeups.getData();
            SparseArray<MakeUpsArgs.AbsMakeUpsArgs> dstList = dstMakeups.getData();
            MakeUpsArgs.AbsMakeUpsArgs lipSrc = findMakeUpsArgsByType(srcList, 26);
            MakeUpsArgs.AbsMakeUpsArgs lipDst = findMakeUpsArgsByType(dstList,  26);

            // Example: if temp has a lip arg but saved has none, the lip is skipped while blusher
            // and eyebrow still copy.
            if(lipSrc != null && lipDst != null){
                lipDst.updateMakeUpsArgs(lipSrc);
            }

            MakeUpsArgs.AbsMakeUpsArgs blushSrc = findMakeUpsArgsByType(srcList, 27);
            MakeUpsArgs.AbsMakeUpsArgs blushDst = findMakeUpsArgsByType(dstList, 27);
            if(blushSrc != null && blushDst != null) {
                blushDst.updateMakeUpsArgs(blushSrc);
            }

            MakeUpsArgs.AbsMakeUpsArgs browSrc = findMakeUpsArgsByType(srcList, 28);
            MakeUpsArgs.AbsMakeUpsArgs browDst = findMakeUpsArgsByType(dstList, 28);
            if(browSrc != null && browDst != null) {
                browDst.updateMakeUpsArgs(browSrc);
            }

            copyShadows(srcList, dstList);
        }
    }

    //更新shadowlist
    private void copyShadows(SparseArray<MakeUpsArgs.AbsMakeUpsArgs> srcList, SparseArray<MakeUpsArgs.AbsMakeUpsArgs> dstList) {
        if (srcList != null && dstList != null) {
            for (int i = 0, count = srcList.size(); i < count; i++) {
                MakeUpsArgs.AbsMakeUpsArgs makeups = srcList.valueAt(i);
                if (makeups instanceof MakeUpsArgs.MakeUpShadowArgs) {
                    MakeUpsArgs.MakeUpShadowArgs shadowArgs = (MakeUpsArgs.MakeUpShadowArgs) makeups;
                    // Shadows 4097 and 4098 are not copied. Every other shadow goes to the
                    // destination arg whose type matches its converted id, but only when that arg
                    // is itself a shadow.
                    if (shadowArgs.getShadowId() != 4098 && shadowArgs.getShadowId() != 4097) {
                        MakeUpsArgs.AbsMakeUpsArgs dstMakeups = findMakeUpsArgsByType(dstList, toShadowIndex(shadowArgs.getShadowId()));
                        if (dstMakeups instanceof MakeUpsArgs.MakeUpShadowArgs) {
                            dstMakeups.updateMakeUpsArgs(shadowArgs);
                        }
                    }
                }
            }
        }
    }
}

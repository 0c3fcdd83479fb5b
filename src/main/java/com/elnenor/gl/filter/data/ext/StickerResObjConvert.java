/*
 * Converts a sticker resource description into a new StickerRes by copying its fields and
 * rebuilding its nested sub-resource map. convertRes is the only public entry point. It sends each
 * map entry through convertSubResList, which calls convertSubRes per item, and convertSubRes
 * converts frame metadata through convertMetaInfoList and convertMetaInfo. After copying,
 * convertRes asks the new StickerRes for its maximum duration, multiplies it by 1000 and pushes
 * that value into every non-null sound entry. All methods are static, keep no state and return
 * null for a null input.
 */
package com.elnenor.gl.filter.data.ext;

import com.elnenor.gl.filter.data.ar.IARGroupItemRes;
import com.elnenor.gl.filter.data.ar.IARSubResDesc;
import com.elnenor.gl.filter.data.sticker.IMetaInfo;
import com.elnenor.gl.filter.data.sticker.ISoundRes;
import com.elnenor.gl.filter.data.sticker.IStickerMeta;
import com.elnenor.gl.filter.data.sticker.IStickerRes;
import com.elnenor.gl.filter.data.sticker.IStickerSubRes;
import com.elnenor.gl.filter.data.sticker.IStickerSubResWrap;
import com.elnenor.gl.filter.data.sticker.StickerMeta;
import com.elnenor.gl.filter.data.sticker.StickerRes;
import com.elnenor.gl.filter.data.sticker.StickerSubResWrap;
import com.elnenor.gl.filter.data.sticker.StickerType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 贴纸资源对象转换类
 */

public class StickerResObjConvert {
    /**
     * Returns null for a null input, which lets convertSubResList drop the entry; otherwise it
     * builds a fresh wrapper field by field.
     */
    private static IStickerSubResWrap convertSubRes(IStickerSubRes subRes) {
        if(subRes==null){
            return null;
        }
        StickerSubResWrap resWrap=new StickerSubResWrap();
        resWrap.setFilesName(subRes.getFilesName());
        resWrap.setStickerMetas(convertMetaInfoList(subRes.getStickerMetas()));
        resWrap.setFrames(subRes.getFrames());
        resWrap.setTypeName(subRes.getTypeName());
        // The layer is derived, not copied: the type name is first mapped by
        // StickerType.getRealType, and that result is mapped to a layer by StickerType.getLayer.
        resWrap.setLayer(StickerType.getLayer(StickerType.getRealType(subRes.getTypeName())));
        resWrap.setTier(subRes.getTier());
        resWrap.setScale(subRes.getScale());
        resWrap.setOffset(subRes.getOffset());
        resWrap.set1_1Enable(subRes.is1_1Enable());
        resWrap.set1_1Offset(subRes.get1_1Offset());
        resWrap.set3_4Enable(subRes.is3_4Enable());
        resWrap.set3_4Offset(subRes.get3_4Offset());
        resWrap.set16_9Enable(subRes.is16_9Enable());
        resWrap.set16_9Offset(subRes.get16_9Offset());
        resWrap.setAction(subRes.getAction());
        resWrap.setBlendType(subRes.getBlendType());
        resWrap.setBlendAlpha(subRes.getBlendAlpha());
        resWrap.setImgNames(subRes.getImgs());
        resWrap.setARModelData(subRes.getARModelData());
        resWrap.setARSubType(subRes.getARSubType());
        resWrap.setARGroupItemRes((ArrayList<IARGroupItemRes>) subRes.getARGroupItemRes());
        resWrap.setARSubResDesc((ArrayList<IARSubResDesc>) subRes.getARSubResDesc());
        // allFrameCount is set only when frames is non-null, so a null frame list leaves it at the
        // wrapper's default.
        if(resWrap.getFrames()!=null){
            resWrap.setAllFrameCount(resWrap.getFrames().size());
        }
        return resWrap;
    }

    /**
     * Returns null for a null or empty list, and convertRes then omits that map key. Null items
     * are skipped, so the result can be shorter than the input; for example, three items with one
     * null give two wrappers.
     */
    private static ArrayList<IStickerSubResWrap> convertSubResList(ArrayList<IStickerSubRes> subResList) {
        if (subResList != null && !subResList.isEmpty()) {
            ArrayList<IStickerSubResWrap> subResWrapArrayList = new ArrayList<>(subResList.size());
            IStickerSubResWrap tmp;
            for (IStickerSubRes subRes : subResList) {
                tmp=convertSubRes(subRes);
                if(tmp!=null){
                    subResWrapArrayList.add(tmp);
                }
            }
            return subResWrapArrayList;
        }
        return null;
    }

    public static StickerRes convertRes(IStickerRes stickerRes) {
        StickerRes res;
        if (stickerRes != null) {
            res = new StickerRes();
            res.setId(stickerRes.getId());
            res.setName(stickerRes.getName());

            // Each key is reused unchanged in the new map. Only keys whose list converts to
            // non-null are stored, so a key mapped to an empty list disappears.
            HashMap<Integer, ArrayList<IStickerSubRes>> sticRes = stickerRes.getStickerRes();
            if (sticRes != null) {
                HashMap<Integer, ArrayList<IStickerSubResWrap>> stickerSubRes = new HashMap<>();
                for (Map.Entry<Integer, ArrayList<IStickerSubRes>> entry : sticRes.entrySet()) {
                    ArrayList<IStickerSubRes> tmp = entry.getValue();
                    ArrayList<IStickerSubResWrap> tmpWrap = convertSubResList(tmp);
                    if (tmpWrap != null) {
                        stickerSubRes.put(entry.getKey(), tmpWrap);
                    }
                }
                // The new map is set even if every entry was dropped, which leaves an empty map
                // rather than null; when the source map is null, this setter is never called.
                res.setStickerSubRes(stickerSubRes);
            }

            res.setAction(stickerRes.getAction());
            res.setARRes(stickerRes.isARRes());
            res.setSoundRes(stickerRes.getSoundRes());

            res.setColorFilterRes(stickerRes.getColorFilterRes());
            res.setSplitScreen(stickerRes.getSplitScreenRes());
            res.setRealTimeMakeUpRes(stickerRes.getRealTimeMakeUpRes());
            float max=res.calculateMaxDuration();
            // Scales by 1000 and truncates toward zero: 2.5f gives 2500, and 1.2345f gives 1234.
            // The same long becomes the int frame duration and each sound's max duration.
            long duration=(long) (max*1000);
            res.setMaxFrameDurations((int) duration);
            // Both the sound container and its list are checked, so a sticker without sounds skips
            // the loop.
            if(res.getSoundRes()!=null&&res.getSoundRes().getSounds()!=null){
                List<ISoundRes> list=res.getSoundRes().getSounds();
                for(ISoundRes iSoundRes:list){
                    if(iSoundRes!=null){
                        iSoundRes.setMaxDuration(duration);
                    }
                }
            }

        } else {
            res = null;
        }

        return res;
    }

    /**
     * Returns null for a null entry, and convertMetaInfoList still adds that null, which keeps
     * list positions aligned with the input.
     */
    private static IStickerMeta convertMetaInfo(IMetaInfo metaInfo) {
        if (metaInfo != null) {
            IStickerMeta stickerMeta = new StickerMeta();
            stickerMeta.setImg(metaInfo.getImg());
            stickerMeta.setImgWidth(metaInfo.getImgWidth());
            stickerMeta.setImgHeight(metaInfo.getImgHeight());
            stickerMeta.setStartIndex(metaInfo.getStartIndex());
            stickerMeta.setFrameCount(metaInfo.getFrameCount());
            return stickerMeta;
        }
        return null;
    }

    /**
     * Unlike convertSubResList, this keeps null items and returns an empty list for empty input;
     * only a null list gives null.
     */
    private static ArrayList<IStickerMeta> convertMetaInfoList(ArrayList<? extends IMetaInfo> metaInfoList) {
        if (metaInfoList != null) {
            ArrayList<IStickerMeta> stickerMetaList = new ArrayList<>(metaInfoList.size());
            for (int i = 0; i < metaInfoList.size(); i++) {
                stickerMetaList.add(convertMetaInfo(metaInfoList.get(i)));
            }
            return stickerMetaList;
        }
        return null;
    }

}

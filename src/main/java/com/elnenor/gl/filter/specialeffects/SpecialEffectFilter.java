/*
 * Draws either an error-style composite or a single glitch effect, chosen by downloadMode, which
 * setSpecialEffectData sets through setErrorStyleData or selectEffect. Effect filters come from
 * the SpecialEffectsFilterGroup given to setFilterGroups, looked up by glitch type, by base filter
 * type plus 10 or by region filter type plus 20. In error-style mode each draw chains all base
 * effects through the ping-pong buffers of mGLFramebuffer, then takes the next frame map and
 * chains the region effects it lists. frameIndex is shared state that advances on each such draw.
 * Whenever no effect was drawn, the parent's plain draw runs instead, so the output is never left
 * empty.
 */
package com.elnenor.gl.filter.specialeffects;

import android.content.Context;

import com.elnenor.gl.filter.base.IFilterGroup;
import com.elnenor.gl.filter.data.specialeffects.ISpecialEffectData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IBaseFiltersData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IErrorStyleData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IFrameMapData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IRectMapData;
import com.elnenor.gl.filter.data.specialeffects.glitch.IGlitchData;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 错误风格和多效果合并滤镜
 */

public class SpecialEffectFilter extends SpecialEffectsBaseFilter {
    /**
     * Set to true even when the error-style data passed in is null.
     */
    private boolean downloadMode;       // 是否为错误风格模式
    /**
     * -1 means no glitch effect is selected, which makes drawInternal fall back to the plain draw.
     */
    private int effectId = -1;

    private IGlitchData glitchData;
    private IErrorStyleData errorStyleData;
    private SpecialEffectsFilterGroup filterGroup;

    private int frameMapCount;               // 帧映射列表长度
    private boolean framesLoop;               // 帧映射循环
    /**
     * Advances by one per error-style draw that reaches the frame maps; reset to zero on loop or
     * on new data.
     */
    private int frameIndex;                   // 当前帧序号
    private HashMap<Integer, IBaseFiltersData> baseFiltersDataMap; // 基础效果的映射，以filterType为Key
    private HashMap<Integer, IRectMapData> rectMapDataMap;         // rectMapsData的列表转换为映射表

    public SpecialEffectFilter(Context context) {
        super(context);
    }

    /**
     * The id is stored even when the group rejects it; with no group the result is false.
     */
    private boolean selectEffect(int glitchType) {
        downloadMode = false;
        effectId = glitchType;
        if (filterGroup != null) {
            return filterGroup.isValidId(effectId);
        } else {
            return false;
        }
    }

    /**
     * 错误风格滤镜绘制
     */
    public void drawDownload(float[] mvpMatrix, FloatBuffer vertexBuffer,
                                         int offset, int coordsPerVertexCount,
                                         int vertexStride,
                                         int texturePerVertexCount, float[] texMatrix, FloatBuffer texBuffer,
                                         int outputTexId, int inTexId) {
        if (filterGroup != null && mGLFramebuffer != null) {
            // 没有任何效果数据时直接绘制原图
            if ((baseFiltersDataMap == null || baseFiltersDataMap.isEmpty())
                    && (rectMapDataMap == null || rectMapDataMap.isEmpty())) {
                super.onDraw(mvpMatrix, vertexBuffer,
                        offset, coordsPerVertexCount,
                        vertexStride,
                        texturePerVertexCount, texMatrix, texBuffer,
                        outputTexId, inTexId);
                return;
            }

            // 第一步，绘制全局效果
            int glFilterCount = 0;
            HashMap<Integer, IBaseFiltersData> localDataMap = baseFiltersDataMap;
            if (localDataMap != null && !localDataMap.isEmpty()) {
                int iFBO = 0;
                // Base effects run in HashMap iteration order, not in the order of the source
                // list.
                Iterator<HashMap.Entry<Integer, IBaseFiltersData>> iterator = localDataMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    HashMap.Entry<Integer, IBaseFiltersData> entry = iterator.next();
                    // A filter type of 1 maps to id 11, the LookupTable filter.
                    SpecialEffectsBaseFilter filter = (SpecialEffectsBaseFilter) filterGroup.getFilterById(Integer.valueOf(entry.getKey()) + 10);
                    // A missing filter is skipped and does not advance the buffer chain.
                    if(filter == null){continue;}
                    // Fills this filter's own descriptors from the current buffer before any
                    // switch.
                    initBufferAndTexture(mGLFramebuffer, outputTexId);
                    // 从第二个效果开始
                    if (iFBO > 0) {
                        // The first effect reads the original texture; each later one switches
                        // buffer and reads the previous output, so three effects read the
                        // original, then buffer A's result, then buffer B's result.
                        mGLFramebuffer.bindNext(true);
                        outputTexId = mGLFramebuffer.getPreviousTextureId();
                    }
                    filter.setRatio(mWidth_Height_Ratio);
                    filter.setErrorStyleSubData(errorStyleData.getId(), entry.getValue());

                    filter.setFramebuffer(mGLFramebuffer);
                    filter.onDraw(mvpMatrix, vertexBuffer,
                            offset, coordsPerVertexCount,
                            vertexStride,
                            texturePerVertexCount, texMatrix, texBuffer,
                            outputTexId, inTexId);
                    glFilterCount++;
                    iFBO++;
                }
            }

            // 第二步，获取当前帧的映射列表
            if (frameIndex >= frameMapCount) {
                if (framesLoop) {
                    frameIndex = 0;
                } else {
                    if (glFilterCount == 0) {
                        super.onDraw(mvpMatrix, vertexBuffer,
                                offset, coordsPerVertexCount,
                                vertexStride,
                                texturePerVertexCount, texMatrix, texBuffer,
                                outputTexId, inTexId);
                    }
                    return;
                }
            }
            if (frameMapCount > 0) {
                // Reads the current map, then advances: with three maps and looping the order is
                // 0,1,2,0,...; without looping, draws after the third show base effects only.
                IFrameMapData frameMapData = errorStyleData.getFrameMapsData().get(frameIndex++);
                int[] rectMapsIndexs = frameMapData.getRectMapIndexes();   // 当前帧所选择rectMaps的索引
                // A null index array counts as empty.
                int rectMapsIndexCount = rectMapsIndexs == null ? 0 : rectMapsIndexs.length; // 获取当前帧的映射个数
                if (rectMapsIndexCount == 0) {
                    if (glFilterCount == 0) {
                        super.onDraw(mvpMatrix, vertexBuffer,
                                offset, coordsPerVertexCount,
                                vertexStride,
                                texturePerVertexCount, texMatrix, texBuffer,
                                outputTexId, inTexId);
                    }
                    return;
                }

                // 第三步，绘制局部效果
                int guiFilterCount = 0;
                for (int i = 0; i < rectMapsIndexCount; i++) {
                    // 根据当前帧设置的特效索引绘制特效
                    if (rectMapsIndexs[i] < rectMapDataMap.size()) {
                        IRectMapData rectMapData = rectMapDataMap.get(rectMapsIndexs[i]);
                        if (rectMapData != null && rectMapData.getErrorFiltersData() != null) {
                            // A region filter type of 1 maps to id 21, the Mosaic filter.
                            SpecialEffectsBaseFilter filter = (SpecialEffectsBaseFilter) filterGroup.getFilterById(rectMapData.getErrorFiltersData().getFilterType() + 20);
                            if (filter != null) {
                                // Since glFilterCount already includes region effects, this
                                // amounts to switching buffers whenever any effect has drawn
                                // before.
                                if ((guiFilterCount == 0 && glFilterCount > 0) || guiFilterCount > 0) {
                                    mGLFramebuffer.bindNext(true);
                                    outputTexId = mGLFramebuffer.getPreviousTextureId();
                                }
                                initBufferAndTexture(mGLFramebuffer, outputTexId);
                                filter.setRatio(mWidth_Height_Ratio);
                                filter.setErrorStyleSubData(errorStyleData.getId(), rectMapData);
                                filter.setFramebuffer(mGLFramebuffer);
                                filter.onDraw(mvpMatrix, vertexBuffer,
                                        offset, coordsPerVertexCount,
                                        vertexStride,
                                        texturePerVertexCount, texMatrix, texBuffer,
                                        outputTexId, inTexId);
                                guiFilterCount++;
                                // Counted in the total so the final fallback sees region effects
                                // too.
                                glFilterCount++;
                            }
                        }
                    }
                }
            }

            // 最后一步
            if (glFilterCount == 0) {
                super.onDraw(mvpMatrix, vertexBuffer,
                        offset, coordsPerVertexCount,
                        vertexStride,
                        texturePerVertexCount, texMatrix, texBuffer,
                        outputTexId, inTexId);
            }
        } else {
            super.onDraw(mvpMatrix, vertexBuffer,
                    offset, coordsPerVertexCount,
                    vertexStride,
                    texturePerVertexCount, texMatrix, texBuffer,
                    outputTexId, inTexId);
        }
    }

    /**
     * 特殊效果滤镜绘制
     */
    public void drawInternal(float[] mvpMatrix, FloatBuffer vertexBuffer,
                                     int offset, int coordsPerVertexCount,
                                     int vertexStride,
                                     int texturePerVertexCount, float[] texMatrix, FloatBuffer texBuffer,
                                     int outputTexId, int inTexId) {
        // Any of these missing means no effect can be drawn, so the input is drawn unchanged.
        if (effectId == -1 || glitchData == null || filterGroup == null || mGLFramebuffer == null) {
            super.onDraw(mvpMatrix, vertexBuffer,
                    offset, coordsPerVertexCount,
                    vertexStride,
                    texturePerVertexCount, texMatrix, texBuffer,
                    outputTexId, inTexId);
            return;
        }

        SpecialEffectsBaseFilter effectsFilter = (SpecialEffectsBaseFilter) filterGroup.getFilterById(effectId);
        if (effectsFilter != null) {
            effectsFilter.setGlitchData(glitchData);
            // The external timestamp is stored as pending and used once by the filter's next
            // calculateAnimTime.
            if (glitchData.isUseExtAnimTimeStamp()) {
                effectsFilter.setExtAnimTimeStamp(glitchData.getAnimTimeStamp());
            }
            effectsFilter.setRatio(mWidth_Height_Ratio);
            effectsFilter.setUpCut(mUpCut);
            effectsFilter.setFramebuffer(mGLFramebuffer);
            effectsFilter.onDraw(mvpMatrix, vertexBuffer,
                    offset, coordsPerVertexCount,
                    vertexStride,
                    texturePerVertexCount, texMatrix, texBuffer,
                    outputTexId, inTexId);
            // Written back so a later frame can resume the animation from this point.
            if (glitchData.isNeedSaveAnimTimeStamp()) {
                glitchData.setAnimTimeStamp(effectsFilter.getAnimTimeStamp());
            }
        } else {
            super.onDraw(mvpMatrix, vertexBuffer,
                    offset, coordsPerVertexCount,
                    vertexStride,
                    texturePerVertexCount, texMatrix, texBuffer,
                    outputTexId, inTexId);
        }
    }

    @Override
    public void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int offset, int coordsPerVertexCount, int vertexStride, int texturePerVertexCount, float[] texMatrix, FloatBuffer texBuffer, int outputTexId, int inTexId) {
        if (downloadMode) {
            drawDownload(mvpMatrix, vertexBuffer, offset, coordsPerVertexCount, vertexStride, texturePerVertexCount, texMatrix, texBuffer, outputTexId, inTexId);
        } else {
            drawInternal(mvpMatrix, vertexBuffer, offset, coordsPerVertexCount, vertexStride, texturePerVertexCount, texMatrix, texBuffer, outputTexId, inTexId);
        }
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        // The group is only dropped here; its filters are not released by this method.
        if (filterGroup != null) {
            filterGroup = null;
        }

        if (baseFiltersDataMap != null) {
            baseFiltersDataMap.clear();
            baseFiltersDataMap = null;
        }

        if (rectMapDataMap != null) {
            rectMapDataMap.clear();
            rectMapDataMap = null;
        }

        glitchData = null;
        errorStyleData = null;
    }

    @Override
    public void setFilterGroups(IFilterGroup... groups) {
        // Only the first group is used, and only when it has the right type; otherwise the
        // previous group is kept.
        if (groups != null && groups.length > 0 && groups[0] instanceof SpecialEffectsFilterGroup) {
            filterGroup = (SpecialEffectsFilterGroup) groups[0];
        }
    }

    /**
     * 设置特效数据（错误风格或故障效果）
     */
    public boolean setSpecialEffectData(ISpecialEffectData data) {
        if (data == null) {
            return false;
        }

        // Type 1 means error style; any other type is cast to IGlitchData. Each branch clears the
        // other kind of data.
        if (data.getEffectType() == 1) {
            glitchData = null;
            return setErrorStyleData((IErrorStyleData) data);
        } else {
            errorStyleData = null;
            glitchData = (IGlitchData) data;
            // Returns whether the group accepts the glitch type as an id.
            return selectEffect(glitchData.getGlitchType());
        }
    }

    /**
     * 设置错误风格数据，仅提供错误风格滤镜使用
     */
    private boolean setErrorStyleData(IErrorStyleData data) {
        // Set before the null check, so even null data switches to error-style mode.
        downloadMode = true;

        if (data == null) {
            return false;
        }

        // Passing the same instance again returns early, keeping frameIndex so the animation does
        // not restart.
        if (errorStyleData == data) {
            return true;
        }

        errorStyleData = data;

        // 基础效果重置
        if (baseFiltersDataMap == null) {
            baseFiltersDataMap = new HashMap<>();
        } else {
            baseFiltersDataMap.clear();
        }

        // 帧映射重置
        frameMapCount = 0;
        framesLoop = false;
        frameIndex = 0;

        // 局部效果映射重置
        if (rectMapDataMap == null) {
            rectMapDataMap = new HashMap<>();
        } else {
            rectMapDataMap.clear();
        }

        // 添加基础效果
        if (data.getBaseFiltersData() != null) {
            for (IBaseFiltersData v : data.getBaseFiltersData()) {
                if (v == null) {
                    continue;
                }
                // Duplicate filter types overwrite, so the last entry with a given type wins.
                baseFiltersDataMap.put(v.getFilterType(), v);
            }
        }

        // 提取帧映射表
        if (data.getFrameMapsData() != null) {
            frameMapCount = data.getFrameMapsData().size();
        }

        // 获取是否循环
        if (frameMapCount == 0) {
            framesLoop = false;
        } else if (data.getFramesLoop() == 1) {
            framesLoop = true;
        } else {
            framesLoop = false;
        }

        // 提取所有局部处理定义
        if (data.getRectMapsData() != null && !data.getRectMapsData().isEmpty()) {
            // effectID为帧映射里使用的索引
            int effectID = 0;
            for (IRectMapData rectMapData : data.getRectMapsData()) {
                if (rectMapData == null || rectMapData.getErrorFiltersData() == null) {
                    continue;
                }
                // Skipped entries use no index, so a list [a, null, b] stores a under 0 and b
                // under 1, matching the indexes used by frame maps.
                rectMapDataMap.put(effectID, rectMapData);
                effectID++;      // 仅当局部效果合法时自增
            }
        }

        // Returns true even when the data holds no effects at all; drawing then falls back to the
        // plain draw.
        return true;
    }
}

/*
 * Drives RenderManager under Robolectric and reads its private filterMap and beautyGroup by
 * reflection, to check which filter sits in which numbered slot and what values reached it. setUp
 * resets the manager, gives it a 64 x 64 size and stops face tracking, so frames run with no face
 * present. drawFrame renders once so the slots fill, wraps each slot's filter in a Recorder, and
 * renders again. This collects the order of the passes and the texture each one read.
 */
package app.beauty.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.Matrix;

import com.elnenor.beauty.data.BeautyDefaults;
import com.elnenor.beauty.data.ShapeData2;
import com.elnenor.beauty.data.ShapeDataMale2;
import com.elnenor.gl.filter.base.AbstractFilter;
import com.elnenor.gl.filter.base.IFilterGroup;
import com.elnenor.gl.filter.beauty.BeautyFilterGroup;
import com.elnenor.gl.filter.beauty.BeautySharpFilter;
import com.elnenor.gl.filter.color.CircleBlurFilter;
import com.elnenor.gl.filter.color.DynamicColorFilter;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.gl.filter.data.filter.IFilterData;
import com.elnenor.gl.filter.data.specialeffects.ISpecialEffectData;
import com.elnenor.gl.filter.shape.BeautifyFilterV3;
import com.elnenor.setting.AppUserMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Map;

/**
 * The camera renderer: beauty settings reach the filters of their slots, and a frame is drawn
 * through the enabled slots in ascending order.
 */
@RunWith(RobolectricTestRunner.class)
public class RenderManagerTest {
    /**
     * An arbitrary id handed in as the camera frame; the pass checks only compare other inputs
     * against it.
     */
    private static final int CAMERA_TEXTURE = 77;
    private RenderManager manager;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        manager = new RenderManager(context);
        manager.reset();
        manager.setSizeAndScale(64, 64, 1f);
        // With tracking stopped, the face-dependent slots stay out of the frame, and the expected
        // slot order in the draw test depends on that.
        manager.stopTracking();
    }

    @SuppressWarnings("unchecked")
    private Map<Integer, AbstractFilter> slots() throws Exception {
        // Field.get returns the manager's own map object, so replacing an entry's value changes
        // the filter the manager itself will draw.
        Field field = RenderManager.class.getDeclaredField("filterMap");
        field.setAccessible(true);
        return (Map<Integer, AbstractFilter>) field.get(manager);
    }

    private Object field(String name) throws Exception {
        Field field = RenderManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(manager);
    }

    /**
     * Describes a colour filter with one lookup-table entry, alpha 80, no vignette, no table
     * offset and no special effect; only the resource id varies.
     */
    private static IColorFilterRes lookupFilter(final int resId) {
        return new IColorFilterRes() {
            public int getFilterType() { return 0; }
            public int getResId() { return resId; }
            public int getAlpha() { return 80; }
            public boolean isSkipFace() { return false; }
            public IFilterData[] getFilterData() {
                return new IFilterData[]{new IFilterData() {
                    public boolean isSkipFace() { return false; }
                    public Object getRes() { return com.elnenor.gl.R.drawable._filter_cartoon_table_lut; }
                    public int[] getParams() { return new int[0]; }
                }};
            }
            public boolean hasVignette() { return false; }
            public boolean isTableOffsetEnable() { return false; }
            public float getTableOffset() { return 0; }
            public ISpecialEffectData getSpecialEffectData() { return null; }
        };
    }

    /** Runs a filter's draws and notes its slot. */
    private static class Recorder extends AbstractFilter {
        private final AbstractFilter filter;
        private final int slot;
        private final ArrayList<Integer> drawn;
        private final ArrayList<Integer> inputs;

        Recorder(AbstractFilter filter, int slot, ArrayList<Integer> drawn, ArrayList<Integer> inputs) {
            super(null);
            this.filter = filter;
            this.slot = slot;
            this.drawn = drawn;
            this.inputs = inputs;
        }

        @Override
        public void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount, int coordsPerVertex,
                           int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
            // The wrapped filter draws first, and only then are the slot and the input texture
            // recorded, so both lists grow in step with one entry per completed pass.
            filter.onDraw(mvpMatrix, vertexBuffer, firstVertex, vertexCount, coordsPerVertex, vertexStride, texMatrix, texBuffer, textureId, texStride);
            drawn.add(slot);
            inputs.add(textureId);
        }

        @Override
        public boolean isFilterEnable() {
            // The enable state is forwarded, so the manager skips a disabled wrapper exactly as it
            // would skip the bare filter.
            return filter.isFilterEnable();
        }

        @Override
        public void setFilterEnable(boolean enable) {
            filter.setFilterEnable(enable);
        }

        @Override
        public void setFilterGroups(IFilterGroup... groups) {
            filter.setFilterGroups(groups);
        }

        @Override
        public void releaseProgram() {
            filter.releaseProgram();
        }
    }

    /**
     * Never cleared; JUnit makes a new test instance per method, so each test starts with an empty
     * list.
     */
    private final ArrayList<Integer> inputs = new ArrayList<>();

    private ArrayList<Integer> drawFrame() throws Exception {
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        // The first frame takes the groups' current filters into their slots.
        manager.transform(identity, CAMERA_TEXTURE, identity);
        ArrayList<Integer> drawn = new ArrayList<>();
        Map<Integer, AbstractFilter> slots = slots();
        for (Map.Entry<Integer, AbstractFilter> entry : slots.entrySet()) {
            // Map.Entry.setValue writes through to the map and leaves the keys alone, so values
            // can be replaced while iterating.
            entry.setValue(new Recorder(entry.getValue(), entry.getKey(), drawn, inputs));
        }
        // Only this second render passes through the Recorders; its passes are the ones recorded
        // in drawn and inputs.
        manager.transform(identity, CAMERA_TEXTURE, identity);
        return drawn;
    }

    @Test
    public void beautySettingsReachTheFiltersOfTheirSlots() throws Exception {
        ShapeData2 data = BeautyDefaults.createShapeData39();
        manager.setBeautyData(data);
        manager.setShapeData(data);
        manager.setMakeUpsData2(data);
        manager.setColorFilter(lookupFilter(1066303));
        manager.setBlurEnabled(true);
        // A zero matrix and texture 1 are enough here, because the test reads the slots afterwards
        // and not the rendered output.
        manager.transform(new float[16], 1, new float[16]);

        Map<Integer, AbstractFilter> slots = slots();
        BeautyFilterGroup beauty = (BeautyFilterGroup) field("beautyGroup");
        // Smooth skin 35 is halved without full smoothing; whitening passes as it is.
        assertEquals(17.5f, beauty.getSmooth(), 0.01f);
        assertEquals(data.getSkinWhitening(), beauty.getBright(), 0.01f);
        // Slot 3 must hold the sharpen filter, and the cast fails if it does not; the clarity
        // alpha from the data has to arrive there.
        assertEquals(data.getClarityAlpha(), ((BeautySharpFilter) slots.get(3)).getClarityAlpha(), 0.01f);
        assertTrue(slots.get(6) instanceof BeautifyFilterV3);
        // Built-in effect 1066303 is colour filter 4, drawing the resource's table.
        DynamicColorFilter color = (DynamicColorFilter) slots.get(10);
        assertEquals(1066303, color.getFilterData().getResId());
        assertTrue(slots.get(9) instanceof CircleBlurFilter);
        assertTrue(slots.get(9).isFilterEnable());
        // The disabled flag only shows in slot 9 after the next transform, so the setting takes
        // effect on a frame and not at the call.
        manager.setBlurEnabled(false);
        manager.transform(new float[16], 1, new float[16]);
        assertFalse(slots.get(9).isFilterEnable());
    }

    @Test
    public void aFrameIsDrawnThroughTheEnabledSlotsInOrder() throws Exception {
        manager.setBeautyData(BeautyDefaults.createShapeData39());
        // The setup stopped tracking, so only passes that need no face can appear in the recorded
        // order.
        ArrayList<Integer> drawn = drawFrame();
        // Camera, strength, smoothing, clarity, display; no face, so no teeth, shape or makeup.
        assertEquals(java.util.Arrays.asList(0, 1, 2, 3, 14), drawn);
        // The first pass reads the camera texture, every later one what the pass before it drew.
        assertEquals(CAMERA_TEXTURE, (int) inputs.get(0));
        // For passes 1 to 4, each input must be a positive texture that is neither the camera
        // texture nor the previous pass's input, so every pass reads a fresh target.
        for (int i = 1; i < inputs.size(); i++) {
            assertTrue(inputs.get(i) > 0 && inputs.get(i) != CAMERA_TEXTURE);
            assertTrue(!inputs.get(i).equals(inputs.get(i - 1)));
        }
    }

    @Test
    public void maleModeSwapsWhiteningForSkinColour() throws Exception {
        ShapeDataMale2 male = BeautyDefaults.createMaleShape45();
        // The mode is switched before the data is set, so setBeautyData already sees male mode.
        manager.onUserModeChanged(AppUserMode.male);
        manager.setBeautyData(male);
        BeautyFilterGroup beauty = (BeautyFilterGroup) field("beautyGroup");
        assertEquals(5, beauty.getCurrentId());
        // In male mode the beauty group's brightness stays 0; whitening is not routed there.
        assertEquals(0f, beauty.getBright(), 0f);
        ArrayList<Integer> drawn = drawFrame();
        // Slot 4 is drawn exactly when the male data's whitening is non-zero, so that value drives
        // slot 4 instead of the group's brightness.
        assertEquals(male.getSkinWhitening() != 0, drawn.contains(4));

        manager.onUserModeChanged(AppUserMode.female);
        assertEquals(4, beauty.getCurrentId());
        assertNotNull(slots().get(4));
        // Back in female mode, slot 4 keeps a filter object but it is disabled.
        assertFalse(slots().get(4).isFilterEnable());
    }
}

/*
 * Runs the camera page's jobs on CameraUser's launched activity, each test starting from a preview
 * whose render thread has made its RenderManager. The renderer's state is read through reflection
 * from its private fields: the beauty filter group, the beauty data and the slot map of filters.
 * Most waits go through rendered, which sends a camera frame before each check, because the render
 * thread handles queued work one task a frame. Plain Device.await is used where only the views
 * must change.
 */
package com.elnenor.camera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import app.beauty.render.RenderManager;
import app.nav.site.MainSite;
import app.render.BaseRenderView;
import app.render.RenderThread;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework2.BaseFrameworkActivity;
import cn.garmevio.recycleview.BaseItem;
import cn.garmevio.recycleview.BaseItemContainer;

import com.elnenor.album.sites.MediaSite;
import com.elnenor.beauty.data.ShapeDataMale2;
import com.elnenor.camera.beautyShape.BeautyShapePanel;
import com.elnenor.camera.beautyShape.recycler.shapeframe.ShapeFramePager;
import com.elnenor.camera.beautyShape.recycler.shapeframe.ShapeItemView;
import com.elnenor.camera.widget.FilterPanelView;
import com.elnenor.camera21lite.R;
import com.elnenor.edit.adjust.SliderView;
import com.elnenor.edit.feedback.site.LoadingSite;
import com.elnenor.gl.filter.base.AbstractFilter;
import com.elnenor.gl.filter.beauty.BeautyFilterGroup;
import com.elnenor.gl.filter.color.DynamicColorFilter;
import com.elnenor.setting.AppUserMode;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import start.Device;

/**
 * The camera page's jobs through its own controls, launched from the launcher with only the
 * phone played (start.Device): the head bar switches from the front to the back camera, the shot
 * goes on to the next site, the line and album buttons open their sites, a slider moved on the
 * beauty panel and a male/female change in the head bar reach the render thread's beauty filter,
 * the filter button shows the filter list, whose strength slider sets the strength of the lookup
 * the renderer draws, and the video tab puts the page in video mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraPageJobsTest extends CameraUser {

    /**
     * Set before every test to the RenderManager the render thread created.
     */
    private RenderManager renderer;

    @Before
    public void previewing() throws Exception {
        cameraPreviews();
        Device.frame(activity);
        // the render thread hands the camera its texture before it makes its renderer
        RenderThread render = Device.find(activity.getWindow().getDecorView(), BaseRenderView.class).get(0)
                .getRenderHelper().getRenderThread();
        assertTrue(Device.await(() -> render.getRenderManager() != null));
        // The cast to RenderManager is what the reflective reads below depend on.
        renderer = (RenderManager) render.getRenderManager();
    }

    /** Waits with the camera sending frames (the render thread runs one task a frame). */
    private boolean rendered(BooleanSupplier condition) {
        return Device.await(() -> {
            Device.frame(activity);
            return condition.getAsBoolean();
        });
    }

    /** Whether the framework's top site is of the class. */
    private boolean topSiteIs(Class<? extends BaseSite> site) {
        // A null or empty site list counts as false; otherwise the last entry is the top site.
        List<BaseSite> sites = ((BaseFrameworkActivity<?>) activity).GetCurrentSiteList();
        return sites != null && !sites.isEmpty() && site.isInstance(sites.get(sites.size() - 1));
    }

    private BeautyFilterGroup beautyFilter() {
        // Read anew on each call, since the group can still be null before the render thread
        // builds it.
        return ReflectionHelpers.getField(renderer, "beautyGroup");
    }

    @Test
    public void theHeadBarSwitchesFromTheFrontToTheBackCamera() {
        // Camera 1 is open first; after switchCamera, camera 0 must be opened and previewing.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        switchCamera();
        assertTrue(Device.await(() -> ShadowCamera.getLastOpenedCameraId() == 0 && Device.previewing(activity)));
    }

    @Test
    public void theShotTakenWithTheShutterGoesOnToTheNextSite() {
        shoot();
        // The loading site comes on top only after the render thread has handled the shot, so
        // frames keep coming while the test waits.
        assertTrue(rendered(() -> topSiteIs(LoadingSite.class)));
        // the preview page holds the shot
        assertTrue(ReflectionHelpers.getField(((BaseFrameworkActivity<?>) activity).GetTopPage(), "bitmap") instanceof Bitmap);
    }

    @Test
    public void theLineButtonOpensTheLineThemes() {
        tap(activity.findViewById(R.id.iv_to_cameraLine));
        assertTrue(rendered(() -> topSiteIs(MainSite.class)));
    }

    @Test
    public void theAlbumButtonOpensTheAlbum() {
        tap(activity.findViewById(R.id.iv_to_albumPage));
        assertTrue(rendered(() -> topSiteIs(MediaSite.class)));
    }

    @Test
    public void aSliderMovedOnTheBeautyPanelReachesTheBeautyFilter() {
        // the page's beauty, posted before the render thread was set up, reaches it
        assertTrue(rendered(() -> beautyFilter() != null && beautyFilter().getSmooth() > 0));
        // The smooth value before the drag, which the drag must raise.
        float before = beautyFilter().getSmooth();
        tap(activity.findViewById(R.id.iv_to_beauty_shape));
        assertTrue(rendered(() -> !Device.find(activity.getWindow().getDecorView(), ShapeFramePager.class).isEmpty()));
        BeautyShapePanel panel = Device.find(activity.getWindow().getDecorView(), BeautyShapePanel.class).get(0);
        String smoothSkin = activity.getString(R.string.shape_cus_beauty_skin_beauty);
        // The smooth skin item is matched by its label against the string resource, so the text
        // compared is the one the app shows.
        tap(Device.find(panel, ShapeItemView.class).stream()
                .filter(item -> smoothSkin.contentEquals(Device.find(item, TextView.class).get(0).getText()))
                .findFirst().get());
        SliderView slider = Device.find(Device.find(panel, ShapeFramePager.class).get(0), SliderView.class).get(0);
        assertTrue(slider.isShown());
        // the finger drags the slider to the right in steps and lifts there
        Device.touch(slider, 100, slider.getHeight() / 2f, 600);
        // The new strength reaches the filter only on a later frame, so the check waits with
        // frames.
        assertTrue(rendered(() -> beautyFilter().getSmooth() > before));
    }

    @Test
    public void aMaleOrFemaleChangeInTheHeadBarReachesTheBeautyFilter() {
        // Female mode starts with beauty filter 4.
        assertTrue(rendered(() -> renderer.getAppUserMode() == AppUserMode.female
                && beautyFilter() != null && beautyFilter().getCurrentId() == 4));
        tap(activity.findViewById(R.id.head_set_basic));
        View male = activity.findViewById(R.id.ll_user_mode_male);
        assertTrue(male.isShown());
        male.performClick();
        // the male beauty (filter 5, skin colour instead of whitening) with the male beauty data
        assertTrue(rendered(() -> renderer.getAppUserMode() == AppUserMode.male && beautyFilter().getCurrentId() == 5
                && ReflectionHelpers.getField(renderer, "beautyData") instanceof ShapeDataMale2));
        View female = activity.findViewById(R.id.ll_user_mode_female);
        assertTrue(female.isShown());
        female.performClick();
        // Switching back must restore filter 4 and drop the male beauty data.
        assertTrue(rendered(() -> renderer.getAppUserMode() == AppUserMode.female && beautyFilter().getCurrentId() == 4
                && !(ReflectionHelpers.getField(renderer, "beautyData") instanceof ShapeDataMale2)));
    }

    /** The colour lookup the renderer draws in slot 10, if one is chosen. */
    private DynamicColorFilter lookup() {
        // Slot 10 gives null when it is empty or holds any other filter type.
        Map<Integer, AbstractFilter> slots = ReflectionHelpers.getField(renderer, "filterMap");
        return slots.get(10) instanceof DynamicColorFilter ? (DynamicColorFilter) slots.get(10) : null;
    }

    @Test
    public void theFilterButtonShowsTheFilterListWhoseStrengthSliderSetsTheDrawnFilter() {
        tap(activity.findViewById(R.id.iv_to_filter));
        assertTrue(Device.await(() -> {
            List<FilterPanelView> panels = Device.find(activity.getWindow().getDecorView(), FilterPanelView.class);
            return !panels.isEmpty() && panels.get(0).isShown() && panels.get(0).adapter.getItemCount() > 0;
        }));
        FilterPanelView panel = Device.find(activity.getWindow().getDecorView(), FilterPanelView.class).get(0);
        // the user opens the first theme, taps its first filter, and taps it again for its slider
        BaseItemContainer theme = Device.find(panel, BaseItemContainer.class).get(0);
        // The group item opens the theme, and the wait runs until its first sub-item is laid out
        // with a width, so the tap lands on a measured view.
        tap(theme.mGroupItem);
        assertTrue(Device.await(() -> !theme.mSubItems.isEmpty() && theme.mSubItems.get(0).getWidth() > 0));
        BaseItem filter = theme.mSubItems.get(0);
        // The first tap selects the filter and a lookup appears in slot 10; the second tap on the
        // same filter brings up its slider.
        tap(filter);
        assertTrue(rendered(() -> lookup() != null));
        tap(filter);
        assertTrue(Device.await(panel::isSliderShown));
        SliderView slider = Device.find(panel, SliderView.class).get(0);
        // The lookup's strength before the drag.
        int before = lookup().getFilterResAlpha();
        // the finger drags the slider to the left and lifts there
        Device.touch(slider, slider.getWidth() / 2f, slider.getHeight() / 2f, slider.getWidth() / 4f);
        // The slider value over 12, times 100, is the percent strength: a value of 6 gives 50. It
        // must be lower than before the drag and must then show up as the lookup's alpha.
        int strength = Math.round(slider.getCurrentValue() / 12 * 100);
        assertTrue(strength < before);
        assertTrue(rendered(() -> lookup().getFilterResAlpha() == strength));
    }

    @Test
    public void theVideoTabPutsTheCameraPageInVideoMode() {
        CameraPageView page = Device.find(activity.getWindow().getDecorView(), CameraPageView.class).get(0);
        // pageMode must change from 1 to 2 after the video tab, with two Device.idle steps allowed
        // for the switch.
        assertEquals(1, page.pageMode);
        tap(activity.findViewById(R.id.tab_video));
        Device.idle(2);
        assertEquals(2, page.pageMode);
    }
}

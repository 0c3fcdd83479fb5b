/*
 * Checks that the makeup and face-shape caches round-trip through files in a temporary folder,
 * that a makeup file with a different version is refused, and that the default shape list has
 * fixed ids in a fixed order. Before each test, setUp points the ResourceManager template
 * directory at the class-wide temporary folder, so saves and loads use it.
 */
package app.beauty.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elnenor.beauty.data.IShapeDataImpl;
import com.elnenor.beauty.data.MakeUpsInfo;
import com.elnenor.beauty.data.ShapeData2;
import com.elnenor.beauty.data.ShapeDataMale2;
import com.elnenor.beauty.data.ShapeInfo;
import com.elnenor.beauty.data.SpecialFaceArgs;
import com.elnenor.beauty.data.base.MakeUpsArgs;
import com.elnenor.resource.ResourceManager;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import app.beauty.shape.resource.ExtraShapeResource;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The makeup settings are saved to and read back from makeups_data.xxxx; the shape list is built
 * from the defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeUpsCacheTest {
    // The caches keep the path of their file once computed, as the app does.
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ResourceManager.createInstance(context);
        // Set again before every test with the same path, so the caches' stored path stays valid
        // across tests in the class.
        ResourceManager.getInstance().templateDir = folder.getRoot().getPath();
    }

    @Test
    public void makeupSettingsAreSavedAndReadBack() {
        MakeUpsCache cache = MakeUpsCache.getInstance();
        // The defaults are built in memory; nothing has been read from the file yet.
        ArrayList<MakeUpsInfo> infos = cache.createDefaultList(context);
        MakeUpsArgs.AbsMakeUpsArgs lip = infos.get(0).getData().getArgs(26);
        lip.setStrength(12f);
        lip.setMakeUpsTypeIndex(1);
        // The cast requires that key 31 of the first entry holds shadow arguments.
        MakeUpsArgs.MakeUpShadowArgs shadow = (MakeUpsArgs.MakeUpShadowArgs) infos.get(0).getData().getArgs(31);
        shadow.setStrength(3f);

        assertTrue(cache.saveInfos(context, infos));
        // The save must land at the folder root under the fixed file name.
        assertTrue(new File(folder.getRoot(), "makeups_data.xxxx").exists());

        ArrayList<MakeUpsInfo> loaded = cache.loadInfos(context);
        assertNotNull(loaded);
        MakeUpsArgs.AbsMakeUpsArgs loadedLip = loaded.get(0).getData().getArgs(26);
        assertEquals(12f, loadedLip.getStrength(), 0.001f);
        assertEquals(1, loadedLip.getMakeUpsTypeIndex());
        MakeUpsArgs.MakeUpShadowArgs loadedShadow = (MakeUpsArgs.MakeUpShadowArgs) loaded.get(0).getData().getArgs(31);
        assertEquals(3f, loadedShadow.getStrength(), 0.001f);
        // The shadow id is never set by the test, so this checks that an untouched field survives
        // the round trip too.
        assertEquals(shadow.getShadowId(), loadedShadow.getShadowId());
    }

    @Test
    public void aFileOfAnotherVersionIsNotRead() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), "makeups_data.xxxx"))) {
            // The hand-written file declares version 2 and carries lip data; loadInfos must return
            // null rather than a partly filled list.
            out.write("{\"version\":2,\"data\":[{\"makeups_lip\":{\"lip_alpha\":9}}]}".getBytes());
        }
        assertNull(MakeUpsCache.getInstance().loadInfos(context));
    }

    @Test
    public void theUsersFaceShapeIsSavedAndReadBack() {
        ExtraShapeResource shapes = ExtraShapeResource.getInstance();
        ArrayList<ShapeInfo> infos = shapes.getInfos(context);
        ShapeData2 female = (ShapeData2) BaseInfoCache.findById(infos, 288).getData();
        // Entry 288 must hold ShapeData2, as its cast requires, and entry 289 must hold
        // ShapeDataMale2.
        assertTrue(BaseInfoCache.findById(infos, 289).getData() instanceof ShapeDataMale2);
        female.setShaveFace_part(30f);
        female.setNoseShadow(4f);
        female.setSpecialShapeType(41);
        female.setEyeType(IShapeDataImpl.EyeType.CircleEyes);
        ((SpecialFaceArgs) female.getSpecialFace()).setValue(10f);
        assertTrue(shapes.saveInfos(context, infos));

        ArrayList<ShapeInfo> loaded = shapes.loadInfos(context);
        ShapeData2 read = (ShapeData2) BaseInfoCache.findById(loaded, 288).getData();
        assertEquals(30f, read.getShaveFace_part(), 0.001f);
        assertEquals(4f, read.getNoseShadow(), 0.001f);
        assertEquals(41, read.getSpecialShapeType());
        assertEquals(IShapeDataImpl.EyeType.CircleEyes, read.getEyeType());
        assertEquals(female.getSpecialFace().getWholeFace(), read.getSpecialFace().getWholeFace(), 0.001f);
        // Saving and loading must keep the male entry's data type as well as the female values.
        assertTrue(BaseInfoCache.findById(loaded, 289).getData() instanceof ShapeDataMale2);
    }

    @Test
    public void theShapeListHoldsTheDefaultsInOrder() {
        ArrayList<ShapeInfo> shapes = ShapeResource.getInstance().loadAllShapes(context);
        // Id 9 sits between 22 and 23, so the list keeps its defined order and is not sorted by
        // id.
        int[] ids = {16, 17, 18, 19, 20, 21, 22, 9, 23, 24, 25, 32, 33, 34, 35};
        assertEquals(ids.length, shapes.size());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], shapes.get(i).getId());
            // Every entry must be default data, since nothing has been saved for this list.
            assertTrue(shapes.get(i).isDefaultData());
        }
    }
}

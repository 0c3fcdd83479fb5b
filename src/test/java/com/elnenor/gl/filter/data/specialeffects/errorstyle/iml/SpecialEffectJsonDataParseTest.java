/*
 * Writes small JSON files into a temporary folder and parses them with parseErrorStyleData, which
 * takes the folder path and a loader file name. The loader lists base filter files by name. Each
 * listed file is read and typed by its baseFilterType, so type 3 comes back as IDoubleImageData
 * and type 1 as ITableData. The tests also show that a listed file which does not exist is
 * dropped, and that a broken or absent loader gives null.
 */
package com.elnenor.gl.filter.data.specialeffects.errorstyle.iml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elnenor.gl.filter.data.specialeffects.errorstyle.IBaseFiltersData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IDoubleImageData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IErrorStyleData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.ITableData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * An error-style effect folder: the loader JSON names base filter files, each parsed by its type.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialEffectJsonDataParseTest {
    /**
     * TemporaryFolder gives each test a new empty folder and deletes it afterwards, so files from
     * one test never reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void write(String name, String json) throws IOException {
        // try-with-resources closes the writer, which flushes the text before the parser opens the
        // file.
        try (FileWriter writer = new FileWriter(new File(folder.getRoot(), name))) {
            writer.write(json);
        }
    }

    @Test
    public void readsTheBaseFiltersOfAnEffect() throws IOException {
        // missing.json is listed but never written, so three names yield two filters.
        write("style.json", "{\"baseFilters\":[\"double.json\",\"table.json\",\"missing.json\"],"
                + "\"frameMaps\":[[0]],\"framesLoop\":1}");
        // The numbers are written as strings; the asserts below show they are read back as the
        // floats 2, 45 and 0.5.
        write("double.json", "{\"baseFilterType\":3,\"radius\":\"2\",\"angle\":\"45\",\"alpha\":\"0.5\"}");
        write("table.json", "{\"baseFilterType\":1,\"tableMatPath\":\"lut.png\"}");

        IErrorStyleData style = SpecialEffectJsonDataParse.parseErrorStyleData(folder.getRoot().getPath(), "style.json");

        List<IBaseFiltersData> filters = style.getBaseFiltersData();
        assertEquals(2, filters.size());
        IDoubleImageData doubleImage = (IDoubleImageData) filters.get(0);
        assertEquals(3, doubleImage.getFilterType());
        assertEquals(2f, doubleImage.getChannel().getRadius(), 0f);
        assertEquals(45f, doubleImage.getChannel().getAngle(), 0f);
        assertEquals(0.5f, doubleImage.getChannel().getAlpha(), 0f);
        ITableData table = (ITableData) filters.get(1);
        // The table path is relative in the JSON and comes back joined to the effect folder with
        // the platform separator.
        assertEquals(folder.getRoot().getPath() + File.separator + "lut.png", table.getTableMatPath());
        // frameMaps [[0]] holds one map, so the list has exactly one entry.
        assertEquals(1, style.getFrameMapsData().size());
    }

    @Test
    public void readsAnimatedFlagZeroAsStaticAndFailsOnBrokenJson() throws IOException {
        write("style.json", "{\"baseFilters\":[\"double.json\"]}");
        // A type-3 file with only isAnim 0 and no channel fields still parses to a filter of type
        // 3.
        write("double.json", "{\"baseFilterType\":3,\"isAnim\":0}");
        IErrorStyleData style = SpecialEffectJsonDataParse.parseErrorStyleData(folder.getRoot().getPath(), "style.json");
        assertEquals(3, style.getBaseFiltersData().get(0).getFilterType());

        write("broken.json", "{\"baseFilters\":");
        // A loader cut off after its first key gives null rather than a partial effect, and so
        // does a name with no file behind it.
        assertNull(SpecialEffectJsonDataParse.parseErrorStyleData(folder.getRoot().getPath(), "broken.json"));
        assertNull(SpecialEffectJsonDataParse.parseErrorStyleData(folder.getRoot().getPath(), "none.json"));
    }
}

/*
 * Keeps the beauty panel's saved choices in one private SharedPreferences file through a single
 * process-wide instance. Readers fall back to fixed defaults when nothing was saved. The special
 * face shape is stored under one key per user mode, so each mode remembers its own shape. Every
 * write uses apply, so it returns at once and the disk write happens later.
 */
package com.elnenor.camera.beautyShape;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.elnenor.setting.AppUserMode;

/**
 * The beauty panel's saved choices: the style preset index (35, the natural style, when none was
 * saved) and the special face shape per user mode (-1 for none).
 */
public class ShapeSPConfig
{
    private static final String PREFS = "shape_sp_config";
    private static final String KEY_STYLE = "style_index";
    private static final String KEY_SPECIAL = "special_shape_type_";
    /**
     * Created lazily by the synchronized getInstance, so every caller shares the same preferences
     * object.
     */
    private static ShapeSPConfig instance;

    private final SharedPreferences prefs;

    private ShapeSPConfig(Context context)
    {
        // The application context is taken so the singleton never keeps the first caller's
        // Activity alive.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized ShapeSPConfig getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ShapeSPConfig(context);
        }
        return instance;
    }

    public int getStyleIndex()
    {
        return prefs.getInt(KEY_STYLE, 35);
    }

    public void saveStyleIndex(int styleIndex)
    {
        prefs.edit().putInt(KEY_STYLE, styleIndex).apply();
    }

    public int getSpecialShapeType(@NonNull AppUserMode mode)
    {
        // The mode's enum name is appended to the key. For example, two modes get two separate
        // entries, and a mode never saved reads -1.
        return prefs.getInt(KEY_SPECIAL + mode.name(), -1);
    }

    public void saveSpecialShapeType(@NonNull AppUserMode mode, int type)
    {
        prefs.edit().putInt(KEY_SPECIAL + mode.name(), type).apply();
    }

    /** Forgets every saved choice. */
    public void reset()
    {
        // Clearing the whole file makes getStyleIndex return 35 again and every
        // getSpecialShapeType return -1.
        prefs.edit().clear().apply();
    }
}

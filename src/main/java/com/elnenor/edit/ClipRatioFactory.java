/*
 * Builds a new list of eight crop-ratio choices for the clip screen. Each entry pairs a
 * width-to-height ratio with an unselected icon, a selected icon and a label. Entry 0 is the free
 * ratio, marked by -1.
 */
package com.elnenor.edit;

import com.elnenor.camera21lite.R;
import com.elnenor.edit.textstyle.TextStyle;

import java.util.ArrayList;

public class ClipRatioFactory {
    public static ArrayList<TextStyle> getClipRatios() {
        ArrayList<TextStyle> datas = new ArrayList<TextStyle>();
        // -1 表示自由比例
        float[] ratios = new float[]{
                -1.0F,
                1.3333334F,
                1.5F,
                1.7777778F,
                1.0F,
                0.75F,
                0.6666667F,
                0.5625F
        };

        // The icon arrays, ratios and names are parallel and matched by index, so a new ratio
        // needs an entry at the same position in all four.
        int[] unselectedIcons = {
                R.drawable.beauty_clip_free_over,
                R.drawable.beauty_clip_4_3_over,
                R.drawable.beauty_clip_3_2_over,
                R.drawable.beauty_clip_16_9_over,
                R.drawable.beauty_clip_1_1_over,
                R.drawable.beauty_clip_3_4_over,
                R.drawable.beauty_clip_2_3_over,
                R.drawable.beauty_clip_9_16_over };

        int[] selectedIcons = {
                R.drawable.beauty_clip_free_out,
                R.drawable.beauty_clip_4_3_out,
                R.drawable.beauty_clip_3_2_out,
                R.drawable.beauty_clip_16_9_out,
                R.drawable.beauty_clip_1_1_out,
                R.drawable.beauty_clip_3_4_out,
                R.drawable.beauty_clip_2_3_out,
                R.drawable.beauty_clip_9_16_out};
        String[] names = new String[]{"Free", "4:3", "3:2", "16:9", "1:1", "3:4", "2:3", "9:16"};

        // The loop is bounded by ratios.length, so a shorter icon or name array would throw. For
        // example, i = 3 yields ratio 1.7777778 (16/9) with the 16:9 icons and the label "16:9".
        for (int i = 0; i < ratios.length; i++) {
            TextStyle t = new TextStyle(ratios[i], -1, unselectedIcons[i], selectedIcons[i], names[i]);
            datas.add(t);
        }
        // Callers get a new list on each call, so changing it does not affect later calls.
        return datas;
    }
}

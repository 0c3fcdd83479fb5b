/*
 * Builds, without starting, property animators that fade or vertically move views between a start
 * and end value given as a two-element array. The @Size and @FloatRange annotations are only lint
 * checks, so each method tests the array length itself and returns null when it is not 2.
 */
package com.elnenor.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import java.util.ArrayList;
import java.util.List;

public class AnimatorUtils {

    @Nullable
    public static ObjectAnimator createAlphaAnimator(@NonNull View target,
                                            @NonNull @Size(2) @FloatRange(from = 0.0, to = 1.0) float[] values) {
        return values.length != 2 ? null : ObjectAnimator.ofFloat(target,"alpha", values[0], values[1]);
    }

    @Nullable
    public static ObjectAnimator createTranslationYAnimator(@NonNull View target,
                                            @NonNull @Size(2) float[] values) {
        return values.length != 2 ? null : ObjectAnimator.ofFloat(target,"translationY", values[0], values[1]);
    }

    @Nullable
    public static AnimatorSet createAlphaAnimators(@NonNull View[] targets,
                                            @NonNull @Size(2) @FloatRange(from = 0.0, to = 1.0) float[] values) {
        if (targets.length == 0 || values.length != 2) {
            return null;
        }
        // Null comes back only for an empty target array or a bad value array; null entries are
        // skipped, so an array holding only nulls gives an empty set with nothing to play.
        AnimatorSet result = new AnimatorSet();
        List<Animator> temp = new ArrayList<>();
        for (View target : targets) {
            if (target != null) {
                temp.add(ObjectAnimator.ofFloat(target,"alpha", values[0], values[1]));
            }
        }
        if (temp.size() > 0) {
            result.playTogether(temp.toArray(new ObjectAnimator[0]));
        }
        return result;
    }
}

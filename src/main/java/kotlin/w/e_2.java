package kotlin.w;

import org.jetbrains.annotations.NotNull;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

/**
 * Every method passes its arguments unchanged to the matching static method of the Kotlin
 * standard library's RangesKt. This class adds no logic of its own.
 */
public final class e_2 {


    public static int a(int a, int b) {
        return RangesKt.coerceAtLeast(a, b);
    }

    public static int b(int a, int b) {
        return RangesKt.coerceAtMost(a, b);
    }

    public static int a(int value, int from, int until) {
        return RangesKt.coerceIn(value, from, until);
    }

    @NotNull
    public static IntRange d(int receiver, int other) {
        return RangesKt.until(receiver, other);
    }

    @NotNull
    public static IntProgression c(int receiver, int other) {
        return RangesKt.downTo(receiver, other);
    }

    public static long a(long a, long b) {
        return RangesKt.coerceAtLeast(a, b);
    }

    @NotNull
    public static IntProgression a(@NotNull IntProgression receiver, int step) {
        return RangesKt.step(receiver, step);
    }
}

package kotlin.w;

import org.jetbrains.annotations.NotNull;

/**
 * Every method passes its arguments unchanged to the same-named static method in h. This class
 * adds no logic of its own.
 */
public final class e_2 extends h {


    public static int a(int a, int b) {
        return h.a(a, b);
    }

    public static int b(int a, int b) {
        return h.b(a, b);
    }

    public static int a(int value, int from, int until) {
        return h.a(value, from, until);
    }

    @NotNull
    public static d_2 d(int receiver, int other) {
        return h.d(receiver, other);
    }

    @NotNull
    public static b c(int receiver, int other) {
        return h.c(receiver, other);
    }

    public static long a(long a, long b) {
        return h.a(a, b);
    }

    @NotNull
    public static b a(@NotNull b receiver, int step) {
        return h.a(receiver, step);
    }
}

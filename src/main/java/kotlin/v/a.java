package kotlin.v;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Both methods forward unchanged to b.a and add no logic.
 */
public final class a extends d_2 {


    public static <T extends Comparable<?>> int a(@Nullable T receiver, @Nullable T other) {
        return b.a(receiver, other);
    }

    @NotNull
    public static <T extends Comparable<? super T>> Comparator<T> a() {
        return b.a();
    }
}

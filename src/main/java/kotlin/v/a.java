package kotlin.v;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Both methods forward unchanged to the Kotlin standard library's ComparisonsKt and add no logic.
 */
public final class a {


    public static <T extends Comparable<?>> int a(@Nullable T receiver, @Nullable T other) {
        return ComparisonsKt.compareValues(receiver, other);
    }

    @NotNull
    public static <T extends Comparable<? super T>> Comparator<T> a() {
        return ComparisonsKt.naturalOrder();
    }
}

/*
 * Contract for reporting the size of a cached value through sizeOf.
 */
package app.cache;

public interface Measurable<ResType, ResArrType> {
    int sizeOf(ResArrType pack);
}

/*
 * Cache lookup key; the constructor ignores the ids array it receives.
 */
package app.cache;

public class CacheKey {
    public CacheKey(int[] ids) {
    }
}

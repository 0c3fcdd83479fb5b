package app.belrinor;

/**
 * Mutable holder for one key and one value. Both start null, and clear() sets both back to null.
 */
public class Pair2<K,V> {
    private K key;
    private V value;

    /**
     * @param key Key
     * @param value Value
     */
    public void set(K key, V value){
        this.key = key;
        this.value = value;
    }

    /**
     * 获取key
     * @return key
     */
    public K getKey(){
        return this.key;
    }

    /**
     *
     * @return value
     */
    public V getValue(){
        return this.value;
    }

    public void setValue(V value){
        this.value = value;
    }

    public void clear(){
        key = null;
        value = null;
    }
}

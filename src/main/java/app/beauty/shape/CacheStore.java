/*
 * Lets generic cache code create, measure and fill a collection type that it cannot name itself.
 */
package app.beauty.shape;

public interface CacheStore<ResInfoType, ResInfoArrType> {
	ResInfoArrType create();
	int size(ResInfoArrType arr);
	boolean add(ResInfoArrType arr, ResInfoType resInfoType);
}

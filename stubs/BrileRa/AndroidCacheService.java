/* Stand-in for a type of the Go core bridge (BrileRa, built by gomobile), which no registry serves. */
package BrileRa;

public interface AndroidCacheService {
    String getCache();

    boolean setCache(String m);
}

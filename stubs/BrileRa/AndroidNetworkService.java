/* Stand-in for a type of the Go core bridge (BrileRa, built by gomobile), which no registry serves. */
package BrileRa;

public interface AndroidNetworkService {
    boolean protect(long fd);

    boolean bindNetwork(long fd, long type);
}

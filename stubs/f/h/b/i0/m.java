/*
 * Stand-in for the HTTP library's request loader (shrunk name f.h.b.i0.m).
 */
package f.h.b.i0;

public interface m<T> {
    T ʿ(String method, String url);
}

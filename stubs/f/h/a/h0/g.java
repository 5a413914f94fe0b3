/*
 * Stand-in for the HTTP library's completion callback, taken by f.h.a.h0.q.
 */
package f.h.a.h0;

public interface g<T> {
    /** Either e or result is null. */
    void ʻ(Exception e, T result);
}

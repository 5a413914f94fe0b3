/*
 * Stand-in for the HTTP library's upload progress listener (shrunk name f.h.b.a0).
 */
package f.h.b;

public interface a0 {
    /** Called on the sending thread as the body is written. */
    void ʻ(long done, long total);
}

/*
 * Stand-in for the HTTP library's entry point (shrunk name f.h.b.n); the requests run on okhttp.
 */
package f.h.b;

import android.content.Context;

import f.h.b.i0.c;

public class n {
    public static c ʽ(Context context) {
        return new c();
    }
}

/*
 * Stand-in for the page bridge library's callback handle (shrunk name f.f.a.e_2): passes each
 * message to the page's JS function with WebView.evaluateJavascript.
 */
package f.f.a;

import android.webkit.WebView;

public class e_2 {
    private final WebView webView;
    private final String function;
    private boolean done = false;

    public e_2(WebView webView, String function) {
        this.webView = webView;
        this.function = function;
    }

    /**
     * Calls the function with the message, a JSON object. After a message with keep false the
     * handle is closed and later messages are dropped.
     */
    public void ʻ(String message, boolean keep) {
        if (done) {
            return;
        }
        done = !keep;
        webView.evaluateJavascript(function + "(" + message + ")", null);
    }
}

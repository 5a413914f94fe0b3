/*
 * Stand-in for the HTTP library's request future (shrunk name f.h.a.h0.q), running an okhttp call.
 * The callback runs once, on the main thread; cancel() completes it with a CancellationException.
 */
package f.h.a.h0;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class q<T> {
    private final Call call;
    private final Exception error;
    private final boolean stream;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final AtomicBoolean completed = new AtomicBoolean();
    private g<T> callback;

    /**
     * The call to run, or null with the error that kept it from being made. A stream future gives
     * an InputStream of the body, else the body as a String.
     */
    public q(Call call, Exception error, boolean stream) {
        this.call = call;
        this.error = error;
        this.stream = stream;
    }

    public void ʻ(g<T> callback) {
        this.callback = callback;
        if (call == null) {
            complete(error, null);
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                complete(e, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    complete(null, stream ? new ByteArrayInputStream(body.bytes()) : body.string());
                } catch (IOException e) {
                    complete(e, null);
                }
            }
        });
    }

    public void cancel() {
        complete(new CancellationException(), null);
        if (call != null) {
            call.cancel();
        }
    }

    @SuppressWarnings("unchecked")
    private void complete(final Exception e, final Object result) {
        if (completed.compareAndSet(false, true)) {
            main.post(() -> callback.ʻ(e, (T) result));
        }
    }
}

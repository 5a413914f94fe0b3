/*
 * Stand-in for the HTTP library's request builder (shrunk name f.h.b.i0.c); the request runs on
 * okhttp. Query, form and multipart fields, headers, a multipart file and upload progress.
 */
package f.h.b.i0;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import f.h.a.h0.q;
import f.h.b.a0;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class c {
    private static final OkHttpClient client = new OkHttpClient();

    private String method;
    private String url;
    private final List<String[]> query = new ArrayList<>();
    private final List<String[]> headers = new ArrayList<>();
    private FormBody.Builder form;
    private MultipartBody.Builder multipart;
    private a0 progress;

    public c ʿ(String method, String url) {
        this.method = method;
        this.url = url;
        return this;
    }

    /** Query parameter. */
    public c ʼ(String name, String value) {
        query.add(new String[]{name, value});
        return this;
    }

    /** Form field of the body. */
    public c ʻ(String name, String value) {
        if (form == null) {
            form = new FormBody.Builder();
        }
        form.add(name, value);
        return this;
    }

    /** Multipart field. */
    public c ʾ(String name, String value) {
        multipart().addFormDataPart(name, value);
        return this;
    }

    /** Multipart file. */
    public c ʻ(String name, File file) {
        multipart().addFormDataPart(name, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        return this;
    }

    /** Header. */
    public c ʽ(String name, String value) {
        headers.add(new String[]{name, value});
        return this;
    }

    /** Upload progress listener. */
    public c ʼ(a0 listener) {
        progress = listener;
        return this;
    }

    /** The body as a String. */
    public q<String> ʻ() {
        return load(false);
    }

    /** The body as an InputStream. */
    public q<java.io.InputStream> ʼ() {
        return load(true);
    }

    private MultipartBody.Builder multipart() {
        if (multipart == null) {
            multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        }
        return multipart;
    }

    private <T> q<T> load(boolean stream) {
        try {
            return new q<>(client.newCall(request()), null, stream);
        } catch (RuntimeException e) {
            return new q<>(null, e, stream);
        }
    }

    private Request request() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (String[] pair : query) {
            urlBuilder.addQueryParameter(pair[0], pair[1]);
        }
        Request.Builder request = new Request.Builder().url(urlBuilder.build());
        for (String[] pair : headers) {
            request.addHeader(pair[0], pair[1]);
        }
        RequestBody body = null;
        if (multipart != null) {
            body = multipart.build();
            if (progress != null) {
                body = withProgress(body, progress);
            }
        } else if (form != null) {
            body = form.build();
        } else if ("POST".equals(method) || "PUT".equals(method)) {
            body = RequestBody.create(null, new byte[0]);
        }
        return request.method(method, body).build();
    }

    private static RequestBody withProgress(final RequestBody body, final a0 listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    private long done = 0;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        done += byteCount;
                        listener.ʻ(done, total);
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }
}

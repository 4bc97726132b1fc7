/*
 * A Volley request that pre-builds its multipart body with OkHttp's MultipartBuilder. buildEntity
 * encodes the whole form into a byte array once, and Volley then reads that array and its
 * boundary-bearing content type through getBody and getBodyContentType. Both stay null until
 * buildEntity runs. The reply bytes are decoded with the charset from the response headers,
 * falling back to UTF-8, and passed to the listener on delivery.
 */
package com.lorbeza.com.cn.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okio.Buffer;

/**
 * POST with a multipart/form-data body: one text field per param, then one file part per added
 * file. Call buildEntity() after the params and files are set; the reply is handed over as a string.
 */
public class MultipartRequest extends Request<String> {

    private final Response.Listener<String> listener;

    private Map<String, String> params;

    private final List<FilePart> files = new ArrayList<>();

    private byte[] body;

    private String contentType;

    public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        // Replies are not stored in Volley's cache.
        setShouldCache(false);
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /**
     * @param name the form field name; the file's own name is sent as its filename
     */
    public void addFilePart(MediaType type, String name, File file) {
        // Files are read only in buildEntity, so they must exist at that point, not just when
        // added.
        files.add(new FilePart(type, name, file));
    }

    /**
     * Writes the params and files into the request body.
     */
    public void buildEntity() {
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        for (FilePart part : files) {
            builder.addFormDataPart(part.name, part.file.getName(), RequestBody.create(part.type, part.file));
        }
        RequestBody requestBody = builder.build();
        Buffer buffer = new Buffer();
        try {
            // Whole files are copied into memory here, so the body is as large as all the encoded
            // parts together.
            requestBody.writeTo(buffer);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read upload file", e);
        }
        body = buffer.readByteArray();
        // This must come from the same built body, because it carries the boundary used inside
        // body.
        contentType = requestBody.contentType().toString();
    }

    @Override
    public String getBodyContentType() {
        return contentType;
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String text;
        try {
            // Uses the charset from the Content-Type header, or UTF-8 when none is given.
            text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset when the charset name is unknown.
            text = new String(response.data);
        }
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }

    /**
     * Holds one file until buildEntity turns it into a form part.
     */
    private static class FilePart {
        final MediaType type;
        final String name;
        final File file;

        FilePart(MediaType type, String name, File file) {
            this.type = type;
            this.name = name;
            this.file = file;
        }
    }
}

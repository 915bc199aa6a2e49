package com.org.ep.serviceplusapp.vollypart;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Volley request whose body is multipart/form-data: one text part per getParams entry, one text
 * part per element of each getArrayParams entry (all under the same name), and one file part per
 * getByteData entry. The raw response goes to the listener.
 * <p>
 * Callers override the three getters in anonymous subclasses that read their enclosing class's
 * fields, so the fields here are private and hide none of those names.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    private final String twoHyphens = "--";
    private final String lineEnd = "\r\n";
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    /**
     * Text fields sent several times under one name, once per array element.
     */
    protected Map<String, String[]> getArrayParams() {
        return null;
    }

    /**
     * File parts, keyed by field name.
     */
    protected Map<String, DataPart> getByteData() {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    writeTextPart(bos, entry.getKey(), entry.getValue());
                }
            }
            Map<String, String[]> arrayParams = getArrayParams();
            if (arrayParams != null) {
                for (Map.Entry<String, String[]> entry : arrayParams.entrySet()) {
                    for (String value : entry.getValue()) {
                        writeTextPart(bos, entry.getKey(), value);
                    }
                }
            }
            Map<String, DataPart> byteData = getByteData();
            if (byteData != null) {
                for (Map.Entry<String, DataPart> entry : byteData.entrySet()) {
                    writeFilePart(bos, entry.getKey(), entry.getValue());
                }
            }
            bos.write((twoHyphens + boundary + twoHyphens + lineEnd).getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    private void writeTextPart(ByteArrayOutputStream bos, String name, String value) throws IOException {
        bos.write((twoHyphens + boundary + lineEnd
                + "Content-Disposition: form-data; name=\"" + name + "\"" + lineEnd
                + "Content-Type: text/plain; charset=UTF-8" + lineEnd
                + lineEnd).getBytes("UTF-8"));
        bos.write(value.getBytes("UTF-8"));
        bos.write(lineEnd.getBytes("UTF-8"));
    }

    private void writeFilePart(ByteArrayOutputStream bos, String name, DataPart dataFile) throws IOException {
        bos.write((twoHyphens + boundary + lineEnd
                + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + dataFile.getFileName() + "\"" + lineEnd
                + "Content-Type: " + dataFile.getMimeType() + lineEnd
                + lineEnd).getBytes("UTF-8"));
        bos.write(dataFile.getContent());
        bos.write(lineEnd.getBytes("UTF-8"));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    /**
     * One file part: the name sent as its filename, its bytes and its content type.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String mimeType;

        public DataPart(String fileName, byte[] content, String mimeType) {
            this.fileName = fileName;
            this.content = content;
            this.mimeType = mimeType;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getMimeType() {
            return mimeType;
        }
    }
}

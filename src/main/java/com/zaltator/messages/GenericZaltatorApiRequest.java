package com.zaltator.messages;

import android.content.Context;
import android.net.Uri;

import com.zaltator.managers.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONObject;

/**
 * a general-purpose request to the zaltator API.
 */
public class GenericZaltatorApiRequest extends ZaltatorApiRequest {
    /**
     * Each part is opened by "--" plus this boundary and the body is closed by "--" plus boundary
     * plus "--", so it must not occur inside the JSON or any attached file.
     */
    private static final String TAG = "GenericZaltatorApiRequest";
    private static final String BOUNDARY = "*T7891S*";
    private static final String PROTOCOL_CHARSET = "utf-8";
    private static final String TWO_HYPHENS = "--";
    private static final String LINE_END = "\r\n";
    /**
     * Files are copied in 4096-byte chunks, so a large attachment never has to be read whole
     * before it is written.
     */
    private static final int BUFFER_SIZE = 1024 * 4;
    private static final String TEXTUAL_FILE_PART = "body";
    /**
     * the supported HTTP methods
     */
    public interface HttpMethod {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int HEAD = 4;
        int OPTIONS = 5;
        int TRACE = 6;
        int PATCH = 7;
    }

    /**
     * describes a single file to attach to the multipart request
     */
    public static class FilePart {
        /**
         * path to a file to attach
         */
        public Uri uri;

        /**
         * the mime type of the file
         */
        public String mimeType;

        /**
         * the name of the file to attach
         */
        public String fileName;
    }

    /**
     * the http method
     */
    private int mHttpMethod;
    /**
     * path to the resource, relative to the host
     */
    private String mPath;
    /**
     * the textual content of the request
     */
    private JSONObject mTextualBody;
    /**
     * the content type of the textual body
     * e.g. application/json
     */
    private String mTextualBodyContentType;
    /**
     * the files to attach to the request
     */
    private List<GenericZaltatorApiRequest.FilePart> mFilesToAttach = null;

    /**
     *
     * @param ctx
     * @param httpMethod the request HTTP methods
     * @param path
     */
    public GenericZaltatorApiRequest(Context ctx, int httpMethod, String path) {
        super(ctx);

        // A value outside 0..7 matches no case, so mHttpMethod keeps its default of 0 and the
        // request goes out as GET.
        switch (httpMethod) {
            case HttpMethod.GET:
                mHttpMethod = HttpMethod.GET;
                break;
            case HttpMethod.POST:
                mHttpMethod = HttpMethod.POST;
                break;
            case HttpMethod.PUT:
                mHttpMethod = HttpMethod.PUT;
                break;
            case HttpMethod.DELETE:
                mHttpMethod = HttpMethod.DELETE;
                break;
            case HttpMethod.HEAD:
                mHttpMethod = HttpMethod.HEAD;
                break;
            case HttpMethod.OPTIONS:
                mHttpMethod = HttpMethod.OPTIONS;
                break;
            case HttpMethod.TRACE:
                mHttpMethod = HttpMethod.TRACE;
                break;
            case HttpMethod.PATCH:
                mHttpMethod = HttpMethod.PATCH;
                break;
        }

        mPath = path;

        // Starts with an empty JSON object, so a request that never calls setTextualBody sends
        // "{}". The content type stays null until setTextualBody is called.
        mTextualBody = new JSONObject();
    }

    /**
     * add a single part to the multipart request
     *
     * @param dataOutputStream
     * @param filePart the information to add to the request
     * @throws IOException if something goes wrong
     */
    private void addFilePart(DataOutputStream dataOutputStream,  final FilePart filePart) throws IOException {
        // Part layout: boundary line, headers, blank line, raw file bytes, then CRLF before the
        // next boundary.
        dataOutputStream.writeBytes(String.format("%s%s%s", TWO_HYPHENS, BOUNDARY, LINE_END));
        dataOutputStream.writeBytes(String.format("Content-Disposition: form-data; " +
                "name=\"%s\"; filename=\"%s\"%s", filePart.fileName, filePart.fileName, LINE_END));
        dataOutputStream.writeBytes(String.format("Content-Type: %s%s", filePart.mimeType, LINE_END));
        dataOutputStream.writeBytes(LINE_END);

        // Only the path of the Uri is used, so it has to name a local file. The stream is closed
        // once the copy ends or fails.
        FileInputStream fileInputStream = new FileInputStream(filePart.uri.getPath());

        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int sz = -1;

            // read returns -1 only at end of file, and a short read writes just sz bytes, so no stale
            // buffer bytes are sent.
            while ((sz = fileInputStream.read(buffer)) != -1) {
                dataOutputStream.write(buffer, 0, sz);
            }
        } finally {
            fileInputStream.close();
        }

        dataOutputStream.writeBytes(LINE_END);
    }

    /**
     * add the textual (json for now) part to the multipart request
     *
     * @param dataOutputStream
     * @throws IOException
     */
    private void addTextualPart(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeBytes(String.format("%s%s%s", TWO_HYPHENS, BOUNDARY, LINE_END));
        dataOutputStream.writeBytes(String.format("Content-Disposition: form-data; " +
                "name=\"%s\"; filename=\"%s\"%s", TEXTUAL_FILE_PART, TEXTUAL_FILE_PART, LINE_END));
        dataOutputStream.writeBytes(String.format("Content-Type: %s; charset=%s%s", mTextualBodyContentType, PROTOCOL_CHARSET, LINE_END));
        dataOutputStream.writeBytes(LINE_END);

        // The JSON is encoded with the charset that the header announces.
        dataOutputStream.write(mTextualBody.toString().getBytes(PROTOCOL_CHARSET));
        dataOutputStream.writeBytes(LINE_END);
    }

    /**
     * build the multipart request body according to the details that were provided
     *
     * @return the multipart request body as bytes array, null if anything goes wrong
     */
    private byte[] getMultipartBody() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        byte[] result = null;

        try {
            addTextualPart(dataOutputStream);

            // mFilesToAttach is non-null and non-empty here, because getBody calls this only when
            // setAttachments stored a list.
            for (GenericZaltatorApiRequest.FilePart filePart : mFilesToAttach) {
                addFilePart(dataOutputStream, filePart);
            }

            dataOutputStream.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);
            dataOutputStream.flush();

            result = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            Logger.e(TAG, "failed to build a multipart body", e);
        } finally {
            try {
                dataOutputStream.close();
            } catch (IOException e) {}
        }

        return result;
    }

    /**
     * build the request body from the provided textual body content only
     *
     * @return the body content as bytes
     */
    private byte[] getTextOnlyBody() {
        String payload = mTextualBody.toString();
        byte[] bytes = null;

        try {
            // As on the multipart path, the whole JSON is encoded as real UTF-8.
            bytes = payload.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            Logger.e(TAG, String.format("Unsupported Encoding while trying to get the bytes using %s", PROTOCOL_CHARSET), e);
        }

        return bytes;
    }

    /**
     * The choice between the two body formats rests only on whether attachments were set, and it
     * must agree with getBodyContentType.
     */
    public byte[] getBody() {
        byte[] result = null;

        if (mFilesToAttach == null) {
            Logger.v(TAG, "building text only generic request");
            result = getTextOnlyBody();
        } else {
            Logger.v(TAG, "building multipart generic request");
            result = getMultipartBody();
        }

        return result;
    }

    /**
     * get the content type for the request body
     * @return a content type
     */
    public String getBodyContentType() {
        String contentType = mTextualBodyContentType;

        if (mFilesToAttach != null) {
            // Overrides the textual content type whenever there are attachments, since the
            // boundary has to be announced in the header for the server to split the parts.
            contentType = String.format("multipart/form-data; boundary=%s", BOUNDARY);
        }

        return contentType;
    }

    /**
     * see the HttpMethod constants to query the method
     * @return the HTTP method
     */
    @Override
    public int getMethod() {
        return mHttpMethod;
    }

    /**
     * return the full url without the parameters for this method
     * @return
     */
    public Uri getParameterizedUrl() {
        // Unlike the typed requests, the path goes straight under the host with no "api/2" prefix,
        // so mPath must carry the full path.
        Uri parameterizedUrl = Uri.withAppendedPath(super.getHost(), mPath);

        return parameterizedUrl;
    }

    public JSONObject getTextualBody() {
        return mTextualBody;
    }

    public void setAttachments(List<FilePart> attachments) {
        // An empty list is stored as null so that getBody falls back to the text-only body and
        // never sends a multipart body with no files.
        if (attachments != null &&
                attachments.size() > 0) {
            mFilesToAttach = attachments;
        } else {
            mFilesToAttach = null;
        }
    }

    /**
     * set the textual body of the request, e.g json
     * @param object the object to send
     * @param contentType the type of content to send, e.g application/json
     */
    public void setTextualBody(JSONObject object, String contentType) {
        mTextualBody = object;
        mTextualBodyContentType = contentType;
    }
}

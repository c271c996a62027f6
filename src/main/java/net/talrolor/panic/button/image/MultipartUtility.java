/*
 * The constructor opens the connection and its output stream at once, so every header is set
 * before any part is written. Each add call then appends one part in call order. finish writes the
 * closing boundary, reads the status and returns the body. Calls must run as the constructor, any
 * number of adds, then finish once, because finish closes the writer they all share.
 */
package net.talrolor.panic.button.image;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import net.talrolor.panic.button.RestApi;

/**
 * Builds a multipart/form-data POST on an HttpURLConnection. Fields and files are written as
 * they are added; finish() closes the body and returns the reply.
 */
public class MultipartUtility {
    private static final String LINE_FEED = "\r\n";
    private final String boundary;
    private HttpURLConnection httpConn;
    private String charset;
    private OutputStream outputStream;
    private PrintWriter writer;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        // The current time forms the marker, e.g. 12345 ms gives ===12345===; it must not occur
        // inside any part's content.
        boundary = "===" + System.currentTimeMillis() + "===";
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Opening the output stream connects, so request properties can no longer change after
        // this line.
        outputStream = httpConn.getOutputStream();
        // Auto-flush covers only println-style calls, not append, hence the explicit flushes
        // below.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--" + boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=" + charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        // Guessed from the file name's extension, such as .jpg giving image/jpeg; unknown names
        // fall back to application/octet-stream below.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        writer.append("--" + boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"")
                .append(LINE_FEED);
        writer.append("Content-Type: " + (contentType != null ? contentType : "application/octet-stream"))
                .append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        // Flushing the writer first puts the part headers on the wire ahead of the raw file bytes,
        // which bypass the writer.
        writer.flush();

        FileInputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            inputStream.close();
        }
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Ends the body and returns the reply. A status other than 200 throws IOException.
     */
    public String finish() throws IOException {
        writer.append("--" + boundary + "--").append(LINE_FEED);
        // Closing the writer also closes the output stream, which ends the body before the status
        // is read.
        writer.close();

        int status = httpConn.getResponseCode();
        // Even 201 or 204 counts as failure here.
        if (status != HttpURLConnection.HTTP_OK) {
            httpConn.disconnect();
            throw new IOException("Server returned non-OK status: " + status);
        }
        String response = RestApi.readBody(httpConn, charset);
        httpConn.disconnect();
        return response;
    }
}

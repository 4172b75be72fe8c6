/*
 * Fetches a resource over HTTP for the cache layer, either as a plain GET or form POST or as a
 * hand-built multipart upload when the parameters carry a file. request hands off to
 * simpleRequest, which splits the file entry off the parameters and picks the path. The plain path
 * returns the live response stream, or null on I/O failure. The upload path copies the response
 * into a cache file, returns a stream over that file, and throws RuntimeException on any failure.
 */
package com.ixmevex.BatteryManager.cache;

import android.content.Context;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/* package */class Downloader {
    /**
     * Connection timeout in milliseconds, 30 * 1000 = 30 seconds; it is applied only to the Apache
     * client in simpleRequest.
     */
    private static final int TIME_OUT = 30 * 1000;
    private static final String ENCODE_UTF_8 = "utf-8";
    private static final int HTTP_REQUEST_SUCCESS = 200;

    /**
     * Package entry point; returns a stream the caller must close, or null when a non-upload
     * request fails.
     */
    static InputStream request(final Context context, final String uri,
            final ResType type, final List<NameValuePair> values) {
        return simpleRequest(context, uri, type, values);
    }

    private static InputStream simpleRequest(final Context context, String uri,
            final ResType type, final List<NameValuePair> postValues) {
        boolean isUpload = false;
        List<NameValuePair> postValuesData = new ArrayList<NameValuePair>();
        String uploadFilePath = null;
        // An entry named FILE marks an upload, and its value is taken as a local file path; if
        // several such entries appear, the last one wins. Every other entry is kept as an ordinary
        // form field.
        if (postValues != null && postValues.size() > 0) {
            for (int i = 0; i < postValues.size(); i++) {
                if (postValues.get(i).getName().equals(FILE)) {
                    isUpload = true;
                    uploadFilePath = postValues.get(i).getValue();
                } else {
                    postValuesData.add(postValues.get(i));
                }
            }
        }
        if (isUpload) {
            return upload(context, uri, type, uploadFilePath, postValuesData);
        } else {
            InputStream in = null;
            HttpClient httpclient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
                    TIME_OUT);
            try {
                HttpUriRequest request = null;
                // With no form fields left the request is a GET; otherwise the fields become a
                // UTF-8 url-encoded POST body, so a single pair a=1 is sent as the body a=1.
                if (postValuesData == null || postValuesData.size() == 0)
                    request = new HttpGet(uri);
                else {
                    HttpPost httpPost = new HttpPost(uri);
                    httpPost.setEntity(new UrlEncodedFormEntity(postValuesData,
                            ENCODE_UTF_8));
                    request = httpPost;
                }
                HttpResponse httpResponse = httpclient.execute(request);
                HttpEntity entity = null;
                if (null != httpResponse) {
                    entity = httpResponse.getEntity();
                }
                // The entity stream is returned unread, so reading it pulls data from the
                // still-open connection.
                if (null != entity) {
                    in = entity.getContent();
                }
            } catch (IOException e) {
                // I/O failures are only logged, so the caller gets null rather than an exception.
                Log.e("downloader", "Failed download file from URL=" + uri, e);
            }
            return in;
        }
    }

    /**
     * The boundary must match the one in the Content-Type header and every part delimiter; the
     * body ends with it followed by two dashes.
     */
    private static final String BOUNDARY = "---------7d4a6d158c9";
    private static final String MULTIPART_FORM_DATA = "multipart/form-data";
    private static final String FILE = "file";
    private static final String FILE_MIME_TYPE = "application/zip";

    /**
     * Builds a multipart/form-data body by hand: one part per form field, then one file part, then
     * the closing delimiter. The response is copied into a cache file chosen from type and uri,
     * and a new stream over that file is returned for the caller to close.
     */
    private static InputStream upload(final Context context, final String uri,
            final ResType type, String uploadFilePath,
            List<NameValuePair> postValues) {
        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        FileInputStream fis = null;
        InputStream in = null;
        FileOutputStream fos = null;
        InputStream cacheInStream = null;
        try {
            URL url = new URL(uri);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty(
                    "Content-Type",
                    MULTIPART_FORM_DATA
                            + "; boundary=" + BOUNDARY);

            dos = new DataOutputStream(conn.getOutputStream());
            StringBuffer parameterStringBuffer = new StringBuffer();
            // Each field becomes --BOUNDARY, CRLF, a Content-Disposition line naming the field, a
            // blank line, the value and CRLF; for id=7 the value line is just 7.
            for (int i = 0; i < postValues.size(); i++) {
                parameterStringBuffer.append("--");
                parameterStringBuffer.append(BOUNDARY);
                parameterStringBuffer.append("\r\n");
                parameterStringBuffer
                        .append("Content-Disposition: form-data; name=\""
                                + postValues.get(i).getName() + "\"" + "\r\n"
                                + "\r\n");// 第一行：
                parameterStringBuffer.append(postValues.get(i).getValue());
                parameterStringBuffer.append("\r\n");
            }
            Log.v("dd", parameterStringBuffer.toString());
            dos.write(parameterStringBuffer.toString().getBytes(ENCODE_UTF_8));

            File file = new File(uploadFilePath);

            fis = new FileInputStream(file);
            // 以ByteBuffer的方式读取文件内容
            // 得到文件的通道
            FileChannel fc = fis.getChannel();
            // 用读文件的方式创建一个只读的内存映射区
            MappedByteBuffer mapBuffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            // 转成字节数组
            byte[] contentByte = new byte[(int) file.length()];
            // 从映射区域把数据写入字符数组
            mapBuffer.get(contentByte);

            // The file part always uses the field name FILE and the application/zip type, whatever
            // the file holds; its filename is the local file name.
            StringBuffer fileStringBuffer = new StringBuffer();
            fileStringBuffer.append("--");
            fileStringBuffer.append(BOUNDARY);
            fileStringBuffer.append("\r\n");
            fileStringBuffer.append("Content-Disposition: form-data; name=\""
                    + FILE + "\"; filename=\"" + file.getName() + "\"" + "\r\n");
            fileStringBuffer.append("Content-Type: " + FILE_MIME_TYPE
                    + "\r\n\r\n");
            dos.write(fileStringBuffer.toString().getBytes(ENCODE_UTF_8));

            // 只将内存映射区写入就可以了...
            dos.write(contentByte);
            dos.write("\r\n".getBytes(ENCODE_UTF_8));

            byte[] end_data = ("--" + BOUNDARY + "--" + "\r\n")
                    .getBytes(ENCODE_UTF_8);// 结束标志字符串一定要与开头的字符串相呼应
            dos.write(end_data);
            dos.flush();

            // Any status other than 200 aborts; the catch below rethrows it wrapped in another
            // RuntimeException.
            int resCode = conn.getResponseCode();
            if (resCode != HTTP_REQUEST_SUCCESS) {
                throw new RuntimeException("request failed");
            }
            in = conn.getInputStream();
            File cacheFile = FileUtil.createCacheFile(context, type, uri);
            byte[] buffer = new byte[1024];

            fos = new FileOutputStream(cacheFile);
            int count = -1;
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while ((count = in.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            // Reopened after writing so the caller reads the cached copy, not the network stream,
            // which is closed below.
            cacheInStream = new FileInputStream(cacheFile);

        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // Closes every stream and the connection whether or not the transfer succeeded; close
            // failures are only printed.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null)
                conn.disconnect();
        }
        Log.v("dd", cacheInStream.toString());
        return cacheInStream;
    }
}

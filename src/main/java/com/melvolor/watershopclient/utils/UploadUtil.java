/*
 * Sends a multipart/form-data POST over HttpURLConnection and returns the response body as a UTF-8
 * string. Text parts are written first, then file parts streamed from disk, then the closing
 * delimiter, and each part is framed by the fixed boundary declared below. The call blocks until
 * the reply is read, and a network or file error reaches the caller as an IOException.
 */
package com.melvolor.watershopclient.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * multipart/form-data 表单上传（须在子线程调用）
 */
public class UploadUtil {

    private static final String BOUNDARY = "----WaterShopFormBoundary7MA4YWxkTrZu0gW";
    /**
     * Multipart framing separates headers and parts with CRLF.
     */
    private static final String LINE_END = "\r\n";

    /**
     * 上传表单
     *
     * @param url     上传地址
     * @param textMap 文本字段
     * @param fileMap 文件字段：字段名 -> {"filepath": 文件路径, "filename": 文件名}
     * @return 服务器返回内容
     */
    public static String formUpload(String url, Map<String, String> textMap, Map<String, Object> fileMap) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 10 s to connect and 30 s to read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // 文本字段
            if (textMap != null) {
                for (Map.Entry<String, String> entry : textMap.entrySet()) {
                    // Null text values are skipped, so no part is sent for them.
                    if (entry.getValue() == null) {
                        continue;
                    }
                    out.write(("--" + BOUNDARY + LINE_END
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                            + "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END).getBytes("UTF-8"));
                    out.write(entry.getValue().getBytes("UTF-8"));
                    out.write(LINE_END.getBytes("UTF-8"));
                }
            }
            // 文件字段
            if (fileMap != null) {
                for (Map.Entry<String, Object> entry : fileMap.entrySet()) {
                    // Each file value must be a Map whose filepath and filename keys map to
                    // strings; any other value fails with a ClassCastException.
                    Map<?, ?> file = (Map<?, ?>) entry.getValue();
                    String filePath = (String) file.get("filepath");
                    String fileName = (String) file.get("filename");
                    // Every file part is labelled image/jpeg, whatever it contains.
                    out.write(("--" + BOUNDARY + LINE_END
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + fileName + "\"" + LINE_END
                            + "Content-Type: image/jpeg" + LINE_END + LINE_END).getBytes("UTF-8"));// 调用方已存为JPEG
                    InputStream in = new FileInputStream(filePath);
                    try {
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        in.close();
                    }
                    out.write(LINE_END.getBytes("UTF-8"));
                }
            }
            // The boundary followed by two dashes ends the multipart body.
            out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
            out.flush();
            out.close();

            // 读取返回内容（HTTP错误时getInputStream抛出IOException）
            InputStream in = conn.getInputStream();
            // The whole reply is buffered in memory before it is decoded.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            return body.toString("UTF-8");
        } finally {
            // disconnect runs even when a write or read throws.
            conn.disconnect();
        }
    }
}

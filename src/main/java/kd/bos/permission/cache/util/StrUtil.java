/*
 * Text helpers: one turns null into an empty string, the other unpacks Base64-wrapped GZIP data
 * into a UTF-8 string.
 */
package kd.bos.permission.cache.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import com.google.common.io.ByteStreams;

public class StrUtil {

    /** null 转为空串 */
    public static String nullAbleStr(String str) {
        return null == str ? "" : str;
    }

    /** Base64 编码的 GZIP 内容解压为 UTF-8 文本 */
    public static String uncompress(String str) throws IOException {
        // The steps run in order: Base64 decode, then gunzip, then read every byte. Input that is
        // not GZIP raises IOException, and try-with-resources closes the stream.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(str)))) {
            return new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8);
        }
    }
}

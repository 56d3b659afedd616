/*
 * Measures how many bytes Java serialization produces for each non-null argument and reports the
 * largest.
 */
package kd.bos.permission.cache.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;

public class PermMessage {

    /**
     * @return 非空参数序列化后的最大字节数，全为空时为 0
     */
    public static Long getListEleOccupyBytes(Object a, Object b, Object c) {
        long max = 0L;
        for (Object one : new Object[] {a, b, c}) {
            if (null == one) {
                continue;
            }
            // Each argument gets its own fresh stream, so each size includes the stream header and
            // the sizes are compared independently.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(one);
            } catch (IOException e) {
                // An argument that cannot be serialized fails here as an unchecked exception; it
                // is not skipped.
                throw new UncheckedIOException(e);
            }
            // If all three arguments are null, the loop never updates max and the result stays 0.
            max = Math.max(max, bytes.size());
        }
        return max;
    }
}

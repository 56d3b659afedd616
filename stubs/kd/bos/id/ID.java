// Stand-in for the host platform: the platform's id generator.
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public class ID {
    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() << 12);

    /** n distinct increasing ids. */
    public static long[] genLongIds(int n) {
        long first = NEXT.getAndAdd(n) + 1;
        long[] ids = new long[n];
        for (int i = 0; i < n; i++) {
            ids[i] = first + i;
        }
        return ids;
    }
}

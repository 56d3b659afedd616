/*
 * Batch size that DimNewDrPermHelper passes to SqlUtil.syncInsert for diff rows.
 */
package kd.bos.permission.cache.constant;

public class PermHelperConst {
    public static final Integer SQL_INSERT_BATCH_NUM_5000 = 5000;
}

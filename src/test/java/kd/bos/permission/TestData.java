package kd.bos.permission;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Puts the host's data into the store. */
public class TestData {

    public static DynamicObject row(Object... keyValues) {
        DynamicObject row = new DynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    public static void save(String entityName, Object... keyValues) {
        BusinessDataServiceHelper.save(entityName, row(keyValues));
    }
}

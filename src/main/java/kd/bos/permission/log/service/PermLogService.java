package kd.bos.permission.log.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.log.model.PermLogBusiType;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PermLogService {

    /**
     * @return 编码为 busiType 的业务类型，不存在时为 null
     */
    public static PermLogBusiType getPermLogBusiType(String busiType) {
        DynamicObject[] rows = BusinessDataServiceHelper.load("perm_logbusitype", "number, name",
                new QFilter[]{new QFilter("number", "=", busiType)});
        if (rows.length == 0) {
            return null;
        }
        PermLogBusiType permLogBusiType = new PermLogBusiType();
        permLogBusiType.setBusiType(rows[0].getString("number"));
        permLogBusiType.setBusiTypeDesc(rows[0].getString("name"));
        return permLogBusiType;
    }
}

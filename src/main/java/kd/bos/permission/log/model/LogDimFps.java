/*
 * Works out which user field-permission-scheme assignments were removed or added between two
 * snapshots, and writes that difference to the permission log. logCompare turns a before and an
 * after set into a map holding "del" and "add" lists, plus size metadata. saveDimFpsDiff takes
 * such a map, tags each entry with its change type and operation text, and groups the entries by
 * dimension type. It then loads display names for clouds, apps, entities, schemes and dimensions
 * in bulk and inserts one log row per entry through the log database route.
 */
package kd.bos.permission.log.model;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.helper.AppHelper;
import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.helper.FieldPermSchemeHelper;
import kd.bos.permission.cache.helper.FormHelper;
import kd.bos.permission.cache.helper.IsoDimHelper;
import kd.bos.permission.cache.model.Dim;
import kd.bos.permission.cache.util.ListUtil;
import kd.bos.permission.cache.util.PermMessage;
import kd.bos.permission.cache.util.SqlUtil;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.enums.EnumsDataChangeType;
import kd.bos.permission.model.perm.Entity;
import kd.bos.permission.model.perm.FieldPermScheme;
import kd.bos.permission.model.perm.PermCtrlType;
import kd.bos.permission.model.perm.UserFieldPermScheme;
import kd.bos.util.StringUtils;

/**
 * Has only static methods and no instance fields, so nothing is shared between calls beyond the
 * logger.
 */
public class LogDimFps implements Serializable {

    private static final long serialVersionUID = -6259981182005987805L;
    private static final Log log = LogFactory.getLog(LogDimFps.class);

    /**
     * Null inputs are replaced with empty sets, so the result always holds both lists. The
     * per-element byte estimate comes from the first removed and first added entries, with null
     * passed for a side that is empty. The count adds both list sizes; for example, 3 removals and
     * 2 additions give 5.
     */
    public static Map<String,Object> logCompare(Set<UserFieldPermScheme> preSet, Set<UserFieldPermScheme> afterSet) {
        if(null == preSet){
            preSet = new HashSet<>(1);
        }
        if(null == afterSet){
            afterSet = new HashSet<>(1);
        }
        Map<String,Object> map = new HashMap<>(2);
        List<UserFieldPermScheme> pre = new ArrayList<>(preSet);
        List<UserFieldPermScheme> after = new ArrayList<>(afterSet);
        List<UserFieldPermScheme> delList = ListUtil.removeAll(pre,after);
        List<UserFieldPermScheme> addList = ListUtil.removeAll(after,pre);
        map.put("del",delList);
        map.put("add",addList);
        Long elementBytes = PermMessage.getListEleOccupyBytes(CollectionUtils.isEmpty(delList) ? null : delList.get(0) ,
                CollectionUtils.isEmpty(addList) ? null : addList.get(0), null);
        map.put("ELEMENTBYTES", elementBytes);
        map.put("ELEMENTCOUNT",(delList.size()+addList.size()));
        return map;
    }

    /**
     * Returns false when the map is empty or both lists are empty, and true once rows have been
     * handed to the insert. paraMap must carry entPermCtrlTypeMap, includeDesc and notIncludeDesc.
     * Any exception is logged and rethrown as a KDBizException with error code "0" and the
     * original message.
     */
    public static boolean saveDimFpsDiff(Long fid, Map<String, Object> diffDimFpsMap, String langStr, Map<String, Object> paraMap) throws Exception {
        try {
            if(CollectionUtils.isEmpty(diffDimFpsMap)){
                return false;
            }
            ObjectMapper delUserDimFpsObjMapper = new ObjectMapper();
            // Serialising and reading back through Jackson turns list items of any shape, such as
            // plain maps, into typed UserFieldPermScheme objects. A missing "del" key serialises
            // to the JSON literal null and reads back as null, which the next line turns into an
            // empty list.
            List<UserFieldPermScheme> delUserDimFpsList = delUserDimFpsObjMapper.readValue(delUserDimFpsObjMapper.writeValueAsString(diffDimFpsMap.get("del")), delUserDimFpsObjMapper.getTypeFactory().constructParametricType(List.class, UserFieldPermScheme.class));
            delUserDimFpsList = null == delUserDimFpsList ? new ArrayList<>(0) : delUserDimFpsList;
            ObjectMapper addUserDimFpsObjMapper = new ObjectMapper();
            List<UserFieldPermScheme> addUserDimFpsList = addUserDimFpsObjMapper.readValue(addUserDimFpsObjMapper.writeValueAsString(diffDimFpsMap.get("add")), addUserDimFpsObjMapper.getTypeFactory().constructParametricType(List.class, UserFieldPermScheme.class));
            addUserDimFpsList = null == addUserDimFpsList ? new ArrayList<>(0) : addUserDimFpsList;
            if(CollectionUtils.isEmpty(delUserDimFpsList) && CollectionUtils.isEmpty(addUserDimFpsList)){
                return false;
            }

            // 先查分别有哪些用户维度组合字段权限是 DEL 和 ADD
            String delDescConst = ConstantsHelper.getDel();
            String addDescConst = ConstantsHelper.getAdd();

            String fpsDesc = ConstantsHelper.getFps();
            String fpsSensitiveDesc = ConstantsHelper.getFpsSensitive();

            // These collections gather every dimension, scheme, app and entity key first, so each
            // kind of name is fetched once for the whole batch instead of once per entry.
            Map<String,Set<UserFieldPermScheme>> dimTypeUserFpsSetMap = new HashMap<>(8);
            Map<String,Set<Long>> dimTypeDimIdSetMap = new HashMap<>(8);
            Set<Long> fpsIdSet = new HashSet<>(8);
            Set<String> appIdSet = new HashSet<>(8);
            Set<String> entNumSet = new HashSet<>(8);

            for(UserFieldPermScheme one : delUserDimFpsList){
                // Grouping into a HashSet per dimension type merges entries that are equal, so a
                // duplicate in the input produces a single row.
                dimTypeUserFpsSetMap.computeIfAbsent(one.getDimType(),k->new HashSet<>(8)).add(one);
                dimTypeDimIdSetMap.computeIfAbsent(one.getDimType(),k->new HashSet<>(8)).add(one.getDimId());
                fpsIdSet.add(one.getId());
                one.setDataChangeType(EnumsDataChangeType.DEL);
                one.setDataChangeTypeDesc(delDescConst);
                // 判断是否敏感
                String sensitive = one.getSensitive();
                // Only the exact string "1" counts as sensitive; "0", an empty value or null all
                // get the plain scheme description.
                String opDescSuffix = (StringUtils.isNotEmpty(sensitive) && Objects.equals("1",sensitive)) ? fpsSensitiveDesc : fpsDesc;
                // The operation text is the delete marker followed by the scheme or
                // sensitive-scheme suffix.
                one.setOpDesc(delDescConst + opDescSuffix);
                appIdSet.add(one.getAppId());
                entNumSet.add(one.getEntityNumber());
            }
            for(UserFieldPermScheme one : addUserDimFpsList){
                dimTypeUserFpsSetMap.computeIfAbsent(one.getDimType(),k->new HashSet<>(8)).add(one);
                dimTypeDimIdSetMap.computeIfAbsent(one.getDimType(),k->new HashSet<>(8)).add(one.getDimId());
                fpsIdSet.add(one.getId());
                one.setDataChangeType(EnumsDataChangeType.ADD);
                one.setDataChangeTypeDesc(addDescConst);
                // 判断是否敏感
                String sensitive = one.getSensitive();
                String opDescSuffix = (StringUtils.isNotEmpty(sensitive) && Objects.equals("1",sensitive)) ? fpsSensitiveDesc : fpsDesc;
                one.setOpDesc(addDescConst + opDescSuffix);
                appIdSet.add(one.getAppId());
                entNumSet.add(one.getEntityNumber());
            }
            // With at least one non-empty list, both the grouping map and the id set already hold
            // entries, so this guard only matters if the loops add nothing.
            if(null == dimTypeUserFpsSetMap || dimTypeUserFpsSetMap.isEmpty() || null == fpsIdSet ||
                fpsIdSet.isEmpty()){
                return false;
            }
            Map<Long,FieldPermScheme> fpsMap = FieldPermSchemeHelper.getFpsMap(fpsIdSet);
            Map<String,DynamicObject> appIdCloudMap = AppHelper.getCloudMap(new ArrayList<>(appIdSet));
            Map<String,String> allAppIdNameMap   = AppHelper.getAllAppIdNameMap(appIdSet);
            Map<String,Object> ent_paraMap = new HashMap<>(8);
            ent_paraMap.put("paramEntNumSet", entNumSet);
            Map<String,Entity> entNumEntMap = FormHelper.getEntNumEntMap(ent_paraMap);

            // If entPermCtrlTypeMap is absent, the lookup inside the loop throws, and the catch
            // block reports it as a KDBizException.
            Map<String,PermCtrlType> entPermCtrlTypeMap = (Map<String,PermCtrlType>)paraMap.get("entPermCtrlTypeMap");
            String includeDesc = (String)paraMap.get("includeDesc");
            String notIncludeDesc = (String)paraMap.get("notIncludeDesc");
            int size = delUserDimFpsList.size() + addUserDimFpsList.size();
            // One id is reserved for each list entry, and i hands them out in row order. If the
            // sets merged any duplicates, the trailing ids are simply not used.
            long[] ids = ID.genLongIds(size);
            List<Object[]> paramList = new ArrayList<>(size);
            LocalDateTime curTime = LocalDateTime.now();
            Object[] obj = null;

            String cloudId = "";
            String cloudName = "";
            String appName = "";
            String entityName = "";
            String fpsName = "";

            String includeSubDesc = "";
            String dimTypeDesc = "";
            String dimName = "";
            String dimNumber = "";
            int i = 0;
            // Dimensions are resolved one type at a time, because IsoDimHelper.getDimMap takes the
            // ids of a single dimension type.
            for(Map.Entry<String,Set<UserFieldPermScheme>> dimTypeUserFpsSet : dimTypeUserFpsSetMap.entrySet()){
                String dimType = dimTypeUserFpsSet.getKey();
                Set<UserFieldPermScheme> value = dimTypeUserFpsSet.getValue();
                // Entries with an empty dimension type are skipped and get no log row.
                if(StringUtils.isEmpty(dimType) || null == value || value.isEmpty()){
                    continue;
                }
                Map<Long,Dim> dimMap = IsoDimHelper.getDimMap(new ArrayList<>(dimTypeDimIdSetMap.get(dimType)), dimType);
                PermCtrlType permCtrlType = entPermCtrlTypeMap.get(dimType);
                // A dimension type with no control-type entry is logged with a single space as its
                // description.
                dimTypeDesc = (null == permCtrlType) ? " " : permCtrlType.getName();

                for (UserFieldPermScheme x : value) {
                    Long dimId = x.getDimId();
                    Dim dim = dimMap.get(dimId);
                    dimName = "";
                    dimNumber = "";
                    // An unknown dimension id still produces a row, with an empty dimension name
                    // and number.
                    if(null != dim){
                        dimName = dim.getDimName();
                        dimNumber = dim.getDimNumber();
                    }
                    String appId = x.getAppId();
                    String entityNumber = x.getEntityNumber();
                    // The entry's own cloud id is kept unless its app resolves to a cloud record,
                    // in which case that record's cloud id and name replace it. Otherwise the
                    // cloud name stays empty.
                    cloudId = x.getCloudId();
                    cloudName = "";
                    DynamicObject cloud = appIdCloudMap.get(appId);
                    if(null != cloud){
                        cloudId = cloud.getString("bizcloud.id");
                        cloudName = cloud.getString("bizcloud.name");
                    }
                    appName = StrUtil.nullAbleStr(allAppIdNameMap.get(appId));
                    Entity entity = entNumEntMap.get(entityNumber);
                    entityName = null == entity ? "" : entity.getEntityName();
                    Long fpsId = x.getId();
                    FieldPermScheme fieldPermScheme = fpsMap.get(fpsId);
                    fpsName = null == fieldPermScheme ? "" : fieldPermScheme.getName();
                    String includeSub = StrUtil.nullAbleStr(x.getIncludeSub());
                    // An include-sub value of "1" maps to includeDesc, and any other non-empty
                    // value, such as "0", maps to notIncludeDesc. An empty or null value gives an
                    // empty description.
                    includeSubDesc = StringUtils.isEmpty(includeSub) ? "" : "1".equals(includeSub) ? includeDesc : notIncludeDesc;
                    // The order of these 22 values must match the column list in the insert
                    // statement exactly; swapping two entries would write data into the wrong
                    // columns.
                    obj = new Object[]{
                        ids[i]
                        ,fid
                        ,cloudId
                        ,cloudName
                        ,appId
                        ,appName
                        ,entityNumber
                        ,entityName
                        ,fpsId
                        ,fpsName
                        ,StrUtil.nullAbleStr(x.getSensitive())
                        ,dimId
                        ,dimNumber
                        ,dimName
                        ,includeSub
                        ,includeSubDesc
                        ,dimType
                        ,dimTypeDesc
                        ,x.getOpDesc()
                        ,curTime
                        ,x.getDataChangeType().getType()
                        ,x.getDataChangeTypeDesc()
                    };
                    paramList.add(obj);
                    i++;
                }
            }
            StringBuilder sb = new StringBuilder();
            // The target table sits in the log database, which is reached through DBRoute.log
            // below.
            sb.append("insert into ").append("t_perm_log_diff_dimfps");

            sb.append("(fid, fperm_logid, fcloud_id, fcloud_name, fapp_id, fapp_name, fentity_num, fentity_name, ffpschemeid," +
                " ffpschemename, fsensitive, fdim_id, fdim_number, fdim_name, finclude_suborg, finclude_suborg_desc, fdimtype," +
                " fdimtypedesc, fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc)");

            //插入的列数，与values的参数要对应
            sb.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            // Every collected row is passed to SqlUtil.syncInsert in a single call.
            SqlUtil.syncInsert(paramList,sb.toString(), null, DBRoute.log, true);
            return true;
        } catch (Exception e) {
            log.error("LogDimFps.saveDimFpsDiff error",e);
            // The original exception is kept in the log entry, while callers receive only its
            // message inside the business exception.
            throw new KDBizException(new ErrorCode("0",e.getMessage()),new Object[0]);
        }
    }
}

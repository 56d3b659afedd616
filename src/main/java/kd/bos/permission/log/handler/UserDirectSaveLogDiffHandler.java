/*
 * Turns a user's direct permission save into change-log detail rows under the log id fid.
 * saveLogDiff decompresses a JSON diff and splits it into four sections: function, row-filter,
 * field, and new-document/new-entity. Each section's del/add/update lists go to the matching model
 * or helper, which writes them as child rows. saveDiffDetail builds one paraMap, and the writers
 * share it together with influenceEntNumSet. If no section yields rows, the log header is deleted;
 * otherwise the affected users are saved, the status is set to "success" and permChangedExt is
 * called. genLogDiff does nothing, and delChildTab clears the six child tables for a fid string.
 */
package kd.bos.permission.log.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.helper.DimNewDrPermHelper;
import kd.bos.permission.cache.helper.DimNewDrPrPermHelper;
import kd.bos.permission.cache.helper.IsoDimHelper;
import kd.bos.permission.cache.helper.UserHelper;
import kd.bos.permission.cache.model.User;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.log.model.LogDimField;
import kd.bos.permission.log.model.LogDimFps;
import kd.bos.permission.log.model.LogDimFunc;
import kd.bos.permission.log.service.GenDiffService;
import kd.bos.permission.log.service.PermLogService;
import kd.bos.permission.model.perm.DimNewDrPerm;
import kd.bos.permission.model.perm.DimNewDrPrPerm;

/**
 * 用户直接保存权限分配记录的，生成权限变更记录
 */
public class UserDirectSaveLogDiffHandler implements PermLogDiffHandler {
    /**
     * Static logger, written to only when saveLogDiff catches an exception.
     */
    private static Log log = LogFactory.getLog(UserDirectSaveLogDiffHandler.class);


    /**
     * 删除用户数据权限分配的快照差异子表数据
     */
    @Override
    public void delChildTab(String fidStr) {
        // 删除用户功能权限分配快照差异明细
        PermLogService.delChildTab("t_perm_log_diff_dimfunc", fidStr);
        // 删除用户字段权限分配快照差异明细
        PermLogService.delChildTab("t_perm_log_diff_dimfps", fidStr);
        // 删除用户行过滤权限分配快照差异明细
        PermLogService.delChildTab("t_perm_log_diff_dimfield", fidStr);
        // 删除用户新单据、新主体权限分配快照差异明细
        PermLogService.delChildTab("t_perm_log_diff_dimnewdr", fidStr);
        // 删除用户分配新单据、新主体功能权限快照差异明细
        PermLogService.delChildTab("t_perm_log_diff_dimnewdrp", fidStr);
        // 删除用户影响权限变更明细表
        PermLogService.delChildTab("t_perm_log_user", fidStr);
    }


    /**
     * 此处理器不在这里生成快照差异，差异内容由 saveLogDiff 直接传入
     *
     * @param preImage  前快照
     * @param afterImage 后快照
     */
    @Override
    public void genLogDiff(Long fid, String preImage, String afterImage) {
    }

    /**
     * 解析压缩的差异内容并保存到数据库
     *
     * @param diffContent 压缩后的差异内容
     */
    @Override
    public void saveLogDiff(Long fid, String diffContent) {
        // Any exception is caught here and its message is stored as the generation status instead
        // of "success". This covers decompression, JSON parsing, the casts below, the number
        // conversion and the database writes. Rows already written by earlier sections are not
        // removed in this method.
        try {
            // diffContent must be in the form StrUtil.uncompress reads. The resulting JSON text is
            // also passed unchanged to permChangedExt at the end.
            String diffJson = StrUtil.uncompress(diffContent);
            // Jackson reads the top-level JSON object into plain values: nested objects become
            // maps, arrays become lists and strings stay strings. The casts below hold only if the
            // diff was built in those shapes.
            @SuppressWarnings("unchecked")
            Map<String, Object> diffMap = new ObjectMapper().readValue(diffJson, Map.class);

            // A missing key yields null, and each section writer treats a null or empty map as no
            // diff for that section.
            @SuppressWarnings("unchecked")
            Map<String, Object> diffDimFuncMap = (Map<String, Object>) diffMap.get("diffDimFuncMap");/* 用户功能权限差异 */
            @SuppressWarnings("unchecked")
            Map<String, Object> diffDimFieldMap = (Map<String, Object>) diffMap.get("diffDimFieldMap");/* 用户行过滤相差异 */
            @SuppressWarnings("unchecked")
            Map<String, Object> diffDimFpsMap = (Map<String, Object>) diffMap.get("diffDimFpsMap");/* 用户字段权限差异 */
            @SuppressWarnings("unchecked")
            Map<String, Object> diffDrAndPrMap = (Map<String, Object>) diffMap.get("diffDrAndPrMap");/* 用户新单据、新主体权限差异 */
            // User ids arrive as JSON strings and are converted to Long below. If this key is
            // absent while some section has a diff, the stream call throws a NullPointerException,
            // which the catch below handles.
            @SuppressWarnings("unchecked")
            List<String> influenceUsers = (List<String>) diffMap.get("influenceUsers");/* 影响的用户 */
            // The language string is used by the field-permission writer, the new-document and
            // new-entity writers, and the user lookup.
            String langStr = (String) diffMap.get("langStr");

            // Set handed to the function, row-filter and new-document/new-entity writers. The
            // field-permission writer does not receive it.
            Set<String> influenceEntNumSet = new HashSet<>(8);
            boolean existsDiff = saveDiffDetail(fid, diffDimFuncMap, diffDimFieldMap, diffDimFpsMap,
                    diffDrAndPrMap, langStr, influenceEntNumSet);
            // Without any detail rows the log header has nothing to show, so only the header is
            // deleted by its id. No users or status are written for it.
            if(!existsDiff){
                PermLogService.del(Sets.newHashSet(fid));
                return;
            }
            // For example, ["1001","1002","1001"] becomes {1001, 1002}: duplicates collapse, and a
            // non-numeric id throws NumberFormatException.
            Set<Long> influenceUserIds = influenceUsers.stream().map(x -> Long.valueOf(x)).collect(Collectors.toSet());
            List<User> userList = UserHelper.getUserListBySet(influenceUserIds, langStr);

            // Affected users are stored under the same fid only after every detail section has
            // been written.
            saveInfluenceUser(fid, userList);

            // The status is set only after all writes succeed. permChangedExt then runs last with
            // the form id "perm_userpermdetail" and the raw diff JSON.
            GenDiffService.updateHasGenDiff(fid, "success");
            permChangedExt("perm_userpermdetail", diffJson, fid);
        } catch (Exception e) {
            log.error("UserDirectSaveLogDiffHandler.saveLogDiff error", e);
            GenDiffService.updateHasGenDiff(fid, e.getMessage());
        }

    }

    /**
     * Each of the four section writers always runs, because their results are stored in variables
     * before being combined with ||. A diff found in one section never stops later sections from
     * being saved. The result is true if at least one section wrote rows.
     */
    private boolean saveDiffDetail(Long fid, Map<String, Object> diffDimFuncMap, Map<String, Object> diffDimFieldMap, Map<String, Object> diffDimFpsMap,
                                   Map<String, Object> diffDrAndPrMap, String langStr,
                                   Set<String> influenceEntNumSet) throws Exception {
        // Shared lookup data is loaded once and passed to every writer: the entity control-type
        // map and the include/not-include descriptions.
        Map<String, Object> paraMap = new HashMap<>(8);
        paraMap.put("entPermCtrlTypeMap", IsoDimHelper.getEntPermCtrlTypeMap(null));
        paraMap.put("includeDesc", ConstantsHelper.getInclude());
        paraMap.put("notIncludeDesc", ConstantsHelper.getNotInclude());
        // 功能权限差异
        boolean dimFuncPermDiff = saveDimFuncDiff(fid, diffDimFuncMap, paraMap, influenceEntNumSet);
        boolean dimFieldDiff = saveDimFieldDiff(fid, diffDimFieldMap, paraMap, influenceEntNumSet);
        // The field-permission section is handed to LogDimFps as the raw map together with the
        // language. The other sections are parsed into typed lists in this class.
        boolean dimFpsDiff = LogDimFps.saveDimFpsDiff(fid, diffDimFpsMap, langStr, paraMap);
        // 新单据/新主体
        boolean dimDrAndPrDiff = saveDrAndPrDiff(fid, diffDrAndPrMap, langStr, paraMap, influenceEntNumSet);
        return dimFuncPermDiff || dimFieldDiff || dimFpsDiff || dimDrAndPrDiff;
    }

    /**
     * The section holds two independent subsections, newDrMap and newDrPrMap. Each is saved on its
     * own, and either one alone makes this return true.
     */
    private boolean saveDrAndPrDiff(Long fid, Map<String, Object> diffDrAndPrMap,
                                    String langStr, Map<String, Object> paraMap,
                                    Set<String> influenceEntNumSet) throws Exception {
        if (CollectionUtils.isEmpty(diffDrAndPrMap)) {
            return false;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> newDrMap = (Map<String, Object>) diffDrAndPrMap.get("newDrMap");
        // 新单据
        boolean drDiff = saveDrDiff(fid, newDrMap, langStr, paraMap, influenceEntNumSet);
        // 新主体
        @SuppressWarnings("unchecked")
        Map<String, Object> newDrPrMap = (Map<String, Object>) diffDrAndPrMap.get("newDrPrMap");
        // Both subsections are saved before the results are combined, so a new-document diff does
        // not skip the new-entity one.
        boolean drprDiff = saveDrPrDiff(fid, newDrPrMap, langStr, paraMap, influenceEntNumSet);
        return drDiff || drprDiff;
    }

    /**
     * Reads the delDrPr, addDrPr and updateDrPr lists and returns false when the map is null or
     * empty or all three lists are empty.
     */
    private boolean saveDrPrDiff(Long fid, Map<String, Object> newDrPrMap, String langStr,
                                 Map<String, Object> paraMap, Set<String> influenceEntNumSet)
            throws Exception {
        if (CollectionUtils.isEmpty(newDrPrMap)) {
            return false;
        }
        // Each generic value is written back to JSON and re-read as List<DimNewDrPrPerm>. A
        // missing key serializes to "null", which reads back as null, so the null check after each
        // read substitutes an empty list.
        ObjectMapper delDrPrObjMapper = new ObjectMapper();
        List<DimNewDrPrPerm> delDrPrList = delDrPrObjMapper.readValue(
                delDrPrObjMapper.writeValueAsString(newDrPrMap.get("delDrPr")),
                delDrPrObjMapper.getTypeFactory().constructParametricType(List.class, DimNewDrPrPerm.class));
        delDrPrList = null == delDrPrList ? new ArrayList<>(0) : delDrPrList;

        ObjectMapper addDrPrObjMapper = new ObjectMapper();
        List<DimNewDrPrPerm> addDrPrList = addDrPrObjMapper.readValue(
                addDrPrObjMapper.writeValueAsString(newDrPrMap.get("addDrPr")),
                addDrPrObjMapper.getTypeFactory().constructParametricType(List.class, DimNewDrPrPerm.class));
        addDrPrList = null == addDrPrList ? new ArrayList<>(0) : addDrPrList;

        ObjectMapper updateDrPrObjMapper = new ObjectMapper();
        List<DimNewDrPrPerm> updateDrPrList = updateDrPrObjMapper.readValue(
                updateDrPrObjMapper.writeValueAsString(newDrPrMap.get("updateDrPr")),
                updateDrPrObjMapper.getTypeFactory().constructParametricType(List.class, DimNewDrPrPerm.class));
        updateDrPrList = null == updateDrPrList ? new ArrayList<>(0) : updateDrPrList;
        if (CollectionUtils.isEmpty(delDrPrList) && CollectionUtils.isEmpty(addDrPrList)
                && CollectionUtils.isEmpty(updateDrPrList)) {
            return false;
        }
        // The delete list is reused as the combined list, in the order deletions, additions, then
        // updates. It goes to the helper in a single call.
        delDrPrList.addAll(addDrPrList);
        delDrPrList.addAll(updateDrPrList);

        DimNewDrPrPermHelper.saveLogDiff2DB(delDrPrList, fid, langStr, paraMap, influenceEntNumSet);
        return true;
    }

    /**
     * Same steps as saveDrPrDiff, but for the delDr, addDr and updateDr keys, with DimNewDrPerm as
     * the element type.
     */
    private boolean saveDrDiff(Long fid, Map<String, Object> newDrMap, String langStr,
                               Map<String, Object> paraMap, Set<String> influenceEntNumSet) throws Exception {
        if (CollectionUtils.isEmpty(newDrMap)) {
            return false;
        }
        ObjectMapper delDrObjMapper = new ObjectMapper();
        List<DimNewDrPerm> delDrList = delDrObjMapper.readValue(
                delDrObjMapper.writeValueAsString(newDrMap.get("delDr")),
                delDrObjMapper.getTypeFactory().constructParametricType(List.class, DimNewDrPerm.class));
        delDrList = null == delDrList ? new ArrayList<>(0) : delDrList;
        ObjectMapper addDrObjMapper = new ObjectMapper();
        List<DimNewDrPerm> addDrList = addDrObjMapper.readValue(
                addDrObjMapper.writeValueAsString(newDrMap.get("addDr")),
                addDrObjMapper.getTypeFactory().constructParametricType(List.class, DimNewDrPerm.class));
        addDrList = null == addDrList ? new ArrayList<>(0) : addDrList;

        ObjectMapper updateDrObjMapper = new ObjectMapper();
        List<DimNewDrPerm> updateDrList = updateDrObjMapper.readValue(
                updateDrObjMapper.writeValueAsString(newDrMap.get("updateDr")),
                updateDrObjMapper.getTypeFactory().constructParametricType(List.class, DimNewDrPerm.class));
        updateDrList = null == updateDrList ? new ArrayList<>(0) : updateDrList;
        if (CollectionUtils.isEmpty(delDrList) && CollectionUtils.isEmpty(addDrList)
                && CollectionUtils.isEmpty(updateDrList)) {
            return false;
        }

        // Combined order is deletions, additions, then updates, all passed to DimNewDrPermHelper
        // in one call together with fid, the language and the shared set.
        delDrList.addAll(addDrList);
        delDrList.addAll(updateDrList);
        DimNewDrPermHelper.saveLogDiff2DB(delDrList, fid, langStr, paraMap, influenceEntNumSet);
        return true;
    }

    /**
     * The row-filter section reads only the "del" and "add" lists; it has no update list.
     */
    private boolean saveDimFieldDiff(Long fid, Map<String, Object> diffDimFieldMap, Map<String, Object> paraMap, Set<String> influenceEntNumSet)
            throws Exception {
        if (CollectionUtils.isEmpty(diffDimFieldMap)) {
            return false;
        }
        ObjectMapper delDimFieldObjMapper = new ObjectMapper();
        List<LogDimField> delDimFieldList = delDimFieldObjMapper.readValue(
                delDimFieldObjMapper.writeValueAsString(diffDimFieldMap.get("del")),
                delDimFieldObjMapper.getTypeFactory().constructParametricType(List.class, LogDimField.class));
        delDimFieldList = null == delDimFieldList ? new ArrayList<>(0) : delDimFieldList;
        ObjectMapper addDimFieldObjMapper = new ObjectMapper();
        List<LogDimField> addDimFieldList = addDimFieldObjMapper.readValue(
                addDimFieldObjMapper.writeValueAsString(diffDimFieldMap.get("add")),
                addDimFieldObjMapper.getTypeFactory().constructParametricType(List.class, LogDimField.class));
        addDimFieldList = null == addDimFieldList ? new ArrayList<>(0) : addDimFieldList;

        // For example, del [] and add [x] passes this check and saves a one-element list, while
        // two empty lists return false without writing.
        if (CollectionUtils.isEmpty(delDimFieldList) && CollectionUtils.isEmpty(addDimFieldList)) {
            return false;
        }
        delDimFieldList.addAll(addDimFieldList);

        LogDimField.save2DB(delDimFieldList, fid, paraMap, influenceEntNumSet);
        return true;
    }


    /**
     * The function-permission section reads "del", "add" and "update" lists, each converted
     * through JSON into List<LogDimFunc>.
     */
    private boolean saveDimFuncDiff(Long fid, Map<String, Object> diffDimFuncMap,
                                    Map<String, Object> paraMap, Set<String> influenceEntNumSet) throws Exception {
        if (CollectionUtils.isEmpty(diffDimFuncMap)) {
            return false;
        }
        ObjectMapper delDimFuncObjMapper = new ObjectMapper();
        List<LogDimFunc> delDimFuncList = delDimFuncObjMapper.readValue(
                delDimFuncObjMapper.writeValueAsString(diffDimFuncMap.get("del")),
                delDimFuncObjMapper.getTypeFactory().constructParametricType(List.class, LogDimFunc.class));
        // An absent key reads back as null and is replaced with an empty list, so the emptiness
        // check below and the merges can rely on non-null lists.
        delDimFuncList = null == delDimFuncList ? new ArrayList<>(0) : delDimFuncList;
        ObjectMapper addDimFuncObjMapper = new ObjectMapper();
        List<LogDimFunc> addDimFuncList = addDimFuncObjMapper.readValue(
                addDimFuncObjMapper.writeValueAsString(diffDimFuncMap.get("add")),
                addDimFuncObjMapper.getTypeFactory().constructParametricType(List.class, LogDimFunc.class));
        addDimFuncList = null == addDimFuncList ? new ArrayList<>(0) : addDimFuncList;
        ObjectMapper updateDimFuncObjMapper = new ObjectMapper();
        List<LogDimFunc> updateDimFuncList = updateDimFuncObjMapper.readValue(
                updateDimFuncObjMapper.writeValueAsString(diffDimFuncMap.get("update")),
                updateDimFuncObjMapper.getTypeFactory().constructParametricType(List.class, LogDimFunc.class));
        updateDimFuncList = null == updateDimFuncList ? new ArrayList<>(0) : updateDimFuncList;
        if (CollectionUtils.isEmpty(delDimFuncList) && CollectionUtils.isEmpty(addDimFuncList)
                && CollectionUtils.isEmpty(updateDimFuncList)) {
            return false;
        }
        if (null != addDimFuncList) {
            delDimFuncList.addAll(addDimFuncList);
        }
        if (null != updateDimFuncList) {
            delDimFuncList.addAll(updateDimFuncList);
        }
        // All function-permission changes, in the order deletions, additions, updates, are written
        // under fid with the shared paraMap and entity set.
        LogDimFunc.save2DB(delDimFuncList, fid, paraMap, influenceEntNumSet);
        return true;
    }

}

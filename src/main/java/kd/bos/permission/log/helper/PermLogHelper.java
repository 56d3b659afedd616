/*
 * Builds a permission-log request describing an operation from a parameter map, or returns null
 * when permission logging is disabled, the map opts out, or any step throws. Each field takes the
 * map's non-empty "permlog_*" value and otherwise the caller's default. The business type is
 * resolved through PermLogService, and the app and cloud ids through AppHelper. Time, client type
 * and login IP come from the time service and the current RequestContext.
 */
package kd.bos.permission.log.helper;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.cache.helper.AppHelper;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.permission.log.model.PermLogBusiType;
import kd.bos.permission.log.service.PermLogService;
import kd.bos.permission.model.perm.req.PermLogReq;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkInternal;

@SdkInternal
public class PermLogHelper {

    private static Log log= LogFactory.getLog(PermLogHelper.class);

    public static PermLogReq wrapOperPermLogReq(Map<String, String> paramMap, String defaultFormFlag, String defaultPermlogBusitype, String defaultOp, String defaultOpbtn, String defaultPermlogInterfacemethod) {
        try{
            if (!PermCommonUtil.isEnablePermLog()) {
                return null;
            }
            // A null map becomes an empty one, so every lookup below falls back to its default
            // instead of throwing.
            paramMap = null == paramMap ? new HashMap<String, String>(0) : paramMap;
            // A missing or empty ENTSAVE_PERMLOG counts as "1", so logging stays on unless the map
            // sets another value; for example, "0" returns null just below.
            String entSavePermLog = StringUtils.isEmpty(paramMap.get("ENTSAVE_PERMLOG")) ? "1" : paramMap.get("ENTSAVE_PERMLOG");
            if (!Objects.equals("1", entSavePermLog)) {
                return null;
            }
            String permlog_appid = paramMap.get("permlog_appid");
            String formNum = StringUtils.isEmpty(paramMap.get("permlog_formnum")) ? defaultFormFlag : paramMap.get("permlog_formnum");
            String permlogBusitype = StringUtils.isEmpty(paramMap.get("permlog_busitype")) ? defaultPermlogBusitype : paramMap.get("permlog_busitype");
            String op = StringUtils.isEmpty(paramMap.get("permlog_op")) ? defaultOp : paramMap.get("permlog_op");
            String opbtn = StringUtils.isEmpty(paramMap.get("permlog_opbtn")) ? defaultOpbtn : paramMap.get("permlog_opbtn");
            String interfacemethod = StringUtils.isEmpty(paramMap.get("permlog_interfacemethod")) ? defaultPermlogInterfacemethod : paramMap.get("permlog_interfacemethod");

            PermLogReq permLogReq = new PermLogReq();
            PermLogBusiType permLogBusiType = PermLogService.getPermLogBusiType(permlogBusitype);
            // An unrecognised busitype yields empty busiFrom and busiType rather than an error.
            permLogReq.setBusiFrom(null == permLogBusiType ? "" : permLogBusiType.getBusiTypeDesc());
            permLogReq.setBusiType(null == permLogBusiType ? "" : permLogBusiType.getBusiType());
            permLogReq.setFormIdentity(formNum);

            String curAppId = AppHelper.getCurAppId(formNum, paramMap.get("currbizappid"));
            // An explicit permlog_appid overrides the computed app id for the request, while the
            // cloud id below is still looked up from curAppId.
            permLogReq.setAppId(StringUtils.isNotEmpty(permlog_appid) ? permlog_appid : curAppId);
            String cloudId = AppHelper.getMetaAppInfo(curAppId).getCloudId();
            permLogReq.setCloudId(cloudId);
            permLogReq.setOp(op);
            permLogReq.setOpbtn(opbtn);
            permLogReq.setInterfaceMethod(interfacemethod);
            permLogReq.setQueryFL(true);
            permLogReq.setOperTime(TimeServiceHelper.now());
            permLogReq.setClientType(RequestContext.get().getClient());
            permLogReq.setClientIp(RequestContext.get().getLoginIP());
            return permLogReq;
        }catch (Exception e){
            log.error("PermLogHelper.wrapOperPermLogReq error.", e);
        }
        return null;
    }

}

/*
 * Mutable carrier of the context of one permission log entry: business source and type, form, app
 * and cloud, operation and button, interface method, a query flag, operation time, and the
 * client's type and IP. As PermLogHelperTest shows, PermLogHelper.wrapOperPermLogReq fills it from
 * a parameter map plus the request context. It returns null instead when logging is switched off.
 */
package kd.bos.permission.model.perm.req;

import java.util.Date;

/**
 * 权限日志请求
 */
public class PermLogReq {
    private String busiFrom;
    private String busiType;
    private String formIdentity;
    private String appId;
    private String cloudId;
    private String op;
    private String opbtn;
    private String interfaceMethod;
    /**
     * Primitive, so it is false until set; PermLogHelperTest expects true on a request built by
     * wrapOperPermLogReq.
     */
    private boolean queryFL;
    /**
     * The setter keeps the caller's Date object itself, so changing that Date afterwards also
     * changes this request's time.
     */
    private Date operTime;
    private String clientType;
    private String clientIp;

    public String getBusiFrom() {
        return busiFrom;
    }

    public void setBusiFrom(String busiFrom) {
        this.busiFrom = busiFrom;
    }

    public String getBusiType() {
        return busiType;
    }

    public void setBusiType(String busiType) {
        this.busiType = busiType;
    }

    public String getFormIdentity() {
        return formIdentity;
    }

    public void setFormIdentity(String formIdentity) {
        this.formIdentity = formIdentity;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getOpbtn() {
        return opbtn;
    }

    public void setOpbtn(String opbtn) {
        this.opbtn = opbtn;
    }

    public String getInterfaceMethod() {
        return interfaceMethod;
    }

    public void setInterfaceMethod(String interfaceMethod) {
        this.interfaceMethod = interfaceMethod;
    }

    public boolean isQueryFL() {
        return queryFL;
    }

    public void setQueryFL(boolean queryFL) {
        this.queryFL = queryFL;
    }

    public Date getOperTime() {
        return operTime;
    }

    public void setOperTime(Date operTime) {
        this.operTime = operTime;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }
}

/*
 * Holds one role's columns as flat f-prefixed fields, with only getters and setters. With no
 * equals or hashCode override, two instances with the same fid are different keys in sets and
 * maps.
 */
package kd.bos.permission.log.model;

/**
 * 角色基础信息及其名称
 */
public class LogRole {
    /**
     * The id is kept as a String, while the creator, modifier and disabler ids below are Long.
     */
    private String fid;
    private String ftype;
    private String fnumber;
    private String flongnumber;
    /**
     * Parent role, business domain and role group ids are also held as text.
     */
    private String fparentroleid;
    private String fbizdomainid;
    private String frolegroupid;
    /**
     * Times and dates are stored as strings, so this class does no parsing or time-zone handling
     * and holds whatever format the caller supplies.
     */
    private String fcreatetime;
    /**
     * A boxed Long that stays null when unset, as do fmodifierid and fdisablerid.
     */
    private Long fcreatorid;
    private String fmodifytime;
    private Long fmodifierid;
    /**
     * fstatus, fenable and fissystem are strings, not booleans, so they hold whatever values the
     * caller stores.
     */
    private String fstatus;
    private String fenable;
    private String fgroupid;
    private Long fdisablerid;
    private String fdisabledate;
    /**
     * fmasterid and fgroupid are text ids as well, mixed in with the Long person ids.
     */
    private String fmasterid;
    private String fissystem;
    private String fremark;
    /**
     * The role's name is stored next to its base columns, so no lookup is needed to show it.
     */
    private String fname;
    /**
     * Text like the other ids, and null until set.
     */
    private String fdimtypeid;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFtype() {
        return ftype;
    }

    public void setFtype(String ftype) {
        this.ftype = ftype;
    }

    public String getFnumber() {
        return fnumber;
    }

    public void setFnumber(String fnumber) {
        this.fnumber = fnumber;
    }

    public String getFlongnumber() {
        return flongnumber;
    }

    public void setFlongnumber(String flongnumber) {
        this.flongnumber = flongnumber;
    }

    public String getFparentroleid() {
        return fparentroleid;
    }

    public void setFparentroleid(String fparentroleid) {
        this.fparentroleid = fparentroleid;
    }

    public String getFbizdomainid() {
        return fbizdomainid;
    }

    public void setFbizdomainid(String fbizdomainid) {
        this.fbizdomainid = fbizdomainid;
    }

    public String getFrolegroupid() {
        return frolegroupid;
    }

    public void setFrolegroupid(String frolegroupid) {
        this.frolegroupid = frolegroupid;
    }

    public String getFcreatetime() {
        return fcreatetime;
    }

    public void setFcreatetime(String fcreatetime) {
        this.fcreatetime = fcreatetime;
    }

    public Long getFcreatorid() {
        return fcreatorid;
    }

    public void setFcreatorid(Long fcreatorid) {
        this.fcreatorid = fcreatorid;
    }

    public String getFmodifytime() {
        return fmodifytime;
    }

    public void setFmodifytime(String fmodifytime) {
        this.fmodifytime = fmodifytime;
    }

    public Long getFmodifierid() {
        return fmodifierid;
    }

    public void setFmodifierid(Long fmodifierid) {
        this.fmodifierid = fmodifierid;
    }

    public String getFstatus() {
        return fstatus;
    }

    public void setFstatus(String fstatus) {
        this.fstatus = fstatus;
    }

    public String getFenable() {
        return fenable;
    }

    public void setFenable(String fenable) {
        this.fenable = fenable;
    }

    public String getFgroupid() {
        return fgroupid;
    }

    public void setFgroupid(String fgroupid) {
        this.fgroupid = fgroupid;
    }

    public Long getFdisablerid() {
        return fdisablerid;
    }

    public void setFdisablerid(Long fdisablerid) {
        this.fdisablerid = fdisablerid;
    }

    public String getFdisabledate() {
        return fdisabledate;
    }

    public void setFdisabledate(String fdisabledate) {
        this.fdisabledate = fdisabledate;
    }

    public String getFmasterid() {
        return fmasterid;
    }

    public void setFmasterid(String fmasterid) {
        this.fmasterid = fmasterid;
    }

    public String getFissystem() {
        return fissystem;
    }

    public void setFissystem(String fissystem) {
        this.fissystem = fissystem;
    }

    public String getFremark() {
        return fremark;
    }

    public void setFremark(String fremark) {
        this.fremark = fremark;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getFdimtypeid() {
        return fdimtypeid;
    }

    public void setFdimtypeid(String fdimtypeid) {
        this.fdimtypeid = fdimtypeid;
    }
}

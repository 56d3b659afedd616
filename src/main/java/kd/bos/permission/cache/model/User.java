/*
 * Carries one user's id, number, real name and username. UserHelper fills it from bos_user rows,
 * and PermLogDiffHandler writes these fields to t_perm_log_user.
 */
package kd.bos.permission.cache.model;

public class User {
    /**
     * Used as the map key in UserHelper.getUserInfoMapByIds. It stays null until set.
     */
    private Long fid;
    private String fnumber;
    private String ftruename;
    private String fusername;

    public Long getFid() {
        return fid;
    }

    public void setFid(Long fid) {
        this.fid = fid;
    }

    public String getFnumber() {
        return fnumber;
    }

    public void setFnumber(String fnumber) {
        this.fnumber = fnumber;
    }

    public String getFtruename() {
        return ftruename;
    }

    public void setFtruename(String ftruename) {
        this.ftruename = ftruename;
    }

    public String getFusername() {
        return fusername;
    }

    public void setFusername(String fusername) {
        this.fusername = fusername;
    }
}

/*
 * Plain holder for an app-update description, with no logic of its own; all four values start as
 * null and are freely settable.
 */
package com.evnono.bicycle.entity;

/**
 * 版本信息
 */
public class T_Version {
    private Integer vernum; // 版本号，与versionCode比较
    private String verstr; // 版本名称
    private String remark; // 更新说明
    private String md5; // 安装包的MD5，十六进制

    /**
     * Returns a boxed Integer, so a missing vernum comes back as null, and unboxing it for a
     * numeric compare throws NullPointerException.
     */
    public Integer getVernum() {
        return vernum;
    }

    public void setVernum(Integer vernum) {
        this.vernum = vernum;
    }

    public String getVerstr() {
        return verstr;
    }

    public void setVerstr(String verstr) {
        this.verstr = verstr;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}

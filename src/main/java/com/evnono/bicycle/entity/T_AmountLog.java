/*
 * Holds one points change. Its boxed fields stay null until set, so an instance with only type
 * filled can act as a query filter.
 */
package com.evnono.bicycle.entity;

import java.util.Date;

/**
 * 积分变动记录，也用作查询条件（type）
 */
public class T_AmountLog {
    private Integer type; // 0：收入，1：支出
    /**
     * count is a whole-number Long, so points are never fractional here.
     */
    private Long count; // 变动积分
    private String remark; // 变动原因
    private Date createtime;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }
}

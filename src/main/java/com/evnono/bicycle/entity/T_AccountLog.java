/*
 * Holds one balance change. Its boxed fields stay null until set, which lets a mostly empty
 * instance serve as a query filter.
 */
package com.evnono.bicycle.entity;

import java.util.Date;

/**
 * 余额变动记录，也用作查询条件（status）
 */
public class T_AccountLog {
    private Integer status; // 0：收入，1：支出
    /**
     * Amounts are in fen: a count of 1250 reads as 12.50 yuan.
     */
    private Long count; // 变动金额，单位：分
    private String details; // 变动原因
    private Date createtime;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }
}

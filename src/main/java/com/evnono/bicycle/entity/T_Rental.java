/*
 * Holds one rental, with plain getters and setters: its id, the bicycle id, the start and return
 * times and the total fee.
 */
package com.evnono.bicycle.entity;

import java.util.Date;

/**
 * 租车记录
 */
public class T_Rental {
    private Long id;
    private Long bicycleId;
    /**
     * The getters return the stored Date objects themselves, so changing one through a getter
     * changes this record.
     */
    private Date rentaltime; // 租车时间
    private Date returntime; // 还车时间
    /**
     * A total of 300 means 3.00 yuan.
     */
    private Long total; // 总费用，单位：分

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBicycleId() {
        return bicycleId;
    }

    public void setBicycleId(Long bicycleId) {
        this.bicycleId = bicycleId;
    }

    public Date getRentaltime() {
        return rentaltime;
    }

    public void setRentaltime(Date rentaltime) {
        this.rentaltime = rentaltime;
    }

    public Date getReturntime() {
        return returntime;
    }

    public void setReturntime(Date returntime) {
        this.returntime = returntime;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }
}

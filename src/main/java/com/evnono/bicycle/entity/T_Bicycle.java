/*
 * Holds one bicycle as boxed values with getters and setters: id, display number, area, hourly
 * price, deposit, status and lock codes, and map position. Every field may be null until set.
 * Unboxing an unset perHour, deposit or coordinate throws NullPointerException.
 */
package com.evnono.bicycle.entity;

import java.io.Serializable;

/**
 * 单车信息
 * <p>
 * 确认租车后放在Bundle里交给RidingActivity，所以可序列化。
 */
public class T_Bicycle implements Serializable {
    private Long id;
    private String name; // 车辆编号（显示用）
    private String area; // 所在区域
    /**
     * A perHour of 150 means 1.50 yuan per hour.
     */
    private Long perHour; // 每小时租金，单位：分
    private Long deposit; // 押金，单位：分
    private Integer status; // 单车状态，参见Constants.BIKE_STATUS_*
    private Integer lock; // 锁状态，参见Constants.LOCK_TYPE_*
    /**
     * Latitude and longitude are separate Doubles, so one can be set without the other. Both are
     * needed to place the bike as a point on a map.
     */
    private Double latitude;
    private Double longitude;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public Long getPerHour() {
        return perHour;
    }

    public void setPerHour(Long perHour) {
        this.perHour = perHour;
    }

    public Long getDeposit() {
        return deposit;
    }

    public void setDeposit(Long deposit) {
        this.deposit = deposit;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getLock() {
        return lock;
    }

    public void setLock(Integer lock) {
        this.lock = lock;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}

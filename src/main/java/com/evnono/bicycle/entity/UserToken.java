/*
 * Realm row holding a login token and the time it was saved; id is the primary key but has no
 * setter here, and createDate has no getter.
 */
package com.evnono.bicycle.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * 用户身份标识，本地只保存一条
 */
public class UserToken extends RealmObject {
    @PrimaryKey
    private String id;
    private String token;
    private long createDate; // 保存时间，毫秒

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }
}

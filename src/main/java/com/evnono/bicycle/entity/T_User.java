/*
 * Realm-backed user record that fastjson can also fill. Its public getX/setX pairs cover only some
 * of the fields. Each forwards to a realmGet$/realmSet$ method of T_UserRealmProxyInterface, and
 * those read or write the plain field. Because every access goes through realmGet$/realmSet$, a
 * Realm-managed proxy that overrides them reaches the stored row, so other code should use the
 * accessors, never the fields. Every field is a boxed value or a reference, so each reads as null
 * until set, and unboxing a null Long or Integer into a primitive throws NullPointerException.
 */
package com.evnono.bicycle.entity;

import io.realm.RealmObject;
import io.realm.T_UserRealmProxyInterface;

import java.util.Date;

/**
 * 用户信息
 * <p>
 * 本地保存在Realm中；服务器返回的用户JSON也由fastjson填入此类，所以普通的getX/setX与JSON属性同名。
 * 它们都经由realmGet$/realmSet$读写字段，与Realm模型一致。
 */
public class T_User extends RealmObject implements T_UserRealmProxyInterface {
    private Long id;
    private String username;
    /**
     * password, qq, email, type, createtime, updatetime, remark, the five thirdpart fields and
     * status have only realmGet$/realmSet$ and no getX/setX, so code using the plain accessors can
     * neither read nor change them.
     */
    private String password;
    private String nickname;
    private String qq;
    private String email;
    private String phone;
    private Long grade;
    private Integer sex;
    private Integer type;
    private Long balance;
    private String province;
    private String city;
    private String area;
    private Date createtime;
    private Date updatetime;
    private Date birthday;
    private String icon;
    private String remark;
    private String thirdpartId;
    private String thirdpart;
    private String thirdpartName;
    private String thirdpartIcon;
    private String thirdpartExt;
    private Integer status;

    /**
     * Each getter returns realmGet$ and each setter calls realmSet$ instead of touching the field;
     * for example, setNickname("a") followed by getNickname() passes through realmSet$nickname and
     * realmGet$nickname and gives "a".
     */
    public Long getId() {
        return realmGet$id();
    }

    public void setId(Long id) {
        realmSet$id(id);
    }

    public String getUsername() {
        return realmGet$username();
    }

    public void setUsername(String username) {
        realmSet$username(username);
    }

    public String getNickname() {
        return realmGet$nickname();
    }

    public void setNickname(String nickname) {
        realmSet$nickname(nickname);
    }

    public String getPhone() {
        return realmGet$phone();
    }

    public void setPhone(String phone) {
        realmSet$phone(phone);
    }

    public Long getGrade() {
        return realmGet$grade();
    }

    public void setGrade(Long grade) {
        realmSet$grade(grade);
    }

    public Integer getSex() {
        return realmGet$sex();
    }

    public void setSex(Integer sex) {
        realmSet$sex(sex);
    }

    public Long getBalance() {
        return realmGet$balance();
    }

    public void setBalance(Long balance) {
        realmSet$balance(balance);
    }

    public String getProvince() {
        return realmGet$province();
    }

    public void setProvince(String province) {
        realmSet$province(province);
    }

    public String getCity() {
        return realmGet$city();
    }

    public void setCity(String city) {
        realmSet$city(city);
    }

    public String getArea() {
        return realmGet$area();
    }

    public void setArea(String area) {
        realmSet$area(area);
    }

    /**
     * birthday is the only Date with public accessors; createtime and updatetime are reachable
     * only through their realmGet$/realmSet$ pairs.
     */
    public Date getBirthday() {
        return realmGet$birthday();
    }

    public void setBirthday(Date birthday) {
        realmSet$birthday(birthday);
    }

    public String getIcon() {
        return realmGet$icon();
    }

    public void setIcon(String icon) {
        realmSet$icon(icon);
    }

    /**
     * Proxy-interface implementations, one get/set pair per field and named after it. On an
     * unmanaged instance each one just returns or assigns the field without checks, so null or any
     * other value is accepted.
     */
    @Override
    public Long realmGet$id() { return id; }
    @Override
    public void realmSet$id(Long value) { this.id = value; }
    @Override
    public String realmGet$username() { return username; }
    @Override
    public void realmSet$username(String value) { this.username = value; }
    @Override
    public String realmGet$password() { return password; }
    @Override
    public void realmSet$password(String value) { this.password = value; }
    @Override
    public String realmGet$nickname() { return nickname; }
    @Override
    public void realmSet$nickname(String value) { this.nickname = value; }
    @Override
    public String realmGet$qq() { return qq; }
    @Override
    public void realmSet$qq(String value) { this.qq = value; }
    @Override
    public String realmGet$email() { return email; }
    @Override
    public void realmSet$email(String value) { this.email = value; }
    @Override
    public String realmGet$phone() { return phone; }
    @Override
    public void realmSet$phone(String value) { this.phone = value; }
    @Override
    public Long realmGet$grade() { return grade; }
    @Override
    public void realmSet$grade(Long value) { this.grade = value; }
    @Override
    public Integer realmGet$sex() { return sex; }
    @Override
    public void realmSet$sex(Integer value) { this.sex = value; }
    @Override
    public Integer realmGet$type() { return type; }
    @Override
    public void realmSet$type(Integer value) { this.type = value; }
    /**
     * Neither balance accessor checks its value, so null or negative amounts pass through
     * unchanged.
     */
    @Override
    public Long realmGet$balance() { return balance; }
    @Override
    public void realmSet$balance(Long value) { this.balance = value; }
    @Override
    public String realmGet$province() { return province; }
    @Override
    public void realmSet$province(String value) { this.province = value; }
    @Override
    public String realmGet$city() { return city; }
    @Override
    public void realmSet$city(String value) { this.city = value; }
    @Override
    public String realmGet$area() { return area; }
    @Override
    public void realmSet$area(String value) { this.area = value; }
    /**
     * Nothing in this class sets createtime or updatetime on its own; they change only when these
     * setters are called.
     */
    @Override
    public Date realmGet$createtime() { return createtime; }
    @Override
    public void realmSet$createtime(Date value) { this.createtime = value; }
    @Override
    public Date realmGet$updatetime() { return updatetime; }
    @Override
    public void realmSet$updatetime(Date value) { this.updatetime = value; }
    @Override
    public Date realmGet$birthday() { return birthday; }
    @Override
    public void realmSet$birthday(Date value) { this.birthday = value; }
    @Override
    public String realmGet$icon() { return icon; }
    @Override
    public void realmSet$icon(String value) { this.icon = value; }
    @Override
    public String realmGet$remark() { return remark; }
    @Override
    public void realmSet$remark(String value) { this.remark = value; }
    @Override
    public String realmGet$thirdpartId() { return thirdpartId; }
    @Override
    public void realmSet$thirdpartId(String value) { this.thirdpartId = value; }
    @Override
    public String realmGet$thirdpart() { return thirdpart; }
    @Override
    public void realmSet$thirdpart(String value) { this.thirdpart = value; }
    @Override
    public String realmGet$thirdpartName() { return thirdpartName; }
    @Override
    public void realmSet$thirdpartName(String value) { this.thirdpartName = value; }
    @Override
    public String realmGet$thirdpartIcon() { return thirdpartIcon; }
    @Override
    public void realmSet$thirdpartIcon(String value) { this.thirdpartIcon = value; }
    @Override
    public String realmGet$thirdpartExt() { return thirdpartExt; }
    @Override
    public void realmSet$thirdpartExt(String value) { this.thirdpartExt = value; }
    /**
     * status is a boxed Integer like sex and type, so an unset status reads as null, not 0.
     */
    @Override
    public Integer realmGet$status() { return status; }
    @Override
    public void realmSet$status(Integer value) { this.status = value; }
}

/*
 * Declares get and set accessor pairs for the fields of a user record in the io.realm package, one
 * pair per field, each named realmGet$ or realmSet$ followed by the field name. The interface
 * holds no state and requires no call order; storage and any checks belong to the implementing
 * class.
 */
package io.realm;

import java.util.Date;

public interface T_UserRealmProxyInterface {
    /**
     * The id and other numeric fields use boxed Long or Integer types, so null is a legal argument
     * and return value where a primitive would not allow it.
     */
    public Long realmGet$id();
    public void realmSet$id(Long value);
    public String realmGet$username();
    public void realmSet$username(String value);
    public String realmGet$password();
    public void realmSet$password(String value);

    public String realmGet$nickname();
    public void realmSet$nickname(String value);
    public String realmGet$qq();
    public void realmSet$qq(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$phone();
    public void realmSet$phone(String value);

    /**
     * The interface puts no range on grade, balance, sex or type, so any limits on their values
     * must come from implementers or callers.
     */
    public Long realmGet$grade();
    public void realmSet$grade(Long value);
    public Integer realmGet$sex();
    public void realmSet$sex(Integer value);
    public Integer realmGet$type();
    public void realmSet$type(Integer value);
    public Long realmGet$balance();
    public void realmSet$balance(Long value);

    public String realmGet$province();
    public void realmSet$province(String value);
    public String realmGet$city();
    public void realmSet$city(String value);
    public String realmGet$area();
    public void realmSet$area(String value);
    /**
     * These dates are java.util.Date values, which hold a millisecond instant with no time zone
     * attached.
     */
    public Date realmGet$createtime();
    public void realmSet$createtime(Date value);
    public Date realmGet$updatetime();
    public void realmSet$updatetime(Date value);

    public Date realmGet$birthday();
    public void realmSet$birthday(Date value);
    public String realmGet$icon();
    public void realmSet$icon(String value);
    public String realmGet$remark();
    public void realmSet$remark(String value);
    /**
     * The thirdpart accessors that follow are separate String pairs, so the interface does not
     * require them to be set together or kept consistent.
     */
    public String realmGet$thirdpartId();
    public void realmSet$thirdpartId(String value);
    public String realmGet$thirdpart();
    public void realmSet$thirdpart(String value);
    public String realmGet$thirdpartName();
    public void realmSet$thirdpartName(String value);
    public String realmGet$thirdpartIcon();
    public void realmSet$thirdpartIcon(String value);
    public String realmGet$thirdpartExt();
    public void realmSet$thirdpartExt(String value);
    /**
     * The interface allows any Integer for status, including null.
     */
    public Integer realmGet$status();
    public void realmSet$status(Integer value);
}

package com.evnono.bicycle.entity.vo;

import com.evnono.bicycle.entity.T_Rental;

/**
 * 骑行记录列表中的一条租车记录
 */
public class T_RentalVo extends T_Rental {
}

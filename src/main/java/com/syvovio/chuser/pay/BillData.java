/*
 * Adds a list of bills of any object type to the shared code and msg; unlike its siblings, it is
 * not Parcelable.
 */
package com.syvovio.chuser.pay;

import com.syvovio.chuser.common.NetBaseData;

import java.util.List;

/**
 * Description:
 * 账单查询的结果信息描述类。
 *
 */
public class BillData extends NetBaseData {

    private List<Object> bills;

    public BillData() {
        super();
    }

    public void setBills(List<Object> bills) {
        this.bills = bills;
    }
}

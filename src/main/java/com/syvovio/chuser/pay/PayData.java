/*
 * Payment result passed to OnStatus. It adds nothing to NetBaseData, whose code and msg fields
 * carry the outcome.
 */
package com.syvovio.chuser.pay;

import com.syvovio.chuser.common.NetBaseData;

/**
 * Description:
 * 返回给卖家的支付的结果信息描述类。描述支付结果，比如:返回码，错误描述等。
 *
 */
public class PayData extends NetBaseData{

    public PayData() {
        super();
    }
    public PayData(String retCode, String errStr) {
        super(retCode,errStr);
    }
}

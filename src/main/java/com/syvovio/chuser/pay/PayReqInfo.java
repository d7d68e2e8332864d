package com.syvovio.chuser.pay;

/**
 * Description:
 * 用户对卖家发起支付时，支付所需的参数信息。
 *
 */
public class PayReqInfo {
    /** 认证生成的时间戳+授权key */
    private String payAuthKey;
    /** 收货地址。 */
    private String addressNew;
    /** 对方货物信息 */
    private CargoInfo cargoInfo;
    /**
     * 支付方法。
     */
    private String payMethod;

    /**
     * 无参的缺省构造函数。
     */
    public PayReqInfo() {

    }

    /**
     * 全参构造函数。
     * @param payAuthKey 认证生成的时间戳+授权key。
     * @param addressNew 用户收货地址。
     * @param cargoInfo 对方货物信息。
     * @param payMethod 支付方法。
     */
    public PayReqInfo(String payAuthKey, String addressNew,
            CargoInfo cargoInfo, String payMethod) {
        // The references are stored as given, with no null checks. PayNetTask only needs this
        // object to be non-null, because that is what selects the payment path.
        this.payAuthKey = payAuthKey;
        this.addressNew = addressNew;
        this.cargoInfo = cargoInfo;
        this.payMethod = payMethod;
    }

    /**
     * 转化为json。
     * @return json格式的字符串。
     */
    public String toJsonStr() {
        return null;
    }

    /**
     * @return the payAuthKey
     */
    public String getPayAuthKey() {
        return payAuthKey;
    }

    /**
     * @param payAuthKey the payAuthKey to set
     */
    public void setPayAuthKey(String payAuthKey) {
        // Setters change this object in place. A task already built with it sees the change when
        // doPay calls toJsonStr in the background.
        this.payAuthKey = payAuthKey;
    }

    /**
     * @return the addressNew
     */
    public String getAddressNew() {
        return addressNew;
    }

    /**
     * @param addressNew the addressNew to set
     */
    public void setAddressNew(String addressNew) {
        this.addressNew = addressNew;
    }

    /**
     * @return the cargoInfo
     */
    public CargoInfo getCargoInfo() {
        return cargoInfo;
    }

    /**
     * @param cargoInfo the cargoInfo to set
     */
    public void setCargoInfo(CargoInfo cargoInfo) {
        this.cargoInfo = cargoInfo;
    }

    /**
     * @return the payMethod
     */
    public String getPayMethod() {
        return payMethod;
    }

    /**
     * @param payMethod the payMethod to set
     */
    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }


}

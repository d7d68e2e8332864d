package com.syvovio.chuser.pay;

/**
 * Description:
 * 供本SDK内部模块或使用本SDK的第三方使用的回调接口。
 *
 */
public interface OnStatus {

    /**
     * Runs on the UI thread from PayNetTask.onPreExecute, before any network work starts.
     */
    public void onStart();

    /**
     * 支付完成后会有此回调。
     * @param payData 支付结果。
     */
    public void onResult(PayData payData);

    /**
     * 查询账单完成后会有此回调。
     * @param billData 账单查询结果。
     */
    public void onResult(BillData billData);
}

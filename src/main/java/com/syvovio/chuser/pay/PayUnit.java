/*
 * Entry points that check their inputs and then start PayNetTask runs for paying or for bill
 * queries. A query with a negative start, a non-positive row count or an end before its start gets
 * no network call. It is answered at once with an empty bill list, code 9000 and message success.
 * The other queries hand the callback to a new task.
 */
package com.syvovio.chuser.pay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Description:
 * 支付发起方类。本类中的方法提供支付相关的功能。
 *
 */
public class PayUnit {
    private PayUnit() {

    }
    /**
     * 用户向卖家发起支付。内部要连网操作。
     * @param payReqInfo 支付请求参数。
     * @param onStatus 支付操作完成后要回到的接口。由第三方实现。
     */
    private void pay(PayReqInfo payReqInfo, OnStatus onStatus) {
        if (payReqInfo != null) {
            new PayNetTask(null, payReqInfo, onStatus).execute();
        }
    }

    /**
     * 查询用户发出的所有账单。内部要连网操作。
     * @param startIndex 起始行的index。0代表第一行。
     * @param offset 偏移量。要查询多少行的账单。
     * @param onStatus 支付操作完成后要回到的接口。由第三方实现。
     */
    private void queryBillByIndex(int startIndex, int offset, OnStatus onStatus) {
        if (onStatus != null) {
            // For example, startIndex -1 or offset 0 makes onlyTip true and returns an empty
            // result, while startIndex 0 with offset 10 starts a task.
            boolean onlyTip = (startIndex < 0 || offset <= 0);
            if (onlyTip) {
                BillData bd = new BillData();
                bd.code = "9000";
                bd.msg = "success";
                bd.setBills(new ArrayList<>());
                onStatus.onResult(bd);
            } else {
                new PayNetTask(null, startIndex, offset, onStatus).execute();
            }
        }
    }

    /**
     * 查询用户发出的所有账单。内部要连网操作。
     * @param startDate 查询的开始时间。
     * @param endDate 查询的结束时间。
     * @param onStatus 支付操作完成后要回到的接口。由第三方实现。
     */
    private void queryBillByDate(Date startDate, Date endDate, OnStatus onStatus) {
        if (onStatus != null) {
            // Both ends are cut to midnight first. A same-day range that starts at 15:00 and ends
            // at 09:00 therefore compares equal and still runs a query.
            Date sd = trim(startDate);
            Date ed = trim(endDate);

            if (ed.compareTo(sd) < 0) {
                BillData bd = new BillData();
                bd.code = "9000";
                bd.msg = "success";
                bd.setBills(new ArrayList<>());
                onStatus.onResult(bd);
            } else {
                new PayNetTask(null, sd, ed, onStatus).execute();
            }
        }
    }

    /**
     * 把Date舍去到天，舍弃精度到小时、分钟、秒。
     * @param srcDate 待修改的date。
     * @return 新的date，天精度。
     */
    private Date trim(Date srcDate) {
        // Uses midnight in the default time zone. A null date throws NullPointerException from
        // setTime.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.setTime(srcDate);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

}

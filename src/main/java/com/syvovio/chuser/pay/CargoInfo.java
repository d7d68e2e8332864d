package com.syvovio.chuser.pay;

/**
 * Description:
 * 货物信息类。
 *
 */
public class CargoInfo {
}

/*
 * Provides a static lookup from pay channel keys, such as "Telecom3", to fully qualified pay
 * implementation class names. The map is filled once in the static initializer and read only
 * through getPayFullClassName. The private constructor keeps the class from being instantiated.
 */
package com.dorletor.pay.factory;

import java.util.HashMap;
import java.util.Map;

/**
 * 给解析器映射数据
 * 
 *
 */
public class PayClassMapControler {

    private PayClassMapControler() {
    }

    /**
     * Written only by the static block, so after class loading it is read but never changed.
     */
    private static final Map<String, String> mPayFullClassName = new HashMap<String, String>();

    static {
        // 自定义的映射数据
        mPayFullClassName.put("MM", "com.dorletor.pay.libpaymm.MMPay");
        mPayFullClassName.put("Qihoo360", "com.dorletor.pay.libpay360.Qihoo360Pay");
        mPayFullClassName.put("Unicom", "com.dorletor.pay.libpayunicom.UnicomPay");
        mPayFullClassName.put("Unicom3", "com.dorletor.pay.libpayunicom3.Unicom3Pay");
        mPayFullClassName.put("Telecom", "com.dorletor.pay.libpaytelecom.TelecomPay");
        mPayFullClassName.put("Telecom3", "com.dorletor.pay.libpaytelecom3.Telecom3Pay");
        mPayFullClassName.put("Anzhi", "com.dorletor.pay.libanzhipay.AnzhiPay");
        mPayFullClassName.put("AndGame", "com.dorletor.pay.libandgame.AndGamePay");
        mPayFullClassName.put("Sy", "com.dorletor.pay.libsypay.SyPay");

    }

    /**
     * Returns null for any key not put above. Matching is exact and case-sensitive, so "telecom3"
     * finds nothing while "Telecom3" returns the Telecom3Pay class name.
     */
    public static String getPayFullClassName(String key) {
        return mPayFullClassName.get(key);
    }
}

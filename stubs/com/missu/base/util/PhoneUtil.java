/*
 * Stand-in for the base library's phone helper (com.missu.base.util): checks a mainland China
 * mobile number (11 digits, starting 13 to 19).
 */
package com.missu.base.util;

public class PhoneUtil {

    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.trim().matches("1[3-9]\\d{9}");
    }
}

/*
 * Turns counts into short display strings, scaling large values to thousands or ten-thousands with
 * one decimal through formatDecimal.
 */
package com.seldelin.read.service;

import android.text.TextUtils;

import java.text.NumberFormat;

public class CountFormatter {

    /**
     * Uses the default-locale number format, so separators follow the device locale; count only
     * caps fraction digits, e.g. 12.30 with count 1 gives "12.3".
     */
    public static String formatDecimal(double num, int count){
        NumberFormat nf = NumberFormat.getNumberInstance();
        // 保留count位小数
        nf.setMaximumFractionDigits(count);
        System.out.println();
        return nf.format(num);
    }

    public static String formatCount(int number){
        double thousands = number/1000d;
        String result="";
        // 12345 gives 12.345, printed "12.3千"; 234567 gives 234.567, divided by ten to "23.5万";
        // anything below 10000, negatives included, is kept raw.
        if (thousands>=10&&thousands<100){
            result=formatDecimal(thousands, 1)+"千";
        }else if (thousands>=100){
            result=formatDecimal(thousands/10d,1)+"万";
        }else if (thousands<10){
            result=number+"";
        }else{
            result=number+"";
        }
        return result;
    }

    public static String formatWordCount(String number){
        if (TextUtils.isEmpty(number)) number="0";
        // Empty or null becomes "0"; non-numeric text makes parseInt throw.
        double thousands = Integer.parseInt(number)/1000d;
        String result="";
        if (thousands>=10&&thousands<100){
            result=formatDecimal(thousands, 1)+"千字";
        }else if (thousands>=100){
            result=formatDecimal(thousands/10d,1)+"万字";
        }else if (thousands<10){
            result=number+"字";
        }else{
            result=number+"字";
        }
        return result;
    }

}

/*
 * One static, mutable HashMap of strings shared by all code in the process.
 */
package com.seldelin.read.account;

import java.util.HashMap;
import java.util.Map;

public class StringCache {

    public static Map<String, String> values = new HashMap<>();
}

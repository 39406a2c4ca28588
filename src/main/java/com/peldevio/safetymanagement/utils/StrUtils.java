/*
 * Validates 18-character identity numbers by checksum, and strips strings down to letters and
 * digits, or to digits only.
 */
package com.peldevio.safetymanagement.utils;

/**
 * 字符串校验与过滤
 */
public class StrUtils {
    // 身份证前 17 位的加权因子及校验码
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 18 位身份证号：前 17 位为数字，最后一位校验码（数字或 X，大小写均可）须正确
     */
    public static boolean isIdentityId(String id) {
        if (id == null || !id.matches("^[0-9]{17}[0-9Xx]$")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // The expected check character is ID_CHECK_CODES[sum % 11]. For example, a sum of 200
        // gives 200 % 11 = 2, so the last character must be X or x.
        return Character.toUpperCase(id.charAt(17)) == ID_CHECK_CODES[sum % 11];
    }

    /**
     * 帐号只允许字母和数字，去掉其它字符
     */
    public static String stringFilter(String str) {
        // Both filters call replaceAll on the argument, so a null argument throws
        // NullPointerException, unlike isIdentityId, which returns false.
        return str.replaceAll("[^a-zA-Z0-9]", "");
    }

    /**
     * 只保留数字
     */
    public static String stringNumFilter(String str) {
        return str.replaceAll("[^0-9]", "");
    }
}

/*
 * String checks of the HR base platform.
 */
package kd.hr.hbp.common.util;

/**
 * HR字符串工具类
 */
public final class HRStringUtils {

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}

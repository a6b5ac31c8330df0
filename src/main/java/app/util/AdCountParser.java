/*
 * Every method trims the string before parsing. All the int variants delegate to
 * parseIntOrDefault, and each of them except parseCountOr uses a default of 0.
 */
package app.util;

/**
 * 数值解析: 空值或无法解析时返回默认值, 不抛异常
 */
public final class AdCountParser {

    public static double parseDouble(String value, double def) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static int parseIntOrDefault(String value, int def) {
        // A null value fails at trim and is caught as well; " 7 " gives 7, while "1.5", "abc" and
        // "3000000000" all give def.
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static int parseInt(String value) {
        return parseIntOrDefault(value, 0);
    }

    public static int parseErrorCode(String code) {
        return parseIntOrDefault(code, 0);
    }

    public static int toInt(String value) {
        return parseIntOrDefault(value, 0);
    }

    public static int parseCount(String value) {
        return parseIntOrDefault(value, 0);
    }

    public static int parseCountOr(String value, int def) {
        return parseIntOrDefault(value, def);
    }
}

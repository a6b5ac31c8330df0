/*
 * Final utility class with no members declared.
 */
package sdk.config;

public final class SdkUtils {
}

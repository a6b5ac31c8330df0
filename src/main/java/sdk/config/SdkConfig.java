/*
 * Constants for the SDK package name, debug switch and build type.
 */
package sdk.config;

public final class SdkConfig {

    public static final String SDK_PACKAGE = "com.tramini.sdk";
    public static final boolean DEBUG      = false;

    public static final String BUILD_TYPE  = "release";
}

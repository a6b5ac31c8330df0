/*
 * Shared error callback that every ad listener interface here inherits, carrying a numeric code
 * and a message.
 */
package app.ad.listener;

public interface ErrorCallback {

    void onError(int errorCode, String errorMsg);

}

/*
 * Receives the outcome of an asynchronous API request: either data, or a failure code with a
 * message.
 */
package app.api.contract;

public interface ApiCallback {

    void onSuccess(Object data);

    void onFailure(int resultCode, String msg);
}

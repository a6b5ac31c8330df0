// Stand-in for the maker's network library (lib.android.net), not served by any registry here: the
// server's reply envelope, parsed by Gson.
package lib.android.net.data;

import com.google.gson.annotations.SerializedName;

public class ResultInfo<T> {
    private int code;
    @SerializedName(value = "message", alternate = {"msg"})
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }
}

// Stand-in for the maker's HTTP library (netlib), not served by any registry here: the reply of one request.
package netlib.http.model;

import okhttp3.Response;

public class HttpResponse {
    public int code;
    public String body;
    public Response rawResponse;
}

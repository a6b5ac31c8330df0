// Stand-in for the maker's HTTP library (netlib), not served by any registry here: the request method.
package netlib.http.model;

public enum HttpRequest {
    GET, POST
}

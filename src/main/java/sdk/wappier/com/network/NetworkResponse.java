/*
 * Status code and body text returned by one network request.
 */
package sdk.wappier.com.network;

public class NetworkResponse {
    public int code;
    public String response;
}

// Stand-in for the host's network library: a failed request.
package app.wrapper.baselib.utility;

public class NetworkException extends Exception {

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}

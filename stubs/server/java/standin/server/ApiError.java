package standin.server;

/** A failure answer of the stand-in server: code and message. */
public class ApiError extends Exception {
    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiError(String message) {
        this(1, message);
    }
}

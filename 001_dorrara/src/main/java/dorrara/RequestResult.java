package dorrara;

/**
 * A new result starts as a success with no message and no data.
 */
public class RequestResult {


    boolean success;
    String message;
    Object data;

    RequestResult() {
        success = true;
        message = null;
        data = null;
    }


}

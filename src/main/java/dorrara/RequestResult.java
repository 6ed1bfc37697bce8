package dorrara;

/**
 * A new result starts as a success with no title and no content.
 */
public class RequestResult {


    boolean error;
    String title;
    Object content;

    RequestResult() {
        error = false;
        title = null;
        content = null;
    }


}

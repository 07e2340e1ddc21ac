package pen.comm;

/**
 * A message from the pen SDK to its user: an error or state text.
 */
public class PenMessage {
    private final String message;

    public PenMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}

/*
 * Unchecked exception for OAID retrieval, built from either a message or a cause.
 */
package fusion.mj.communal.oaid;

public final class OAIDException extends RuntimeException {

    public OAIDException(String message) {
        super(message);
    }

    public OAIDException(Throwable cause) {
        super(cause);
    }
}

/*
 * Checked exception that ApkUtil throws when the signing block is absent or malformed.
 */
package fusion.mj.communal.walle;

/** The APK has no (readable) APK Signing Block. */
public class SignatureNotFoundException extends Exception {
    public SignatureNotFoundException(String message) {
        super(message);
    }
}

/*
 * An IOException subtype that only carries a message, so catching IOException also catches it.
 */
package javax.microedition.io;

import java.io.IOException;

/** Thrown when a request names something the device cannot open. */
public class ConnectionNotFoundException extends IOException {
    public ConnectionNotFoundException(String message) {
        super(message);
    }
}

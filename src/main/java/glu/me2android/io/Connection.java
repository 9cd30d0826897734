/*
 * Contract for a connection that can be closed, possibly throwing IOException.
 */
package glu.me2android.io;

import java.io.IOException;

public interface Connection {

    /** Close connection. */
    public void close() throws IOException;
}

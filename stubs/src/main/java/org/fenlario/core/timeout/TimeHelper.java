// Stands in for the host: the node's clock.
package org.fenlario.core.timeout;

public class TimeHelper {
    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}

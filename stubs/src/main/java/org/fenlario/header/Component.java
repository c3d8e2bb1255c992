// Stands in for the host: a bean the node starts and stops.
package org.fenlario.header;

public interface Component {
    boolean start();

    boolean stop();
}

// Stands in for the host: a marker for whatever an asynchronous call falls back on when it fails.
package org.fenlario.header.core;

public interface AsyncBackup {
}

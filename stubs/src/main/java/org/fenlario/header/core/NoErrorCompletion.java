// Stands in for the host: the callback of an asynchronous call that cannot fail.
package org.fenlario.header.core;

public abstract class NoErrorCompletion extends AbstractCompletion {
    public NoErrorCompletion(AsyncBackup one) {
        super(one);
    }

    public abstract void done();
}

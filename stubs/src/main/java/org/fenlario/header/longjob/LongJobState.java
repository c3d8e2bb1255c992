// Stands in for the host: where a long job stands.
package org.fenlario.header.longjob;

import java.util.List;

public enum LongJobState {
    Waiting,
    Running,
    Succeeded,
    Failed;

    public static final List<LongJobState> finalStates = List.of(Succeeded, Failed);
}

// Stands in for the host: work that outlives its API call, recorded as a LongJobVO.
package org.fenlario.header.longjob;

import org.fenlario.header.core.NoErrorCompletion;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.message.APIEvent;

public interface LongJob {
    void start(LongJobVO job, ReturnValueCompletion<APIEvent> completion);

    void clean(LongJobVO job, NoErrorCompletion completion);

    Class getAuditType();

    String getAuditResourceUuid();
}

/*
 * Reports a rejected backup submission: it wraps the reply's error in an APIEvent, has the
 * scheduler job publish it, then fails the caller's completion.
 */
package org.fenlario.platformservice;

import org.fenlario.core.cloudbus.CloudBusCallBack;
import org.fenlario.header.core.ReturnValueCompletion;
import org.fenlario.header.message.APIEvent;
import org.fenlario.header.message.MessageReply;

class ZCenterBackupExecuteCallback extends CloudBusCallBack {

    final ZCenterBackupSchedulerJob job;
    private final ReturnValueCompletion completion;

    ZCenterBackupExecuteCallback(ZCenterBackupSchedulerJob job,
                                 ReturnValueCompletion completion) {
        super(null);
        this.job = job;
        this.completion = completion;
    }

    // only a failed submission is handled here; the job result arrives through the long job callback
    @Override
    public void run(MessageReply reply) {
        if (!reply.isSuccess()) {
            APIEvent event = new APIEvent();
            event.setError(reply.getError());
            // The event is published before the completion is failed, the same order
            // onBackupFinished uses for a finished job.
            job.fireEvent(event);
            completion.fail(reply.getError());
        }
    }
}

// Stands in for the host: in-process message delivery between services by service id.
package org.fenlario.core.cloudbus;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.fenlario.core.Platform;
import org.fenlario.core.thread.ThreadFacade;
import org.fenlario.header.AbstractService;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.header.message.APIEvent;
import org.fenlario.header.message.APIMessage;
import org.fenlario.header.message.APISyncCallMessage;
import org.fenlario.header.message.Message;
import org.fenlario.header.message.MessageReply;
import org.fenlario.header.message.NeedReplyMessage;
import org.fenlario.utils.Utils;
import org.fenlario.utils.logging.CLogger;

public class CloudBus {
    private static final CLogger logger = Utils.getLogger(CloudBus.class);
    private final Map<String, AbstractService> services = new ConcurrentHashMap<>();
    // Who waits for the answer to a message, by message id: a reply, or an API event by its apiId.
    private final Map<String, Consumer<Message>> waiting = new ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(ThreadFacade::daemon);
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(ThreadFacade::daemon);

    public void registerService(AbstractService service) {
        services.put(service.getId(), service);
    }

    public String makeLocalServiceId(String serviceId) {
        return serviceId;
    }

    public void makeLocalServiceId(Message msg, String serviceId) {
        msg.setServiceId(serviceId);
    }

    // One node holds every resource, so the resource uuid does not change the target.
    public void makeTargetServiceIdByResourceUuid(Message msg, String serviceId, String resourceUuid) {
        msg.setServiceId(serviceId);
    }

    // Hands the message to its service; the answer, or a timeout error, goes to onAnswer.
    public void route(Message msg, Consumer<Message> onAnswer) {
        waiting.put(msg.getId(), onAnswer);
        long timeout = msg instanceof NeedReplyMessage ? ((NeedReplyMessage) msg).getTimeout() : -1;
        if (timeout > 0) {
            timer.schedule(() -> answerWithError(msg, Platform.operr("message[%s] got no reply in %s ms", msg.getClass().getName(), timeout)),
                    timeout, TimeUnit.MILLISECONDS);
        }
        pool.execute(() -> {
            AbstractService service = services.get(msg.getServiceId());
            if (service == null) {
                dealWithUnknownMessage(msg);
                return;
            }
            try {
                service.handleMessage(msg);
            } catch (Throwable t) {
                logger.warn(String.format("service[%s] failed on message[%s]", msg.getServiceId(), msg.getClass().getName()), t);
                answerWithError(msg, Platform.operr("%s", String.valueOf(t.getMessage())));
            }
        });
    }

    public void send(NeedReplyMessage msg, CloudBusCallBack callback) {
        route(msg, m -> callback.run((MessageReply) m));
    }

    public MessageReply call(NeedReplyMessage msg) {
        CompletableFuture<Message> answer = new CompletableFuture<>();
        route(msg, answer::complete);
        return (MessageReply) answer.join();
    }

    public void reply(Message request, MessageReply reply) {
        Consumer<Message> w = waiting.remove(request.getId());
        if (w != null) {
            w.accept(reply);
        }
    }

    public void publish(APIEvent event) {
        Consumer<Message> w = waiting.remove(event.getApiId());
        if (w != null) {
            w.accept(event);
        }
    }

    public void dealWithUnknownMessage(Message msg) {
        answerWithError(msg, Platform.operr("no service[%s] handles message[%s]", msg.getServiceId(), msg.getClass().getName()));
    }

    private void answerWithError(Message msg, ErrorCode error) {
        if (msg instanceof APIMessage && !(msg instanceof APISyncCallMessage)) {
            APIEvent evt = new APIEvent(msg.getId());
            evt.setError(error);
            publish(evt);
        } else {
            MessageReply r = new MessageReply();
            r.setError(error);
            reply(msg, r);
        }
    }
}

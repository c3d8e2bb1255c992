// Stands in for the host: checks an API message, runs the interceptors that claim it, then hands it to its service.
package org.fenlario.management;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.fenlario.core.Platform;
import org.fenlario.core.cloudbus.CloudBus;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.header.apimediator.ApiMessageInterceptionException;
import org.fenlario.header.apimediator.GlobalApiMessageInterceptor;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.header.message.APIEvent;
import org.fenlario.header.message.APIMessage;
import org.fenlario.header.message.APIParam;
import org.fenlario.header.message.APIReply;
import org.fenlario.header.message.APISyncCallMessage;
import org.fenlario.header.message.DefaultTimeout;
import org.fenlario.header.message.Message;
import org.fenlario.header.message.MessageReply;
import org.fenlario.header.rest.RestRequest;
import org.springframework.beans.factory.annotation.Autowired;

public class ApiMediator {
    private static final long DEFAULT_TIMEOUT_MINUTES = 30;
    @Autowired
    private CloudBus bus;
    @Autowired
    private DatabaseFacade dbf;
    @Autowired(required = false)
    private List<GlobalApiMessageInterceptor> interceptors = Collections.emptyList();
    // The service of each API package, by the longest package prefix of the message class.
    private Map<String, String> serviceIds;

    public void setServiceIds(Map<String, String> serviceIds) {
        this.serviceIds = serviceIds;
    }

    // Returns the API's reply or event; a refused message gets its error in the same shape.
    public Message submit(APIMessage msg) {
        Message refused = checkParams(msg);
        if (refused != null) {
            return refused;
        }
        try {
            APIMessage m = msg;
            for (GlobalApiMessageInterceptor i : claiming(msg)) {
                m = i.intercept(m);
            }
            return send(m);
        } catch (ApiMessageInterceptionException e) {
            return answer(msg, e.getError());
        }
    }

    private Message send(APIMessage msg) {
        String serviceId = serviceIds.entrySet().stream()
                .filter(e -> msg.getClass().getName().startsWith(e.getKey()))
                .max(Comparator.comparingInt(e -> e.getKey().length()))
                .map(Map.Entry::getValue).orElse(null);
        bus.makeLocalServiceId(msg, serviceId);
        DefaultTimeout t = msg.getClass().getAnnotation(DefaultTimeout.class);
        long timeoutMillis = t == null ? TimeUnit.MINUTES.toMillis(DEFAULT_TIMEOUT_MINUTES) : t.timeunit().toMillis(t.value());
        CompletableFuture<Message> answer = new CompletableFuture<>();
        bus.route(msg, answer::complete);
        try {
            return answer.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            return answer(msg, Platform.operr("API[%s] timed out after %s ms", msg.getClass().getSimpleName(), timeoutMillis));
        } catch (Exception e) {
            return answer(msg, Platform.operr("API[%s] failed: %s", msg.getClass().getSimpleName(), e));
        }
    }

    // The interceptors that name the message's class or a super class, FRONT ones first.
    private List<GlobalApiMessageInterceptor> claiming(APIMessage msg) {
        List<GlobalApiMessageInterceptor> r = new ArrayList<>();
        for (GlobalApiMessageInterceptor i : interceptors) {
            List<Class> classes = i.getMessageClassToIntercept();
            if (classes == null || classes.stream().anyMatch(c -> c.isInstance(msg))) {
                r.add(i);
            }
        }
        r.sort(Comparator.comparing(GlobalApiMessageInterceptor::getPosition));
        return r;
    }

    // An answer when a parameter refuses the message, or when its resource is already gone and that counts as done.
    private Message checkParams(APIMessage msg) {
        for (Class<?> c = msg.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                APIParam p = f.getAnnotation(APIParam.class);
                if (p == null) {
                    continue;
                }
                f.setAccessible(true);
                Object v;
                try {
                    v = f.get(msg);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (v == null) {
                    if (p.required()) {
                        return answer(msg, Platform.argerr("missing mandatory parameter[%s]", f.getName()));
                    }
                    continue;
                }
                if (p.validValues().length > 0 && !List.of(p.validValues()).contains(String.valueOf(v))) {
                    return answer(msg, Platform.argerr("parameter[%s] is %s, valid values are %s", f.getName(), v, List.of(p.validValues())));
                }
                if (p.resourceType() != Object.class) {
                    Collection<?> uuids = v instanceof Collection ? (Collection<?>) v : List.of(v);
                    for (Object uuid : uuids) {
                        if (!dbf.isExist(uuid, p.resourceType())) {
                            return answer(msg, p.successIfResourceNotExisting() ? null : Platform.argerr("%s[uuid:%s] of parameter[%s] is not found",
                                    p.resourceType().getSimpleName(), uuid, f.getName()));
                        }
                    }
                }
            }
        }
        return null;
    }

    // An answer of the API's response class, carrying the error when there is one.
    private Message answer(APIMessage msg, ErrorCode error) {
        RestRequest rest = msg.getClass().getAnnotation(RestRequest.class);
        boolean sync = msg instanceof APISyncCallMessage;
        try {
            Class<?> c = rest == null ? (sync ? APIReply.class : APIEvent.class) : rest.responseClass();
            if (sync) {
                MessageReply r = (MessageReply) c.getDeclaredConstructor().newInstance();
                r.setError(error);
                return r;
            }
            APIEvent e = (APIEvent) c.getDeclaredConstructor(String.class).newInstance(msg.getId());
            e.setError(error);
            return e;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(String.format("cannot answer API[%s]", msg.getClass().getName()), e);
        }
    }
}

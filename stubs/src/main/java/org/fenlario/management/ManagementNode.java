// Stands in for the host: the management node that loads the beans, starts the services and takes typed API calls.
package org.fenlario.management;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fenlario.core.Platform;
import org.fenlario.core.cloudbus.CloudBus;
import org.fenlario.core.db.Q;
import org.fenlario.header.AbstractService;
import org.fenlario.header.Component;
import org.fenlario.header.identity.AccountVO;
import org.fenlario.header.identity.AccountVO_;
import org.fenlario.header.identity.SessionInventory;
import org.fenlario.header.managementnode.ManagementNodeReadyExtensionPoint;
import org.fenlario.header.message.APIMessage;
import org.fenlario.header.message.APIReply;
import org.fenlario.header.query.APIQueryMessage;
import org.fenlario.header.vo.ResourceVO_;
import org.fenlario.utils.gson.JSONObjectUtil;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ManagementNode {
    private static final Pattern WORD = Pattern.compile("(?:[^\\s\"]+|\"[^\"]*\")+");
    private ClassPathXmlApplicationContext context;
    private final Map<String, Class<?>> apis = new HashMap<>();

    public void start(File dataDir) {
        System.setProperty("dataDir", dataDir.getAbsolutePath());
        context = new ClassPathXmlApplicationContext("classpath*:springConfigXml/*.xml");
        Platform.setContext(context);
        CloudBus bus = context.getBean(CloudBus.class);
        context.getBeansOfType(AbstractService.class).values().forEach(bus::registerService);
        context.getBeansOfType(Component.class).values().forEach(Component::start);
        context.getBeansOfType(ManagementNodeReadyExtensionPoint.class).values().forEach(ManagementNodeReadyExtensionPoint::managementNodeReady);
        for (Class<?> c : Scan.subclasses(APIMessage.class)) {
            apis.put(c.getSimpleName().replaceFirst("^API", "").replaceFirst("Msg$", ""), c);
        }
    }

    public void stop() {
        context.getBeansOfType(Component.class).values().forEach(Component::stop);
        context.close();
    }

    // Runs one typed call, `Name field=value ...`, and answers with its reply or event as JSON; a value
    // with spaces is written in double quotes, such as value="0 0 1 * * ?".
    public String call(String line) {
        List<String> list = new ArrayList<>();
        Matcher m = WORD.matcher(line);
        while (m.find()) {
            list.add(m.group().replace("\"", ""));
        }
        String[] words = list.toArray(new String[0]);
        try {
            APIMessage msg = parse(words);
            return JSONObjectUtil.toJsonString(context.getBean(ApiMediator.class).submit(msg));
        } catch (IllegalArgumentException | ReflectiveOperationException e) {
            APIReply r = new APIReply();
            r.setError(Platform.argerr("cannot run [%s]: %s", line, e.getMessage()));
            return JSONObjectUtil.toJsonString(r);
        }
    }

    private APIMessage parse(String[] words) throws ReflectiveOperationException {
        Class<?> c = words.length == 0 ? null : apis.get(words[0]);
        if (c == null) {
            throw new IllegalArgumentException(String.format("no API named %s", String.join(" ", words)));
        }
        APIMessage msg = (APIMessage) c.getDeclaredConstructor().newInstance();
        List<String> args = Arrays.asList(words).subList(1, words.length);
        if (msg instanceof APIQueryMessage) {
            ((APIQueryMessage) msg).setConditions(new ArrayList<>(args));
        } else {
            for (String arg : args) {
                String[] kv = arg.split("=", 2);
                if (kv.length != 2) {
                    throw new IllegalArgumentException(String.format("%s is not field=value", arg));
                }
                Field f = field(c, kv[0]);
                f.setAccessible(true);
                f.set(msg, value(f.getType(), kv[1]));
            }
        }
        SessionInventory session = new SessionInventory();
        session.setAccountUuid(Q.New(AccountVO.class).select(ResourceVO_.uuid).eq(AccountVO_.name, "admin").findValue());
        msg.setSession(session);
        return msg;
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                return k.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // The field may be declared by a super class.
            }
        }
        throw new NoSuchFieldException(String.format("%s has no field %s", c.getSimpleName(), name));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object value(Class<?> type, String v) {
        if (type == List.class) {
            return new ArrayList<>(Arrays.asList(v.split(",")));
        } else if (type == Integer.class || type == int.class) {
            return Integer.valueOf(v);
        } else if (type == Long.class || type == long.class) {
            return Long.valueOf(v);
        } else if (type == Boolean.class || type == boolean.class) {
            return Boolean.valueOf(v);
        } else if (type.isEnum()) {
            return Enum.valueOf((Class<Enum>) type, v);
        }
        return v;
    }
}

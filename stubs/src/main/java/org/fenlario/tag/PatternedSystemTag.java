// Stands in for the host: a system tag with {token} parts, kept in the database per resource.
package org.fenlario.tag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fenlario.core.Platform;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.core.db.Q;
import org.fenlario.header.tag.SystemTagVO;
import org.fenlario.header.tag.SystemTagVO_;

public class PatternedSystemTag {
    private static final Pattern TOKEN = Pattern.compile("\\{([^}]+)}");
    private final String tagFormat;
    private final Class<?> resourceClass;
    private final List<String> tokens = new ArrayList<>();
    private final Pattern regex;

    public PatternedSystemTag(String tagFormat, Class<?> resourceClass) {
        this.tagFormat = tagFormat;
        this.resourceClass = resourceClass;
        StringBuilder re = new StringBuilder();
        Matcher m = TOKEN.matcher(tagFormat);
        int last = 0;
        while (m.find()) {
            re.append(Pattern.quote(tagFormat.substring(last, m.start()))).append("(.+?)");
            tokens.add(m.group(1));
            last = m.end();
        }
        regex = Pattern.compile(re.append(Pattern.quote(tagFormat.substring(last))).toString());
    }

    public String instantiateTag(Map tokenValues) {
        Matcher m = TOKEN.matcher(tagFormat);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(tokenValues.get(m.group(1)))));
        }
        return m.appendTail(sb).toString();
    }

    List<SystemTagVO> tagsOf(String resourceUuid) {
        List<SystemTagVO> tags = Q.New(SystemTagVO.class).eq(SystemTagVO_.resourceUuid, resourceUuid).list();
        tags.removeIf(t -> !regex.matcher(t.getTag()).matches());
        return tags;
    }

    public String getTokenByResourceUuid(String resourceUuid, String token) {
        for (SystemTagVO t : tagsOf(resourceUuid)) {
            Matcher m = regex.matcher(t.getTag());
            if (m.matches() && tokens.contains(token)) {
                return m.group(tokens.indexOf(token) + 1);
            }
        }
        return null;
    }

    public void delete(String resourceUuid) {
        DatabaseFacade dbf = Platform.getComponentLoader().getComponent(DatabaseFacade.class);
        tagsOf(resourceUuid).forEach(dbf::remove);
    }

    public SystemTagCreator newSystemTagCreator(String resourceUuid) {
        return new SystemTagCreator(this, resourceUuid, resourceClass);
    }
}

// Stands in for the host: adds one system tag to a resource.
package org.fenlario.tag;

import java.util.Map;

import org.fenlario.core.Platform;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.header.tag.SystemTagVO;

public class SystemTagCreator {
    public boolean inherent;
    // Replaces the resource's tags of the same pattern instead of adding beside them.
    public boolean recreate;
    private final PatternedSystemTag tag;
    private final String resourceUuid;
    private final Class<?> resourceClass;
    private Map tokens;

    SystemTagCreator(PatternedSystemTag tag, String resourceUuid, Class<?> resourceClass) {
        this.tag = tag;
        this.resourceUuid = resourceUuid;
        this.resourceClass = resourceClass;
    }

    public void setTagByTokens(Map tokens) {
        this.tokens = tokens;
    }

    public void create() {
        if (recreate) {
            tag.delete(resourceUuid);
        }
        SystemTagVO vo = new SystemTagVO();
        vo.setUuid(Platform.getUuid());
        vo.setResourceUuid(resourceUuid);
        vo.setResourceType(resourceClass.getSimpleName());
        vo.setTag(tag.instantiateTag(tokens));
        vo.setInherent(inherent);
        Platform.getComponentLoader().getComponent(DatabaseFacade.class).persist(vo);
    }
}

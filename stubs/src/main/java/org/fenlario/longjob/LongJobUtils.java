// Stands in for the host: helpers for running long jobs.
package org.fenlario.longjob;

import org.fenlario.core.db.SQL;
import org.fenlario.header.longjob.LongJobVO;
import org.fenlario.header.longjob.LongJobVO_;
import org.fenlario.header.vo.ResourceVO_;
import org.fenlario.utils.gson.JSONObjectUtil;

public class LongJobUtils {
    public static void setJobResult(String jobUuid, Object result) {
        SQL.New(LongJobVO.class).eq(ResourceVO_.uuid, jobUuid)
                .set(LongJobVO_.jobResult, JSONObjectUtil.toJsonString(result)).update();
    }
}

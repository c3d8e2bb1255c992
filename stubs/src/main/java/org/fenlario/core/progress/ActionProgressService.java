// Stands in for the host: progress reports of API calls, kept in the database by API id.
package org.fenlario.core.progress;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.fenlario.core.Platform;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.core.db.Q;
import org.fenlario.header.core.progress.TaskProgressInventory;
import org.fenlario.utils.gson.JSONObjectUtil;

public class ActionProgressService {
    public static Report taskProgress() {
        return new Report();
    }

    @SuppressWarnings("unchecked")
    public static List<TaskProgressInventory> findProgressesByApiId(String apiId) {
        List<TaskProgressVO> vos = Q.New(TaskProgressVO.class).eq(TaskProgressVO_.apiId, apiId).list();
        return vos.stream().map(vo -> {
            TaskProgressInventory inv = new TaskProgressInventory();
            inv.setContent(vo.getContent());
            inv.setCurrentStep(vo.getCurrentStep());
            inv.setTotalStep(vo.getTotalStep());
            inv.setOpaque(JSONObjectUtil.toObject(vo.getOpaque(), Map.class));
            inv.setLastOpTime(vo.getTime());
            return inv;
        }).collect(Collectors.toList());
    }

    public static class Report {
        private final TaskProgressVO vo = new TaskProgressVO();
        private final Map<String, Object> opaque = new LinkedHashMap<>();

        public Report withApiId(String apiId) {
            vo.setApiId(apiId);
            return this;
        }

        public Report withContent(String content) {
            vo.setContent(content);
            return this;
        }

        public Report withCurrentStep(long step) {
            vo.setCurrentStep(step);
            return this;
        }

        public Report withTotalStep(long step) {
            vo.setTotalStep(step);
            return this;
        }

        public Report withOpaque(String key, Object value) {
            opaque.put(key, value);
            return this;
        }

        // A report without an API id belongs to no call, so it is not kept.
        public void report() {
            if (vo.getApiId() == null) {
                return;
            }
            vo.setOpaque(JSONObjectUtil.toJsonString(opaque));
            vo.setTime(System.currentTimeMillis());
            Platform.getComponentLoader().getComponent(DatabaseFacade.class).persist(vo);
        }
    }
}

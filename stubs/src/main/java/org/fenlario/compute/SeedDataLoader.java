// Stands in for the host: puts the seed resources (seed.json) into the database when they are absent.
package org.fenlario.compute;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.springframework.beans.factory.annotation.Autowired;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.header.Component;
import org.fenlario.header.vo.ResourceVO;

public class SeedDataLoader implements Component {
    @Autowired
    private DatabaseFacade dbf;

    // Rows are keyed by entity class and kept in file order, so references come after what they name.
    @Override
    public boolean start() {
        try (InputStreamReader in = new InputStreamReader(getClass().getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            JsonObject seed = JsonParser.parseReader(in).getAsJsonObject();
            Gson gson = new Gson();
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                Class<?> clazz = Class.forName(e.getKey());
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    ResourceVO vo = (ResourceVO) gson.fromJson(row, clazz);
                    if (!dbf.isExist(vo.getUuid(), clazz)) {
                        dbf.persist(vo);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot load seed.json", e);
        }
        return true;
    }

    @Override
    public boolean stop() {
        return true;
    }
}

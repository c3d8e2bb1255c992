// Stands in for the host: the image settings that bound a tracked upload.
package org.fenlario.image;

import org.fenlario.core.config.GlobalConfig;
import org.fenlario.core.config.GlobalConfigDef;
import org.fenlario.core.config.GlobalConfigDefinition;

@GlobalConfigDefinition
public class ImageGlobalConfig {
    public static final String CATEGORY = "image";

    @GlobalConfigDef(defaultValue = "3", type = Integer.class,
            description = "failed upload progress queries tolerated before an upload fails")
    public static GlobalConfig UPLOAD_FAILURE_TOLERANCE_COUNT = new GlobalConfig(CATEGORY, "upload.failure.tolerance.count");

    @GlobalConfigDef(defaultValue = "3600", type = Long.class,
            description = "seconds an upload may stay idle before it fails")
    public static GlobalConfig UPLOAD_MAX_IDLE_IN_SECONDS = new GlobalConfig(CATEGORY, "upload.max.idle.in.seconds");
}

package org.fenlario.platformservice;

import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.platformservice.api.PlatformServicePackageInventory;

public class PlatformServiceCanonicalEvents {
    /**
     * The outcome of tracking a local package upload: the package, and the error if it failed.
     */
    public static class PlatformServicePackageTrackData {
        private String uuid;
        private PlatformServicePackageInventory inventory;
        private ErrorCode error;

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public void setInventory(PlatformServicePackageInventory inventory) {
            this.inventory = inventory;
        }

        public void setError(ErrorCode error) {
            this.error = error;
        }
    }
}

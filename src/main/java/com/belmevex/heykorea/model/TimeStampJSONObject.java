/*
 * Maps JSON shaped like {"Version": {"time": n}} through Gson SerializedName annotations, read as
 * getVersion().getTime(). Either step can return null when its key is absent.
 */
package com.belmevex.heykorea.model;

import com.google.gson.annotations.SerializedName;

public final class TimeStampJSONObject {
    @SerializedName("Version")
    private Version version;

    public final Version getVersion() {
        return version;
    }

    public final void setVersion(Version version) {
        this.version = version;
    }

    public static final class Version {
        @SerializedName("time")
        private Long time;

        public final Long getTime() {
            return time;
        }

        public final void setTime(Long time) {
            this.time = time;
        }
    }
}

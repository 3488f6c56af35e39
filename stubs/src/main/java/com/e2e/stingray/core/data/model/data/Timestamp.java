// Stand-in for the platform: a point in time.
package com.e2e.stingray.core.data.model.data;

import java.io.Serializable;
import java.util.Date;

public class Timestamp implements Serializable {

    private long epochMillis;

    public Timestamp() {
    }

    public Timestamp(long epochMillis) {
        this.epochMillis = epochMillis;
    }

    public static Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }

    public long asEpochMillis() {
        return epochMillis;
    }

    public Date asDate() {
        return new Date(epochMillis);
    }
}

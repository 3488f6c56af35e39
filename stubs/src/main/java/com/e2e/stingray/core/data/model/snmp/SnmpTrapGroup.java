// Stand-in for the platform: a trap group: the binding that holds a trap's id, and the names of its trap ids.
package com.e2e.stingray.core.data.model.snmp;

import java.io.Serializable;
import java.util.Map;

public class SnmpTrapGroup implements Serializable {

    private String name;
    private String trapOid;
    private Map<String, String> traps;

    public String getName() {
        return name;
    }

    public String getTrapOid() {
        return trapOid;
    }

    public Map<String, String> getTraps() {
        return traps;
    }
}

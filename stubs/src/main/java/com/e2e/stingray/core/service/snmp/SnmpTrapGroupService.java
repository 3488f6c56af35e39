// Stand-in for the platform: the stored trap groups ("snmpTrapGroups").
package com.e2e.stingray.core.service.snmp;

import com.e2e.stingray.core.data.model.snmp.SnmpTrapGroup;
import com.e2e.stingray.standin.Store;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class SnmpTrapGroupService {

    public Iterable<SnmpTrapGroup> retrieveSnmpTrapGroups() {
        return Store.list("snmpTrapGroups", SnmpTrapGroup.class);
    }
}

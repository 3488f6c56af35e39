// Stand-in for the platform: the stored trap configs ("snmpTrapConfigs").
package com.e2e.stingray.core.service.snmp;

import com.e2e.stingray.core.data.model.snmp.SnmpTrapConfig;
import com.e2e.stingray.standin.Store;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class SnmpTrapConfigService {

    public Iterable<SnmpTrapConfig> retrieveSnmpTrapConfigs() {
        return Store.list("snmpTrapConfigs", SnmpTrapConfig.class);
    }
}

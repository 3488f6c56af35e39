// Stand-in for the platform: reads the stored configurations, each under its id in the store's "configuration".
package com.e2e.stingray.core.service.configuration;

import com.e2e.stingray.core.data.model.configuration.IcmpConfiguration;
import com.e2e.stingray.core.data.model.configuration.PingServiceConfiguration;
import com.e2e.stingray.core.data.model.configuration.SnmpConfiguration;
import com.e2e.stingray.core.data.model.configuration.SnmpServiceConfiguration;
import com.e2e.stingray.core.data.model.configuration.SnmpTrapConfiguration;
import com.e2e.stingray.standin.Store;

import java.util.Map;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class ConfigurationService {

    private static final Map<Class<?>, String> IDS = Map.of(SnmpConfiguration.class, "snmp",
            IcmpConfiguration.class, "icmp", PingServiceConfiguration.class, "pingService",
            SnmpTrapConfiguration.class, "snmpTrap", SnmpServiceConfiguration.class, "snmpService");

    public <T> T retrieveConfiguration(Class<T> type) {
        return Store.get("configuration", IDS.get(type), type);
    }
}

// Stand-in for the platform: raises an alert for a trap; alerts are appended to the store's "alerts".
package com.e2e.stingray.snmp.trap;

import com.e2e.stingray.core.data.model.rule.EventSeverity;
import com.e2e.stingray.core.data.model.snmp.SnmpTrapConfig;
import com.e2e.stingray.standin.Store;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Without a config the alert has the default severity, WARNING.
 */
public class HandleSnmpTrapAlert implements SnmpTrapConfig.Action {

    private static final Logger logger = LoggerFactory.getLogger(HandleSnmpTrapAlert.class);

    @Override
    public void execute(SnmpTrap trap, SnmpTrapConfig config) {
        Map<String, Object> alert = new LinkedHashMap<>();
        alert.put("device", trap.getSourceId());
        alert.put("trapOid", trap.getTrapOid());
        alert.put("event", trap.getTrapEvent());
        alert.put("severity", config != null && config.getSeverity() != null ? config.getSeverity() : EventSeverity.WARNING);
        alert.put("time", System.currentTimeMillis());
        logger.info("alert {}", alert);
        Store.append("alerts", alert);
    }
}

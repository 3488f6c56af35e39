// Stand-in for the platform: probes a host with each credential in turn and runs the discovery script on the first that answers.
package com.e2e.stingray.snmp.pipeline;

import com.e2e.stingray.core.data.model.discovery.SnmpDiscoveryRequest;
import com.e2e.stingray.core.data.model.snmp.SnmpStatus;
import com.e2e.stingray.core.data.model.snmp.SnmpVersion;
import com.e2e.stingray.snmp.SnmpRunner;
import com.e2e.stingray.snmp.script.SnmpFunctor;
import com.e2e.stingray.snmp.security.SnmpCommunityUser;
import com.e2e.stingray.snmp.security.SnmpUser;
import com.e2e.stingray.snmp.util.GroovyUtil;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The discovery script decides whether the device is supported (its result) and fills the
 * context's discovery entries.
 */
public class SnmpDiscoveryPipeline extends SnmpPipeline {

    private SnmpDiscoveryRequest discoveryRequest;

    public SnmpDiscoveryPipeline(String scriptSource) {
        super(scriptSource);
    }

    public void setDiscoveryRequest(SnmpDiscoveryRequest discoveryRequest) {
        this.discoveryRequest = discoveryRequest;
    }

    /**
     * Probes one host that answered ICMP; true when it is an eligible device.
     */
    public boolean probe(SnmpRunner runner, SnmpContext context, List<SnmpUser> users, List<SnmpUser> writeUsers) {
        for (SnmpUser user : users) {
            SnmpFunctor snmp = runner.poll(context, user);
            if (snmp == null) {
                continue;
            }
            context.setReachableBySnmp(true);
            context.setSnmpStatus(SnmpStatus.STATUS_OK);
            context.setSnmpUsers(Collections.singletonList(user));
            context.setSnmpWriteUsers(writeUsers.stream().filter(w -> runner.poll(context, w) != null)
                    .findFirst().map(Collections::singletonList).orElse(Collections.emptyList()));
            context.setSnmpPort(user.getPort());
            context.setSnmpVersion(user instanceof SnmpCommunityUser ? ((SnmpCommunityUser) user).getVersion() : SnmpVersion.V3);
            context.put("snmp", snmp);
            context.put("snmpContext", context);
            Object supported = GroovyUtil.evaluate(context, "discovery", scriptSource, 10000);
            context.setDeviceSupported(Boolean.TRUE.equals(supported));
            return context.isDeviceSupported() && StringUtils.isNotBlank(context.getAsString("discoveryDeviceSerial"))
                    && context.get("discoveryProblem") == null;
        }
        context.setSnmpStatus(SnmpStatus.STATUS_ERROR);
        return false;
    }
}

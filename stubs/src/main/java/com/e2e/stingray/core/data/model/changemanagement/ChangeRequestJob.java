// Stand-in for the platform: runs the stored change request of a name ("changeRequests": devices and configChange) and stores its status and the outcome per device.
package com.e2e.stingray.core.data.model.changemanagement;

import com.e2e.stingray.core.data.model.snmp.SnmpConfigurationRequest;
import com.e2e.stingray.snmp.changemanagement.RunSnmpChangeRequest;
import com.e2e.stingray.standin.Store;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.enterprise.inject.Instance;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeRequestJob {

    private static final Logger logger = LoggerFactory.getLogger(ChangeRequestJob.class);

    private String requestName;
    private Instance<RunSnmpChangeRequest> runChangeRequestInstance;

    public void setRequestName(String requestName) {
        this.requestName = requestName;
    }

    public void setRunChangeRequestInstance(Instance<RunSnmpChangeRequest> runChangeRequestInstance) {
        this.runChangeRequestInstance = runChangeRequestInstance;
    }

    public void execute() {
        SnmpConfigurationRequest request = Store.get("changeRequests", requestName, SnmpConfigurationRequest.class);
        if (request == null) {
            logger.error("change request {} not found", requestName);
            return;
        }
        Map<String, String> outcomes = new LinkedHashMap<>();
        for (String deviceId : request.getDevices()) {
            RunSnmpChangeRequest run = runChangeRequestInstance.get();
            outcomes.put(deviceId, run.run(deviceId, request.getConfigChange()) ? "SUCCEEDED" : "FAILED");
            runChangeRequestInstance.destroy(run);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("status", outcomes.containsValue("FAILED") ? "FAILED" : "COMPLETED");
        result.put("outcomes", outcomes);
        Store.merge("changeRequests", requestName, result);
    }
}

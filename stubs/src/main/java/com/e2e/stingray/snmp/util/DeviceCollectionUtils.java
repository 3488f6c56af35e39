// Stand-in for the platform: helpers of the collection classes: interfaces, counter differences and rates, SNMP mode.
package com.e2e.stingray.snmp.util;

import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.device.DeviceData;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.snmp.SnmpVariable;
import com.e2e.stingray.snmp.networkinterface.InterfaceHandleType;
import com.e2e.stingray.snmp.networkinterface.NetworkInterfaceHandler;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.script.SnmpFunctor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Differences and rates compare a reading with the previous reading under the same key and OID
 * (or data key); the first reading, or a counter that went back, gives null.
 */
public final class DeviceCollectionUtils {

    public static final DeviceData SNMP_MODE = new DeviceData("snmpMode");

    private static final Map<String, double[]> PREVIOUS = new ConcurrentHashMap<>();

    private DeviceCollectionUtils() {
    }

    public static List<NetworkInterface> handleNetworkInterface(InterfaceHandleType type, Device device, SnmpContext snmpContext) {
        try {
            NetworkInterfaceHandler handler = type.getProcessHandler()
                    .getConstructor(InterfaceHandleType.class, Device.class, SnmpContext.class)
                    .newInstance(type, device, snmpContext);
            return handler.process();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getProcessHandler(), e);
        }
    }

    /**
     * Writes the SNMP mode the device reports (the label of its value) onto the device.
     */
    public static void setMdsSnmpMode(Device device, SnmpFunctor snmp, String oid) {
        SnmpVariable mode = snmp.findVar(oid);
        device.setData(SNMP_MODE, mode == null ? null : mode.getLabel() != null ? mode.getLabel() : mode.toString());
    }

    public static Double getDiff(SnmpFunctor snmp, String key, String oid) {
        Double value = snmp.findVarAsDouble(oid);
        return value == null ? null : difference(key + "|" + oid, value, false);
    }

    public static Double getDiff(String key, DeviceData dataKey, Double value) {
        return value == null ? null : difference(key + "|" + dataKey.getName(), value, false);
    }

    /**
     * Per second.
     */
    public static Double getRate(SnmpFunctor snmp, String key, String oid) {
        Double value = snmp.findVarAsDouble(oid);
        return value == null ? null : difference(key + "|" + oid, value, true);
    }

    private static Double difference(String key, double value, boolean perSecond) {
        long now = System.currentTimeMillis();
        double[] previous = PREVIOUS.put(key, new double[] { value, now });
        if (previous == null || value < previous[0]) {
            return null;
        }
        double diff = value - previous[0];
        return perSecond ? diff * 1000 / Math.max(1, now - previous[1]) : diff;
    }
}

// Stand-in for the platform: a kind of interface, with the common IF-MIB property handlers.
package com.e2e.stingray.snmp.networkinterface;

import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.device.DeviceData;
import com.e2e.stingray.core.data.model.networkinterface.InterfaceAdminStatus;
import com.e2e.stingray.core.data.model.networkinterface.InterfaceOperStatus;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.snmp.SnmpVariable;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.script.SnmpFunctor;
import com.e2e.stingray.snmp.util.DeviceCollectionUtils;

import java.util.List;
import java.util.function.BiConsumer;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Rates are per second, from the counter difference since the previous poll of the same device;
 * the first poll gives none.
 */
public abstract class AbstractNetworkInterfaceHandleType implements InterfaceHandleType {

    public static final DeviceData MTU_KEY = new DeviceData("mtu");
    public static final DeviceData SPEED_KEY = new DeviceData("speed");
    public static final DeviceData UTILIZATION_KEY = new DeviceData("utilization");
    public static final DeviceData IN_OCTETS_RATE_KEY = new DeviceData("inOctetsRate");
    public static final DeviceData OUT_OCTETS_RATE_KEY = new DeviceData("outOctetsRate");

    public static final NetworkInterfacePropertyHandler IF_INDEX = handler((c, ni) ->
            ni.setData(CoreDeviceData.IF_INDEX, c.snmpContext.get("ifIndex")));
    public static final NetworkInterfacePropertyHandler IANA_TYPE = handler((c, ni) -> {
        SnmpVariable type = c.snmp.findVar("IF-MIB::ifType." + c.index);
        ni.setData(CoreDeviceData.IANA_TYPE, type == null ? null : type.getLabel() != null ? type.getLabel() : type.toString());
    });
    public static final NetworkInterfacePropertyHandler MTU = handler((c, ni) ->
            ni.setData(MTU_KEY, c.snmp.findVarAsInt("IF-MIB::ifMtu." + c.index)));
    public static final NetworkInterfacePropertyHandler SPEED = handler((c, ni) ->
            ni.setData(SPEED_KEY, c.snmp.findVarAsLong("IF-MIB::ifSpeed." + c.index)));
    public static final NetworkInterfacePropertyHandler ADMIN_STATUS = handler((c, ni) ->
            ni.setData(CoreDeviceData.ADMIN_STATUS, c.snmp.findEnumVar(InterfaceAdminStatus.class, "IF-MIB::ifAdminStatus." + c.index)));
    public static final NetworkInterfacePropertyHandler OPER_STATUS = handler((c, ni) ->
            ni.setData(CoreDeviceData.OPER_STATUS, c.snmp.findEnumVar(InterfaceOperStatus.class, "IF-MIB::ifOperStatus." + c.index)));
    public static final NetworkInterfacePropertyHandler AVAILABILITY = handler((c, ni) ->
            ni.setData(CoreDeviceData.AVAILABILITY,
                    c.snmp.findEnumVar(InterfaceOperStatus.class, "IF-MIB::ifOperStatus." + c.index) == InterfaceOperStatus.UP ? 100.0 : 0.0));
    /**
     * An interface belongs to the backup unit when the backup unit is the one polled.
     */
    public static final NetworkInterfacePropertyHandler IS_BACKUP = handler((c, ni) ->
            ni.setData(CoreDeviceData.IS_BACKUP, BooleanUtils.isTrue((Boolean) c.snmpContext.get("isBackupDevice"))));
    public static final NetworkInterfacePropertyHandler IN_OCTETS_RATE = rate(IN_OCTETS_RATE_KEY, "ifInOctets");
    public static final NetworkInterfacePropertyHandler OUT_OCTETS_RATE = rate(OUT_OCTETS_RATE_KEY, "ifOutOctets");
    public static final NetworkInterfacePropertyHandler IN_UCAST_PKTS_RATE = rate(new DeviceData("inUcastPktsRate"), "ifInUcastPkts");
    public static final NetworkInterfacePropertyHandler OUT_UCAST_PKTS_RATE = rate(new DeviceData("outUcastPktsRate"), "ifOutUcastPkts");
    public static final NetworkInterfacePropertyHandler IN_NUCAST_PKTS_RATE = rate(new DeviceData("inNUcastPktsRate"), "ifInNUcastPkts");
    public static final NetworkInterfacePropertyHandler OUT_NUCAST_PKTS_RATE = rate(new DeviceData("outNUcastPktsRate"), "ifOutNUcastPkts");
    public static final NetworkInterfacePropertyHandler IN_ERRORS_RATE = rate(new DeviceData("inErrorsRate"), "ifInErrors");
    public static final NetworkInterfacePropertyHandler OUT_ERRORS_RATE = rate(new DeviceData("outErrorsRate"), "ifOutErrors");
    public static final NetworkInterfacePropertyHandler IN_DISCARDS_RATE = rate(new DeviceData("inDiscardsRate"), "ifInDiscards");
    public static final NetworkInterfacePropertyHandler OUT_DISCARDS_RATE = rate(new DeviceData("outDiscardsRate"), "ifOutDiscards");
    public static final NetworkInterfacePropertyHandler IN_UNKNOWN_PROTOS_RATE = rate(new DeviceData("inUnknownProtosRate"), "ifInUnknownProtos");
    /**
     * The sums of the single rates, so over the same interval; they need those rates to have run first.
     */
    public static final NetworkInterfacePropertyHandler IN_ERROR_TOTAL_RATE = total(new DeviceData("inErrorTotalRate"), "inErrorsRate", "inDiscardsRate", "inUnknownProtosRate");
    public static final NetworkInterfacePropertyHandler OUT_ERROR_TOTAL_RATE = total(new DeviceData("outErrorTotalRate"), "outErrorsRate", "outDiscardsRate");
    /**
     * Percent of the interface speed used by the octets in and out; it needs SPEED and the octet
     * rates to have run first.
     */
    public static final NetworkInterfacePropertyHandler UTILIZATION = handler((c, ni) -> {
        Number speed = ni.getDataAsNumber(SPEED_KEY);
        Number in = ni.getDataAsNumber(IN_OCTETS_RATE_KEY);
        Number out = ni.getDataAsNumber(OUT_OCTETS_RATE_KEY);
        if (speed != null && speed.doubleValue() > 0 && in != null && out != null) {
            ni.setData(UTILIZATION_KEY, (in.doubleValue() + out.doubleValue()) * 8 * 100 / speed.doubleValue());
        }
    });

    private final Class<? extends NetworkInterfaceHandler> processHandler;
    protected List<NetworkInterfacePropertyHandler> propertyHandlers;

    protected AbstractNetworkInterfaceHandleType(Class<? extends NetworkInterfaceHandler> processHandler) {
        this.processHandler = processHandler;
    }

    @Override
    public Class<? extends NetworkInterfaceHandler> getProcessHandler() {
        return processHandler;
    }

    @Override
    public List<NetworkInterfacePropertyHandler> getPropertyHandlers() {
        return propertyHandlers;
    }

    private static NetworkInterfacePropertyHandler rate(DeviceData key, String counter) {
        return handler((c, ni) ->
                ni.setData(key, DeviceCollectionUtils.getRate(c.snmp, c.deviceKey, "IF-MIB::" + counter + "." + c.index)));
    }

    private static NetworkInterfacePropertyHandler total(DeviceData key, String... rates) {
        return handler((c, ni) -> {
            Double sum = 0.0;
            for (String rate : rates) {
                Number value = ni.getDataAsNumber(new DeviceData(rate));
                sum = value == null || sum == null ? null : sum + value.doubleValue();
            }
            ni.setData(key, sum);
        });
    }

    private static NetworkInterfacePropertyHandler handler(BiConsumer<Handled, NetworkInterface> body) {
        return new NetworkInterfacePropertyHandler() {
            @Override
            protected void execute(SnmpContext snmpContext, NetworkInterface networkInterface) {
                body.accept(new Handled(snmpContext, this), networkInterface);
            }
        };
    }

    /**
     * What a common handler reads for the interface at hand.
     */
    private static final class Handled {
        final SnmpContext snmpContext;
        final SnmpFunctor snmp;
        final Object index;
        final String deviceKey;

        Handled(SnmpContext snmpContext, NetworkInterfacePropertyHandler handler) {
            this.snmpContext = snmpContext;
            this.snmp = handler.snmp;
            this.index = snmpContext.get("ifIndex");
            Device device = (Device) snmpContext.get("authDevice");
            this.deviceKey = device != null ? device.getId() : snmpContext.getHostAddress();
        }
    }
}

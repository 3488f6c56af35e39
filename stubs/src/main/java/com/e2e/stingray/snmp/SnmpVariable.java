// Stand-in for the platform: one variable a device answered, parsed from snmpwalk output ("TYPE: value").
package com.e2e.stingray.snmp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.Variable;

/**
 * An INTEGER may carry a label, as in "accessPoint(2)"; its number is the value and the label
 * names the enum constant it stands for.
 */
public class SnmpVariable {

    private static final Pattern LABELLED = Pattern.compile("([A-Za-z][\\w-]*)\\((-?\\d+)\\)");
    private static final Pattern TICKS = Pattern.compile("\\((\\d+)\\).*");
    private static final Pattern MAC = Pattern.compile("[0-9a-fA-F]{1,2}(:[0-9a-fA-F]{1,2}){5}");

    private final String type;
    private final String label;
    private final Variable variable;

    public SnmpVariable(String type, String text) {
        this.type = type;
        String value = text.trim();
        String name = null;
        Variable parsed;
        switch (type) {
            case "INTEGER":
                Matcher m = LABELLED.matcher(value);
                if (m.matches()) {
                    name = m.group(1);
                    value = m.group(2);
                }
                parsed = new Integer32(Integer.parseInt(value));
                break;
            case "Counter32":
                parsed = new Counter32(Long.parseLong(value));
                break;
            case "Gauge32":
            case "Unsigned32":
                parsed = new Gauge32(Long.parseLong(value));
                break;
            case "Counter64":
                parsed = new Counter64(Long.parseUnsignedLong(value));
                break;
            case "Timeticks":
                Matcher t = TICKS.matcher(value);
                parsed = new TimeTicks(Long.parseLong(t.matches() ? t.group(1) : value));
                break;
            case "IpAddress":
                parsed = new IpAddress(value);
                break;
            case "OID":
                parsed = new OID(normalizeOid(value));
                break;
            case "Hex-STRING":
            case "BITS":
                String hex = value.replaceAll("\\s+[A-Za-z][\\w-]*\\(\\d+\\).*$", "").trim();
                parsed = hex.isEmpty() ? new OctetString() : OctetString.fromHexString(hex.replace(' ', ':'));
                break;
            default:
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                parsed = MAC.matcher(value).matches() ? OctetString.fromHexString(value) : new OctetString(value);
        }
        this.label = name;
        this.variable = parsed;
    }

    static String normalizeOid(String oid) {
        String result = oid.startsWith(".") ? oid.substring(1) : oid;
        return result.replaceFirst("^SNMPv2-SMI::enterprises\\.", "1.3.6.1.4.1.").replaceFirst("^iso\\.", "1.");
    }

    public String getType() {
        return type;
    }

    /**
     * The label of a labelled INTEGER, or null.
     */
    public String getLabel() {
        return label;
    }

    public Variable getVariable() {
        return variable;
    }

    public String toHexString() {
        return variable instanceof OctetString ? ((OctetString) variable).toHexString() : null;
    }

    public long toLong() {
        return variable instanceof OctetString ? Long.parseLong(variable.toString().trim()) : variable.toLong();
    }

    public int toInt() {
        return (int) toLong();
    }

    public double toDouble() {
        return variable instanceof OctetString ? Double.parseDouble(variable.toString().trim()) : variable.toLong();
    }

    @Override
    public String toString() {
        return variable.toString();
    }
}

// Stand-in for the platform: reads a polled device's variables by name (with or without the MIB module) or numeric OID.
package com.e2e.stingray.snmp.script;

import com.e2e.stingray.core.data.model.data.EnumData;
import com.e2e.stingray.snmp.SnmpVariable;
import com.e2e.stingray.standin.DeviceRecording;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OctetString;

/**
 * Answers from the variables the device gave when it was polled; a set goes to the device and
 * the answers are read again.
 */
public class SnmpFunctor {

    private final DeviceRecording device;
    private Map<String, SnmpVariable> variables;

    public SnmpFunctor(DeviceRecording device) {
        this.device = device;
        this.variables = device.variables();
    }

    /**
     * The key under which the rows of a column are found; the row index follows after a dot.
     */
    public static String getVariableOid(String symbolicName) {
        return DeviceRecording.key(symbolicName);
    }

    public SnmpVariable findVar(String oid) {
        return variables.get(DeviceRecording.key(oid));
    }

    public String findVarAsString(String oid) {
        SnmpVariable var = findVar(oid);
        return var == null ? null : var.toString();
    }

    /**
     * Octets as colon-separated hex, e.g. "00:06:3d:01:02:03".
     */
    public String findVarAsHexString(String oid) {
        SnmpVariable var = findVar(oid);
        return var == null ? null : var.toHexString();
    }

    public String findVarAsIpAddress(String oid) {
        SnmpVariable var = findVar(oid);
        if (var == null) {
            return null;
        }
        if (var.getVariable() instanceof OctetString && ((OctetString) var.getVariable()).length() == 4) {
            return new IpAddress(((OctetString) var.getVariable()).getValue()).toString();
        }
        return var.toString();
    }

    public String findVarAsIpAddressString(String oid) {
        return findVarAsIpAddress(oid);
    }

    /**
     * The octets as a string of '0' and '1', most significant bit of the first octet first, cut or
     * padded with '0' to the width.
     */
    public String findVarAsBitString(String oid, int width) {
        SnmpVariable var = findVar(oid);
        if (var == null || !(var.getVariable() instanceof OctetString)) {
            return null;
        }
        StringBuilder bits = new StringBuilder();
        for (byte b : ((OctetString) var.getVariable()).getValue()) {
            bits.append(String.format("%8s", Integer.toBinaryString(b & 0xff)).replace(' ', '0'));
        }
        while (bits.length() < width) {
            bits.append('0');
        }
        return bits.substring(0, width);
    }

    public Integer findVarAsInt(String oid) {
        Long value = findVarAsLong(oid);
        return value == null ? null : value.intValue();
    }

    /**
     * Null when there is no value or the filter rejects it.
     */
    public Integer findVarAsInt(String oid, Predicate<Integer> accept) {
        Integer value = findVarAsInt(oid);
        return value != null && accept.test(value) ? value : null;
    }

    public Long findVarAsLong(String oid) {
        SnmpVariable var = findVar(oid);
        try {
            return var == null ? null : var.toLong();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public Double findVarAsDouble(String oid) {
        SnmpVariable var = findVar(oid);
        try {
            return var == null ? null : var.toDouble();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public Double findVarAsDouble(String oid, Predicate<Double> accept) {
        Double value = findVarAsDouble(oid);
        return value != null && accept.test(value) ? value : null;
    }

    /**
     * The constant whose name is the value's label once case and underscores are ignored; for an
     * unlabelled value, the constant that reports that value, or whose name is the text.
     */
    public <T extends Enum<T>> T findEnumVar(Class<T> type, String oid) {
        SnmpVariable var = findVar(oid);
        if (var == null) {
            return null;
        }
        String name = var.getLabel() != null ? var.getLabel() : var.toString();
        for (T constant : type.getEnumConstants()) {
            if (normalize(constant.name()).equals(normalize(name))
                    || var.getLabel() == null && constant instanceof EnumData && ((EnumData) constant).getValue().equals(name)) {
                return constant;
            }
        }
        return null;
    }

    private static String normalize(String name) {
        return name.replaceAll("[^A-Za-z0-9]", "").toUpperCase();
    }

    /**
     * The rows of a column, or of one row's sub-table when the column carries an index.
     */
    public List<SnmpVariable> findVars(String columnOid) {
        String prefix = DeviceRecording.key(columnOid) + ".";
        List<SnmpVariable> result = new ArrayList<>();
        variables.forEach((key, var) -> {
            if (key.startsWith(prefix)) {
                result.add(var);
            }
        });
        return result;
    }

    /**
     * The row indexes of a table: the indexes of the columns that the device's recording names
     * for it.
     */
    public Set<String> findIndexes(String tableOid) {
        Set<String> indexes = new LinkedHashSet<>();
        for (String column : device.columns(tableOid)) {
            variables.keySet().stream().filter(k -> k.startsWith(column + "."))
                    .map(k -> k.substring(column.length() + 1)).forEach(indexes::add);
        }
        return indexes;
    }

    public String findMinTableIndex(String tableOid) {
        return findIndexes(tableOid).stream().min(Comparator.comparingLong(Long::parseLong)).orElse(null);
    }

    /**
     * For each row of the index column, sets setOid on the device to the row's value and reads the
     * oids; the map is keyed by the row's value and the list, in the order of oids, is null when
     * the device gave none of them.
     */
    public Map<String, List<SnmpVariable>> setValueAndGetOids(String setOid, String indexColumnOid, List<String> oids) {
        Map<String, List<SnmpVariable>> result = new LinkedHashMap<>();
        for (SnmpVariable row : findVars(indexColumnOid)) {
            set(Collections.singletonMap(setOid, row.toString()));
            List<SnmpVariable> values = new ArrayList<>();
            oids.forEach(oid -> values.add(findVar(oid)));
            result.put(row.toString(), values.stream().allMatch(v -> v == null) ? null : values);
        }
        return result;
    }

    /**
     * Sets the variables on the device; false, with none set, when it lacks one of them.
     */
    public boolean set(Map<String, String> values) {
        boolean set = device.set(values);
        variables = device.variables();
        return set;
    }
}

// Stand-in for the platform: a device stand-in: what one address answers over SNMP, as recorded snmpwalk output.
package com.e2e.stingray.standin;

import com.e2e.stingray.snmp.SnmpVariable;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * The file is <address>.snmpwalk in the folder of the system property snmp.recordings. Its first
 * line names the credentials the device answers ("# answers: public private v3user"); the others
 * are snmpwalk lines, "MODULE::name.index = TYPE: value", or comments, of which a line
 * "# table NAME: COLUMN COLUMN .." stands in for the MIB and names a table's columns. A variable's
 * identity is its name and index, without the module. A line that starts with "@name.index=value "
 * holds only while that variable has that value, which records a device whose answers depend on a
 * value set on it. A set rewrites the file, so the device keeps the new value.
 */
public final class DeviceRecording {

    /**
     * One lock per recording file, within which it is read, and a set reads, changes and writes it.
     */
    private static final Map<String, Object> LOCKS = new ConcurrentHashMap<>();

    private final File file;
    private final List<String> credentials;
    private final List<String> lines;

    private DeviceRecording(File file, List<String> lines) {
        this.file = file;
        this.lines = lines;
        String first = lines.isEmpty() ? "" : lines.get(0);
        String names = first.startsWith("#") && first.contains(":") ? first.substring(first.indexOf(':') + 1) : "";
        this.credentials = Arrays.asList(names.trim().split("[\\s,]+"));
    }

    public static File folder() {
        return new File(System.getProperty("snmp.recordings", "stubs/recordings"));
    }

    /**
     * The recording of this address, or null when there is none: such an address answers nothing.
     */
    public static DeviceRecording load(String address) {
        File file = new File(folder(), address + ".snmpwalk");
        synchronized (lock(file)) {
            return file.isFile() ? new DeviceRecording(file, read(file)) : null;
        }
    }

    public boolean answers(String securityName) {
        return securityName != null && credentials.contains(securityName);
    }

    /**
     * The columns the recording names for a table, by identity; none when it names no such table.
     */
    public List<String> columns(String table) {
        String prefix = "# table " + key(table) + ":";
        return lines.stream().filter(l -> l.startsWith(prefix)).findFirst()
                .map(l -> Arrays.stream(l.substring(prefix.length()).trim().split("\\s+")).map(DeviceRecording::key)
                        .collect(Collectors.toList()))
                .orElse(Collections.emptyList());
    }

    /**
     * The variables the device answers now, keyed by identity, in the order of the file.
     */
    public Map<String, SnmpVariable> variables() {
        Map<String, String[]> raw = new LinkedHashMap<>();
        List<String[]> conditional = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith("@")) {
                int space = line.indexOf(' ');
                String[] parsed = parse(line.substring(space + 1));
                if (parsed != null) {
                    conditional.add(new String[] { line.substring(1, space), parsed[0], parsed[1], parsed[2] });
                }
            } else {
                String[] parsed = parse(line);
                if (parsed != null) {
                    raw.put(parsed[0], parsed);
                }
            }
        }
        for (String[] c : conditional) {
            String[] condition = c[0].split("=", 2);
            String[] selector = raw.get(key(condition[0]));
            if (selector != null && new SnmpVariable(selector[1], selector[2]).toString().equals(condition[1])) {
                raw.put(c[1], new String[] { c[1], c[2], c[3] });
            }
        }
        Map<String, SnmpVariable> variables = new LinkedHashMap<>();
        raw.forEach((k, v) -> variables.put(k, new SnmpVariable(v[1], v[2])));
        return variables;
    }

    /**
     * Sets variables the device holds, keeping their types, in the recording as it is now, and
     * writes it back; false, with nothing set, when the device lacks one of them.
     */
    public boolean set(Map<String, String> values) {
        synchronized (lock(file)) {
            List<String> now = read(file);
            int set = 0;
            for (Map.Entry<String, String> value : values.entrySet()) {
                for (int i = 0; i < now.size(); i++) {
                    String[] parsed = parse(now.get(i));
                    if (parsed != null && parsed[0].equals(key(value.getKey()))) {
                        now.set(i, now.get(i).substring(0, now.get(i).indexOf(" = ")) + " = " + parsed[1] + ": "
                                + ("STRING".equals(parsed[1]) ? "\"" + value.getValue() + "\"" : value.getValue()));
                        set++;
                        break;
                    }
                }
            }
            if (set < values.size()) {
                return false;
            }
            lines.clear();
            lines.addAll(now);
            write();
            return true;
        }
    }

    /**
     * A variable's identity: the name and index without the module, or the numeric OID.
     */
    public static String key(String oid) {
        String key = oid.contains("::") ? oid.substring(oid.indexOf("::") + 2) : oid;
        return key.startsWith(".") ? key.substring(1) : key;
    }

    /**
     * [identity, type, value], or null for a line that holds no variable.
     */
    private static String[] parse(String line) {
        int eq = line.indexOf(" = ");
        if (line.startsWith("#") || eq < 0) {
            return null;
        }
        String rest = line.substring(eq + 3);
        int colon = rest.indexOf(": ");
        String type = colon < 0 ? "STRING" : rest.substring(0, colon);
        String value = colon < 0 ? (rest.endsWith(":") ? "" : rest) : rest.substring(colon + 2);
        return new String[] { key(line.substring(0, eq).trim()), type.trim(), value };
    }

    private void write() {
        try {
            Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Object lock(File file) {
        return LOCKS.computeIfAbsent(file.getAbsolutePath(), path -> new Object());
    }

    private static List<String> read(File file) {
        try {
            return new ArrayList<>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

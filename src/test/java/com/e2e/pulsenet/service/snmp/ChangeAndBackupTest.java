/*
 * Sends messages to "snmpService" and checks the effects in two places: each radio's recording
 * file, reached through recording(address), and the Store. The two radios are created once for the
 * whole class, so values the tests write persist into later tests. Each test therefore reads the
 * current name line first and compares against that, never against a fixed starting value. Set
 * requests are handled asynchronously, so the tests poll with await. The one exception is the
 * unknown backup id, which calls the bean directly.
 */
package com.e2e.pulsenet.service.snmp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e2e.pulsenet.service.snmp.service.SnmpServiceImpl;
import com.e2e.stingray.core.data.model.backup.DeviceBackupMessage;
import com.e2e.stingray.core.data.model.changemanagement.ChangeRequestMessage;
import com.e2e.stingray.core.data.model.collection.SnmpConfigCollectionRequest;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.snmp.SnmpConfigurationRequest;
import com.e2e.stingray.standin.Json;
import com.e2e.stingray.standin.Store;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Radio 1 (127.0.7.1) answers its write credential "private"; radio 2 (127.0.7.2) answers only
 * "public", so a set on it gets no answer.
 */
class ChangeAndBackupTest extends ServiceTest {

    /**
     * The variable every test sets or reads; name() finds its line in a recording by this prefix.
     */
    private static final String NAME = "MERCURY-COMMON-MIB::deviceName.0";

    @BeforeAll
    static void radios() throws Exception {
        putDevice(radio("radio-1", "127.0.7.1", "00:06:3d:00:71:01"));
        putDevice(radio("radio-2", "127.0.7.2", "00:06:3d:00:72:01"));
    }

    private static String radio(String id, String ip, String mac) {
        // Both radios get the same read and write communities, so any difference in outcome comes
        // only from what each recorded radio answers.
        return "{\"id\":\"" + id + "\",\"data\":{\"isSnmpDevice\":true,\"model\":\"Mercury900\",\"role\":\"AccessPoint\","
                + "\"ipAddress\":\"" + ip + "\",\"macAddress\":\"" + mac + "\",\"snmpCredential\":\"public\","
                + "\"snmpWriteCredential\":\"private\",\"snmpVersion\":\"V2c\",\"snmpPort\":161}}";
    }

    private static String name(String address) throws Exception {
        // Returns the whole first line that starts with the variable, value included, or null if
        // there is none. Callers then call contains or equals on that line.
        return Files.readAllLines(recording(address).toPath()).stream()
                .filter(l -> l.startsWith(NAME)).findFirst().orElse(null);
    }

    @Test
    void configurationChangeIsSeenByTheNextConfigurationCollection() throws Exception {
        // Sets the name on radio 1 only, through a configuration request rather than a stored
        // change request.
        send("snmpService", Json.MAPPER.readValue(
                "{\"devices\":[\"radio-1\"],\"configChange\":{\"" + NAME + "\":\"Tower 9 AP\"}}", SnmpConfigurationRequest.class));
        await("the set on radio 1", () -> {
            try {
                // The line may be null, or the file unreadable, while the write is pending; the
                // catch below turns any such exception into "not yet" so await keeps polling.
                return name("127.0.7.1").contains("Tower 9 AP");
            } catch (Exception e) {
                return false;
            }
        });

        // Collection runs after the set has landed, so the stored name can only match by being
        // read back from the radio.
        send("snmpService", Json.MAPPER.readValue("{\"deviceIds\":[\"radio-1\"]}", SnmpConfigCollectionRequest.class));

        // Checks the stored device rather than the recording, which shows that the collected value
        // was written back to the device.
        await("the collected name", () -> "Tower 9 AP".equals(storedDevice("radio-1").getDataAsString(CoreDeviceData.NAME)));
    }

    @Test
    void changeRequestChangesTheAnsweringDeviceAndStoresBothOutcomes() throws Exception {
        // Captured before the change, so the final check does not depend on what earlier tests
        // left on radio 2.
        String radio2Before = name("127.0.7.2");
        // The change itself lives in the Store, and the message below carries only its id, so the
        // service must load the devices and values from here.
        Store.put("changeRequests", "cr-1", Json.MAPPER.readTree(
                "{\"devices\":[\"radio-1\",\"radio-2\"],\"configChange\":{\"" + NAME + "\":\"Changed by cr-1\"}}"));

        send("snmpService", Json.MAPPER.readValue("{\"requestId\":\"cr-1\"}", ChangeRequestMessage.class));

        // Waits only for status to appear; the per-device outcomes are asserted separately
        // afterwards.
        await("the change request status", () -> Store.get("changeRequests", "cr-1", JsonNode.class).has("status"));
        JsonNode stored = Store.get("changeRequests", "cr-1", JsonNode.class);
        assertEquals("SUCCEEDED", stored.path("outcomes").path("radio-1").asText());
        // Radio 2 ignores the write credential "private", so its set fails while radio 1 in the
        // same request still succeeds.
        assertEquals("FAILED", stored.path("outcomes").path("radio-2").asText());
        assertTrue(name("127.0.7.1").contains("Changed by cr-1"));
        // Radio 2's name line is unchanged, so the failed set left nothing on it.
        assertEquals(radio2Before, name("127.0.7.2"));
    }

    @Test
    void changeRequestWithAVariableTheDeviceLacksFailsAndSetsNothing() throws Exception {
        String before = name("127.0.7.1");
        // Puts a variable radio 1 has and one it lacks in the same change.
        Store.put("changeRequests", "cr-2", Json.MAPPER.readTree("{\"devices\":[\"radio-1\"],\"configChange\":{\""
                + NAME + "\":\"Changed by cr-2\",\"MERCURY-COMMON-MIB::noSuchVariable.0\":\"x\"}}"));

        send("snmpService", Json.MAPPER.readValue("{\"requestId\":\"cr-2\"}", ChangeRequestMessage.class));

        await("the change request status", () -> Store.get("changeRequests", "cr-2", JsonNode.class).has("status"));
        // One unknown variable fails the device outcome, and the next assertion shows the valid
        // variable was not written either.
        assertEquals("FAILED", Store.get("changeRequests", "cr-2", JsonNode.class).path("outcomes").path("radio-1").asText());
        assertEquals(before, name("127.0.7.1"));
        // No trace of the missing variable reached radio 1's recording.
        assertFalse(Files.readString(recording("127.0.7.1").toPath()).contains("noSuchVariable"));
    }

    @Test
    void backupRequestWritesTheDeviceValuesAndAnUnknownIdChangesNothing() throws Exception {
        // Backups are expected as files named after the device id plus ".backup" in this
        // directory.
        File backups = dir.resolve("backups").toFile();
        // A byte snapshot of the Store file, compared after the call to prove that an unknown
        // request id writes nothing.
        byte[] store = Files.readAllBytes(Store.file().toPath());
        // A direct bean call rather than send, so the comparison below runs only after this call
        // has returned.
        bean(SnmpServiceImpl.class).runDeviceBackup(
                Json.MAPPER.readValue("{\"requestId\":\"no-such-request\"}", DeviceBackupMessage.class));
        assertArrayEquals(store, Files.readAllBytes(Store.file().toPath()));
        // The directory may not exist yet; it passes if it is either absent or empty.
        assertTrue(!backups.exists() || backups.list().length == 0);

        // Radio 2 answers reads with "public", so a backup can succeed on it even though its sets
        // fail.
        Store.put("backupRequests", "backup-1", Json.MAPPER.readTree("{\"id\":\"backup-1\",\"deviceIds\":[\"radio-2\"]}"));
        send("snmpService", Json.MAPPER.readValue("{\"requestId\":\"backup-1\"}", DeviceBackupMessage.class));

        File backup = new File(backups, "radio-2.backup");
        // Waits until the file exists and has content before reading it.
        await("the backup file", () -> backup.isFile() && backup.length() > 0);
        // One line holding the name in the recording's "name = TYPE: value" form; List.toString
        // adds the brackets.
        assertEquals("[deviceName.0 = STRING: Radio 2]", Files.readAllLines(backup.toPath()).toString());
    }
}

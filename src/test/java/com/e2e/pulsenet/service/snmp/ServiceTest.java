/*
 * Starts the whole SNMP service once per test class in a fresh temporary folder and gives
 * subclasses helpers that act on the running instance. The system properties carry the folder's
 * paths, the broker address and the trap port, so they are all set before start is called. Helpers
 * reach the service's beans through the current CDI container and read and write the same store
 * the service uses. They also send messages to the broker and poll for results that arrive
 * asynchronously. Tests in a class share this one service and store, so the state one test leaves
 * is seen by the next.
 */
package com.e2e.pulsenet.service.snmp;

import static org.junit.jupiter.api.Assertions.fail;

import com.e2e.pulsenet.service.snmp.service.SnmpServiceApp;
import com.e2e.pulsenet.service.snmp.service.SnmpServiceImpl;
import com.e2e.stingray.core.data.model.collection.SnmpConfigCollectionRequest;
import com.e2e.stingray.core.data.model.collection.SnmpPerfCollectionRequest;
import com.e2e.stingray.core.data.model.db.DbEvent;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.snmp.service.SnmpDeviceService;
import com.e2e.stingray.standin.Json;
import com.e2e.stingray.standin.Sender;
import com.e2e.stingray.standin.Store;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import javax.enterprise.inject.spi.CDI;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Runs the service as its main does, once per test class, on a copy of the test store and the
 * test recordings in a temporary folder, with the broker and trap port on free loopback ports.
 */
public abstract class ServiceTest {

    /**
     * Set once in startService; subclasses resolve recordings and other files under it.
     */
    protected static Path dir;
    private static SnmpServiceApp app;

    @BeforeAll
    static void startService() throws Exception {
        // Tests work on copies, so whatever the service or a test writes to the store or
        // recordings leaves the classpath resources unchanged.
        dir = Files.createTempDirectory("snmp-service");
        Path recordings = Files.createDirectory(dir.resolve("recordings"));
        Files.copy(resource("store.json"), dir.resolve("store.json"));
        try (var files = Files.list(resource("recordings"))) {
            // Files.list gives a Stream; using its iterator method as an Iterable lets it feed a
            // for-each loop, and the try closes the directory handle.
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, recordings.resolve(file.getFileName()));
            }
        }
        // Set before app.start below; the backups folder is only named here, not created.
        System.setProperty("stingray.store", dir.resolve("store.json").toString());
        System.setProperty("snmp.recordings", recordings.toString());
        System.setProperty("stingray.backups", dir.resolve("backups").toString());
        // Port 0 lets the operating system pick a free port, TCP for the broker and UDP for the
        // trap listener; both sockets close at the end of the try so the service can bind those
        // ports.
        try (ServerSocket socket = new ServerSocket(0); DatagramSocket udp = new DatagramSocket(0)) {
            System.setProperty("stingray.broker", "tcp://127.0.0.1:" + socket.getLocalPort());
            System.setProperty("snmp.trap.port", String.valueOf(udp.getLocalPort()));
        }
        app = new SnmpServiceApp();
        app.start();
    }

    @AfterAll
    static void stopService() {
        // Runs once after all tests of the class; the temporary folder and the system properties
        // remain.
        app.stop();
    }

    private static Path resource(String name) throws Exception {
        // The resource must exist and sit in a folder on the classpath: a missing one makes
        // getResource return null, and Paths.get fails for a URI inside a jar.
        return Paths.get(ServiceTest.class.getResource("/" + name).toURI());
    }

    protected static <T> T bean(Class<T> type, Annotation... qualifiers) {
        // With no qualifiers the default bean is chosen; get throws when no bean or several beans
        // match.
        return CDI.current().select(type, qualifiers).get();
    }

    /**
     * Stores a device given as JSON ({"id": .., "data": {..}}) and reloads the authorized devices.
     */
    protected static Device putDevice(String json) throws IOException {
        Device device = Json.MAPPER.readValue(json, Device.class);
        Store.put("devices", device.getId(), device);
        // Reloads the running service's device list so that it includes the device just stored.
        bean(SnmpDeviceService.class).loadDevices();
        return device;
    }

    /**
     * A database event, read from JSON as the other requests are.
     */
    protected static DbEvent dbEvent(String collection, String id, String operation, String service) {
        return Json.convert(Json.MAPPER.createObjectNode().put("collection", collection).put("id", id)
                .put("operation", operation).put("service", service), DbEvent.class);
    }

    protected static Device collectConfiguration(String id) throws Exception {
        // The collection runs on the calling thread, then the stored result is read back; the id
        // is spliced into the JSON unescaped, so it must contain no quotes.
        bean(SnmpServiceImpl.class).runConfigCollection(
                Json.MAPPER.readValue("{\"deviceIds\":[\"" + id + "\"]}", SnmpConfigCollectionRequest.class));
        return storedDevice(id);
    }

    protected static Device collectPerformance(String id) throws Exception {
        bean(SnmpServiceImpl.class).runPerformanceCollection(
                Json.MAPPER.readValue("{\"deviceIds\":[\"" + id + "\"]}", SnmpPerfCollectionRequest.class));
        return storedDevice(id);
    }

    protected static Device storedDevice(String id) {
        return Store.get("devices", id, Device.class);
    }

    protected static File recording(String address) {
        return dir.resolve("recordings").resolve(address + ".snmpwalk").toFile();
    }

    protected static void send(String destination, Serializable body) throws Exception {
        Sender.send(destination, body);
    }

    protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 100 ms for up to 20 seconds, so the condition runs about 200 times at most;
        // fail throws an AssertionError, which ends the loop.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }
}

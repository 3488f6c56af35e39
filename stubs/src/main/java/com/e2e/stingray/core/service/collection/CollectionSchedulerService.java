// Stand-in for the platform: runs the stored collectors ("collectors") at their intervals and finds a device's collector.
package com.e2e.stingray.core.service.collection;

import com.e2e.stingray.core.data.model.collection.CollectionType;
import com.e2e.stingray.core.data.model.collection.Collector;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.schedule.ScheduleTimeUnit;
import com.e2e.stingray.core.service.service.PlatformService;
import com.e2e.stingray.core.service.task.Task;
import com.e2e.stingray.core.service.task.TaskService;
import com.e2e.stingray.snmp.collectors.SnmpCollector;
import com.e2e.stingray.snmp.service.DefaultSnmpDeviceCollectionService;
import com.e2e.stingray.snmp.service.SnmpDeviceService;
import com.e2e.stingray.standin.Store;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A collector with a kind and an interval (seconds) is scheduled: each run hands the authorized
 * devices it covers, as stored now, to the collection service's job of that kind.
 */
@ApplicationScoped
public class CollectionSchedulerService extends PlatformService {

    private static final Logger logger = LoggerFactory.getLogger(CollectionSchedulerService.class);

    @Inject
    private DefaultSnmpDeviceCollectionService collectionService;
    @Inject
    private SnmpDeviceService snmpDeviceService;
    @Inject
    private TaskService taskService;

    private final List<Task> tasks = new ArrayList<>();

    @Override
    public void startService() {
        for (SnmpCollector collector : Store.list("collectors", SnmpCollector.class)) {
            if (collector.getKind() != null && collector.getInterval() > 0) {
                logger.info("collector {} ({}) every {} s", collector.getName(), collector.getKind(), collector.getInterval());
                long period = collector.getInterval() * 1000L;
                tasks.add(taskService.scheduleAtFixedRate(() -> run(collector), period, period, ScheduleTimeUnit.MILLISECONDS));
            }
        }
    }

    void run(SnmpCollector collector) {
        try {
            List<Device> devices = snmpDeviceService.getAuthorizedDevices(collector::covers).stream()
                    .map(d -> snmpDeviceService.getDevice(d.getId(), true)).collect(Collectors.toList());
            switch (collector.getKind()) {
                case "accessPoint":
                    collectionService.runAPCollection(collector, collector.getSchedule(), devices);
                    break;
                case "availability":
                    collectionService.runAvailabilityCollection(collector, devices);
                    break;
                default:
                    collectionService.runDeviceCollection(collector, collector.getSchedule(), devices);
            }
        } catch (RuntimeException e) {
            logger.error("collector {} failed", collector.getName(), e);
        }
    }

    @Override
    public void stopService() {
        tasks.forEach(taskService::cancelTask);
        tasks.clear();
    }

    /**
     * The first stored collector of that type that covers the device, or null.
     */
    public Collector getCollectorForDevice(Device device, CollectionType type) {
        return Store.list("collectors", SnmpCollector.class).stream()
                .filter(c -> c.getType() == type && c.covers(device)).findFirst().orElse(null);
    }
}

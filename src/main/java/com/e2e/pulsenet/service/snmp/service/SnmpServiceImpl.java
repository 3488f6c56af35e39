/*
 * Runs the SNMP side of the service: it starts and stops its subsystems, runs discovery requests,
 * runs configuration, performance, device, access-point and availability collections, and reacts
 * to database change events. Discovery resolves credentials, builds an exclusion list, starts a
 * runner and blocks until it finishes, while a scheduled task submits interim results and an entry
 * in discoveryInterimResults lets cancelDiscovery reach the running request. Collections map
 * devices to contexts, run a pipeline per collection id on the shared collection runner, and turn
 * the completed contexts into devices that are submitted to the device service. Each collection
 * run records success or failure per IP in authorizedDevicesStatus. Discovery reads that record to
 * decide which known devices to skip. SNMP security setup in initSnmp must run before users are
 * loaded, and startService performs it before the trap and device subsystems start.
 */
package com.e2e.pulsenet.service.snmp.service;

import com.e2e.pulsenet.service.snmp.endpoints.EndpointTopology;
import com.e2e.pulsenet.service.snmp.integration.SnmpServiceRoutes;
import com.e2e.pulsenet.service.snmp.model.DiscoveryInterimResult;
import com.e2e.pulsenet.service.snmp.model.SnmpIcmpParameters;
import com.e2e.pulsenet.service.snmp.trap.SnmpTrapNotifier;
import com.e2e.pulsenet.service.snmp.trap.SnmpTrapReceiver;
import com.e2e.stingray.core.data.model.backup.DeviceBackupMessage;
import com.e2e.stingray.core.data.model.backup.DeviceBackupRequest;
import com.e2e.stingray.core.data.model.changemanagement.ChangeRequestJob;
import com.e2e.stingray.core.data.model.changemanagement.ChangeRequestMessage;
import com.e2e.stingray.core.data.model.collection.CollectionSchedule;
import com.e2e.stingray.core.data.model.collection.CollectionType;
import com.e2e.stingray.core.data.model.collection.Collector;
import com.e2e.stingray.core.data.model.collection.SnmpConfigCollectionRequest;
import com.e2e.stingray.core.data.model.collection.SnmpPerfCollectionRequest;
import com.e2e.stingray.core.data.model.configuration.IcmpConfiguration;
import com.e2e.stingray.core.data.model.configuration.PingServiceConfiguration;
import com.e2e.stingray.core.data.model.configuration.SnmpConfiguration;
import com.e2e.stingray.core.data.model.db.DbEvent;
import com.e2e.stingray.core.data.model.db.DbOperation;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.device.DeviceObject;
import com.e2e.stingray.core.data.model.discovery.CancelDiscoveryRequest;
import com.e2e.stingray.core.data.model.discovery.SnmpAutoDiscoveryRequest;
import com.e2e.stingray.core.data.model.discovery.SnmpDiscoveryRequest;
import com.e2e.stingray.core.data.model.discovery.SnmpDiscoveryResult;
import com.e2e.stingray.core.data.model.query.DevicePredicate;
import com.e2e.stingray.core.data.model.query.PredicateBuilder;
import com.e2e.stingray.core.data.model.schedule.ScheduleTimeUnit;
import com.e2e.stingray.core.data.model.service.ServiceStatus;
import com.e2e.stingray.core.data.model.snmp.SnmpCommunity;
import com.e2e.stingray.core.data.model.snmp.SnmpConfigurationRequest;
import com.e2e.stingray.core.data.model.snmp.SnmpStatus;
import com.e2e.stingray.core.data.model.snmp.SnmpV3User;
import com.e2e.stingray.core.service.ServiceException;
import com.e2e.stingray.core.service.Stingray;
import com.e2e.stingray.core.service.backup.DeviceBackupManager;
import com.e2e.stingray.core.service.backup.DeviceBackupRequestService;
import com.e2e.stingray.core.service.backup.DeviceBackupRunner;
import com.e2e.stingray.core.service.collection.CollectionSchedulerService;
import com.e2e.stingray.core.service.component.LicensedComponentService;
import com.e2e.stingray.core.service.configuration.ConfigurationService;
import com.e2e.stingray.core.service.data.UnitConversionService;
import com.e2e.stingray.core.service.device.DeviceDataService;
import com.e2e.stingray.core.service.device.DeviceService;
import com.e2e.stingray.core.service.filemanagement.FileManagementService;
import com.e2e.stingray.core.service.icmp.ICMPContext;
import com.e2e.stingray.core.service.icmp.ICMPResponseQueueInterface;
import com.e2e.stingray.core.service.icmp.IcmpCollectionExecutor;
import com.e2e.stingray.core.service.icmp.IcmpDiscoveryExecutor;
import com.e2e.stingray.core.service.jvm.JvmMonitoringService;
import com.e2e.stingray.core.service.license.LicenseService;
import com.e2e.stingray.core.service.log.LogService;
import com.e2e.stingray.core.service.service.HaService;
import com.e2e.stingray.core.service.service.ManagedService;
import com.e2e.stingray.core.service.snmp.SnmpService;
import com.e2e.stingray.core.service.snmp.SnmpServiceRoute;
import com.e2e.stingray.core.service.task.TaskService;
import com.e2e.stingray.core.service.topology.TopologyService;
import com.e2e.stingray.service.hostmonitoring.service.HostMonitoringService;
import com.e2e.stingray.service.topologylink.service.TopologyLinkService;
import com.e2e.stingray.snmp.SnmpRunner;
import com.e2e.stingray.snmp.changemanagement.RunSnmpChangeRequest;
import com.e2e.stingray.snmp.changemanagement.SnmpConfigurationService;
import com.e2e.stingray.snmp.collectors.SnmpCollector;
import com.e2e.stingray.snmp.configuration.SnmpChangeConfig;
import com.e2e.stingray.snmp.configuration.SnmpCollectionConfig;
import com.e2e.stingray.snmp.configuration.SnmpDiscoveryConfig;
import com.e2e.stingray.snmp.configuration.SnmpServiceProperties;
import com.e2e.stingray.snmp.console.DiscoveryRunner;
import com.e2e.stingray.snmp.pipeline.SnmpCollectionPipeline;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.pipeline.SnmpDiscoveryPipeline;
import com.e2e.stingray.snmp.pipeline.SnmpHostQueue;
import com.e2e.stingray.snmp.pipeline.SnmpPipelineFactory;
import com.e2e.stingray.snmp.pipeline.SnmpResults;
import com.e2e.stingray.snmp.predicates.CollectionTypePredicate;
import com.e2e.stingray.snmp.security.AuthProtocol;
import com.e2e.stingray.snmp.security.PrivProtocol;
import com.e2e.stingray.snmp.security.SnmpSecureUser;
import com.e2e.stingray.snmp.security.SnmpUser;
import com.e2e.stingray.snmp.service.SnmpDeviceService;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.Priv3DES;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.OctetString;

/**
 * Application-scoped bean that is also the listener for discovery result tasks, so each task it
 * obtains from the CDI provider is handed back here and destroyed once the task reports
 * completion.
 */
@ApplicationScoped
@Named("snmpService")
public class SnmpServiceImpl extends HaService implements SnmpService, DiscoveryResultsTaskListener {
    private static final Logger logger = LoggerFactory.getLogger(SnmpServiceImpl.class);

    private static final String ENTRANET = "EntraNet";

    /**
     * Authorized devices whose model is in this list never have their IP added to the discovery
     * exclusion list, so discovery may still probe that address.
     */
    public static final List<String> DEVICE_TYPES_WITH_NON_UNIQUE_IP_MAP = Lists.newArrayList(ENTRANET);

    /**
     * Period in milliseconds of the interim-results task, which is scheduled at a fixed rate with
     * no initial delay.
     */
    private static final int DISCOVERY_UPDATE_DELAY = 3000;

    /**
     * In-flight discoveries keyed by request id; an entry is put once the runner has started,
     * removed in the finally block of discoverDevices, and cleared by stopService.
     */
    private Map<String, DiscoveryInterimResult> discoveryInterimResults = new HashMap<>();
    /**
     * Success and failure history per IP address, fed by every collection run in
     * executeCollectionPipeline and read by deviceIsDown when discovery builds its exclusion list.
     */
    private SnmpDevicesStatus authorizedDevicesStatus = new SnmpDevicesStatus(3, 4);

    @Inject
    private Stingray stingray;
    @Inject
    private ConfigurationService configurationService;
    @Inject
    private LogService logService;
    @Inject
    private LicensedComponentService licensedComponentService;
    @Inject
    private DeviceDataService deviceDataService;
    @Inject
    private UnitConversionService unitConversionService;
    @Inject
    private SnmpServiceProperties snmpServiceProperties;
    @Inject
    private DeviceService deviceService;
    @Inject
    private SnmpDeviceService snmpDeviceService;
    @Inject
    private TopologyService topologyService;
    @Inject
    private CollectionSchedulerService collectionSchedulerService;
    @Inject
    private SnmpPipelineFactory snmpPipelineFactory;
    @Inject
    private IcmpDiscoveryExecutor icmpDiscoveryExecutor;
    @Inject
    private IcmpCollectionExecutor icmpExecutor;
    /**
     * The discovery, collection and change runners are three separately qualified instances. All
     * three receive SNMP configuration updates and are closed in stop(), but only the discovery
     * runner receives SNMPv3 users.
     */
    @Inject
    @SnmpDiscoveryConfig
    private SnmpRunner snmpDiscoveryRunner;
    @Inject
    @SnmpCollectionConfig
    private SnmpRunner snmpCollectionRunner;
    @Inject
    @SnmpChangeConfig
    private SnmpRunner snmpFirmwareRunner;
    /**
     * Each discovery takes a fresh task from this provider; taskCompleted destroys it once the
     * task reports back.
     */
    @Inject
    private Instance<SubmitDiscoveryResultsTask> submitDiscoveryResultsTaskProvider;
    @Inject
    private SnmpConfigurationService snmpConfigurationService;
    @Inject
    private SnmpTrapNotifier snmpTrapNotifier;
    @Inject
    private SnmpTrapReceiver snmpTrapReceiver;
    /**
     * A new job is obtained for every change request message, and it is given the
     * RunSnmpChangeRequest provider so it can create its own runners.
     */
    @Inject
    private Instance<ChangeRequestJob> changeRequestJobInstance;
    @Inject
    private Instance<RunSnmpChangeRequest> runSnmpChangeRequestInstance;
    @Inject
    private TopologyLinkService topologyLinkService;
    @Inject
    private DeviceBackupRequestService deviceBackupRequestService;
    @Inject
    private DeviceBackupManager deviceBackupManager;
    @Inject
    private DeviceBackupRunner deviceBackupRunner;
    @Inject
    private EndpointTopology endpointTopology;
    @Inject
    private LicenseService licenseService;
    @Inject
    private TaskService taskService;
    @Inject
    private JvmMonitoringService jvmMonitoringService;
    @Inject
    private HostMonitoringService hostMonitoringService;
    @Inject
    private FileManagementService fileManagementService;
    @Inject
    @SnmpServiceRoute
    private SnmpServiceRoutes snmpServiceRoutes;


    /**
     * Any failure while starting the core, service registration, monitoring or host monitoring is
     * rethrown as a ServiceException with the original cause attached, and the remaining steps are
     * skipped.
     */
    @Override
    public void start() {
        try {
            stingray.start();
            initService("snmp");
            initMonitoring();
            hostMonitoringService.start(host);
        } catch (Exception e) {
            throw new ServiceException("Could not start Snmp Service", e);
        }
    }

    /**
     * Starts subsystems in a fixed order: supporting data services first, then SNMP security and
     * users, then trap handling, the device cache, scheduling, routes, and the two ICMP executors
     * last. An exception at any step aborts the rest and is wrapped in a ServiceException;
     * subsystems already started stay running.
     */
    public void startService() {
        try {
            logger.info("start SNMP service");
            licensedComponentService.start();
            deviceDataService.start();
            unitConversionService.start();
            initSnmp();
            snmpTrapNotifier.start();
            snmpTrapReceiver.start();
            snmpDeviceService.loadDevices();
            topologyLinkService.start();
            deviceBackupManager.start();
            collectionSchedulerService.start("snmp");
            jvmMonitoringService.start(serviceId);
            fileManagementService.start("snmp");
            snmpServiceRoutes.start();
            icmpDiscoveryExecutor.start();
            icmpExecutor.start();
        } catch (Exception e) {
            throw new ServiceException("Could not start Snmp Service", e);
        }
    }

    /**
     * Runs one discovery request to completion on the calling thread. It resolves read and write
     * credentials, starts the discovery runner on the host list, registers the run for
     * cancellation, and schedules a task that submits interim results. It then blocks until the
     * results are complete. Exceptions are logged, not rethrown, and the finally block always
     * marks the task for cancellation and unregisters the request.
     */
    public void discoverDevices(SnmpDiscoveryRequest request) {
        String requestId = request.getRequestId();

        List<String> includeIps = request.getIncludeIps();
        // Merges the caller's exclusions with the IPs of authorized devices that are not currently
        // marked down, so discovery skips devices that are already managed and responding.
        List<String> excludeIps = determineExclusionList(request.getExcludeIps());

        // Null credential lists from the request become empty lists, so the credential lookup and
        // the size and join calls below never see null.
        List<String> communities = ListUtils.emptyIfNull(request.getCommunities());
        List<String> userIds = ListUtils.emptyIfNull(request.getUserIds());
        List<String> writeCommunities = ListUtils.emptyIfNull(request.getWriteCommunities());
        List<String> writeUserIds = ListUtils.emptyIfNull(request.getWriteUserIds());

        // The task is obtained before the credential check, because the no-credential path still
        // needs it to submit a completed result.
        SubmitDiscoveryResultsTask submitResultsTask = submitDiscoveryResultsTaskProvider.get();

        List<SnmpUser> snmpUsers = snmpServiceProperties.getSnmpUsers(communities, userIds, request.getPort());
        // With no usable read credentials nothing is probed. The id "snmp" is the one
        // buildDiscoveryRequest gives to automatic discovery, so automatic runs end silently,
        // while any other request gets an immediate completed result.
        if (snmpUsers.isEmpty()) {
            // No credentials means no discovery
            if (!requestId.equals("snmp")) {
                submitSimpleCompletedDiscoveryResult(submitResultsTask, requestId);
            }
            return;
        }
        List<SnmpUser> writeSnmpUsers = snmpServiceProperties.getSnmpUsers(writeCommunities, writeUserIds, request.getPort());
        DiscoveryRunner runner = new DiscoveryRunner();
        long startTime = System.currentTimeMillis();
        try {
            logger.info("BEGIN discoverDevices({}), includeIps=[{}],  excludeIps=[{}], communities={}, userids=[{}].", requestId,
                    String.join(", ", includeIps), String.join(", ", excludeIps),
                    communities.size(), String.join(", ", userIds));

            // Each request gets its own pipeline, and the shared discovery runner is pointed at it
            // before the DiscoveryRunner is wired to both.
            SnmpDiscoveryPipeline discoveryPipeline = snmpPipelineFactory.createDiscoveryPipeline();
            discoveryPipeline.setDiscoveryRequest(request);

            snmpDiscoveryRunner.setSnmpPipeline(discoveryPipeline);

            runner.setSnmpRunner(snmpDiscoveryRunner)
                    .setIcmpExecutor(icmpDiscoveryExecutor)
                    .setDiscoveryPipeline(discoveryPipeline);

            // The size of this list is passed to init, so the task measures progress against the
            // hosts that remain after exclusions.
            List<String> ipList = runner.determineHostList(includeIps, excludeIps);
            submitResultsTask.init(request, snmpUsers, ipList.size());
            submitResultsTask.setDiscoveryRunner(runner);

            SnmpResults results = runner.run(
                    ipList,
                    snmpUsers,
                    writeSnmpUsers,
                    new SnmpIcmpParameters(
                            configurationService.retrieveConfiguration(IcmpConfiguration.class),
                            configurationService.retrieveConfiguration(PingServiceConfiguration.class)
                    )
            );

            // Registration happens only after run() returns, so a cancel that arrives before this
            // point finds nothing and is only logged.
            discoveryInterimResults.put(requestId, new DiscoveryInterimResult(submitResultsTask, results));

            submitResultsTask.setPipelineResults(results);
            // The task runs immediately and then every DISCOVERY_UPDATE_DELAY milliseconds,
            // pushing interim results while this thread waits; the listener lets it report back
            // for destruction.
            submitResultsTask.setTask(taskService.scheduleAtFixedRate(submitResultsTask, 0, DISCOVERY_UPDATE_DELAY, ScheduleTimeUnit.MILLISECONDS));
            submitResultsTask.setTaskListener(this);

            logger.debug("discoverRadios(requestId={}) waiting for discovery to complete execution...", requestId);
            // Blocks until the runner signals that all hosts are done, or throws, in which case
            // the catch below logs the failure.
            results.await();
            logger.info("discoverRadios(requestId={}) discovery execution completed... Marking discovery task for cancellation to submit final results", requestId);
        } catch (Exception e) {
            logger.error("discoverRadios(requestId={}) Unexpected exception thrown during discovery",
                    requestId, e);
        } finally {
            // The finally block runs on success, failure or early exception; marking the task for
            // cancellation lets it submit the final results, and removing the map entry makes
            // later cancels for this id no-ops.
            logger.info("END discoverDevices({}), time taken: {} ms", requestId, System.currentTimeMillis() - startTime);
            if (submitResultsTask != null) {
                submitResultsTask.markForCancellation();
            }
            discoveryInterimResults.remove(requestId);
        }
    }

    /**
     * Starts one full discovery per address in turn, each built from the configured read
     * credentials; every call blocks, so addresses are discovered strictly one after another, and
     * all of them share the request id "snmp".
     */
    public void discoverDevices(SnmpAutoDiscoveryRequest request) {
        logger.debug("auto discover devices: {}", request.getIpAddresses());
        request.getIpAddresses().forEach(i -> discoverDevices(buildDiscoveryRequest(i)));
    }

    /**
     * Looks up the running discovery by request id and asks it to cancel; an unknown or already
     * finished id is only logged.
     */
    public void cancelDiscovery(CancelDiscoveryRequest request) {
        String requestId = request.getRequestId();
        logger.debug("cancelling discovery {}", requestId);
        DiscoveryInterimResult dir = discoveryInterimResults.get(requestId);
        if (dir != null) {
            dir.cancelDiscovery();
        } else {
            logger.debug("discoverRadios(requestId={}) unable to find discovery task with matching requestId", requestId);
        }
    }

    /**
     * Releases the task instance back to the CDI provider once the scheduled task reports it has
     * finished.
     */
    @Override
    public void taskCompleted(SubmitDiscoveryResultsTask task) {
        submitDiscoveryResultsTaskProvider.destroy(task);
    }

    /**
     * Collects configuration for each device id in turn and submits whatever comes back. A device
     * that fails yields an empty list inside collectConfigForOneDevice, so the loop carries on
     * with the next id.
     */
    public void runConfigCollection(final SnmpConfigCollectionRequest request) {
        Set<String> deviceIds = request.getDeviceIds();
        deviceIds.forEach(d -> {
            logger.info("BEGIN configuration collection for device {}", d);
            List<Device> devices = collectConfigForOneDevice(d, false);
            submitCollectionData(devices);
            logger.info("END configuration collection for device {}", d);
        });
    }

    /**
     * Collects performance data for the first id the set's iterator yields, and any other ids are
     * not collected. An empty set makes next() throw NoSuchElementException.
     */
    public void runPerformanceCollection(final SnmpPerfCollectionRequest request) {
        String deviceId = request.getDeviceIds().iterator().next();
        logger.info("BEGIN performance collection for device {}", deviceId);
        List<Device> devices = collectPerfForOneDevice(deviceId);
        submitCollectionData(devices);
        logger.info("END performance collection for device {}", deviceId);
    }

    public void changeConfiguration(SnmpConfigurationRequest request) {
        logger.info("BEGIN trigger configuration change for {}: {}", request.getDevices(), request.getConfigChange());
        snmpConfigurationService.changeConfig(request);
        logger.info("END trigger configuration change for {}: {}", request.getDevices(), request.getConfigChange());
    }

    /**
     * The request id from the message becomes the job's request name, and the job is executed
     * directly on the calling thread.
     */
    public void runChangeRequest(ChangeRequestMessage message) {
        ChangeRequestJob job = changeRequestJobInstance.get();
        job.setRequestName(message.getRequestId());
        job.setRunChangeRequestInstance(runSnmpChangeRequestInstance);

        job.execute();
    }

    /**
     * Loads the stored backup request by the message's id and runs it with the injected runner; a
     * missing request is logged and nothing runs.
     */
    public void runDeviceBackup(DeviceBackupMessage message) {
        DeviceBackupRequest req = deviceBackupRequestService.retrieveDeviceBackupRequest(message.getRequestId());
        if (req == null) {
            logger.error("Device backup request {} not found", message.getRequestId());
        } else {
            deviceBackupManager.runDeviceBackup(req, deviceBackupRunner);
        }
    }

    /**
     * Registers the SNMP4J default security protocols plus 3DES privacy in the library's
     * process-wide registries. It then adds a USM built with a newly created local engine ID, and
     * loads SNMPv3 users only after those are in place.
     */
    private void initSnmp() {
        SecurityProtocols.getInstance().addDefaultProtocols();
        SecurityProtocols.getInstance().addPrivacyProtocol(new Priv3DES());
        // add USM for SnmpV3
        USM usm = new USM(SecurityProtocols.getInstance(),
                new OctetString(MPv3.createLocalEngineID()), 0);
        SecurityModels.getInstance().addSecurityModel(usm);

        loadSnmpUsers();
    }

    /**
     * Reads the stored SNMP configuration and applies its SNMPv3 users through the same path that
     * configuration updates use.
     */
    private void loadSnmpUsers() {
        SnmpConfiguration snmpConfiguration = configurationService.retrieveConfiguration(SnmpConfiguration.class);
        onSnmpV3UsersUpdate(snmpConfiguration);
    }

    /**
     * Builds an automatic discovery request for one address using only read-enabled credentials.
     * For example, communities [public (read), private (write only)] give readCommunities
     * [public], and a null user list gives no user ids. Write credentials are always empty and the
     * port comes from the configuration.
     */
    private SnmpDiscoveryRequest buildDiscoveryRequest(String ipAddress) {
        SnmpConfiguration snmpConfiguration = configurationService.retrieveConfiguration(SnmpConfiguration.class);

        List<SnmpCommunity> communities = snmpConfiguration.getCommunities();
        List<SnmpV3User> users = snmpConfiguration.getUsers();

        List<String> readCommunities = communities != null ?
                communities.stream().filter(SnmpCommunity::isRead).map(SnmpCommunity::getCommunity)
                        .collect(Collectors.toList()) : Collections.emptyList();
        List<String> readUsers = users != null ?
                users.stream().filter(SnmpV3User::isRead).map(SnmpV3User::getId).collect(Collectors.toList()) : Collections.emptyList();

        // The id "snmp" is the value discoverDevices checks to skip submitting a result when no
        // credentials are found.
        SnmpDiscoveryRequest request = new SnmpDiscoveryRequest("snmp");
        request.setIncludeIps(Collections.singletonList(ipAddress));
        request.setExcludeIps(Collections.emptyList());
        request.setCommunities(readCommunities);
        request.setWriteCommunities(Collections.emptyList());
        request.setUserIds(readUsers);
        request.setWriteUserIds(Collections.emptyList());
        request.setPort(snmpConfiguration.getPort());

        return request;
    }

    /**
     * Runs the configuration collection for one device, optionally through its alternate IP, and
     * returns the resulting devices. A missing device, a device with no configuration collector,
     * or any exception is logged and yields an empty list, and an empty result from the pipeline
     * is logged as well.
     */
    protected List<Device> collectConfigForOneDevice(String deviceId, boolean useAlternateIP) {
        try {
            Device device = snmpDeviceService.getDevice(deviceId, true);
            if (device == null) {
                logger.error("Error running config collection for device {}. Device not found.", deviceId);
                return Collections.emptyList();
            }

            String collectionId = getCollectionId(device, CollectionType.CONFIGURATION);
            if (collectionId == null) {
                logger.error("Error running config collection for device {}: collectionId is null", deviceId);
                return Collections.emptyList();
            }

            // No schedule is passed, and the device role decides which builder turns the collected
            // contexts into devices.
            List<Device> result = executeCollectionPipeline(collectionId, null,
                    getCreatePnRadioFromContextForDevice(device.getDataAsString(CoreDeviceData.ROLE)),
                    Collections.singletonList(device), useAlternateIP);

            if (CollectionUtils.isEmpty(result)) {
                logger.error("Error running config collection for device {}.  Result from execution is empty", deviceId);
            }
            return result;
        } catch (Exception e) {
            logger.error("Error running config collection for device {}", deviceId, e);
            return Collections.emptyList();
        }
    }

    /**
     * Asks the scheduler which collector handles this device for the given collection type; null
     * means no collector is assigned, and callers treat that as an error.
     */
    private String getCollectionId(Device device, CollectionType type) {
        Collector collector = collectionSchedulerService.getCollectorForDevice(device, type);
        if (collector == null) {
            logger.info("collector not found for device {}", device.getId());
            return null;
        }

        return collector.getCollectionId();
    }

    /**
     * Access points get a builder that also consults the device service, topology and endpoint
     * topology; any other role, including a null role, gets the plain radio builder.
     */
    private CreatePnRadioFromContext getCreatePnRadioFromContextForDevice(String role) {
        if (StringUtils.equals(role, "AccessPoint")) {
            return new CreatePnAccessPointFromContext(snmpDeviceService, topologyService, endpointTopology);
        }

        return new CreatePnRadioFromContext();
    }

    /**
     * Same flow as the configuration collection but for the performance collector, and it always
     * polls the device's normal address.
     */
    private List<Device> collectPerfForOneDevice(String deviceId) {
        try {
            Device device = snmpDeviceService.getDevice(deviceId, true);
            if (device == null) {
                logger.error("Error running performance collection for device {}. Device not found.", deviceId);
                return Collections.emptyList();
            }

            String collectionId = getCollectionId(device, CollectionType.PERFORMANCE);
            if (collectionId == null) {
                logger.error("Error running performance collection for device {}: collectionId is null", deviceId);
                return Collections.emptyList();
            }

            return executeCollectionPipeline(collectionId, null,
                    getCreatePnRadioFromContextForDevice(device.getDataAsString(CoreDeviceData.ROLE)),
                    Collections.singletonList(device), false);
        } catch (Exception e) {
            logger.error("Error running performance collection for device {}", deviceId, e);
            return Collections.emptyList();
        }
    }

    private List<String> determineExclusionList(List<String> excludeIpList) {
        List<String> excludeIps = new ArrayList<>();

        if (CollectionUtils.isNotEmpty(excludeIpList)) {
            excludeIps.addAll(excludeIpList);
        }

        for (Device device : snmpDeviceService.getAuthorizedDevices()) {
            String model = device.getDataAsString(CoreDeviceData.MODEL);
            String ip = device.getDataAsString(CoreDeviceData.IP_ADDRESS);
            // Devices with a blank IP or with a model listed in
            // DEVICE_TYPES_WITH_NON_UNIQUE_IP_MAP are never excluded.
            if (StringUtils.isNotBlank(ip) && !DEVICE_TYPES_WITH_NON_UNIQUE_IP_MAP.contains(model)) {
                if (!deviceIsDown(ip)) {
                    excludeIps.add(ip);
                }
            }
        }

        return excludeIps;
    }

    /**
     * True only when the status history currently classes this address as DOWN; an address with no
     * history is not down, so it is excluded from discovery.
     */
    private boolean deviceIsDown(String ipAddress) {
        return authorizedDevicesStatus.currentDeviceStatus(ipAddress) == SnmpDevicesStatus.DeviceStatus.DOWN;
    }

    /**
     * Builds a single result with fixed values marking the discovery finished and submits it at
     * once, so the requester sees the request end without any polling.
     */
    private void submitSimpleCompletedDiscoveryResult(SubmitDiscoveryResultsTask submitResultsTask, String requestId) {
        SnmpDiscoveryResult result = submitResultsTask.createDiscoveryResult(requestId, 100.0, 100.0, 0, true);
        submitResultsTask.submit(result);
    }

    /**
     * Used for PnAccessPoint to address cases the AP primary IP may be down and is NOT it's identifying connection vector
     */
    void runAPCollection(SnmpCollector collector, CollectionSchedule schedule, List<Device> devices) {
        // Any exception from the two-round access-point collection is caught and logged, so one
        // failing collector does not stop the scheduler that called it.
        try {
            logger.debug("BEGIN collection: {}", collector.getName());
            ApCollectionResults results = executeAPCollection(collector, schedule, devices);
            // A null result means the first polling round returned nothing, and nothing is
            // submitted.
            if (results != null) {
                List<Device> accessPoints = results.initialCollection;
                if (CollectionUtils.isNotEmpty(accessPoints)) {
                    // The merged access-point list is submitted first; the configuration results
                    // of the devices that failed over are submitted afterwards, so they overwrite
                    // the earlier data for those devices.
                    submitCollectionData(accessPoints);

                    List<Device> flippedAccessPoints;

                    if (results.updatedConfig != null) {
                        flippedAccessPoints = results.updatedConfig;
                        logger.debug("Submitting updated config info");
                        submitCollectionData(flippedAccessPoints);
                    } else {
                        flippedAccessPoints = Collections.emptyList();
                    }

                    // The count after the summary is the number of devices whose configuration was
                    // collected through the alternate address, which is zero when no second round
                    // ran.
                    logger.info(
                            "END collection: {}; {}; switching failover state: {}",
                            collector.getName(),
                            SNMPStatusSummary.add(accessPoints, flippedAccessPoints),
                            flippedAccessPoints.size()
                    );
                }
            }
        } catch (Exception e) {
            logger.error("collection {}: Unable to create SNMP Pipeline: please review your collection configuration file",
                    collector.getName(), e);
        }
    }

    /**
     * Routes database change events: configuration documents by id to the log, ICMP, SNMP and trap
     * handlers; device changes only when they belong to SNMP; and decommissions only on insert.
     * Any Throwable, including a null collection or id, is logged as a warning and not propagated.
     */
    public void onDbEvent(DbEvent event) {
        logger.debug("{}", event);
        try {
            if (event.getCollection().equals("configuration")) {
                if (event.getId().equals("log")) {
                    logService.setLogLevel();
                } else if (event.getId().equals("icmp")) {
                    onIcmpConfigurationUpdate();
                } else if (event.getId().equals("snmp")) {
                    onSnmpConfigurationUpdate();
                } else if (event.getId().equals("snmpTrap")) {
                    onSnmpTrapConfigurationUpdate();
                }
            } else if (event.getCollection().equals("devices") && isSnmpDevice(event)) {
                onDeviceEvent(event.getId());
            } else if (event.getCollection().equals("decommissionedDevices") && event.getOperation() == DbOperation.INSERT) {
                decommissionDevice(event.getId());
            }
        } catch (Throwable t) {
            logger.warn("error handling db event", t);
        }
    }

    /**
     * Pushes the newly stored ICMP configuration to the collection ICMP executor only; the
     * discovery executor is not updated here.
     */
    private void onIcmpConfigurationUpdate() {
        logger.debug("handle icmp configuration update");
        IcmpConfiguration icmpConfiguration = configurationService.retrieveConfiguration(IcmpConfiguration.class);
        icmpExecutor.updateConfiguration(icmpConfiguration);
    }

    /**
     * All three SNMP runners receive the new configuration before the SNMPv3 users are rebuilt
     * from the same snapshot.
     */
    private void onSnmpConfigurationUpdate() {
        logger.debug("handle snmp configuration update");
        SnmpConfiguration snmpConfiguration = configurationService.retrieveConfiguration(SnmpConfiguration.class);

        snmpDiscoveryRunner.updateConfiguration(snmpConfiguration);
        snmpCollectionRunner.updateConfiguration(snmpConfiguration);
        snmpFirmwareRunner.updateConfiguration(snmpConfiguration);

        onSnmpV3UsersUpdate(snmpConfiguration);
    }

    /**
     * Rebuilds the SNMPv3 user list from the configuration and hands it to the discovery runner
     * only. A null or empty user list returns early, leaving the users already loaded in place. An
     * IOException is logged and the update is dropped.
     */
    private void onSnmpV3UsersUpdate(SnmpConfiguration snmpConfiguration) {
        logger.debug("handle snmp users update");
        try {
            List<SnmpV3User> users = snmpConfiguration.getUsers();

            if (users == null || users.isEmpty())  return;

            List<SnmpUser> snmpUsers = new ArrayList<>();
            for (SnmpV3User from :  users) {
                SnmpSecureUser user = new SnmpSecureUser(from.getUserName(), 0);
                user.setId(from.getId());
                // The auth type's enum name selects the protocol. When it is not recognised, the
                // user is added with neither authentication nor privacy. A privacy protocol is
                // looked at only when authentication is set, so privacy never applies without
                // authentication.
                AuthProtocol authProtocol = AuthProtocol.get(from.getAuthType().name());
                if (authProtocol != null) {
                    user.setAuthProtocol(authProtocol);
                    user.setAuthPassPhrase(from.getAuthPassword());
                    PrivProtocol privProtocol = PrivProtocol.get(from.getPrivacyType());
                    if (privProtocol != null) {
                        user.setPrivProtocol(privProtocol);
                        user.setPrivPassPhrase(from.getPrivacyPassword());
                    }
                }

                snmpUsers.add(user);
            }

            snmpDiscoveryRunner.updateUsers(snmpUsers);
        } catch (IOException e) {
            logger.error("couldn't update SNMP users", e);
        }
    }

    private void onSnmpTrapConfigurationUpdate() {
        logger.debug("handle snmp trap configuration update");
        snmpTrapReceiver.onSnmpTrapConfigurationUpdate();
    }

    private void decommissionDevice(String deviceId) {
        logger.debug("decommission device {}", deviceId);
        deviceService.removeDevice(deviceId);
    }

    /**
     * An insert counts as SNMP when the event names the "snmp" service; updates and deletes count
     * when the device id is already known to the SNMP device service.
     */
    private boolean isSnmpDevice(DbEvent event) {
        if (event.getOperation() == DbOperation.INSERT) {
            return "snmp".equals(event.getService());
        } else {
            return snmpDeviceService.getDevice(event.getId()) != null;
        }
    }

    /**
     * Re-reads the device from storage, so one handler covers every operation: a device that no
     * longer exists is dropped from the authorized set, and any other device is added or
     * refreshed.
     */
    private void onDeviceEvent(String deviceId) {
        logger.debug("handle device event: {}", deviceId);
        Device device = deviceService.retrieveDevice(deviceId);
        if (device == null) {
            logger.debug("device {} not found...removing from authorized devices", deviceId);
            snmpDeviceService.removeDevice(deviceId);
        } else {
            snmpDeviceService.addOrUpdateDevice(device);
        }
    }

    /**
     * Two-round access-point collection. Round one polls every device at its usual address;
     * devices that fail SNMP and name a backup device are repolled on their alternate address in
     * round two. Example: A succeeds, B fails with a backup, C fails without one. Only B is
     * repolled; if B now succeeds, A and B's alternate result are submitted, and B's configuration
     * is collected again.
     */
    protected ApCollectionResults executeAPCollection(SnmpCollector collector, CollectionSchedule schedule, List<Device> devices) {
        List<Device> attemptToPrimaryAPs = executeCollectionPipeline(collector.getCollectionId(), schedule,
                new CreatePnAccessPointFromContext(snmpDeviceService, topologyService, endpointTopology), devices, false);

        // An empty or null first round ends the run with null, which runAPCollection treats as
        // nothing to submit.
        if (CollectionUtils.isEmpty(attemptToPrimaryAPs)) return null;

        // Get all primary APs that were unable to be contacted during first round of polling, but DO have backup devices
        Collection<Device> primariesFailingSNMPWithBackupDevice = Collections2.filter(attemptToPrimaryAPs,
                device -> (device.getDataAsEnum(CoreDeviceData.SNMP_STATUS) != SnmpStatus.STATUS_OK) && (device.getDataAsString(CoreDeviceData.BACKUP_DEVICE) != null));

        List<Device> flippedOverAps = null;
        List<Device> accessPointsToSubmit; // this will be used as the return value after merging.
        if (!primariesFailingSNMPWithBackupDevice.isEmpty()) {
            if (logger.isInfoEnabled())
                logger.info("Num devices failing SNMP: " + primariesFailingSNMPWithBackupDevice.size());

            // Picks from the original input devices, not from the polled results, the ones the
            // predicate matches to a failing primary, so round two starts from the stored device
            // records.
            List<Device> authorizedAPsWithAlternateDevicesThatFailedSNMP = devices.stream().filter(
                    new DeviceFailingSNMPWithBackup(primariesFailingSNMPWithBackupDevice)
            ).collect(Collectors.toList());

            // Now, try second round of poll
            List<Device> attemptToAlternateAPs = executeCollectionPipeline(collector.getCollectionId(), schedule,
                    new CreatePnAccessPointFromContext(snmpDeviceService, topologyService, endpointTopology),
                    authorizedAPsWithAlternateDevicesThatFailedSNMP, true);

            // If the alternate attempt returned no results, the primary results are submitted unmerged
            if (null == attemptToAlternateAPs) {
                // No second round ran, for example because no input device matched and
                // executeCollectionPipeline returned null for the empty list, so the first-round
                // results are submitted unchanged.
                accessPointsToSubmit = attemptToPrimaryAPs;
            } else {
                accessPointsToSubmit = mergeAPCollectionsDevices(attemptToPrimaryAPs, new ArrayList<>(primariesFailingSNMPWithBackupDevice), attemptToAlternateAPs);
                // Configuration is re-collected only for devices that answered on the alternate
                // address; this becomes updatedConfig in the results.
                flippedOverAps = executeConfigCollectionsForDevicesPassingAlternateAttempts(attemptToAlternateAPs);
            }
        } else {
            logger.debug("No devices failing SNMP...");
            accessPointsToSubmit = attemptToPrimaryAPs;
        }

        if (!attemptToPrimaryAPs.isEmpty()) {
            logger.debug("... topology creation complete. Beginning data submission: collection={}, numDevices={}",
                    collector.getName(), attemptToPrimaryAPs.size());
        }

        // The submitted list is copied into a fresh ArrayList; flippedOverAps stays null when no
        // second round ran.
        return new ApCollectionResults(new ArrayList<>(accessPointsToSubmit), flippedOverAps);
    }

    /**
     * Each device that answered with STATUS_OK on the alternate attempt gets its own configuration
     * collection through its alternate IP, one pipeline run per device; failed devices contribute
     * nothing.
     */
    private List<Device> executeConfigCollectionsForDevicesPassingAlternateAttempts(List<Device> attemptToAlternateAPs) {
        List<Device> devices = new ArrayList<>();

        for(Device ap : attemptToAlternateAPs) {
            if (ap.getDataAsEnum(CoreDeviceData.SNMP_STATUS) == SnmpStatus.STATUS_OK) {
                devices.addAll(collectConfigForOneDevice(ap.getId(), true));
            }
        }

        return devices;
    }

    // If the alternate device has succeeded, the alternate device is reported.
    // Otherwise the primary device is reported, along with the active state of its backup device if that is known.
    private List<Device> mergeAPCollectionsDevices(List<Device> attemptToPrimaryAPs, List<Device> primariesFailingSNMPWithBackupDevice, List<Device> attemptToAlternateAPs) {
        // Keeps every first-round device except those that failed with a backup set; this is the
        // negation of the filter in executeAPCollection, so each primary is either kept here or
        // handled by the loop below.
        List<Device> retVal = new ArrayList<>(Collections2.filter(attemptToPrimaryAPs,
                device -> !((device.getDataAsEnum(CoreDeviceData.SNMP_STATUS) != SnmpStatus.STATUS_OK) && (device.getDataAsString(CoreDeviceData.BACKUP_DEVICE) != null))));

        // Primaries and alternates are paired by device id. A primary left out of the alternate
        // poll, having no backup IP, is paired with itself and so reported as failed.
        for (int i = 0; i < primariesFailingSNMPWithBackupDevice.size(); i++) {
            Device primaryRadioDet = primariesFailingSNMPWithBackupDevice.get(i);
            Device alternateRadioDet = attemptToAlternateAPs.stream()
                    .filter(d -> d.getId().equals(primaryRadioDet.getId())).findFirst().orElse(primaryRadioDet);

            // Example: primary B failed, and its alternate result with the same id is STATUS_OK,
            // so the alternate result replaces B in the output.
            if (alternateRadioDet.getDataAsEnum(CoreDeviceData.SNMP_STATUS) == SnmpStatus.STATUS_OK) {
                if (logger.isInfoEnabled())
                    logger.info("FAILOVER - Contacting alternate device succeeded: Adding alternate device result: "
                            + alternateRadioDet.getDataAsString("snmp") + " ip = "
                            + alternateRadioDet.getDataAsString(CoreDeviceData.IP_ADDRESS));

                retVal.add(alternateRadioDet);
            } else {
                // When the alternate also failed and the backup device is known, a bare device
                // carrying only the backup's stored IS_ACTIVE flag is added, followed by the
                // failed primary. With no known backup, only the primary is added.
                String backupId = primaryRadioDet.getDataAsString(CoreDeviceData.BACKUP_DEVICE);
                if (!StringUtils.isEmpty(backupId)) {
                    Device backupDevice = snmpDeviceService.getDevice(backupId);
                    if (backupDevice != null) {
                        Device backup = new Device(backupId);
                        backup.setData(CoreDeviceData.IS_ACTIVE, backupDevice.getDataAsBoolean(CoreDeviceData.IS_ACTIVE));

                        if (logger.isInfoEnabled())
                            logger.info("Contacting primary and alternate device failed: Adding primary device result: "
                                    + alternateRadioDet.getDataAsString("snmp") + " ip = "
                                    + alternateRadioDet.getDataAsString(CoreDeviceData.IP_ADDRESS));

                        retVal.add(backup);
                    }
                }
                retVal.add(primaryRadioDet);
            }
        }

        return retVal;
    }

    /**
     * Wraps a model and role into a collection-type predicate that also consults the license
     * service.
     */
    private DevicePredicate createRadioTypeFilter(String model, String role) {
        return new CollectionTypePredicate(model, role, licenseService);
    }

    /**
     * Runs a scheduled collection using the plain radio builder and submits the results, logging a
     * status summary of the input devices; an empty result submits nothing, and exceptions are
     * logged.
     */
    void runDeviceCollection(SnmpCollector collector, CollectionSchedule schedule, List<Device> devices) {
        // TODO we should figure out if we really need to catch all exceptions here.
        try {
            logger.debug("BEGIN collection {}", collector.getName());
            List<Device> result = executeCollectionPipeline(collector.getCollectionId(), schedule, new CreatePnRadioFromContext(), devices, false);

            if (CollectionUtils.isEmpty(result)) {
                logger.debug("END collection {}; no results returned", collector.getName());
                return;

            }
            logger.debug("END collection {}; {}", collector.getName(), new SNMPStatusSummary(devices));

            submitCollectionData(result);
        } catch (Exception e) {
            logger.error("Error running collection {}", collector.getName(), e);
        }
    }

    /**
     * Runs the pipeline for the devices and converts each completed context into devices. A
     * context yields its own device unless it is a proxy, the proxy's remotes, and any
     * access-point remotes, endpoints and tail-end links. Returns null when no pipeline ran, and
     * an empty list when waiting is interrupted.
     */
    private List<Device> executeCollectionPipeline(String collectionId, CollectionSchedule schedule, Function<SnmpContext, Device> createRadioFunction, List<Device> deviceList, boolean useAlternateIP) {
        try {
            SnmpResults results = executeCollectionPipeline(collectionId, schedule, deviceList, useAlternateIP);

            if (results == null) return null;

            results.await();

            List<SnmpContext> deviceContextList = new ArrayList<>(results.getDevicesCompletedQ().size());
            // drainTo empties the completed queue into the local list, so the contexts are
            // consumed exactly once here.
            results.getDevicesCompletedQ().drainTo(deviceContextList);

            if (!deviceContextList.isEmpty()) {
                logger.debug("... completed SNMP data collection. Beginning topology creation: collection={}, numDevices={}",
                        collectionId, deviceContextList.size());
            }

            List<Device> devices = new ArrayList<>(deviceContextList.size());

            for (SnmpContext ctx : deviceContextList) {
                Device nextRadio = createRadioFunction.apply(ctx);
                boolean isProxy = BooleanUtils.isTrue((Boolean) ctx.get("isProxy"));

                if (nextRadio != null && !isProxy) {
                    devices.add(nextRadio);
                }

                // if it's a proxy, we've created a series of devices
                if (isProxy) {
                    devices.addAll(addCollectedDevices(ctx, "remotes"));
                }

                devices.addAll(addCollectedDevices(ctx, "apRemotes"));
                devices.addAll(addCollectedDevices(ctx, "apEndpoints"));
                devices.addAll(addCollectedDevices(ctx, "tailEndLinks"));
            }

            // One timestamp in epoch milliseconds, as a Double, is shared by every device from
            // this run.
            Double pollTime = (double) System.currentTimeMillis();

            // Devices with STATUS_OK get poll times and a success record for their IP; any other
            // status records a failure. Devices with no IP or no status leave the status history
            // untouched.
            for (Device device : devices) {
                SnmpStatus snmpStatus = device.getDataAsEnum(CoreDeviceData.SNMP_STATUS);
                if (snmpStatus == SnmpStatus.STATUS_OK) {
                    updatePollTime(collectionId, device, pollTime);
                }

                String ipAddress = device.getDataAsString(CoreDeviceData.IP_ADDRESS);
                if(ipAddress == null || snmpStatus == null) {
                    continue;
                }
                if (snmpStatus == SnmpStatus.STATUS_OK) {
                    authorizedDevicesStatus.addSuccess(ipAddress);
                } else {
                    authorizedDevicesStatus.addFailure(ipAddress);
                }
            }

            return devices;
        } catch (InterruptedException e) {
            logger.error("Error while executing collection {}", collectionId, e);
            return Collections.emptyList();
        }
    }

    /**
     * Returns the context's own list stored under the property, or an immutable empty list when
     * the property is missing or empty; the cast is unchecked, so a non-list value fails only when
     * read.
     */
    private List<Device> addCollectedDevices(SnmpContext ctx, String property) {
        List<Device> devices = (List<Device>) ctx.get(property);
        return (devices == null || devices.isEmpty())? Collections.emptyList(): devices;
    }

    /**
     * Maps every device to a host context using the current SNMP configuration, then builds a
     * pipeline for the collection id. The shared collection runner is pointed at that pipeline,
     * which runs, is waited on and is shut down before the results are returned. An empty or null
     * device list returns null without creating a pipeline.
     */
    private SnmpResults executeCollectionPipeline(String collectionId, CollectionSchedule schedule, List<Device> devices, boolean useAlternateIP) {
        if (CollectionUtils.isEmpty(devices)) return null;

        SnmpConfiguration snmpConfiguration = configurationService.retrieveConfiguration(SnmpConfiguration.class);
        List<SnmpContext> hostsContext = devices.stream()
                .map(new AuthorizedDeviceToContextMapper(snmpConfiguration, snmpDeviceService, collectionId, schedule, useAlternateIP))
                .collect(Collectors.toList());

        if (CollectionUtils.isEmpty(hostsContext)) {
            logger.debug("No eligible devices found, skipping collection");
            return null;
        }

        logger.info("BEGIN collection pipeline: {}, numDevices={}, totalDevices={}", collectionId, hostsContext.size(), devices.size());
        logger.debug("Creating collection pipeline...");
        SnmpCollectionPipeline collectionPipeline = snmpPipelineFactory.createCollectionPipeline(collectionId);

        logger.debug("... created collection pipeline... selecting active configuration");
        snmpCollectionRunner.setSnmpPipeline(collectionPipeline);
        // The host queue built from the contexts is what the pipeline draws its targets from, so
        // it must be initialized before execute.
        collectionPipeline.initialize(new SnmpHostQueue(hostsContext), snmpCollectionRunner);

        SnmpResults snmpResults = collectionPipeline.execute();

        // TODO why is the await not in the launch Collectors?
        if( snmpResults != null) {
            try {
                // An interrupt while waiting is only logged; the pipeline is still shut down below
                // and the partial results are returned.
                snmpResults.await();
            } catch (InterruptedException ex) {
                logger.info("wait for results interrupted", ex);
            }
        }
        collectionPipeline.shutdownNow();

        logger.info("END collection pipeline: {}, numDevices={}, totalDevices={}", collectionId, hostsContext.size(), devices.size());

        return snmpResults;
    }

    /**
     * Every successful poll sets the last poll time. Collection ids containing the case-sensitive
     * text "Configuration" also set the last configuration poll time.
     */
    private void updatePollTime(String collectionId, Device device, Double pollTime) {
        device.setData(CoreDeviceData.LAST_POLL_TIME, pollTime);
        if (collectionId.contains("Configuration")) {
            device.setData(CoreDeviceData.LAST_CONFIG_POLL_TIME, pollTime);
        }
    }

    /**
     * Availability is measured by ICMP only, with no SNMP polling.
     */
    void runAvailabilityCollection(SnmpCollector collector, List<Device> devices) {
        logger.info("BEGIN availability collection: {}", collector.getName());
        pingDevices(devices);
        logger.info("END availability collection: {}", collector.getName());
    }

    /**
     * Pings each distinct address once and submits availability observations. A device is pinged
     * at its proxy IP if it has one, otherwise at its own IP, and devices with neither are
     * skipped. When two devices share an address, the first one is kept; for a proxy the result is
     * later spread to every device behind it.
     */
    private void pingDevices(List<Device> devices) {
        Map<String, Device> ipsToPing = devices.stream()
                .map(d -> new AbstractMap.SimpleEntry<>(getPingIp(d), d))
                .filter(e -> e.getKey() != null)
                .collect(Collectors.toMap(AbstractMap.SimpleEntry::getKey, AbstractMap.SimpleEntry::getValue, (ip1, ip2) -> ip1));

        if (ipsToPing.isEmpty()) {
            logger.debug("No devices to ping");
            return;
        }

        // Uses the stored ICMP and ping-service configuration for this run; a null queue means no
        // results are read.
        ICMPResponseQueueInterface queue = icmpExecutor.pingHosts(ipsToPing.keySet(), new SnmpIcmpParameters(
                configurationService.retrieveConfiguration(IcmpConfiguration.class),
                configurationService.retrieveConfiguration(PingServiceConfiguration.class)
        ));

        if (queue != null) {
            while (queue.mightHaveNext()) {
                ICMPContext icmpContext = queue.next();
                // A null from next() while results are still expected is treated as a timeout. The
                // loop stops, and the hosts not yet read get no observation.
                if (icmpContext == null) {
                    logger.info("No ICMP result was found though results were expected. The ICMP timeout may need to be increased. {} {}",
                            queue.getNetStats(), queue.getCompletedICMPResponses());
                    return;
                }
                // Responses that carry an exception are skipped, so those devices keep their
                // previous availability.
                if (icmpContext.getException() == null) {
                    String ip = icmpContext.getHostAddress();
                    Device device = ipsToPing.get(ip);
                    processPingResult(device, icmpContext);
                }
            }
        }
    }

    private String getPingIp(Device device) {
        String proxyIp = device.getDataAsString(CoreDeviceData.PROXY_IP_ADDRESS);
        return proxyIp != null ? proxyIp : device.getDataAsString(CoreDeviceData.IP_ADDRESS);
    }

    /**
     * A device with a proxy IP has the result fanned out to all devices behind that proxy.
     * Otherwise a new Device holding only the id carries the ICMP fields, so only those fields are
     * submitted as observations.
     */
    private void processPingResult(Device device, ICMPContext icmpContext) {
        if (device.getDataAsString(CoreDeviceData.PROXY_IP_ADDRESS) != null) {
            addProxyIcmpResults(device, icmpContext);
            return;
        }

        Device d = new Device(device.getId());
        setICMPDetailsForRadio(d, icmpContext);
        deviceService.submitObservations(d);
    }

    /**
     * Reachable gives availability 100.0, available true and the measured response time.
     * Unreachable or a null context gives 0.0 and false, and no response time is written.
     */
    private void setICMPDetailsForRadio(Device device, ICMPContext icmpContext) {
        boolean isReachable = icmpContext != null && icmpContext.isReachableByIcmp();
        if (isReachable) {
            device.setData(CoreDeviceData.AVAILABILITY, 100.0);
            device.setData(CoreDeviceData.AVAILABLE, true);
            device.setData(CoreDeviceData.RESPONSE_TIME, icmpContext.getIcmpResponseTime());
        } else {
            device.setData(CoreDeviceData.AVAILABILITY, 0.0);
            device.setData(CoreDeviceData.AVAILABLE, false);
        }
    }

    /**
     * Every authorized device with the same proxy IP receives the identical ICMP result, each
     * submitted as its own observation with only its id set.
     */
    private void addProxyIcmpResults(Device proxy, ICMPContext icmpContext) {
        DevicePredicate predicate = PredicateBuilder.isEqualTo(CoreDeviceData.PROXY_IP_ADDRESS, proxy.getDataAsString(CoreDeviceData.PROXY_IP_ADDRESS));
        List<Device> devices = snmpDeviceService.getAuthorizedDevices(predicate);
        devices.forEach(d -> {
            Device device = new Device(d.getId());
            setICMPDetailsForRadio(device, icmpContext);
            deviceService.submitObservations(device);
        });
    }

    /**
     * Each device is sent to the device service as a full update, one at a time in list order.
     */
    private void submitCollectionData(List<Device> devices) {
        devices.forEach(d -> {
            deviceService.updateDevice(d);
        });
    }

    /**
     * Stops the routes first, then the ICMP executors, drops the interim discovery entries, and
     * stops the remaining subsystems. The device cache is unloaded last. The data service, host
     * monitoring and the SNMP runners are left for stop().
     */
    public void stopService() {
        logger.info("SNMP Service stopped");
        snmpServiceRoutes.stop();
        ManagedService.stop(icmpDiscoveryExecutor);
        ManagedService.stop(icmpExecutor);
        discoveryInterimResults.clear();
        ManagedService.stop(snmpTrapNotifier);
        ManagedService.stop(snmpTrapReceiver);
        ManagedService.stop(topologyLinkService);
        ManagedService.stop(deviceBackupManager);
        ManagedService.stop(licensedComponentService);
        ManagedService.stop(unitConversionService);
        ManagedService.stop(collectionSchedulerService);
        ManagedService.stop(jvmMonitoringService);
        ManagedService.stop(fileManagementService);
        snmpDeviceService.unloadDevices();
    }

    /**
     * Calls the parent stop first, then closes each SNMP runner in its own try block so one
     * failure does not keep the others open. After that it stops the data and host monitoring
     * services, and when a service id is set it records and sends NOT_RUNNING.
     */
    @Override
    public void stop() {
        super.stop();
        try {
            IOUtils.closeQuietly(snmpDiscoveryRunner);
        } catch (Exception e) {
            logger.debug("error stopping snmpDiscoveryRunner", e);
        }
        try {
            IOUtils.closeQuietly(snmpCollectionRunner);
        } catch (Exception e) {
            logger.debug("error stopping snmpCollectionRunner", e);
        }
        try {
            IOUtils.closeQuietly(snmpFirmwareRunner);
        } catch (Exception e) {
            logger.debug("error stopping snmpFirmwareRunner", e);
        }
        ManagedService.stop(deviceDataService);
        ManagedService.stop(hostMonitoringService);
        if (serviceId != null) {
            ManagedService.stopProcess(() -> updateServiceStatus(ServiceStatus.NOT_RUNNING));
            ManagedService.stopProcess(() -> sendServiceStatus(ServiceStatus.NOT_RUNNING));
        }
    }

    /**
     * Pairs the two lists built by executeAPCollection; updatedConfig stays null when no second
     * polling round ran.
     */
    protected class ApCollectionResults {
        // Access points to submit, with primary results merged with the results of the alternate attempt
        protected final List<Device> initialCollection;
        // Config collection results of the devices that were contacted on the alternate attempt
        private final List<Device> updatedConfig;

        public ApCollectionResults(List<Device> initialCollection, List<Device> updatedConfig) {
            this.initialCollection = initialCollection;
            this.updatedConfig = updatedConfig;
        }
    }

    /**
     * Selects devices for the second polling round by matching each stored device against the
     * primaries that failed with a backup set. The direction depends on which address was polled
     * first. Example: the backup is active and a failing result's IP equals the backup IP, so the
     * primary is repolled. The backup is inactive, the IPs match, and a backup IP exists, so the
     * backup is repolled.
     */
    private class DeviceFailingSNMPWithBackup implements DevicePredicate {
        private final Collection<Device> devicesFailingSNMPWithBackupDevice;

        public DeviceFailingSNMPWithBackup(Collection<Device> devicesFailingSNMP) {
            devicesFailingSNMPWithBackupDevice = devicesFailingSNMP;
        }

        @Override
        public boolean test(DeviceObject deviceObject) {
            // The cast assumes the streamed objects are Device instances; any other DeviceObject
            // throws ClassCastException.
            Device device = (Device) deviceObject;
            for (Device d : devicesFailingSNMPWithBackupDevice) {
                boolean backupAPWasPolled = snmpDeviceService.isBackupActive(device);
                boolean backupAPIPAddrExists = !StringUtils.isBlank((snmpDeviceService.getBackupIp(device)));
                String deviceIP = d.getDataAsString(CoreDeviceData.IP_ADDRESS);

                if (backupAPWasPolled) {
                    if (StringUtils.equals(deviceIP, snmpDeviceService.getBackupIp(device))) {
                        logger.info("Initial attempt (backup AP) failed ... adding device to repoll (primary AP) list");
                        return true;
                    }
                } else {
                    // A primary whose first attempt failed is repolled only when a backup IP is
                    // recorded; otherwise the method returns false at once, even if later entries
                    // could have matched.
                    if (StringUtils.equals(deviceIP, device.getDataAsString(CoreDeviceData.IP_ADDRESS))) {
                        if (backupAPIPAddrExists) {
                            logger.info("Initial attempt (to primary AP) failed ... backup IP address exists... adding device to repoll (backup AP) list");
                            return true;
                        } else {
                            logger.info("Initial attempt (to primary AP) failed ... backup IP address not present... omitting device from repoll list");
                            return false;
                        }
                    }
                }
            }

            // No failing result matched this device's address, so it is left out of the second
            // round.
            return false;
        }
    }
}

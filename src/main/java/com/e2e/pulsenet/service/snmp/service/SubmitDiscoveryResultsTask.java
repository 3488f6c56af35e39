/*
 * Reports the progress of one SNMP discovery to DiscoveryService and, once the discovery is
 * cancelled or appears stalled, turns the completed SNMP contexts into a final result. init must
 * run first, because it fixes requestId and the auto-discovery mode and submits a 0% result;
 * setPipelineResults also submits a result, so it must follow init. run is then invoked
 * repeatedly: each call either submits the current ICMP/SNMP percentages or cancels the task,
 * submits final results, shuts the runner down and notifies the listener. The final pass sorts
 * each context into ineligible, eligible (plus its remotes) or proxy devices, and auto-discovery
 * requests receive only the eligible devices.
 */
package com.e2e.pulsenet.service.snmp.service;

import com.e2e.pulsenet.service.snmp.model.DiscoveryRemote;
import com.e2e.stingray.common.net.NetStats;
import com.e2e.stingray.common.util.ListUtils;
import com.e2e.stingray.core.data.model.configuration.SnmpConfiguration;
import com.e2e.stingray.core.data.model.configuration.SnmpServiceConfiguration;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.device.DeviceObject;
import com.e2e.stingray.core.data.model.discovery.DiscoveryProblem;
import com.e2e.stingray.core.data.model.discovery.DiscoveryResult;
import com.e2e.stingray.core.data.model.discovery.SnmpAutoDiscoveryResult;
import com.e2e.stingray.core.data.model.discovery.SnmpDiscoveryRequest;
import com.e2e.stingray.core.data.model.discovery.SnmpDiscoveryResult;
import com.e2e.stingray.core.data.model.snmp.SnmpDiscoveryProblem;
import com.e2e.stingray.core.service.configuration.ConfigurationService;
import com.e2e.stingray.core.service.discovery.DiscoveryService;
import com.e2e.stingray.core.service.icmp.ICMPContext;
import com.e2e.stingray.core.service.icmp.ICMPResponseQueueInterface;
import com.e2e.stingray.core.service.task.Task;
import com.e2e.stingray.snmp.console.DiscoveryRunner;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.pipeline.SnmpResults;
import com.e2e.stingray.snmp.security.SnmpUser;
import com.e2e.stingray.snmp.service.SnmpDeviceService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Task to submit real-time progress updates of an SNMP discovery.
 * 
 * Progress updates are done via invoking the DiscoveryService interface.
 */
public class SubmitDiscoveryResultsTask implements Runnable {
    private static final Logger logger = LoggerFactory.getLogger(SubmitDiscoveryResultsTask.class);
    
    /**
     * Read in init for the SNMP enabler settings, and again on every run for the current SNMP
     * timeout, retry count and thread count.
     */
    @Inject
    private ConfigurationService configurationService;

    /**
     * Receives every result this task produces, through submit.
     */
    @Inject
    private DiscoveryService discoveryService;
    
    /**
     * Used only in the final pass, to list authorized devices and to check whether proxied devices
     * are already known.
     */
    @Inject
    private SnmpDeviceService snmpDeviceService;
    
    private String requestId;
    /**
     * True only when the request id is exactly "snmp"; this switches off interim progress
     * submissions and makes the final submission carry only eligible devices.
     */
    private boolean autoDiscoveryRequest;
    /**
     * Both counts are passed unchanged to the runner's stall check on every run.
     */
    private int numSnmpCredentials;
    private int numDevices;
    /**
     * These three stay false/0 unless the request names an SNMP enabler; together they go into the
     * stall check.
     */
    private boolean enableSnmp;
    private int sshTimeout;
    private int waitTime;

    private DiscoveryRunner discoveryRunner;

    /**
     * Source of the progress percentages, the eligible count and the queue of completed SNMP
     * contexts that the final pass drains.
     */
    private SnmpResults pipelineResults;

    /**
     * May stay null; run only cancels it when it has been set.
     */
    private Task task;

    /**
     * Must be set before run can reach the cancel/stall branch, because its finally block calls it
     * unconditionally.
     */
    private DiscoveryResultsTaskListener taskListener;

    /**
     * Set by markForCancellation and read at the start of the next run; nothing resets it apart
     * from init.
     */
    private boolean cancelDiscoveryFlag;

    /**
     * Must be called before the other setters and run, since it sets requestId and
     * autoDiscoveryRequest, which they depend on.
     */
    public void init(SnmpDiscoveryRequest request, Collection<SnmpUser> snmpUsers, int numDevices){
        this.requestId = request.getRequestId();
        this.autoDiscoveryRequest = requestId.equals("snmp");
        this.cancelDiscoveryFlag = false;
        
        if (!autoDiscoveryRequest) {
            // Publishes a 0% result straight away for non-auto requests, so the request is visible
            // before any pipeline results exist.
            submit(createDiscoveryResult(requestId, 0.0, 0.0, 0, false));
        }

        this.numSnmpCredentials = snmpUsers.size();
        this.numDevices = numDevices;
        
        // Only a request that names an SNMP enabler changes the stall inputs; the enabler name is
        // used as the key into the configured enablers map.
        if (request.getSnmpEnabler() != null) {
            enableSnmp = true;
            if (request.getSshTimeout() != null) {
                sshTimeout = request.getSshTimeout();
            }
            SnmpServiceConfiguration configuration = configurationService.retrieveConfiguration(
                    SnmpServiceConfiguration.class);
            SnmpServiceConfiguration.SnmpEnabler snmpEnabler = configuration.getSnmpEnablers().get(request.getSnmpEnabler());
            if (snmpEnabler.waitTime != null) {
                // The configured wait time is multiplied by 1000, so a value of 30 gives 30000;
                // without a value waitTime stays 0.
                waitTime = snmpEnabler.waitTime * 1000;
            }
        }
    }
    
    public void setDiscoveryRunner(DiscoveryRunner discoveryRunner) {
        this.discoveryRunner = discoveryRunner;
    }
    
    /**
     * Submits a progress result at once for non-auto requests, which reads the ICMP and SNMP
     * stats, so the given results must already carry both.
     */
    public void setPipelineResults(SnmpResults pipelineResults) {
        this.pipelineResults = pipelineResults;
        if (!autoDiscoveryRequest) {
            submit(createDiscoveryResult());
        }
    }
    
    public void setTask(Task task) {
        this.task = task;
    }
    
    public void setTaskListener(DiscoveryResultsTaskListener taskListener) {
        this.taskListener = taskListener;
    }
    
    /**
     * Each call re-reads the SNMP configuration, so timeout, retry and thread changes affect the
     * stall check while discovery runs.
     */
    public void run() {
        SnmpConfiguration snmpConfiguration = configurationService.retrieveConfiguration(SnmpConfiguration.class);
        // The stall decision belongs to the runner; this task passes it the current SNMP stats,
        // its counts, the enabler settings and the current time in milliseconds.
        boolean stall = discoveryRunner.isDiscoveryStalled(pipelineResults.getSnmpStats(), snmpConfiguration.getTimeout(), snmpConfiguration.getRetryCount(),
                numSnmpCredentials, numDevices, enableSnmp, sshTimeout, waitTime, snmpConfiguration.getNumThreads(), System.currentTimeMillis());

        if(cancelDiscoveryFlag || stall) {
            try {
                if (stall) {
                    // The state dump is built before submitFinalResults drains the completed
                    // queue, so it can still list the completed SNMP contexts.
                    logger.info("WARNING: discovery appears to be stalled (requestId={}) ... dumping discovery state\n{}",
                            requestId, getDiscoveryStateDump(pipelineResults.getIcmpStats(), pipelineResults.getSnmpStats()));
                }
                logger.info("discoverDevices(requestId={}) cancelDiscovery flag set: cancelling discovery and submitting final results",
                        requestId);
                if (task != null) {
                    task.cancel(false);
                }
                // Final results are gathered and submitted before the runner is shut down.
                submitFinalResults();
                discoveryRunner.shutdownNow();
            } finally {
                // Placed in finally so the listener learns the task is done even if cancelling,
                // submitting or shutting down throws.
                taskListener.taskCompleted(this);
            }
        } else {
            // Auto-discovery requests get no interim updates; they see only the final submission.
            if (!autoDiscoveryRequest) {
                submit(createDiscoveryResult());
            }
        }
    }

    /**
     * Starts both id lists empty so later code can add ids; devices are not set here.
     */
    public SnmpDiscoveryResult createDiscoveryResult(String requestId, double icmpProgress, double snmpProgress,
            int eligibleDeviceCount, boolean isCompleted) {
        SnmpDiscoveryResult result = new SnmpDiscoveryResult(requestId);
        result.setEligibleDevices(new ArrayList<String>());
        result.setIneligibleDevices(new ArrayList<String>());
        result.setIcmpProgress(icmpProgress);
        result.setSnmpProgress(snmpProgress);
        result.setEligibleDeviceCount(eligibleDeviceCount);
        result.setComplete(isCompleted);

        return result;
    }

    /**
     * Keeps only devices whose id appears in the eligible list, e.g. devices A, B, C with eligible
     * ids [A, C] give [A, C]; ineligible devices are dropped, and proxy devices stay because their
     * ids are also added as eligible.
     */
    public SnmpAutoDiscoveryResult createAutoDiscoveryResult(SnmpDiscoveryResult snmpDiscoveryResult) {
        Set<String> ids = new HashSet<>(snmpDiscoveryResult.getEligibleDevices());
        List<Device> devices = snmpDiscoveryResult.getDevices().stream().filter( d -> ids.contains(d.getId()) )
                .collect(Collectors.toList()); 

        SnmpAutoDiscoveryResult result = new SnmpAutoDiscoveryResult();
        result.setDevices(devices);

        return result;
    }

    public void submit(DiscoveryResult result) {
        discoveryService.addOrUpdateDiscoveryResult(result);
    }

    /**
     * Only sets the flag; the cancellation happens on the next run.
     */
    public void markForCancellation() {
        logger.info("discoverDevices(uuid={}) marking for cancellation", requestId);
        cancelDiscoveryFlag = true;
    }
    
    /**
     * Builds an incomplete result from the pipeline's current percentages and eligible count.
     */
    private SnmpDiscoveryResult createDiscoveryResult() {
        return createDiscoveryResult(requestId, pipelineResults.getIcmpStats().getPercentComplete(),
                            pipelineResults.getSnmpStats().getPercentComplete(),
                            pipelineResults.getEligibleDeviceCount(), false);
    }

    private void submitFinalResults() {
        logger.info("discoverDevices(requestId={}) BEGIN submitFinalResults ", requestId);
        Collection<SnmpContext> snmpResults = Lists.newArrayList();
        // drainTo empties the completed queue into a local list, so after this point the queue no
        // longer holds these contexts.
        pipelineResults.getDevicesCompletedQ().drainTo(snmpResults);

        Set<String> authorizedDevices = new HashSet<String>();
        for (Device device : snmpDeviceService.getAuthorizedDevices()) {
            // Devices whose model is in SnmpServiceImpl.DEVICE_TYPES_WITH_NON_UNIQUE_IP_MAP are
            // left out, so they will not be flagged DISCOVERY_MODIFIED below.
            if (!SnmpServiceImpl.DEVICE_TYPES_WITH_NON_UNIQUE_IP_MAP.contains(device.getDataAsString(CoreDeviceData.MODEL))) {
                authorizedDevices.add(device.getId());
            }
        }
        SnmpDiscoveryResult result = new SnmpDiscoveryResult(requestId);
        result.setEligibleDevices(new ArrayList<String>());
        result.setIneligibleDevices(new ArrayList<String>());
        
        // The checks run in a fixed order: an SNMP-reachable but unsupported context is ineligible
        // even if it is flagged as a proxy, because that test comes first.
        for (SnmpContext ctx : snmpResults) {
            boolean pingableButNonSnmpableDevices = ctx.isReachableByIcmp() && !ctx.isReachableBySnmp();
            boolean unsupportedSnmpableDevices = ctx.isReachableBySnmp() && !ctx.isDeviceSupported();
            // A missing or null "isProxy" value counts as false.
            boolean isProxy = BooleanUtils.isTrue((Boolean) ctx.get("isProxy"));
            
            if (unsupportedSnmpableDevices) {
                logger.warn("Unsupported SNMP device");
                processIneligibleDevice(createIneligibleDevice(ctx), result);
            } else if (pingableButNonSnmpableDevices) {
                logger.warn("Ineligible device which does not reply to SNMP, ip={}", ctx.getHostAddress());
                processIneligibleDevice(createIneligibleDevice(ctx), result);
            } else if (isProxy) {
                processProxyDevices(ctx, result);
            } else {
                String serial;
                // The serial is assigned inside the condition so the log line can report it;
                // either a blank serial or a blank host address makes the device ineligible.
                if (StringUtils.isBlank(serial = ctx.getAsString("discoveryDeviceSerial")) ||
                        StringUtils.isBlank(ctx.getHostAddress())) {
                    // catch SNMPable devices with no serialnumber or IP address
                    logger.warn("Ineligible device which either has no serial number or has no IP address (sn={}, ip={}",
                            serial, ctx.getHostAddress());
                    processIneligibleDevice(createIneligibleDevice(ctx), result);
                } else{
                    // The null is cast to String to pick the String overload, which then takes the
                    // device id from the context's serial number.
                    processEligibleDevice(ctx, createEligibleDevice(ctx, (String)null), authorizedDevices, result); 
                    // Remotes are processed after their parent and share its context, including
                    // any discovery problem on it.
                    processRemotes(ctx, authorizedDevices, result);
                }
            }

        }

        // The final result always reports both progress values as 100, whatever the stats logged
        // below show.
        double icmpProgress = 100.0;
        double snmpProgress = 100.0;

        logger.info("discoverDevices(requestId={}) IP search space (ICMP) (completed/total): {}/{}",
                requestId, pipelineResults.getIcmpStats().getHostsDone(), pipelineResults.getIcmpStats().getTotalHosts());
        logger.info("discoverDevices(requestId={}) IP search space (SNMP) (completed/total): {}/{}",
                requestId, pipelineResults.getSnmpStats().getHostsDone(), pipelineResults.getSnmpStats().getTotalHosts());
        logger.info("discoverDevices(requestId={}) ICMP = {}%, SNMP = {}%, devices (eligible/ineligible): {}/{}",
                requestId, icmpProgress, snmpProgress, pipelineResults.getEligibleDeviceCount(), result.getIneligibleDevices().size());

        result.setIcmpProgress(icmpProgress);
        result.setSnmpProgress(snmpProgress);
        result.setComplete(true);
        // The eligible count comes from the pipeline, not from the size of the eligible list built
        // above.
        result.setEligibleDeviceCount(pipelineResults.getEligibleDeviceCount());
        
        if (autoDiscoveryRequest) {
            // Auto-discovery submits only the filtered device list.
            submit(createAutoDiscoveryResult(result));
        } else {
            submit(result);
        }

        logger.debug("SUBMIT snmp result: (requestId={}); {}; {}; {}; {}; {}",
                requestId, result.getRequestId(), result.getIcmpProgress(), result.getSnmpProgress(), result.isComplete(),
                result.getEligibleDeviceCount());
        logger.info("discoverDevices(requestId={}) END submitFinalResults", requestId);
    }
    
    /**
     * Ineligible devices go into both the ineligible id list and the device list.
     */
    private void processIneligibleDevice(Device device, SnmpDiscoveryResult result) {
        result.getIneligibleDevices().add(device.getId());
        result.getDevices().add(device);
    }

    /**
     * The device is keyed by its IP address, not its serial number, so an ineligible device
     * without a serial still has an id.
     */
    private Device createIneligibleDevice(SnmpContext from) {
        String serialNumber = from.getAsString("discoveryDeviceSerial");
        String ipAddress = from.getHost().getHostAddress();
        
        Device device = new Device(ipAddress);
        device.setData(CoreDeviceData.SERIAL_NUMBER, serialNumber );
        device.setData(CoreDeviceData.IP_ADDRESS, ipAddress);
        device.setData(CoreDeviceData.MAC_ADDRESS, from.getAsString("discoveryDeviceMacAddress"));
        device.setData(CoreDeviceData.DESCRIPTION, from.getAsString("discoveryDeviceDescription"));
        device.setData(CoreDeviceData.DEVICE_CONTACT, from.getAsString("discoveryDeviceContact"));
        device.setData(CoreDeviceData.NAME, from.getAsString("discoveryDeviceName"));
        device.setData(CoreDeviceData.DEVICE_LOCATION, from.getAsString("discoveryDeviceLocation"));
        
        // The first failing check decides the problem: no SNMP reply, then unsupported device,
        // then a blank serial, then a blank IP; a device that passes all four gets no problem
        // data.
        DiscoveryProblem discoveryProblem = null;
        if (!from.isReachableBySnmp()) {
            discoveryProblem = SnmpDiscoveryProblem.NOT_REACHABLE_BY_SNMP;
        } else if (!from.isDeviceSupported()) {
            discoveryProblem = SnmpDiscoveryProblem.DISCOVERY_NOT_SUPPORTED;
        } else if( from.isReachableBySnmp() && from.isDeviceSupported() ) {
            if (StringUtils.isBlank(serialNumber)) {
                discoveryProblem = SnmpDiscoveryProblem.SERIAL_NUMBER_NOT_FOUND;
            } else if (StringUtils.isBlank(ipAddress)) {
                discoveryProblem = SnmpDiscoveryProblem.IP_ADDRESS_NOT_FOUND;
            }
        }
        
        if (discoveryProblem != null) {
            device.setData(CoreDeviceData.DISCOVERY_PROBLEMS, 
                    Collections.singletonList(discoveryProblem));
            // Logged only when a problem was found.
            logger.debug("Adding device to ineligibleDevicesList: {}", discoveryProblem.getMessage());
        }
        
        return device;
    }

    
    /**
     * Process the (maybe discovered, maybe existing) device. We evaluate the discoveryProblem
     * on the context (we'd rather not on a Device that might already be in the DB and therefore 
     * would have no problem, and we only want to report on the SNMP Discovery Result) and add it to 
     * the result. On completion:
     * 
     * 1)     Device in result.devices
     * 2)   a) Device *id* in result.ineligibleDevices if discoveryProblem is present
     *      b) Device *id* in result.eligibleDevices if discoveryProblem is absent 
     *      
     * @param ctx   SNMP input context used to evaluate the discovery problem
     * @param device   new or existing Device processed through the pipeline
     * @param authorizedDevices   existing devices in the database
     * @param result   discovery result. Gets updated with the outcome above.
     */
    private void processEligibleDevice(SnmpContext ctx, Device device, Set<String> authorizedDevices, SnmpDiscoveryResult result) {
        DiscoveryProblem discoveryProblem = (DiscoveryProblem) ctx.get("discoveryProblem");
        if (discoveryProblem != null) {
            device.setData(CoreDeviceData.DISCOVERY_PROBLEMS, Collections.singleton(discoveryProblem));
            result.getIneligibleDevices().add(device.getId());
        } else {
            // An eligible device that matches an authorized id is marked as modified instead of
            // new.
            if (authorizedDevices.contains(device.getId())) {
                device.setData(CoreDeviceData.DISCOVERY_MODIFIED, true);
            }
            result.getEligibleDevices().add(device.getId());
        }
        result.getDevices().add(device);
    }

    /**
     * Convert an SNMP context into a Device object.
     * 
     * This function could be called twice, for instance once for a monolithic device
     * and then again for each remote. If a device id is given it is used as the id of the
     * device; otherwise the serial number from the context is used.
     * 
     * @param from     the context from which to extract device values
     * @param deviceId optional id for the device
     * 
     * @return  Entity representing this snmp-discovered device
     */
    private Device createEligibleDevice(SnmpContext from, String deviceId) {
        // Without an explicit id, the serial number becomes the id, so two contexts with the same
        // serial give devices with the same id.
        String id = deviceId != null ? deviceId : from.getAsString("discoveryDeviceSerial");
        
        Device device = new Device(id);
        device.setData(CoreDeviceData.SERIAL_NUMBER, from.getAsString("discoveryDeviceSerial"));
        device.setData(CoreDeviceData.IS_SNMP_DEVICE, true);
        device.setData(CoreDeviceData.IP_ADDRESS, from.getHost().getHostAddress());
        device.setData(CoreDeviceData.DESCRIPTION, from.getAsString("discoveryDeviceDescription"));
        device.setData(CoreDeviceData.DEVICE_CONTACT, from.getAsString("discoveryDeviceContact"));
        device.setData(CoreDeviceData.NAME, from.getAsString("discoveryDeviceName"));
        device.setData(CoreDeviceData.DEVICE_LOCATION, from.getAsString("discoveryDeviceLocation"));
        device.setData(CoreDeviceData.MAC_ADDRESS, from.getAsString("discoveryDeviceMacAddress"));
        device.setData(CoreDeviceData.VENDOR, from.getAsString("discoveryDeviceVendor"));
        device.setData(CoreDeviceData.MODEL_DISPLAY_NAME, from.getAsString("discoveryDeviceModelDisplayString"));
        device.setData(CoreDeviceData.MODEL, from.getAsString("discoveryDeviceModel"));
        device.setData(CoreDeviceData.ROLE, from.getAsString("discoveryDeviceRole"));
        device.setData(CoreDeviceData.DEVICE_TYPE, from.getAsString("discoveryDeviceType"));
        // The first SNMP user in the context becomes the read credential; get(0) assumes the list
        // has at least one entry.
        SnmpUser snmpUser = from.getSnmpUsers().get(0);
        device.setData(CoreDeviceData.SNMP_CREDENTIAL, snmpUser.getId());
        device.setData(CoreDeviceData.SNMP_WRITE_CREDENTIAL,
                (from.getSnmpWriteUsers() != null && !from.getSnmpWriteUsers().isEmpty()) ? from.getSnmpWriteUsers().get(0).getId() : null);
        device.setData(CoreDeviceData.SNMP_PORT, from.getSnmpPort());
        device.setData(CoreDeviceData.SNMP_VERSION, from.getSnmpVersion());
        device.setData(CoreDeviceData.MANAGE_SERIALLY, from.get("discoveryManageSerially"));
        
        // Starts with an empty problem list; processEligibleDevice replaces it when the context
        // carries a problem.
        device.setData(CoreDeviceData.DISCOVERY_PROBLEMS, Collections.emptyList());
        return device;
    }
                
    /**
     * The composite key is the parent's MAC, "::" and the remote serial, e.g. MAC
     * "00:aa:bb:cc:dd:ee" and serial "R100" give "00:aa:bb:cc:dd:ee::R100".
     */
    private Device createEligibleDevice(SnmpContext ctx, DiscoveryRemote remote) {
        // A remote becomes its own device, keyed by the parent's MAC address and the remote's serial number
        String serialNumber = ctx.getAsString("discoveryDeviceMacAddress")
                + "::" + remote.getSerialNumber();
        
        // The shared parent fields (credentials, port, version, vendor, model, IP) come from the
        // parent context, and the fields below are then overridden.
        Device device = createEligibleDevice(ctx, serialNumber);
        
        // override with the remote's values, just for linked remotes
        device.setData(CoreDeviceData.SERIAL_NUMBER, serialNumber);
        // The MAC address field is also set to the composite key, not to a real MAC.
        device.setData(CoreDeviceData.MAC_ADDRESS, serialNumber);
        device.setData(CoreDeviceData.NAME, remote.getName());
        device.setData(CoreDeviceData.DEVICE_CONTACT, remote.getOwner());
        device.setData(CoreDeviceData.DEVICE_LOCATION, remote.getLocation());
        device.setData(CoreDeviceData.ROLE, "Remote");
        device.setData(CoreDeviceData.DESCRIPTION, "");
        
        return device;
    }
    
    /**
     * Every remote is passed through processEligibleDevice with the parent's context, so a
     * discovery problem on the parent marks each remote ineligible as well.
     */
    private void processRemotes(SnmpContext ctx, Set<String> authorizedDevices, SnmpDiscoveryResult result) {            

        List<DiscoveryRemote> discoveryRemotes = (List<DiscoveryRemote>)ctx.get("discoveryRemotes");

        // A missing or empty "discoveryRemotes" entry adds nothing.
        if (ListUtils.isNullOrEmpty(discoveryRemotes)) {
            return;
        }
        for(DiscoveryRemote remote : discoveryRemotes) {
            processEligibleDevice(ctx, createEligibleDevice(ctx, remote), authorizedDevices, result);
        }
    }

    /**
     * Proxy devices are listed as eligible without the discovery problem check or the authorized
     * check used for other devices.
     */
    private void processProxyDevices(SnmpContext ctx, SnmpDiscoveryResult result) {
        List<Device> devices = getProxyDevices(ctx);
        result.getDevices().addAll(devices);
        List<String> eligibleDevices = devices.stream().map(DeviceObject::getId).collect(Collectors.toList());
        result.getEligibleDevices().addAll(eligibleDevices);
    }

    /**
     * The Device objects are taken from the context's "remotes" list and changed in place; those
     * the device service already returns for their id are skipped.
     */
    private List<Device> getProxyDevices(SnmpContext ctx) {
        List<Device> remotes = (List<Device>) ctx.get("remotes");
        if (remotes == null) {
            return Collections.emptyList();
        }

        // filter out devices that can be pulled directly from device service
        List<Device> devices = remotes.stream().filter( d -> snmpDeviceService.getDevice(d.getId()) == null ).collect(Collectors.toList());
        devices.forEach(d -> {
            // Each proxied device records the proxy host's address and takes the proxy's SNMP
            // port, version and first credential.
            d.setData(CoreDeviceData.PROXY_IP_ADDRESS, ctx.getHostAddress());
            d.setData(CoreDeviceData.IS_SNMP_DEVICE, true);
            SnmpUser snmpUser = ctx.getSnmpUsers().get(0);
            d.setData(CoreDeviceData.SNMP_CREDENTIAL, snmpUser.getId());
            d.setData(CoreDeviceData.SNMP_PORT, ctx.getSnmpPort());
            d.setData(CoreDeviceData.SNMP_VERSION, ctx.getSnmpVersion());
        });
        
        return devices;
    }

    /**
     * Builds a multi-line log text of counters and per-host lists; it reads the completed SNMP
     * queue without removing entries, so it must run before that queue is drained.
     */
    private String getDiscoveryStateDump(NetStats icmpStats, NetStats snmpStats) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n-------- discovery state begin ------------\n");
        sb.append("ICMP state:  (responded/timed out/errored//total) --- ");
        sb.append(icmpStats.getHostsDone()).append("/");
        sb.append(icmpStats.getHostsTimedOut()).append("/");
        sb.append(icmpStats.getHostsThrewException()).append("//");
        sb.append(icmpStats.getTotalHosts()).append("\n");
        sb.append("SNMP state:  (responded/timed out/errored//total) --- ");
        sb.append(snmpStats.getHostsDone()).append("/");
        sb.append(snmpStats.getHostsTimedOut()).append("/");
        sb.append(snmpStats.getHostsThrewException()).append("//");
        sb.append(snmpStats.getTotalHosts()).append("\n");
        sb.append("Number of eligible devices found                  --- ");
        sb.append(pipelineResults.getEligibleDeviceCount()).append("\n");
        sb.append("Completed SNMP devices : ");
        sb.append(pipelineResults.getDevicesCompletedQ().size()).append("\n");
        // The ICMP figures below come from the runner's response queue, separate from the
        // icmpStats passed in.
        ICMPResponseQueueInterface icmpResponseQueue = discoveryRunner.getIcmpResponseQueue();
        NetStats netStats = icmpResponseQueue.getNetStats();
        // Pending ICMP hosts are total minus done, e.g. 254 total with 250 done gives 4.
        int notCompletedIcmp = netStats.getTotalHosts() - netStats.getHostsDone();
        sb.append("Devices not yet completed ICMP: ").append(notCompletedIcmp);
        sb.append("\nDevices not yet completed SNMP: ");
        sb.append(pipelineResults.getSnmpDownLatchCount());
        sb.append("\n");
        if (netStats.getHostsDone() > 0) {
            sb.append("Hosts completed ICMP: BEGIN list\n");
            Collection<ICMPContext> completedICMPResponses = icmpResponseQueue.getCompletedICMPResponses();
            // Iteration holds the collection's own lock so the list can be walked while responses
            // are still being added elsewhere.
            synchronized(completedICMPResponses) {
                for (ICMPContext ctx : completedICMPResponses) {
                    sb.append("Host:");
                    sb.append(ctx.getHostAddress()).append(",");
                    // An unreachable host is labelled "threw exception" when its context holds an
                    // exception, otherwise "not reachable".
                    sb.append(ctx.isReachableByIcmp() ? "reachable" : ctx.getException() == null ? "not reachable" : " threw exception");
                    sb.append("(time taken="+ ctx.getIcmpResponseTime());
                    sb.append(" ms)\n");
                }
            }
            sb.append("Hosts completed ICMP: END list\n");
        }
        BlockingQueue<SnmpContext> completedSnmpDevices = pipelineResults.getDevicesCompletedQ();
        if (completedSnmpDevices != null && !completedSnmpDevices.isEmpty()) {
            sb.append("Hosts completed SNMP: BEGIN list\n");
            for (SnmpContext ctx : completedSnmpDevices) {
                sb.append("Host:").append(ctx.getHostAddress());
                sb.append(", state:").append(ctx.getSnmpStatus());
                sb.append(", supported: ").append(ctx.isDeviceSupported());
                // Operation and credential details appear only for contexts that still have an
                // SNMP request.
                if (ctx.getSnmpRequest() != null) {
                    sb.append(", currentOp: ");
                    sb.append(ctx.getSnmpRequest().getCurrentOperation());
                    sb.append(", cred:");
                    sb.append(ctx.getSnmpRequest().getCurrentUser());
                    sb.append("\n");
                }
            }
            sb.append("Hosts completed SNMP: END list\n");
        }
        sb.append("-------- discovery state end ------------\n");
        return sb.toString();
    }
}

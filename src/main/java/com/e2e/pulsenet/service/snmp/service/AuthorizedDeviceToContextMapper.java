package com.e2e.pulsenet.service.snmp.service;

import com.e2e.stingray.common.util.ListUtils;
import com.e2e.stingray.core.data.model.collection.CollectionSchedule;
import com.e2e.stingray.core.data.model.configuration.SnmpConfiguration;
import com.e2e.stingray.core.data.model.data.Timestamp;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.networkinterface.NetworkInterface;
import com.e2e.stingray.core.data.model.snmp.SnmpAuthType;
import com.e2e.stingray.core.data.model.snmp.SnmpCommunity;
import com.e2e.stingray.core.data.model.snmp.SnmpPrivacyType;
import com.e2e.stingray.core.data.model.snmp.SnmpV3User;
import com.e2e.stingray.core.data.model.snmp.SnmpVersion;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.security.AuthProtocol;
import com.e2e.stingray.snmp.security.PrivProtocol;
import com.e2e.stingray.snmp.security.SnmpCommunityUser;
import com.e2e.stingray.snmp.security.SnmpSecureUser;
import com.e2e.stingray.snmp.security.SnmpUser;
import com.e2e.stingray.snmp.service.SnmpDeviceService;
import com.google.common.collect.Lists;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Create an {@link SnmpContext} for an authorized {@link Device}. Provides configuration information
 * for the pipeline, etc.
 */
public class AuthorizedDeviceToContextMapper implements Function<Device, SnmpContext> {

    /**
     * The mapper captures credentials, authorized MAC lookups and schedule settings once, and
     * every device it maps shares them.
     */
    private static final Logger logger = LoggerFactory.getLogger(AuthorizedDeviceToContextMapper.class);

    // configuration data
    private final SnmpDeviceService deviceService;

    private final List<SnmpCommunity> communities;
    private final List<SnmpV3User> users;
    private final Map<String, String> authorizedMACsByIp;
    private final String configName;
    private final boolean pollApRemotes;
    private final int pollApInterval;
    private final int forgiveMissedPolls;
    private final boolean useAlternateIP;
    private final Set<String> authorizedMacs;

    /**
     * A null schedule turns AP remote polling off, sets the poll interval to 0 and forgives 2
     * missed polls.
     */
    public AuthorizedDeviceToContextMapper(SnmpConfiguration snmpConfiguration, SnmpDeviceService deviceService, String configName, CollectionSchedule schedule, boolean useAlternateIP) {
        this.deviceService = deviceService;
        this.communities = snmpConfiguration.getCommunities();
        this.users = snmpConfiguration.getUsers();
        this.authorizedMACsByIp = deviceService.getAuthorizedMacsByIp();
        this.authorizedMacs = deviceService.getAuthorizedMacs();
        this.configName = configName;
        this.pollApRemotes = schedule != null && BooleanUtils.isTrue(schedule.isPollApRemotes());
        this.pollApInterval = schedule != null ? schedule.getPerformanceInterval() : 0;
        // By default two misses are forgiven, so a remote still follows its AP until three AP
        // intervals have passed.
        this.forgiveMissedPolls = schedule != null && schedule.getForgiveMissedPolls() != null ? schedule.getForgiveMissedPolls().intValue() : 2;
        this.useAlternateIP = useAlternateIP;
    }

    @Override
    public SnmpContext apply(final Device device) {
        // build context for this device
        SnmpContext ctx = null;

        // If the address is missing or cannot be resolved, no context is built and null is
        // returned, so callers must skip null results.
        try {
            // try to grab the IP address. If you can't grab it, it's entirely fruitless going any further
            final String deviceIp = getDeviceIp(device);
            // A missing address would resolve to the loopback address.
            if (StringUtils.isBlank(deviceIp)) {
                throw new UnknownHostException("no address");
            }
            ctx = new SnmpContext(InetAddress.getByName(deviceIp));
            final String role = device.getDataAsString(CoreDeviceData.ROLE);
            ctx.put("serialNumber", device.getDataAsString(CoreDeviceData.SERIAL_NUMBER));
            ctx.put("isBackupDevice", pollingBackupDevice(useAlternateIP, device));
            ctx.put("deviceMacAddress", device.getDataAsString(CoreDeviceData.MAC_ADDRESS));
            ctx.put("deviceIPAddress", device.getDataAsString(CoreDeviceData.IP_ADDRESS));
            ctx.put("backupDeviceMacAddress", deviceService.getBackupMac(device));
            ctx.put("backupDeviceIPAddress", deviceService.getBackupIp(device));
            ctx.put("deviceModel", device.getDataAsString(CoreDeviceData.MODEL));
            ctx.put("deviceRole", role);
            // The role check is exact and case-sensitive. Only "AccessPoint" marks an AP, here and
            // in setPollApRemotes.
            ctx.put("isAP", "AccessPoint".equals(role));
            // Any proxy address marks the device as proxied. getDeviceIp then polls the proxy
            // instead of the device or its backup.
            ctx.put("isProxy", device.getDataAsString(CoreDeviceData.PROXY_IP_ADDRESS) != null);
            ctx.put("pipelineConfiguration", configName);
            ctx.put("ifTypes", getIfTypes(device));
            ctx.put("pollApRemotes", setPollApRemotes(device, role));
            ctx.put("pollApInterval", pollApInterval);
            ctx.setAuthorizedMacsByIp(authorizedMACsByIp);
            ctx.setAuthorizedMacs(authorizedMacs);

            // Without a stored read credential, the context gets no read or write users and no
            // port or version.
            if (device.getDataAsString(CoreDeviceData.SNMP_CREDENTIAL) != null) {
                // Read and write users share the device's version and port; only the credential id
                // differs.
                ctx.setSnmpUsers(Lists.newArrayList(createSnmpUser(
                        device.getDataAsString(CoreDeviceData.SNMP_CREDENTIAL),
                        device.getDataAsEnum(CoreDeviceData.SNMP_VERSION),
                        device.getDataAsInteger(CoreDeviceData.SNMP_PORT))));

                ctx.setSnmpWriteUsers(Lists.newArrayList(createSnmpUser(
                        device.getDataAsString(CoreDeviceData.SNMP_WRITE_CREDENTIAL),
                        device.getDataAsEnum(CoreDeviceData.SNMP_VERSION),
                        device.getDataAsInteger(CoreDeviceData.SNMP_PORT))));

                ctx.setSnmpPort(device.getDataAsInteger(CoreDeviceData.SNMP_PORT));
                ctx.setSnmpVersion(device.getDataAsEnum(CoreDeviceData.SNMP_VERSION));
            }

            ctx.put("authDevice", device);

        } catch (UnknownHostException e) {
            logger.error("Unable to fetch IP address for authorized radio: {}", device.getDataAsString(CoreDeviceData.MAC_ADDRESS));
        }

        // ctx is null only when the address is missing or could not be resolved.
        if (ctx != null) {
            // The context is stored under its own key, so code that reads entries by key can reach
            // the context object itself.
            ctx.put("snmpContext", ctx);
        }

        return ctx;
    }

    /**
     * @return true if the backup device is to be polled: either the backup is active and no alternate IP
     *         was requested, or the backup is not active and the alternate IP was requested
     */
    private boolean pollingBackupDevice(boolean useAlternateIP, final Device device) {
        boolean isBackupActive = deviceService.isBackupActive(device);
        boolean attemptingBackupOnPrimaryFailing = useAlternateIP && !isBackupActive;
        boolean attemptingBackupOnFirstTry = !useAlternateIP && isBackupActive;
        // This is an exclusive-or: requesting the alternate IP flips whichever side is active. For
        // example, with the backup active and the alternate requested, the primary is polled.
        return attemptingBackupOnPrimaryFailing  || attemptingBackupOnFirstTry;
    }

    /**
     * @return the proxy IP if set, else the backup IP when polling the backup device, else the device IP
     */
    private String getDeviceIp(final Device device) {
        // A proxy address takes precedence over both the primary and the backup address.
        String proxyIpAddress = device.getDataAsString(CoreDeviceData.PROXY_IP_ADDRESS);
        if (proxyIpAddress != null) {
            return proxyIpAddress;
        }
        if (pollingBackupDevice(useAlternateIP, device)) {
            return deviceService.getBackupIp(device);
        }
        return device.getDataAsString(CoreDeviceData.IP_ADDRESS);
    }

    /**
     * Collects the distinct non-null DESCRIPTION values of the device's interfaces. The set is
     * empty when there are no interfaces.
     */
    private final Set<String> getIfTypes(final Device device) {
        final List<NetworkInterface> interfaces =
                device.getDataAsList(CoreDeviceData.NETWORK_INTERFACES);

        if (ListUtils.isNullOrEmpty(interfaces)) {
            return Collections.emptySet();
        }

        return interfaces.stream()
                .map(i -> i.getDataAsString(CoreDeviceData.DESCRIPTION))
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
    }

    /**
     * For V3, the credential must equal a configured user's id; for V1 and V2c, it must be one of
     * the configured community strings. Returns null when nothing matches or nothing is
     * configured. Any other version, null included, throws.
     */
    private SnmpUser createSnmpUser(final String snmpCredential,
            final SnmpVersion snmpVersion, final int snmpPort) {

        if (snmpVersion == SnmpVersion.V3) {
            if (users == null || users.isEmpty()) {
                return null;
            }

            final List<SnmpV3User> validUsers = users.stream()
                    .filter(u -> StringUtils.equals(u.getId(), snmpCredential))
                    .collect(Collectors.toList());

            // Only the first user with a matching id is used, because the loop returns on its
            // first pass.
            for (final SnmpV3User userInfo : validUsers) {
                final SnmpSecureUser user = new SnmpSecureUser(userInfo.getUserName(), snmpPort);

                // Privacy is applied only together with authentication, so a user without auth
                // never gets privacy settings.
                if (userInfo.getAuthType() != SnmpAuthType.NONE) {
                    user.setAuthPassPhrase(userInfo.getAuthPassword());
                    // The auth type name must equal an AuthProtocol constant name, or valueOf
                    // throws IllegalArgumentException.
                    user.setAuthProtocol(AuthProtocol.valueOf(userInfo.getAuthType().name()));

                    if (userInfo.getPrivacyType() != SnmpPrivacyType.NONE) {
                        user.setPrivPassPhrase(userInfo.getPrivacyPassword());
                        user.setPrivProtocol(PrivProtocol.get(userInfo.getPrivacyType()));
                    }
                }

                return user;
            }
        } else if (snmpVersion == SnmpVersion.V2c || snmpVersion == SnmpVersion.V1) {
            if (communities == null || communities.isEmpty()) {
                return null;
            }

            final List<String> communityStrings = communities
                    .stream()
                    .map(SnmpCommunity::getCommunity)
                    .collect(Collectors.toList());

            if (communityStrings.contains(snmpCredential)) {
                return new SnmpCommunityUser(snmpCredential,
                        snmpVersion == SnmpVersion.V1 ? SnmpVersion.V1 : SnmpVersion.V2c,
                                snmpPort);
            }
        } else {
            throw new IllegalArgumentException("Unknown SNMP version: " + snmpVersion);
        }

        return null;
    }

    /**
     * This function determines whether or not the SNMP pipeline is tasked to detect the endpoints
     * of an authorized remote. If the device is an Access Point, whether or not endpoints are to be detected
     * is configured in the schedule. For other radios, the endpoints are only detected if the AP was last
     * polled recently enough, i.e. within its last poll interval multiplied by the number of forgiven
     * missed polls plus one.
     *
     * @param device The device being examined
     * @param role The role of the device
     * @return {@code true} if the SNMP pipeline should update information regarding the remote's endpoints.
     */
    private boolean setPollApRemotes( final Device device, final String role) {
        // Access points take the scheduled setting. Every other role depends on how recently its
        // AP was polled.
        if ("AccessPoint".equals(role)) {
            return pollApRemotes;
        }
        final Long lastApPollTime = device.getDataAsLong(CoreDeviceData.LAST_AP_POLL_TIME);
        final Integer lastApPollInt = device.getDataAsInteger(CoreDeviceData.LAST_AP_POLL_INTERVAL);
        if (lastApPollTime != null && lastApPollInt != null) {
            // Converting the interval (in minutes) of when the AP was last polled to milliseconds and subtracting
            // that from the current time to determine whether or not information about the remote's
            // endpoints can be updated during this polling cycle.
            final long minPollTime = Timestamp.now().asEpochMillis() - (lastApPollInt * (forgiveMissedPolls + 1) * 60 * 1000);
            return lastApPollTime >= minPollTime;
        }
        // With no recorded AP poll time or interval, the remote's endpoints are not updated.
        return false;
    }
}

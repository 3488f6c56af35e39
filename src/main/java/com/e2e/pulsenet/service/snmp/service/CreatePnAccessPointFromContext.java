package com.e2e.pulsenet.service.snmp.service;

import com.e2e.pulsenet.service.snmp.endpoints.EndpointTopology;
import com.e2e.stingray.common.util.ListUtils;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.service.topology.TopologyService;
import com.e2e.stingray.snmp.model.EndpointEntry;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.service.SnmpDeviceService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Function that is used to generate an Access Point device based on the attributes out of the SnmpContext,
 * together with its recognized remotes and their endpoints.
 */
class CreatePnAccessPointFromContext extends CreatePnRadioFromContext {

    private final SnmpDeviceService deviceService;
    private final TopologyService topologyService;
    private final EndpointTopology endpointTopology;

    public CreatePnAccessPointFromContext(final SnmpDeviceService deviceService, final TopologyService topologyService, final EndpointTopology endpointTopology) {
        this.deviceService = deviceService;
        this.topologyService = topologyService;
        this.endpointTopology = endpointTopology;
    }

    /**
     * The AP itself comes from the script. Remotes and endpoints are derived only when the
     * context's "apRemotes" list is empty; a non-empty list is left as is and no endpoints are
     * built.
     */
    @Override
    public Device apply(final SnmpContext context) {
        final Device accessPoint = super.apply(context);
        List<Device> apRemotes = (List<Device>) context.get("apRemotes");
        // "apRemotes" must be present in the context, since a missing entry fails here.
        // setRemotesList replaces it there.
        if (apRemotes.isEmpty()) {
            apRemotes = setRemotesList(accessPoint, context);
            setEndpointsList(apRemotes, context);
        }
        return accessPoint;
    }

    /**
     * Create the device object representation for connections detected at the access point's remotes.
     *
     * @param apRemotes The representation of the access point's remotes as a list of devices. Nothing is
     *                  done if it is null or empty.
     * @param context containing the connection and other useful information for each of the endpoints that are
     *                being created. It will also hold the Devices representation of the endpoints based on the
     *                connections parsed from the SNMP poll operation.
     */
    private void setEndpointsList(final List<Device> apRemotes, final SnmpContext context) {
        if (ListUtils.isNullOrEmpty(apRemotes)) {
            return;
        }

        // Holds the remotes whose stale endpoint relationships were already cleared in this call.
        // Each remote is cleared once, before its first endpoint is connected.
        final Set<String> processedRemotes = new HashSet<>(apRemotes.size());

        final List<EndpointEntry> endpoints = (List<EndpointEntry>)context.get("endpoints");
        if (ListUtils.isNullOrEmpty(endpoints)) {
            return;
        }

        final List<Device> apEndpoints = new ArrayList<>();

        // Endpoints with unauthorized MACs are ignored entirely.
        for (final EndpointEntry endpointEntry : endpoints) {
            if (context.isMacAuthorized(endpointEntry.getMacAddress())) {
                // Finding the recognized remote that the endpoint parsed out of SNMP is connected to. Endpoints
                // whose remote is not one of the access point's remotes are skipped.
                final String upstreamRemoteMac = getUpstreamRemoteMAC(context, endpointEntry);
                final Device upstreamRemote = findDeviceWithMac(apRemotes, upstreamRemoteMac);
                if (upstreamRemote != null) {
                    // Need to verify whether or not we must remove pre-established relationships to the endpoints
                    if (!processedRemotes.contains(upstreamRemoteMac)) {
                        // The full endpoint list is passed, not just this remote's entries.
                        endpointTopology.removeStaleEndpointRelationships(upstreamRemoteMac, endpoints);

                        // record that we have verified the relationships of the remotes endpoints to prevent
                        // needing to perform the operation again in the future
                        processedRemotes.add(upstreamRemoteMac);
                    }

                    // Generate the relationship of the upstream device to its endpoint.
                    final Device endpoint =
                            endpointTopology.connectEndpointToRemote(upstreamRemote, endpointEntry, endpoints.size(), upstreamRemoteMac, context);
                    // A null result leaves the endpoint out of apEndpoints.
                    if (endpoint != null) {
                        // A recognized endpoint does not get associated with an access point unless it maps
                        // to a remote of the AP.
                        final Device apEndpoint = new Device(endpoint.getId());
                        // The AP-side copy carries only the id and PARENT, none of the endpoint's
                        // other data.
                        apEndpoint.setData( CoreDeviceData.PARENT, endpoint.getDataAsString(CoreDeviceData.PARENT));
                        apEndpoints.add(apEndpoint);
                    }
                }
            }
        }

        // bind the endpoints in the context ("from-the-perspective-of-the-access-point" form).
        context.put("apEndpoints", apEndpoints);
    }

    /**
     * Get the MAC of the remote that the endpoint entry (when parsing SNMP) is mapped to. Falls back to the
     * MAC of the device with the entry's remote IP address.
     *
     * @param context The current SNMP polling operation's context.
     * @param endpointEntry The entry the was parsed from an SNMP op.
     */
    private String getUpstreamRemoteMAC(final SnmpContext context, final EndpointEntry endpointEntry) {
        // A remote MAC on the entry wins. The IP lookup runs only when it is null and may itself
        // give null, which then matches only a remote that has no MAC.
        return Optional.ofNullable(endpointEntry.getRemoteMacAddress()).orElseGet(() -> context.getDeviceMacForIp(endpointEntry.getRemoteIpAddress()));
    }

    /**
     * Find a {@link Device} with the given mac in the provided device list
     *
     * @param deviceList the list of devices to search
     * @param mac the {@link String} to match against a device's {@link CoreDeviceData#MAC_ADDRESS} data
     * @return the first {@link Device} in the list with the mac {@link CoreDeviceData#MAC_ADDRESS} data,
     *         or {@code null} if there is none.
     */
    private Device findDeviceWithMac(final List<Device> deviceList, final String mac) {
        for (final Device currentDevice : deviceList) {
            if (StringUtils.equals(currentDevice.getDataAsString(CoreDeviceData.MAC_ADDRESS), mac)) {
                return currentDevice;
            }
        }
        return null;
    }

    /**
     * Create the Device objects representing remotes for an access point.
     *
     * @param accessPoint The access point device or {@code null}
     * @param context Snmp context
     * @return List<Device> or {@code null} if accessPoint is {@code null} or context has null remotes
     */
    private List<Device> setRemotesList(final Device accessPoint, final SnmpContext context) {
        final List<Device> remotes = (List<Device>) context.get("remotes");
        if (remotes == null || accessPoint == null ) {
            return null;
        }

        final List<Device> apRemotes = new ArrayList<>();
        for (final Device remote : remotes) {
            final String macAddress = remote.getDataAsString(CoreDeviceData.MAC_ADDRESS);
            // Only remotes known to the device service by MAC are kept.
            final Device authRemote = deviceService.getDeviceByMac(macAddress);

            // only if the remote was recognized, a remote object is created for them
            if (authRemote != null) {
                // The result takes the known device's id but the polled remote's data.
                final Device apRemote = new Device(authRemote.getId());
                apRemote.copyData(remote);
                apRemotes.add(apRemote);
            }
        }
        // "apRemotes" is overwritten even when the list comes out empty.
        context.put("apRemotes", apRemotes);
        return apRemotes;
    }
}

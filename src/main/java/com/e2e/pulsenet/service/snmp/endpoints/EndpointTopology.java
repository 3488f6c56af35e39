/*
 * Keeps an in-memory map from each endpoint entry to the remote currently chosen as its parent,
 * and stamps that parent's id on the endpoint device. Callers report an endpoint seen by a remote
 * through the public connectEndpointToRemote. The package-private overload decides under the write
 * lock whether the map changes, and only when it does is the endpoint device looked up by IP and
 * MAC and its PARENT set. removeStaleEndpointRelationships later drops entries whose remote no
 * longer lists the endpoint, using getEndpointsForRemote to build that remote's current set.
 */
package com.e2e.pulsenet.service.snmp.endpoints;

import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.snmp.model.EndpointEntry;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.service.SnmpDeviceService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Endpoint ethernet switch topology.
 *
 * Tracks which remote an endpoint is connected to.
 *
 * If multiple upstream Remotes report the same Endpoint, the remote with the smallest endpoint table,
 * perceived to be furthest downstream, is chosen as parent. An existing parent is only replaced by such
 * a remote, or when the previous parent is no longer authorized.
 */
@ApplicationScoped
public class EndpointTopology {
    private static final Logger logger = LoggerFactory.getLogger(EndpointTopology.class);

    @Inject
    private SnmpDeviceService snmpDeviceService;

    /**
     * Keyed by the endpoint entry, so each endpoint has at most one parent; choosing a new parent
     * overwrites the value. Every shown access holds the write lock.
     */
    final Map<EndpointEntry, RemoteEntry> endpointToRemoteMap = new HashMap<>();
    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Returns the endpoint device whose PARENT was just set, or null when the parent did not
     * change or no device matches the endpoint's IP and MAC.
     */
    public Device connectEndpointToRemote(Device upstreamRemote, EndpointEntry endpointEntry, int endpointTableSize, String remoteMac, SnmpContext context) {
        if (connectEndpointToRemote(endpointEntry, endpointTableSize, remoteMac, context)) {
            Device endpoint = snmpDeviceService.getDeviceByIpAndMac(endpointEntry.getIpAddress(), endpointEntry.getMacAddress());
            if (endpoint != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Connecting " + endpointEntry.getMacAddress() + " to " + remoteMac);
                }

                endpoint.setData(CoreDeviceData.PARENT, upstreamRemote.getId());
                return endpoint;
            }
        }
        return null;
    }

    /**
     * Returns true only when a new RemoteEntry was stored for this endpoint; endpoints unknown by
     * MAC, or known with role Remote, are skipped and never enter the map.
     */
    boolean connectEndpointToRemote(EndpointEntry endpointEntry, int endpointTableSize, String remoteMac, SnmpContext context) {
        Device authorizedDevice = snmpDeviceService.getDeviceByMac(endpointEntry.getMacAddress());
        if (authorizedDevice != null && !"Remote".equals(authorizedDevice.getDataAsString(CoreDeviceData.ROLE))) {

            // The parent is read and replaced under one write lock, so two remotes reporting the
            // endpoint at once are compared one after the other.
            RemoteEntry previousParent;
            lock.writeLock().lock();
            try {
                previousParent = endpointToRemoteMap.get(endpointEntry);

                // Example: the first report, from remote A with 10 endpoints, stores A/10 and
                // returns true.
                if (previousParent == null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("No previous parent, adding entry " + endpointEntry + " remoteMac=" + remoteMac + " endpointTableSize=" + endpointTableSize);
                    }
                    addTopologyEntry(endpointEntry, remoteMac, endpointTableSize);
                    return true;

                } else if (endpointTableSize <= previousParent.endpointTableSize && !remoteMac.equals(previousParent.remoteMac)) {
                    // Ties count: a different remote with an equal or smaller table wins, so A/10
                    // is replaced by B/4 or by B/10.
                    if (logger.isDebugEnabled()) {
                        logger.debug("Found a smaller endpoint table size attaching to remote " +
                                "which is perceived to be further downstream than the last parent " + endpointEntry
                                + " remoteMac=" + remoteMac + " endpointTableSize=" + endpointTableSize);
                    }
                    addTopologyEntry(endpointEntry, remoteMac, endpointTableSize);
                    return true;

                } else if (remoteMac.equals(previousParent.remoteMac)) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Same parent found, updating the number of endpoints " +
                                "endpointTableSize=" + endpointTableSize);
                    }
                    // A repeat report from the same remote only refreshes its table size in place
                    // and returns false, so the caller leaves PARENT alone.
                    previousParent.endpointTableSize = endpointTableSize;

                } else if (!context.isMacAuthorized(previousParent.remoteMac)) {
                    // A larger table from another remote wins only if the current parent's MAC is
                    // no longer authorized; for example, with B/4 stored, C/12 replaces it only
                    // when B is unauthorized, otherwise false is returned.
                    if (logger.isDebugEnabled()) {
                        logger.debug("Previous Remote " + previousParent.remoteMac + " is not authorized, adding new parent entry " + endpointEntry + " remoteMac=" + remoteMac + " endpointTableSize=" + endpointTableSize);
                    }
                    addTopologyEntry(endpointEntry, remoteMac, endpointTableSize);
                    return true;
                }
            } finally {
                lock.writeLock().unlock();
            }
        }
        return false;
    }

    private RemoteEntry addTopologyEntry(EndpointEntry endpointEntry, String remoteMac, int endpointTableSize) {
        return addTopologyEntry(endpointEntry, new RemoteEntry(remoteMac, endpointTableSize, endpointEntry));
    }

    /**
     * This runs while connectEndpointToRemote already holds the write lock, which works because
     * ReentrantReadWriteLock lets the holding thread acquire its write lock again.
     */
    private RemoteEntry addTopologyEntry(EndpointEntry endpointEntry, RemoteEntry topologyEntry) {
        lock.writeLock().lock();
        try {
            return endpointToRemoteMap.put(endpointEntry, topologyEntry);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Removes each entry parented to remoteMac whose endpoint is absent from that remote's current
     * set, leaving other remotes' entries alone; removing through the values iterator deletes the
     * whole map entry.
     */
    public void removeStaleEndpointRelationships(String remoteMac, List<EndpointEntry> allApEndpoints) {
        Set<EndpointEntry> endpointEntries = getEndpointsForRemote(remoteMac, allApEndpoints);

        lock.writeLock().lock();
        try {
            for (Iterator<RemoteEntry> iter = endpointToRemoteMap.values().iterator(); iter.hasNext(); ) {
                RemoteEntry remoteEntry = iter.next();
                if (remoteEntry.remoteMac.equals(remoteMac) && (!endpointEntries.contains(remoteEntry.endpointEntry))) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Removing stale entry " + remoteEntry.endpointEntry);
                    }
                    iter.remove();
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    Set<EndpointEntry> getEndpointsForRemote(String remoteMac, List<EndpointEntry> endpointEntryList) {
        // Starts from all entries and drops those tagged with a different remote MAC, while
        // untagged (null) entries are kept for every remote. Example: for remote A, entries tagged
        // A, tagged B and untagged leave A and untagged.
        Set<EndpointEntry> endpointEntries = new HashSet<>(endpointEntryList);
        for (EndpointEntry endpointEntry : endpointEntryList) {
            if (endpointEntry.getRemoteMacAddress() != null) {
                if (!endpointEntry.getRemoteMacAddress().equals(remoteMac)) {
                    endpointEntries.remove(endpointEntry);
                }
            }
        }
        return endpointEntries;
    }

    class RemoteEntry {
        final String remoteMac;
        final EndpointEntry endpointEntry;
        int endpointTableSize;

        public RemoteEntry(String remoteMac, int endpointTableSize, EndpointEntry endpointEntry) {
            this.remoteMac = remoteMac;
            this.endpointTableSize = endpointTableSize;
            this.endpointEntry = endpointEntry;
        }

        /**
         * Equality and hash use only remoteMac, so entries for different endpoints under the same
         * remote compare equal, and the mutable table size plays no part.
         */
        @Override
        public int hashCode() {
            return remoteMac.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj instanceof RemoteEntry) {
                return remoteMac.equals(((RemoteEntry) obj).remoteMac);
            }
            return false;
        }

        @Override
        public String toString() {
            return "ParentEntry [remoteMac=" + remoteMac + ", endpointTableSize=" + endpointTableSize + "]";
        }
    }
}

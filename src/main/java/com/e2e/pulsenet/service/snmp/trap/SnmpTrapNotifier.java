/*
 * Turns SNMP trap notification events into outgoing SnmpTrap objects and sends them in batches
 * from an in-memory queue. onSnmpTrapNotificationEvent builds each trap from the stored
 * SnmpTrapConfiguration (target IPs, enterprise OID) plus one variable binding per entry in
 * trapOids, then appends it to trapQueue. A task scheduled in startService runs sendSnmpTraps once
 * a minute and drains the queue. trapQueue is shared between the event callers and that task and
 * is guarded by trapLock. stopService stops the routes and cancels the task.
 */
package com.e2e.pulsenet.service.snmp.trap;

import com.e2e.pulsenet.service.snmp.integration.SnmpTrapNotifierRoute;
import com.e2e.pulsenet.service.snmp.integration.SnmpTrapNotifierRoutes;
import com.e2e.stingray.common.util.ListUtils;
import com.e2e.stingray.core.data.model.configuration.SnmpTrapConfiguration;
import com.e2e.stingray.core.data.model.event.CoreEventData;
import com.e2e.stingray.core.data.model.notification.SnmpTrapNotificationEvent;
import com.e2e.stingray.core.data.model.rule.EventSeverity;
import com.e2e.stingray.core.data.model.schedule.ScheduleTimeUnit;
import com.e2e.stingray.core.service.ServiceException;
import com.e2e.stingray.core.service.configuration.ConfigurationService;
import com.e2e.stingray.core.service.service.AbstractManagedService;
import com.e2e.stingray.core.service.task.Task;
import com.e2e.stingray.core.service.task.TaskService;
import com.e2e.stingray.snmp.trap.SnmpTrap;
import com.e2e.stingray.snmp.trap.SnmpTrapOid;
import com.e2e.stingray.snmp.trap.SnmpTrapService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

@ApplicationScoped
public class SnmpTrapNotifier extends AbstractManagedService {

    private static final Logger logger = LoggerFactory.getLogger(SnmpTrapNotifier.class);

    /**
     * Used as both the initial delay and the period of the send task, in milliseconds.
     */
    private static final long CHECK_TRAP_FREQ = 60000L; // 1 min
    /**
     * Limits how long one drain pass keeps sending, in milliseconds. The clock is checked only
     * before each trap, so one slow send can push a pass past this limit.
     */
    private static final int TRAP_QUEUE_TIMEOUT = 5000; // 5 seconds
    /**
     * Number of newest entries that are kept for retry when their send fails. A failed trap older
     * than this tail is dropped.
     */
    private static final int TRAP_QUEUE_MAX_SIZE = 100;

    @Inject private ConfigurationService configurationService;
    @Inject private SnmpTrapService snmpTrapService;
    @Inject private TaskService taskService;

    @Inject @SnmpTrapNotifierRoute private SnmpTrapNotifierRoutes snmpTrapNotifierRoutes;

    /**
     * Only touched while trapLock is held. Iterator removal in sendSnmpTraps drops entries from
     * the middle of this list.
     */
    private final List<SnmpTrap> trapQueue = new LinkedList<>();
    private final Lock trapLock = new ReentrantLock();

    private Task task;

    /**
     * The order of this array sets the order of the variable bindings in every trap.
     */
    private SnmpTrapOid[] trapOids = new SnmpTrapOid[] { SnmpTrapOid.MESSAGE, SnmpTrapOid.OBJECT_IP,
            SnmpTrapOid.OBJECT_SERIAL, SnmpTrapOid.SERVICE, SnmpTrapOid.RULE, SnmpTrapOid.OBJECT_ID,
            SnmpTrapOid.OBJECT_NAME, SnmpTrapOid.SEVERITY, SnmpTrapOid.HOST_NAME, SnmpTrapOid.HOST_IP,
            SnmpTrapOid.URL, SnmpTrapOid.DATE_TIME };

    @Override
    public void startService() {
        logger.info("Snmp Trap Notifier started");

        try {
            snmpTrapNotifierRoutes.start();

            // The handle is kept so stopService can cancel this task.
            task = taskService.scheduleAtFixedRate(this::sendSnmpTraps, CHECK_TRAP_FREQ, CHECK_TRAP_FREQ,
                    ScheduleTimeUnit.MILLISECONDS);

        } catch (Exception e) {
            throw new ServiceException("Could not start Snmp Trap Notifier", e);
        }
    }

    public void onSnmpTrapNotificationEvent(SnmpTrapNotificationEvent event) {
        logger.debug("handle notification event");

        // A null result means the configuration is missing or has no target IPs, and the event is
        // dropped.
        SnmpTrap trap = buildSnmpTrap(event);
        if (trap != null) {
            addTrap(trap);
        }
    }

    private void addTrap(SnmpTrap trap) {
        // lock() blocks, unlike the tryLock in sendSnmpTraps. A caller waits out a running send
        // pass (about 5 seconds at most, plus one slow send) rather than losing its trap.
        trapLock.lock();
        try {
            trapQueue.add(trap);

            logger.debug("added trap {} to the queue", trap);

        } finally {
            trapLock.unlock();
        }
    }

    private SnmpTrap buildSnmpTrap(SnmpTrapNotificationEvent event) {
        // The configuration is read for each event, so an edit takes effect on the next event.
        SnmpTrapConfiguration configuration = configurationService.retrieveConfiguration(SnmpTrapConfiguration.class);
        if (configuration == null) {
            logger.info("SNMP trap configuration not found... trap not sent");
            return null;
        }

        if (ListUtils.isNullOrEmpty(configuration.getIpAddresses())) {
            logger.info("No target IPs have been defined in the SNMP trap configuration... trap not sent");
            return null;
        }

        // The list is copied, so a queued trap keeps the targets that were configured when it was
        // built.
        List<String> targets = new ArrayList<>(configuration.getIpAddresses());
        List<VariableBinding> variables = getVariables(configuration.getEnterpriseOid(), event);
        // isTrue maps a missing (null) CLEARED flag to false.
        boolean cleared = BooleanUtils.isTrue(event.getDataAsBoolean(CoreEventData.CLEARED));

        return new SnmpTrap(targets, variables, cleared);
    }

    private List<VariableBinding> getVariables(String enterpriseOid, SnmpTrapNotificationEvent event) {
        List<VariableBinding> variables = new ArrayList<>(trapOids.length);

        for (SnmpTrapOid trapOid : trapOids) {
            OID oid = new OID(trapOid.getOid(enterpriseOid));
            String value = getOidValue(trapOid, event);
            // A missing value becomes an empty string, so every trap carries a binding for every
            // entry in trapOids.
            if (value == null) {
                value = "";
            }

            variables.add(new VariableBinding(oid, new OctetString(value)));
        }

        return variables;
    }

    private String getOidValue(SnmpTrapOid oid, SnmpTrapNotificationEvent event) {
        switch (oid) {
            case OBJECT_ID:
                return event.getObjectId();

            case SEVERITY:
                return event.getSeverity().toString();

            case DATE_TIME:
                return event.getTimestamp().asDate().toString();

            case MESSAGE:
                // A NORMAL event with a non-empty SUMMARY sends the summary. Every other case
                // sends MESSAGE, which may be null and then becomes an empty string.
                if (event.getSeverity() == EventSeverity.NORMAL
                        && StringUtils.isNotEmpty(event.getDataAsString(CoreEventData.SUMMARY))) {
                    // Return summary (instead of message) for Normal events.
                    return event.getDataAsString(CoreEventData.SUMMARY);
                }
                return event.getDataAsString(CoreEventData.MESSAGE);

            default:
                // Each remaining OID reads the event data key given by its getData().
                return event.getDataAsString(oid.getData());
        }
    }

    private void sendSnmpTraps() {
        logger.debug("send snmp traps");

        try {
            // Only go ahead if we are able to lock the queue
            if (!trapLock.tryLock()) {
                // The cycle is skipped if addTrap holds the lock. Queued traps wait for the next
                // run, one minute later.
                return;
            }

            try {
                // Keep some items in the trap queue in case sending SNMP trap fails
                // They will be sent on the next cycle
                final int itemsToRemove = trapQueue.size() - TRAP_QUEUE_MAX_SIZE;

                // Only allow sending for a time frame to prevent long locking scenarios
                final long startTime = System.currentTimeMillis();
                final long endTime = startTime + TRAP_QUEUE_TIMEOUT;
                final Iterator<SnmpTrap> iter = trapQueue.iterator();
                int i = 0;
                // Traps not reached before endTime stay queued, untouched, for the next cycle.
                while (iter.hasNext() && System.currentTimeMillis() <= endTime) {
                    SnmpTrap trap = iter.next();

                    boolean sent = snmpTrapService.sendTrap(trap);
                    logger.debug("sending trap {}", trap);

                    // If we couldn't send the trap and the trap is in the LAST "TRAP_QUEUE_MAX_SIZE" or less
                    // to be removed then it will stay in the queue for the next cycle
                    if (!sent && i >= itemsToRemove) {
                        logger.debug("could not send trap, will keep in queue and try again later");
                    } else {
                        // A trap is removed here if it was sent, or if it failed but lies outside
                        // the newest TRAP_QUEUE_MAX_SIZE entries.
                        iter.remove();
                        logger.debug("removed trap from queue [{}]; sent={}; size={}", trap, sent, trapQueue.size());
                    }
                    // i counts every visited trap, kept or removed, so it is the trap's position
                    // in the queue at the start of the pass.
                    i++;
                }

            } finally {
                trapLock.unlock();
            }

        } catch (Throwable t) {
            // Throwable is caught, so any failure is logged here and does not propagate out of the
            // scheduled task. The inner finally has already released the lock.
            logger.error("Exception while sending traps", t);
        }
    }

    @Override
    public void stopService() {
        logger.debug("Snmp Trap Notifier stopped");

        // Traps still in the queue are not sent by this method.
        snmpTrapNotifierRoutes.stop();
        taskService.cancelTask(task);
    }
}

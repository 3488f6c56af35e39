/*
 * Defines named handle types for several device families, each pairing a network interface handler
 * class with the ordered list of property handlers to run for it. Every family has a configuration
 * and a performance constant that share one handler class and differ only in their property lists.
 * The constants are constructed first, and the static block then assigns each one's inherited
 * propertyHandlers field, so the lists are in place only once class initialization has finished.
 * The family-specific interface type handlers are mixed into those lists alongside property
 * handlers such as IANA_TYPE and MTU that this class inherits.
 */
package com.e2e.pulsenet.service.snmp.networkinterface;

import com.e2e.stingray.snmp.networkinterface.AbstractNetworkInterfaceHandleType;
import com.e2e.stingray.snmp.networkinterface.CommonNetworkInterfaceHandler;
import com.e2e.stingray.snmp.networkinterface.NetworkInterfaceHandler;
import com.e2e.stingray.snmp.networkinterface.NetworkInterfacePropertyHandler;

import java.util.Arrays;

/**
 * Each public constant is a distinct object, even where two of them share a handler class, so a
 * caller can only tell them apart by reference.
 */
public class NetworkInterfaceHandleType extends AbstractNetworkInterfaceHandleType {
	/**
	 * Mercury configuration collects identity and link settings plus IS_BACKUP; its list is
	 * assigned in the static block below.
	 */
	public final static NetworkInterfaceHandleType MERCURY_CONFIGURATION = new NetworkInterfaceHandleType(
			MercuryNetworkInterfaceHandler.class);

	public final static NetworkInterfaceHandleType MERCURY_PERFORMANCE = new NetworkInterfaceHandleType(
			MercuryNetworkInterfaceHandler.class);

	/**
	 * INET uses its own handler class, and its performance list below is the only one that leaves
	 * out the non-unicast packet rates.
	 */
	public final static NetworkInterfaceHandleType INET_CONFIGURATION = new NetworkInterfaceHandleType(
			InetNetworkInterfaceHandler.class);

	public final static NetworkInterfaceHandleType INET_PERFORMANCE = new NetworkInterfaceHandleType(
			InetNetworkInterfaceHandler.class);

	/**
	 * ENTRANET, INTREPID and TD220X all reuse CommonNetworkInterfaceHandler, so they differ only
	 * by their property lists.
	 */
	public final static NetworkInterfaceHandleType ENTRANET_CONFIGURATION = new NetworkInterfaceHandleType(
			CommonNetworkInterfaceHandler.class);

	public final static NetworkInterfaceHandleType ENTRANET_PERFORMANCE = new NetworkInterfaceHandleType(
			CommonNetworkInterfaceHandler.class);

	public final static NetworkInterfaceHandleType INTREPID_CONFIGURATION = new NetworkInterfaceHandleType(
			CommonNetworkInterfaceHandler.class);

	public final static NetworkInterfaceHandleType INTREPID_PERFORMANCE = new NetworkInterfaceHandleType(
			CommonNetworkInterfaceHandler.class);

	/**
	 * ITRON configuration gets the shortest list here: only MTU and the interface type.
	 */
	public final static NetworkInterfaceHandleType ITRON_CONFIGURATION = new NetworkInterfaceHandleType(
			ItronNetworkInterfaceHandler.class);
	
	public final static NetworkInterfaceHandleType ITRON_PERFORMANCE = new NetworkInterfaceHandleType(
			ItronNetworkInterfaceHandler.class);
	
	/**
	 * WIYZ has its own handler class, whose override selects interfaces by their description.
	 */
	public final static NetworkInterfaceHandleType WIYZ_CONFIGURATION = new NetworkInterfaceHandleType(
			WiyzNetworkInterfaceHandler.class);
	
	public final static NetworkInterfaceHandleType WIYZ_PERFORMANCE = new NetworkInterfaceHandleType(
			WiyzNetworkInterfaceHandler.class);
	
	public final static NetworkInterfaceHandleType TD220X_CONFIGURATION = new NetworkInterfaceHandleType(
			CommonNetworkInterfaceHandler.class);
	
	public final static NetworkInterfaceHandleType TD220X_PERFORMANCE = new NetworkInterfaceHandleType(
			CommonNetworkInterfaceHandler.class);

	/**
	 * Each family's interface type handler is one shared instance. These fields sit above the
	 * static block because Java runs static initializers in textual order, and reading them there
	 * before their declaration would be an illegal forward reference.
	 */
	static final NetworkInterfacePropertyHandler MERCURY_INTERFACE_TYPE = new MercuryInterfaceTypeHandler();

	static final NetworkInterfacePropertyHandler INET_INTERFACE_TYPE = new InetInterfaceTypeHandler();

	static final NetworkInterfacePropertyHandler ENTRANET_INTERFACE_TYPE = new EntraNetInterfaceTypeHandler();

	static final NetworkInterfacePropertyHandler INTREPID_INTERFACE_TYPE = new IntrepidInterfaceTypeHandler();
	
	static final NetworkInterfacePropertyHandler ITRON_INTERFACE_TYPE = new ItronInterfaceTypeHandler();
	
	static final NetworkInterfacePropertyHandler WIYZ_INTERFACE_TYPE = new WiYZInterfaceTypeHandler();
	
	static final NetworkInterfacePropertyHandler TD220X_INTERFACE_TYPE = new TD220XInterfaceTypeHandler();

	static {
		// Configuration
		MERCURY_CONFIGURATION.propertyHandlers = Arrays.asList(IANA_TYPE, MTU,
				SPEED, ADMIN_STATUS, IS_BACKUP, MERCURY_INTERFACE_TYPE);

		// Performance
		MERCURY_PERFORMANCE.propertyHandlers = Arrays.asList(ADMIN_STATUS,
				OPER_STATUS, AVAILABILITY, IN_OCTETS_RATE, OUT_OCTETS_RATE,
				IN_NUCAST_PKTS_RATE, OUT_NUCAST_PKTS_RATE, IN_ERRORS_RATE,
				OUT_ERRORS_RATE, IN_DISCARDS_RATE, OUT_DISCARDS_RATE,
				IN_UNKNOWN_PROTOS_RATE, IN_ERROR_TOTAL_RATE,
				OUT_ERROR_TOTAL_RATE, IS_BACKUP);

		// Configuration
		INET_CONFIGURATION.propertyHandlers = Arrays.asList(IANA_TYPE, SPEED,
				ADMIN_STATUS, INET_INTERFACE_TYPE);

		// Performance
		INET_PERFORMANCE.propertyHandlers = Arrays.asList(ADMIN_STATUS,
				OPER_STATUS, AVAILABILITY, IN_OCTETS_RATE, OUT_OCTETS_RATE,
				IN_ERRORS_RATE, OUT_ERRORS_RATE, IN_DISCARDS_RATE,
				OUT_DISCARDS_RATE, IN_UNKNOWN_PROTOS_RATE, IN_ERROR_TOTAL_RATE,
				OUT_ERROR_TOTAL_RATE);

		// Unlike Mercury, ENTRANET keeps IS_BACKUP only in configuration and adds SPEED and
		// UTILIZATION to performance, as INTREPID and ITRON also do. Mercury and INET record the
		// interface type only in configuration, while every other family also records it in
		// performance.
		ENTRANET_CONFIGURATION.propertyHandlers = Arrays.asList(IANA_TYPE, MTU,
				SPEED, ADMIN_STATUS, IS_BACKUP, ENTRANET_INTERFACE_TYPE);

		// Performance
		ENTRANET_PERFORMANCE.propertyHandlers = Arrays.asList(ADMIN_STATUS,
				OPER_STATUS, AVAILABILITY, IN_OCTETS_RATE, OUT_OCTETS_RATE,
				IN_NUCAST_PKTS_RATE, OUT_NUCAST_PKTS_RATE, IN_ERRORS_RATE,
				OUT_ERRORS_RATE, IN_DISCARDS_RATE, OUT_DISCARDS_RATE,
				IN_UNKNOWN_PROTOS_RATE, IN_ERROR_TOTAL_RATE,
				OUT_ERROR_TOTAL_RATE, SPEED, UTILIZATION, ENTRANET_INTERFACE_TYPE);

		// Configuration
		INTREPID_CONFIGURATION.propertyHandlers = Arrays.asList(IANA_TYPE,
				SPEED, INTREPID_INTERFACE_TYPE);

		// Performance
		INTREPID_PERFORMANCE.propertyHandlers = Arrays.asList(ADMIN_STATUS,
				OPER_STATUS, AVAILABILITY, IN_OCTETS_RATE, OUT_OCTETS_RATE,
				IN_NUCAST_PKTS_RATE, OUT_NUCAST_PKTS_RATE, IN_ERRORS_RATE,
				OUT_ERRORS_RATE, IN_DISCARDS_RATE, OUT_DISCARDS_RATE,
				IN_UNKNOWN_PROTOS_RATE, IN_ERROR_TOTAL_RATE,
				OUT_ERROR_TOTAL_RATE, SPEED, UTILIZATION, INTREPID_INTERFACE_TYPE);
		
		// Configuration
		ITRON_CONFIGURATION.propertyHandlers = Arrays.asList(
				MTU, ITRON_INTERFACE_TYPE);

		// Performance
		ITRON_PERFORMANCE.propertyHandlers = Arrays.asList(
				ADMIN_STATUS, OPER_STATUS, AVAILABILITY, IN_OCTETS_RATE, 
				OUT_OCTETS_RATE, IN_NUCAST_PKTS_RATE, OUT_NUCAST_PKTS_RATE,
				IN_ERRORS_RATE, OUT_ERRORS_RATE, IN_DISCARDS_RATE, 
				OUT_DISCARDS_RATE, IN_UNKNOWN_PROTOS_RATE, IN_ERROR_TOTAL_RATE,
				OUT_ERROR_TOTAL_RATE, SPEED, UTILIZATION, ITRON_INTERFACE_TYPE);
		
		// Configuration
		WIYZ_CONFIGURATION.propertyHandlers = Arrays.asList(IANA_TYPE, 
				MTU, SPEED, ADMIN_STATUS, WIYZ_INTERFACE_TYPE);

		// Performance
		WIYZ_PERFORMANCE.propertyHandlers = Arrays.asList(ADMIN_STATUS,
				OPER_STATUS, AVAILABILITY, IN_OCTETS_RATE, OUT_OCTETS_RATE,
				IN_NUCAST_PKTS_RATE, OUT_NUCAST_PKTS_RATE, IN_ERRORS_RATE,
				OUT_ERRORS_RATE, IN_DISCARDS_RATE, OUT_DISCARDS_RATE,
				IN_UNKNOWN_PROTOS_RATE, IN_ERROR_TOTAL_RATE,
				OUT_ERROR_TOTAL_RATE, WIYZ_INTERFACE_TYPE);
		
		// Configuration
		TD220X_CONFIGURATION.propertyHandlers = Arrays.asList(IANA_TYPE, MTU,
				SPEED, ADMIN_STATUS, TD220X_INTERFACE_TYPE);

		// Performance
		TD220X_PERFORMANCE.propertyHandlers = Arrays.asList(ADMIN_STATUS,
				OPER_STATUS, AVAILABILITY, IN_OCTETS_RATE, OUT_OCTETS_RATE,
				IN_NUCAST_PKTS_RATE, OUT_NUCAST_PKTS_RATE, IN_ERRORS_RATE,
				OUT_ERRORS_RATE, IN_DISCARDS_RATE, OUT_DISCARDS_RATE,
				IN_UNKNOWN_PROTOS_RATE, IN_ERROR_TOTAL_RATE,
				OUT_ERROR_TOTAL_RATE, TD220X_INTERFACE_TYPE);
	}

	/**
	 * The constructor is public, but only the constants declared here receive a property list from
	 * the static block.
	 */
	public NetworkInterfaceHandleType(
			Class<? extends NetworkInterfaceHandler> handler) {
		// Only the Class object is stored, so no handler instance is created by this constructor.
		super(handler);
	}

}

/*
 * Declares an application-scoped bean, marked with the Initializer annotation, that adds nothing
 * to the Camel bootstrap behaviour it inherits from AbstractCamelBootStrap.
 */
package com.e2e.pulsenet.service.snmp.integration;

import com.e2e.stingray.common.cdi.Initializer;
import com.e2e.stingray.core.integration.AbstractCamelBootStrap;

import javax.enterprise.context.ApplicationScoped;

@Initializer
@ApplicationScoped
public class CamelBootStrap extends AbstractCamelBootStrap {
}

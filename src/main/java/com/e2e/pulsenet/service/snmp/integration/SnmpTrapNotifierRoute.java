/*
 * Defines a CDI qualifier, kept at runtime and allowed on fields, methods and types, which
 * SnmpTrapNotifierRoutes carries to mark itself as the trap route builder.
 */
package com.e2e.pulsenet.service.snmp.integration;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD, ElementType.TYPE })
public @interface SnmpTrapNotifierRoute {

}

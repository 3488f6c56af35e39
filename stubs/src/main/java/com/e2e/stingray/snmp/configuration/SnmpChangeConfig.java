// Stand-in for the platform: qualifies the SNMP runner of configuration changes; the runner producer is in SnmpRunner.
package com.e2e.stingray.snmp.configuration;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.TYPE })
public @interface SnmpChangeConfig {
}

// Stand-in for the platform: starts the embedded broker and the CamelContext, and adds every route builder with its routes not started.
package com.e2e.stingray.core.integration;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.camel.component.sjms.SjmsComponent;
import org.apache.camel.impl.DefaultCamelContext;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.enterprise.inject.Any;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;

/**
 * The broker listens on the URL of the system property stingray.broker, a loopback address by
 * default.
 */
public abstract class AbstractCamelBootStrap {

    @Inject
    @Any
    private Instance<StingrayRouteBuilder> routeBuilders;

    private BrokerService broker;
    private DefaultCamelContext camelContext;

    public static String brokerUrl() {
        return System.getProperty("stingray.broker", "tcp://127.0.0.1:61616");
    }

    public static ActiveMQConnectionFactory connectionFactory() {
        ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(brokerUrl());
        connectionFactory.setTrustAllPackages(true);
        return connectionFactory;
    }

    @PostConstruct
    void init() {
        try {
            broker = new BrokerService();
            broker.setPersistent(false);
            broker.setUseJmx(false);
            broker.setUseShutdownHook(false);
            broker.addConnector(brokerUrl());
            broker.start();
            broker.waitUntilStarted();

            camelContext = new DefaultCamelContext();
            SjmsComponent sjms = new SjmsComponent();
            sjms.setConnectionFactory(connectionFactory());
            camelContext.addComponent("sjms", sjms);
            for (StingrayRouteBuilder routeBuilder : routeBuilders) {
                StingrayRouteBuilder.add(camelContext, routeBuilder);
            }
            camelContext.start();
        } catch (Exception e) {
            throw new IllegalStateException("Could not start messaging", e);
        }
    }

    @PreDestroy
    void shutdown() {
        camelContext.stop();
        try {
            broker.stop();
        } catch (Exception e) {
            throw new IllegalStateException("Could not stop the broker", e);
        }
        broker.waitUntilStopped();
    }
}

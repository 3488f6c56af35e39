// Stand-in for the platform: a Camel route builder whose routes start only when asked.
package com.e2e.stingray.core.integration;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.camel.CamelContext;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.model.RouteDefinition;

/**
 * Builders are dependent beans, so the one that asks for its routes to start is not the instance
 * the bootstrap added; the routes are therefore kept per builder class.
 */
public abstract class StingrayRouteBuilder extends RouteBuilder {

    private static final Map<Class<?>, List<RouteDefinition>> ROUTES = new ConcurrentHashMap<>();
    private static volatile CamelContext camelContext;

    static void add(CamelContext context, StingrayRouteBuilder builder) throws Exception {
        camelContext = context;
        context.addRoutes(builder);
        ROUTES.put(builder.getClass(), builder.getRouteCollection().getRoutes());
    }

    /**
     * A queue has several consumers, so a request such as a cancel is taken while another runs.
     */
    @Override
    public RouteDefinition from(String uri) {
        String endpoint = uri.startsWith("sjms:topic:") ? uri : uri + (uri.contains("?") ? "&" : "?") + "concurrentConsumers=4";
        return super.from(endpoint).autoStartup(false);
    }

    public void start(String... routeIds) {
        try {
            for (String routeId : routeIds) {
                camelContext.getRouteController().startRoute(routeId);
                log.info("route {} started", routeId);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not start routes", e);
        }
    }

    public void start() {
        start(routeIds());
    }

    /**
     * Camel names a route that configure left unnamed when the context starts.
     */
    private String[] routeIds() {
        return ROUTES.get(getClass()).stream().map(RouteDefinition::getRouteId).toArray(String[]::new);
    }

    public void stop() {
        try {
            for (String routeId : routeIds()) {
                camelContext.getRouteController().stopRoute(routeId);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not stop routes", e);
        }
    }
}

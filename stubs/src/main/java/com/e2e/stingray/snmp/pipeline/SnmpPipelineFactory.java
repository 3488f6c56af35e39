// Stand-in for the platform: builds pipelines with the project's scripts, the classpath resources scripts/<collection id>.groovy and scripts/discovery.groovy.
package com.e2e.stingray.snmp.pipeline;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class SnmpPipelineFactory {

    public SnmpDiscoveryPipeline createDiscoveryPipeline() {
        return new SnmpDiscoveryPipeline(script("discovery"));
    }

    public SnmpCollectionPipeline createCollectionPipeline(String collectionId) {
        return new SnmpCollectionPipeline(script(collectionId));
    }

    private static String script(String name) {
        try (InputStream in = SnmpPipelineFactory.class.getResourceAsStream("/scripts/" + name + ".groovy")) {
            if (in == null) {
                throw new IllegalArgumentException("no script for collection " + name);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

// Stand-in for the platform: runs a Groovy script with a context's entries bound, within a time limit.
package com.e2e.stingray.snmp.util;

import com.e2e.stingray.snmp.pipeline.SnmpContext;

import groovy.lang.Binding;
import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyCodeSource;
import groovy.lang.Script;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.codehaus.groovy.runtime.InvokerHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GroovyUtil {

    private static final Logger logger = LoggerFactory.getLogger(GroovyUtil.class);
    private static final GroovyClassLoader LOADER = new GroovyClassLoader(GroovyUtil.class.getClassLoader());
    private static final Map<String, Class<?>> COMPILED = new ConcurrentHashMap<>();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "groovy-script");
        thread.setDaemon(true);
        return thread;
    });

    private GroovyUtil() {
    }

    /**
     * The script's result, or null when it did not finish in time.
     */
    public static Object evaluate(SnmpContext context, String scriptName, String scriptSource, long timeoutMs) {
        Class<?> scriptClass = COMPILED.computeIfAbsent(scriptSource, source -> LOADER.parseClass(
                new GroovyCodeSource(source, scriptName.replaceAll("\\W", "_") + ".groovy", "/groovy/script")));
        Script script = InvokerHelper.createScript(scriptClass, new Binding(context.getEntries()));
        Future<Object> result = EXECUTOR.submit((Callable<Object>) script::run);
        try {
            return result.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            result.cancel(true);
            logger.error("script {} did not finish within {} ms", scriptName, timeoutMs);
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } catch (Exception e) {
            throw new IllegalStateException("script " + scriptName + " failed", e.getCause());
        }
    }
}

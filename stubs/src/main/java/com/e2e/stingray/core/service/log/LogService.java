// Stand-in for the platform: applies the log level of the stored configuration "log" to the running loggers.
package com.e2e.stingray.core.service.log;

import com.e2e.stingray.standin.Store;

import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class LogService {

    private static final Map<String, Level> LEVELS = Map.of("ERROR", Level.SEVERE, "WARN", Level.WARNING,
            "INFO", Level.INFO, "DEBUG", Level.FINE, "TRACE", Level.FINEST);

    public void setLogLevel() {
        @SuppressWarnings("unchecked")
        Map<String, String> log = Store.get("configuration", "log", Map.class);
        Level level = LEVELS.getOrDefault(log == null ? "INFO" : log.get("level").toUpperCase(), Level.INFO);
        Logger root = Logger.getLogger("");
        root.setLevel(level);
        for (Handler handler : root.getHandlers()) {
            handler.setLevel(level);
        }
        root.info("log level " + level);
    }
}

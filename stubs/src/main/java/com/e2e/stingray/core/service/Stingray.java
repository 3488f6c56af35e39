// Stand-in for the platform: the platform core, which here only applies the stored log level.
package com.e2e.stingray.core.service;

import com.e2e.stingray.core.service.log.LogService;
import com.e2e.stingray.standin.Store;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class Stingray {

    private static final Logger logger = LoggerFactory.getLogger(Stingray.class);

    @Inject
    private LogService logService;

    public void start() {
        logger.info("platform started, store {}", Store.file().getAbsolutePath());
        logService.setLogLevel();
    }
}

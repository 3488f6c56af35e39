/*
 * Answers whether one fixed product id is licensed, through a LicenseService that a
 * container-managed initializer stores in a static field at startup; isPNE needs that
 * PostConstruct to have run first.
 */
package com.e2e.pulsenet.service.snmp.util;

import com.e2e.stingray.common.cdi.Initializer;
import com.e2e.stingray.core.service.license.LicenseService;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

public class LicenseUtils {

    public static final String PNE_PRODUCT_ID = "0002000000000000";

    protected static LicenseService licenseService;

    /**
     * Until the initializer runs, licenseService is null and this call throws
     * NullPointerException.
     */
    public static boolean isPNE() {
        return licenseService.isProductLicensed(PNE_PRODUCT_ID);
    }

    // Copies the container-injected service into the static field for the static helpers.
    @Initializer
    @ApplicationScoped
    static class LicenseUtilsInitializer {

        @Inject
        private LicenseService licenseService;

        @PostConstruct
        private void init() {
            LicenseUtils.licenseService = licenseService;
        }
    }
}

// Stand-in for the platform: the licence service; no product is licensed here.
package com.e2e.stingray.core.service.license;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class LicenseService {

    public boolean isProductLicensed(String productId) {
        return false;
    }
}

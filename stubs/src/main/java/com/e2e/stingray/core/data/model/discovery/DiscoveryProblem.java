// Stand-in for the platform: why a discovered device cannot be managed.
package com.e2e.stingray.core.data.model.discovery;

public interface DiscoveryProblem {

    String getMessage();
}

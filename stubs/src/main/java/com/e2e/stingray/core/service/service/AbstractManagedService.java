// Stand-in for the platform: a managed service whose start and stop run its startService and stopService.
package com.e2e.stingray.core.service.service;

public abstract class AbstractManagedService implements ManagedService {

    public void start() {
        startService();
    }

    @Override
    public void stop() {
        stopService();
    }

    public abstract void startService();

    public abstract void stopService();
}

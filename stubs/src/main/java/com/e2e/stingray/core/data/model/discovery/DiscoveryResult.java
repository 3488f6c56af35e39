// Stand-in for the platform: what a discovery reports to the requester.
package com.e2e.stingray.core.data.model.discovery;

import java.io.Serializable;

public abstract class DiscoveryResult implements Serializable {
}

// Stand-in for the platform: the results of a ping run, in the order the hosts answer.
package com.e2e.stingray.core.service.icmp;

import com.e2e.stingray.common.net.NetStats;

import java.util.Collection;

public interface ICMPResponseQueueInterface {

    boolean mightHaveNext();

    ICMPContext next();

    NetStats getNetStats();

    Collection<ICMPContext> getCompletedICMPResponses();
}

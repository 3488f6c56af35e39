// Stand-in for the platform: resolves credential names and ids to the users of the stored SNMP configuration.
package com.e2e.stingray.snmp.configuration;

import com.e2e.stingray.core.data.model.configuration.SnmpConfiguration;
import com.e2e.stingray.core.data.model.snmp.SnmpCommunity;
import com.e2e.stingray.core.data.model.snmp.SnmpV3User;
import com.e2e.stingray.core.data.model.snmp.SnmpVersion;
import com.e2e.stingray.core.service.configuration.ConfigurationService;
import com.e2e.stingray.snmp.security.AuthProtocol;
import com.e2e.stingray.snmp.security.PrivProtocol;
import com.e2e.stingray.snmp.security.SnmpCommunityUser;
import com.e2e.stingray.snmp.security.SnmpSecureUser;
import com.e2e.stingray.snmp.security.SnmpUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

@ApplicationScoped
public class SnmpServiceProperties {

    @Inject
    private ConfigurationService configurationService;

    /**
     * Names or ids that the stored configuration does not hold are left out.
     */
    public List<SnmpUser> getSnmpUsers(List<String> communities, List<String> userIds, Integer port) {
        SnmpConfiguration configuration = configurationService.retrieveConfiguration(SnmpConfiguration.class);
        int snmpPort = port != null ? port : 161;
        List<SnmpUser> users = new ArrayList<>();
        for (SnmpCommunity community : listOf(configuration.getCommunities())) {
            if (communities.contains(community.getCommunity())) {
                users.add(new SnmpCommunityUser(community.getCommunity(), SnmpVersion.V2c, snmpPort));
            }
        }
        for (SnmpV3User from : listOf(configuration.getUsers())) {
            if (userIds.contains(from.getId())) {
                SnmpSecureUser user = new SnmpSecureUser(from.getUserName(), snmpPort);
                user.setId(from.getId());
                user.setAuthProtocol(AuthProtocol.get(from.getAuthType().name()));
                user.setAuthPassPhrase(from.getAuthPassword());
                user.setPrivProtocol(PrivProtocol.get(from.getPrivacyType()));
                user.setPrivPassPhrase(from.getPrivacyPassword());
                users.add(user);
            }
        }
        return users;
    }

    /**
     * The user of one stored credential, a community or a V3 user id, or null.
     */
    public SnmpUser getSnmpUser(String credential, Integer port) {
        List<String> names = Collections.singletonList(credential);
        List<SnmpUser> users = getSnmpUsers(names, names, port);
        return users.isEmpty() ? null : users.get(0);
    }

    private static <T> List<T> listOf(List<T> list) {
        return list != null ? list : Collections.emptyList();
    }
}

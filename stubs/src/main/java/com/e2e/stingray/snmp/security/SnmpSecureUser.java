// Stand-in for the platform: an SNMPv3 user credential.
package com.e2e.stingray.snmp.security;

public class SnmpSecureUser extends SnmpUser {

    private final String userName;
    private String authPassPhrase;
    private AuthProtocol authProtocol;
    private String privPassPhrase;
    private PrivProtocol privProtocol;

    public SnmpSecureUser(String userName, int port) {
        super(userName, port);
        this.userName = userName;
    }

    @Override
    public String getSecurityName() {
        return userName;
    }

    public void setAuthPassPhrase(String authPassPhrase) {
        this.authPassPhrase = authPassPhrase;
    }

    public void setAuthProtocol(AuthProtocol authProtocol) {
        this.authProtocol = authProtocol;
    }

    public void setPrivPassPhrase(String privPassPhrase) {
        this.privPassPhrase = privPassPhrase;
    }

    public void setPrivProtocol(PrivProtocol privProtocol) {
        this.privProtocol = privProtocol;
    }
}

/*
 * Each row pairs an index, a platform letter and, on platform E, a bandwidth text. The same index
 * occurs in several rows, so a lookup has to match every field that applies. For example, index
 * "1" with "E" and "10MHz" picks E_10MHZ_QPSK_3_4, and index "1" with "D" picks D_QPSK_3_4.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * Modulation and coding of a Mercury link, looked up by the modulation index a Mercury access
 * point reports for a remote. Platform D rows are found by index and platform version alone;
 * platform E rows also need the WiMAX RF bandwidth name (see MercuryEWimaxRfBandwidth), which is
 * null on platform D rows.
 */
public enum MercuryModulationRatesEnum {

    D_QPSK_1_2("0", "D", null),
    D_QPSK_3_4("1", "D", null),
    D_QAM16_1_2("2", "D", null),
    D_QAM16_3_4("3", "D", null),
    E_5MHZ_QPSK_1_2("0", "E", "5MHz"),
    E_5MHZ_QPSK_3_4("1", "E", "5MHz"),
    E_10MHZ_QPSK_1_2("0", "E", "10MHz"),
    E_10MHZ_QPSK_3_4("1", "E", "10MHz");

    private final String index;
    private final String platformVersion;
    /**
     * Null on the four D rows, so a comparison on this field needs a null-aware check.
     */
    private final String rfBandwidth;

    MercuryModulationRatesEnum(String index, String platformVersion, String rfBandwidth) {
        this.index = index;
        this.platformVersion = platformVersion;
        this.rfBandwidth = rfBandwidth;
    }

    public String getIndex() {
        return index;
    }

    public String getPlatformVersion() {
        return platformVersion;
    }

    public String getRfBandwidth() {
        return rfBandwidth;
    }
}

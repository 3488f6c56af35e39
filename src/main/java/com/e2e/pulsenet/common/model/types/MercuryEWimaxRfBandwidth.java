/*
 * getName returns the text form, not the constant name: BW_5MHZ.getName() is "5MHz" while name()
 * is "BW_5MHZ". That text is what the rfBandwidth of MercuryModulationRatesEnum rows holds.
 */
package com.e2e.pulsenet.common.model.types;

/**
 * RF channel bandwidth of a platform E (WiMAX) Mercury radio. The name is the short text form,
 * such as "5MHz", under which the modulation rates of that bandwidth are listed.
 */
public enum MercuryEWimaxRfBandwidth {

    BW_5MHZ("5MHz"),
    BW_7MHZ("7MHz"),
    BW_10MHZ("10MHz");

    private final String name;

    MercuryEWimaxRfBandwidth(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

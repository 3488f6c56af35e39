/*
 * Checks that DeviceModelParser.parse maps an Orbit configuration code to a model name by its
 * prefix and by characters at fixed offsets. A longer code wins over a shorter code it begins
 * with. A null, too short or unknown code gives the fallback name.
 */
package com.e2e.pulsenet.service.snmp.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.NullSource;
import org.junit.jupiter.params.provider.ValueSource;

class DeviceModelParserTest {

    // MX reads offsets 4-6 and 8-10, ECR offsets 3-5 and 7-9, MPRL/MDPL/MPRU offsets 4-5.
    @ParameterizedTest
    @CsvSource({
            "MXAB4NNCW52, Orbit MCR-4G with Enhanced WiFi",
            "ECR3NNXNNN,  Orbit ECR-3G",
            "MPRL1R,      Orbit MPRL-LN1",
            "MDPL2R,      Orbit MDPL-LNR",
            "MPRU9X,      Orbit MPRU-900",
            "MPRS,        Orbit MPRS" })
    void eachPrefixNamesItsModel(String configuration, String model) {
        assertEquals(model, DeviceModelParser.parse(configuration));
    }

    /**
     * E.g. MXABL7WCNNN: offsets 4-6 read L7W, which wins over the shorter L7 that MXABL7NCNNN
     * falls back to, giving LN7.
     */
    @ParameterizedTest
    @CsvSource({
            "MXABW52CNNN, Orbit MCR-Enhanced WiFi",
            "MXABWNNCNNN, Orbit MCR-WiFi",
            "MXABL7WCNNN, Orbit MCR-LW7",
            "MXABL7NCNNN, Orbit MCR-LN7",
            "MPRL7W,      Orbit MPRL-LW7",
            "MPRL7R,      Orbit MPRL-LN7" })
    void longerCodesWinOverTheCodesTheyStartWith(String configuration, String model) {
        assertEquals(model, DeviceModelParser.parse(configuration));
    }

    /**
     * MXAB4NN has seven characters, so offsets 8-10 are missing; MPRL ends before offset 4; XYZ
     * matches no prefix.
     */
    @ParameterizedTest
    @NullSource
    @ValueSource(strings = { "MXAB4NN", "MPRL", "XYZ1234W52" })
    void nullTooShortOrUnknownGivesTheFallbackName(String configuration) {
        assertEquals("MDS Orbit", DeviceModelParser.parse(configuration));
    }
}

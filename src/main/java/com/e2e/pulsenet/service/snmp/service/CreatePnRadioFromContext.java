package com.e2e.pulsenet.service.snmp.service;

import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.snmp.pipeline.SnmpContext;
import com.e2e.stingray.snmp.util.GroovyUtil;

import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Function that is used to generate a Radio instance based on the attributes out of the SnmpContext, by evaluating
 * the Groovy script held in the context.
 */
class CreatePnRadioFromContext implements Function<SnmpContext, Device> {

    private static final Logger logger = LoggerFactory.getLogger(CreatePnRadioFromContext.class);

    @Override
    public Device apply(final SnmpContext from) {
        final String scriptSource = (String)from.get("script.source");
        // Exposes the logger to the script under "logger".
        from.put("logger", logger);

        final Object pipelineConfigName = from.get("pipelineConfiguration");

        // These Context attributes are key inputs for the determination of the correct script to use
        // so we'll trace them when we get to that decision point.
        logger.debug("Context (serialNumber={}", from.get("serialNumber"));
        logger.debug("        (deviceMacAddress={}", from.get("deviceMacAddress"));
        logger.debug("        (deviceModel={},", from.get("deviceModel"));
        logger.debug("        (deviceRole={},", from.get("deviceRole"));
        logger.debug("        (isAP={}", from.get("isAP"));
        logger.debug("        (pipelineConfiguration={}", pipelineConfigName);
        logger.debug("        (radioClass={}", from.get("radioClass"));

        // The name joins config, model and role, with no separator between model and role. For
        // example, config "pn", model "M1" and role "AccessPoint" give
        // "createDevice-pn-M1AccessPoint". A result that is not a Device throws
        // ClassCastException.
        final Object result = GroovyUtil.evaluate(from, "createDevice-" + pipelineConfigName + "-" + from.get("deviceModel") + from.get("deviceRole"), scriptSource, 10000);
        return (Device) result;
    }
}

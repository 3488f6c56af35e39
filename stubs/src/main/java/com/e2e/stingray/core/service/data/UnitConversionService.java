// Stand-in for the platform: the unit conversion service; not rebuilt, it only logs that it starts and stops.
package com.e2e.stingray.core.service.data;

import com.e2e.stingray.core.service.service.PlatformService;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class UnitConversionService extends PlatformService {
}

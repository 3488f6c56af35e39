// Stand-in for the platform: the file management service; not rebuilt, it only logs that it starts and stops.
package com.e2e.stingray.core.service.filemanagement;

import com.e2e.stingray.core.service.service.PlatformService;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class FileManagementService extends PlatformService {
}

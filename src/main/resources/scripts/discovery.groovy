// Discovery: recognises the radio family by its sysObjectID or its own serial number variable,
// fills the discovery entries that SubmitDiscoveryResultsTask reads, and returns whether the
// device is supported. Model is what the collection scripts pick the collection class by, model
// display string what the family's collection stores as its model number.
import com.e2e.pulsenet.common.model.types.LnDeviceMode
import com.e2e.pulsenet.common.model.types.LwDeviceMode
import com.e2e.pulsenet.common.model.types.NxDeviceMode
import com.e2e.pulsenet.service.snmp.model.DeviceModelParser
import com.e2e.pulsenet.service.snmp.model.DiscoveryRemote
import com.e2e.pulsenet.service.snmp.service.DeviceSysObjectIdEnum

def sysObjectId = snmp.findVarAsString('SNMPv2-MIB::sysObjectID.0')
// The Intrepid models and the column of their serial number, as the Intrepid collection reads them.
def intrepidModels = [
        '1.3.6.1.4.1.29612.20.2.1.2': ['Intrepid', 'WI-LINKS-MIB-WBB::wbbOduAdmSN'],
        '1.3.6.1.4.1.29612.20.6.1.2': ['Intrepid', 'WI-LINKS-MIB-WBB::wbbOduAdmSN'],
        '1.3.6.1.4.1.29612.20.3.1.1': ['Intrepid Ultra', 'WI-LINKS-MIB-WBB::wbbOduAdmSN'],
        '1.3.6.1.4.1.29612.20.3.1.2': ['Intrepid Ultra', 'WI-LINKS-MIB-WBB::wbbOduAdmSN'],
        '1.3.6.1.4.1.29612.20.5.1.2': ['Intrepid Ultra', 'WI-LINKS-MIB-WBB::wbbOduAdmSN'],
        '1.3.6.1.4.1.29612.20.6.1.1': ['Intrepid Ultra', 'WI-LINKS-MIB-WBB::wbbOduAdmSN'],
        '1.3.6.1.4.1.4458.20.2.1.2' : ['Intrepid: Airmux-200', 'RLSYS-MIB-MRL500::mrl500OduAdmSN'],
        '1.3.6.1.4.1.2281.1.7.1'    : ['Intrepid-HC', 'AIDU-MIB::genEquipRfuStatusRFUSerialNumber'],
        '1.3.6.1.4.1.3323.11.1.4'   : ['Intrepid HC MX', 'MNI-PROTEUS-AMT-MIB::mnPrInventSerialText'],
        '1.3.6.1.4.1.3323.11.1.3'   : ['Intrepid HC MX', 'MNI-PROTEUS-AMT-MIB::mnPrInventSerialText']]

def model, display, role, serial, macIfDescr
// Mercury and WiYZ name themselves in their own MIB, the others in the system group.
def system = ['SNMPv2-MIB::sysName', 'SNMPv2-MIB::sysContact', 'SNMPv2-MIB::sysLocation', 'SNMPv2-MIB::sysDescr']
List<DiscoveryRemote> remotes = []
if (DeviceSysObjectIdEnum.getMatchingEnum(sysObjectId) == DeviceSysObjectIdEnum.WIYZ_GATEWAY) {
    model = 'WiYZ'
    display = snmp.findVarAsString('WIYZ-COMMON-MIB::modelNumber.0') ?: 'WiYZ'
    role = 'AccessPoint'
    serial = snmp.findVarAsString('WIYZ-COMMON-MIB::serialNumber.0')
    system = ['deviceName', 'deviceContact', 'deviceLocation', 'deviceDescription'].collect { 'WIYZ-COMMON-MIB::' + it }
} else if (sysObjectId?.startsWith('1.3.6.1.4.1.4130.2.1.4.')) {
    def modelNumber = snmp.findVarAsString('MERCURY-COMMON-MIB::modelNumber.0')
    // "MERCURY 900" gives the model Mercury900.
    model = 'Mercury' + (modelNumber?.find(/\d+/) ?: '')
    display = modelNumber ?: 'Mercury'
    // Only access points answer the AP MIB.
    role = snmp.findVar('MERCURY-AP-MIB::maxRemotes.0') != null ? 'AccessPoint' : 'Remote'
    serial = snmp.findVarAsString('MERCURY-COMMON-MIB::serialNumber.0')
    system = ['deviceName', 'deviceContact', 'deviceLocation', 'deviceDescription'].collect { 'MERCURY-COMMON-MIB::' + it }
    // The collections take the MAC of eth0 on platform E and of eth1 on platform D.
    macIfDescr = sysObjectId == '1.3.6.1.4.1.4130.2.1.4.12' ? 'eth0' : 'eth1'
} else if (intrepidModels[sysObjectId]) {
    model = 'Intrepid'
    display = intrepidModels[sysObjectId][0]
    role = 'Backhaul'
    def column = intrepidModels[sysObjectId][1]
    def index = column.startsWith('MNI') ? snmp.findMinTableIndex('MNI-PROTEUS-AMT-MIB::mnPrInventTable') : '0'
    serial = snmp.findVarAsString(column + '.' + index)?.replace('"', '')?.trim()
} else if (snmp.findVar('MDS-SYSTEM-MIB::mSysSerialNumberPlatform.0') != null) {
    model = 'Orbit'
    display = DeviceModelParser.parse(snmp.findVarAsString('MDS-SYSTEM-MIB::mSysProductConfiguration.0'))
    serial = snmp.findVarAsString('MDS-SYSTEM-MIB::mSysSerialNumberPlatform.0')
    // The role the Orbit collection gives from its radios' modes: AccessPoint once one is an access
    // point, Remote once one is a remote or store-and-forward, Orbit with none.
    def modes = [(NxDeviceMode): 'MDS-IF-NX-MIB::mIfNxCurrentDeviceMode', (LnDeviceMode): 'MDS-IF-LN-MIB::mIfLnCurrentDeviceMode',
                 (LwDeviceMode): 'MDS-IF-LW-MIB::mIfLwCurrentDeviceMode'].collectMany { type, column ->
        snmp.findVars('IF-MIB::ifIndex').collect { snmp.findEnumVar(type, column + '.' + it)?.name() }
    }
    role = 'ACCESSPOINT' in modes ? 'AccessPoint' : modes.any() ? 'Remote' : 'Orbit'
} else if (snmp.findVar('MDS-TD220MAX-COMMON-MIB::td220maxDeviceSerialNumber.0') != null) {
    model = 'TD220MAX'
    display = snmp.findVarAsString('MDS-TD220MAX-COMMON-MIB::td220maxDeviceModelNumber.0') ?: 'TD220MAX'
    // The TD220 collections keep the role they are given; a unit found here is taken as an access point.
    role = 'AccessPoint'
    serial = snmp.findVarAsString('MDS-TD220MAX-COMMON-MIB::td220maxDeviceSerialNumber.0')
} else if (snmp.findVar('MDS-TD220X-COMMON-MIB::td220xDeviceSerialNumber.0') != null) {
    model = 'TD220X'
    display = snmp.findVarAsString('MDS-TD220X-COMMON-MIB::td220xDeviceModelNumber.0') ?: 'TD220X'
    role = 'AccessPoint'
    serial = snmp.findVarAsString('MDS-TD220X-COMMON-MIB::td220xDeviceSerialNumber.0')
} else if (snmp.findVar('MDS-COMMON-MIB::mdsDeviceSerialNumber.0') != null) {
    // The INet collections read the INet2 MIB for every model but INet1, the AP MIB for access points.
    model = snmp.findVar('MDS-INET2-AP-MIB::iNet2RemoteDataRate.0') != null ? 'INet2' : 'INet1'
    display = model == 'INet1' ? 'MDS iNET 900' : 'MDS iNET-II 900'
    role = snmp.findVar('MDS-INET-AP-MIB::mdsINetAPNumStations.0') != null ? 'AccessPoint' : 'Remote'
    serial = snmp.findVarAsString('MDS-COMMON-MIB::mdsDeviceSerialNumber.0')
    macIfDescr = 'wlan0'
} else if (!snmp.findVars('MDS-ENTRANET-AP-MIB::entraNetVerAP').isEmpty()) {
    model = 'EntraNet'
    display = 'MDS EntraNet'
    role = 'AccessPoint'
    // Each remote is a unit of the access point, known by its unit ID.
    remotes = snmp.findVars('MDS-ENTRANET-AP-MIB::entraNetRDBUnitID').collect {
        new DiscoveryRemote(it.toString(), null, null, null)
    }
} else {
    return false
}

// The device's MAC: that of the interface so described, or else of the lowest-numbered
// interface that has one.
def mac = snmp.findVars('IF-MIB::ifIndex').collect { it.toString() }
        .findAll { macIfDescr == null || snmp.findVarAsString('IF-MIB::ifDescr.' + it) == macIfDescr }
        .collect { snmp.findVarAsHexString('IF-MIB::ifPhysAddress.' + it) }
        .find { it && it != '00:00:00:00:00:00' }
// EntraNet has no serial number of its own: the collections name its remotes by the serial in
// the configuration and by the MAC in the performance collection, so its serial is its MAC.
if (model == 'EntraNet') {
    serial = mac
}

snmpContext.put('discoveryDeviceSerial', serial)
snmpContext.put('discoveryDeviceMacAddress', mac)
snmpContext.put('discoveryDeviceName', snmp.findVarAsString(system[0] + '.0'))
snmpContext.put('discoveryDeviceContact', snmp.findVarAsString(system[1] + '.0'))
snmpContext.put('discoveryDeviceLocation', snmp.findVarAsString(system[2] + '.0'))
snmpContext.put('discoveryDeviceDescription', snmp.findVarAsString(system[3] + '.0'))
snmpContext.put('discoveryDeviceVendor', 'MDS')
snmpContext.put('discoveryDeviceModel', model)
snmpContext.put('discoveryDeviceModelDisplayString', display)
snmpContext.put('discoveryDeviceRole', role)
snmpContext.put('discoveryDeviceType', DeviceSysObjectIdEnum.getMatchingEnum(sysObjectId)?.deviceType ?: model)
snmpContext.put('discoveryManageSerially', false)
snmpContext.put('discoveryRemotes', remotes)
return true

// Performance collection: picks the collection class by the device model, collects, and
// returns the device.
import com.e2e.pulsenet.service.snmp.collections.*
import com.e2e.stingray.core.data.model.device.*

def collections = [
        'Mercury' : MercuryPerfCollection,
        'INet'    : InetPerfCollection,
        'EntraNet': EntraNetPerfCollection,
        'Intrepid': IntrepidPerfCollection,
        'Itron'   : ItronPerfCollection,
        'TD220MAX': Td220MaxPerfCollection,
        'TD220X'  : Td220xPerfCollection,
        'WiYZ'    : WiyzPerfCollection,
        'Orbit'   : OrbitPerfCollection]

['apRemotes', 'remotes', 'endpoints', 'tailEndLinks'].each { snmpContext.put(it, []) }
snmpContext.put('connRemotes', [] as Set)

def collection = collections.find { deviceModel?.startsWith(it.key) }?.value
if (collection == null) {
    logger.warn("no performance collection for model {}", deviceModel)
    return null
}
// Each poll gives a device of its own: the authorized one copied, with the address that was polled.
def device = new Device(authDevice.id)
device.copyData(authDevice)
device.setData(CoreDeviceData.IP_ADDRESS, snmpContext.hostAddress)
snmpContext.put('authDevice', device)
collection.newInstance(snmpContext, snmpContext.get('snmp')).collectData()
return device

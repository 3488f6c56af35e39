// Performance collection: picks the collection class by the device model, collects, and
// returns the device.
import com.e2e.pulsenet.service.snmp.collections.*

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
collection.newInstance(snmpContext, snmpContext.get('snmp')).collectData()
return authDevice

// Stand-in for the platform: the platform services that send requests: sends a JSON file, read into a named class, to a queue or topic of the broker.
package com.e2e.stingray.standin;

import com.e2e.stingray.core.integration.AbstractCamelBootStrap;

import java.io.File;
import java.io.Serializable;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.Session;

/**
 * Usage: Sender destination className jsonFile, where destination is a queue name (snmpService,
 * snmpTrap) or topic:name (topic:db).
 */
public final class Sender {

    private Sender() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: Sender <snmpService|snmpTrap|topic:db> <request class> <json file>");
            System.exit(2);
        }
        send(args[0], (Serializable) Json.MAPPER.readValue(new File(args[2]), Class.forName(args[1])));
        System.out.println("sent " + args[1] + " to " + args[0]);
    }

    public static void send(String destination, Serializable body) throws Exception {
        Connection connection = AbstractCamelBootStrap.connectionFactory().createConnection();
        try {
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            Destination target = destination.startsWith("topic:")
                    ? session.createTopic(destination.substring(6)) : session.createQueue(destination);
            session.createProducer(target).send(session.createObjectMessage(body));
        } finally {
            connection.close();
        }
    }
}

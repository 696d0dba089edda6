/*
 * Connects an RTQCSConnector configured from a properties file and logs on. It then prints a
 * snapshot of one request, subscribes to the same request and prints each update it receives for a
 * given number of seconds. Finally it unsubscribes, logs off and disconnects. The publishible and
 * the connection listener are registered before connect(), so they are in place for the first
 * connection status and for every update. A failed connect or logon ends the process with status
 * 1.
 */
import com.belnenia.rtq.client.tcp.RTQCSConnector;
import com.belnenia.rtq.client.tcp.RTQCSRequest;
import com.belnenia.rtq.client.tcp.RTQConnectionListener;
import com.belnenia.rtq.client.tcp.RTQDataPublishible;
import com.belnenia.rtq.client.tcp.RTQDataSubscriptible;
import com.belnenia.rtq.client.tcp.RTQResponse;

import java.util.Iterator;
import java.util.List;

/**
 * Takes a snapshot of a request, subscribes to it and prints its updates for some seconds.
 *
 * Usage: RTQExample <properties file> <request> <seconds>, e.g. example/rtq.properties "100:00005@XHKG;" 30
 */
public class RTQExample {

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("Usage: RTQExample <properties file> <request> <seconds>");
            System.exit(1);
        }

        RTQCSConnector connector = new RTQCSConnector(args[0]);
        connector.setPublishible(new RTQDataPublishible() {
            public void publish(RTQResponse response) {
                System.out.println("Update: " + response);
            }
        });
        connector.addConnectionListener(new RTQConnectionListener() {
            public void updateConnectionStatus(RTQDataSubscriptible source, boolean connectionStatus) {
                System.out.println("Connection " + (connectionStatus ? "made to " + source.getConnectedServer() : "lost"));
            }
        });

        // connect() reports failure by returning false rather than throwing, for example when no
        // server in the properties file accepts.
        if (!connector.connect()) {
            System.out.println("Cannot connect to any server named in " + args[0]);
            System.exit(1);
        }
        // A refused logon comes back as false, and other logon failures arrive as
        // RuntimeException. Only the refusal path disconnects before it exits.
        try {
            if (!connector.logon()) {
                System.out.println("Logon refused for user " + connector.getUid() + ": wrong user or password");
                connector.disconnect();
                System.exit(1);
            }
        } catch (RuntimeException e) {
            System.out.println("Logon failed: " + e.getMessage());
            System.exit(1);
        }

        RTQCSRequest request = new RTQCSRequest();
        request.setRequest(args[1]);

        // The records are printed through their toString. A raw Iterator walks the list, so no
        // element type is assumed.
        List snapshot = connector.getSnapshot(request);
        System.out.println("Snapshot of " + request.getRequest() + ": " + snapshot.size() + " record(s)");
        for (Iterator it = snapshot.iterator(); it.hasNext();) {
            System.out.println("  " + it.next());
        }

        connector.subscribe(request);
        // Updates reach the publishible on the connector's own thread while main sleeps here.
        // args[2] is in seconds, so 30 becomes 30000 ms. A value that is not a number throws
        // NumberFormatException after the subscribe, and the unsubscribe is then never reached.
        Thread.sleep(Long.parseLong(args[2]) * 1000);
        connector.unsubscribe(request);

        // logoff() returns a boolean, which is printed as it is.
        System.out.println("Logged off: " + connector.logoff());
        connector.disconnect();
    }
}

/*
 * Holds one suggested player from the suggestions request: the player's user id and the networks
 * linking it to the current user, each with the nickname used there. Network lookups compare names
 * only.
 */
package com.garbelix.sdk.account.socialcircle;

import java.util.ArrayList;
import java.util.List;

public class GPCSocialCircleSuggestion {
    public String userId;
    public List<Connection> connections;

    public static class Connection {
        public GPCAcceptedNetwork network;
        public String nickname;

        public Connection(GPCAcceptedNetwork network, String nickname) {
            this.network = network;
            this.nickname = nickname;
        }

        public GPCAcceptedNetwork getNetwork() {
            return network;
        }

        public String getNickname() {
            return nickname;
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setConnections(List<Connection> connections) {
        this.connections = connections;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Builds a new list in connection order; it is empty when connections is null or empty.
     */
    public List<GPCAcceptedNetwork> sourceNetworks() {
        List<GPCAcceptedNetwork> networks = new ArrayList<GPCAcceptedNetwork>();

        if (this.connections != null && this.connections.size() > 0) {
            for (Connection connection : connections) {
                networks.add(connection.network);
            }
        }

        return networks;
    }

    /**
     * Returns the first connection whose network name equals the given one, or null when none
     * does. The argument must not be null, and each stored network needs a non-null name.
     */
    public Connection getConnectionByNetwork(GPCAcceptedNetwork network) {
        if (this.connections != null && this.connections.size() > 0) {
            for (Connection connection : connections) {
                if (connection.network.name.equals(network.name)) {
                    return connection;
                }
            }
        }

        return null;
    }
}

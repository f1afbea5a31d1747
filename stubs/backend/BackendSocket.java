/*
 * Stand-in for the backend's socket.io server (the one Constant.SOCKET points at). App clients
 * connect with the query parameters username, client_id, device and device_name. Event "message"
 * with channel "query_device" is acked with that user's connected clients; event "remote-control"
 * is forwarded to the client of the same user it names, and acked with {status, msg}.
 */
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.HandshakeData;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendSocket {
    private SocketIOServer server;

    static BackendSocket start(int port) {
        Configuration config = new Configuration();
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        BackendSocket s = new BackendSocket();
        s.server = new SocketIOServer(config);
        s.server.addEventListener("message", Map.class, (client, data, ack) -> {
            if ("query_device".equals(data.get("channel")) && ack.isAckRequested()) {
                ack.sendAckData((Object) s.devices(client.getHandshakeData().getSingleUrlParam("username")));
            }
        });
        s.server.addEventListener("remote-control", Map.class, (client, data, ack) -> {
            String username = client.getHandshakeData().getSingleUrlParam("username");
            boolean found = false;
            for (SocketIOClient c : s.server.getAllClients()) {
                HandshakeData h = c.getHandshakeData();
                if (username != null && username.equals(h.getSingleUrlParam("username"))
                        && String.valueOf(data.get("client_id")).equals(h.getSingleUrlParam("client_id"))) {
                    c.sendEvent("remote-control", data);
                    found = true;
                }
            }
            Map<String, Object> res = new LinkedHashMap<>();
            res.put("status", found);
            res.put("msg", found ? "操作成功" : "设备不在线");
            if (ack.isAckRequested()) {
                ack.sendAckData(res);
            }
        });
        s.server.start();
        return s;
    }

    /** The clients connected now with this username: {client_id, device, device_name}. */
    public List<Map<String, Object>> devices(String username) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (SocketIOClient c : server.getAllClients()) {
            HandshakeData h = c.getHandshakeData();
            if (username != null && username.equals(h.getSingleUrlParam("username"))) {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("client_id", h.getSingleUrlParam("client_id"));
                d.put("device", h.getSingleUrlParam("device"));
                d.put("device_name", h.getSingleUrlParam("device_name"));
                list.add(d);
            }
        }
        return list;
    }

    void stop() {
        server.stop();
    }
}

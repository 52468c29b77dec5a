package pushinfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The push center's answer: the push servers to try, in order, and the session id every socket
 * frame carries. The fields are read from "data" when the answer has one, else from the top
 * level; hosts and ports may be JSON arrays or comma-separated text. An answer that cannot be
 * parsed leaves hosts null.
 */
public class PushServerInfo {
    private String[] hosts;
    private int[] ports;
    private String sessionId;

    public PushServerInfo(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONObject data = root.optJSONObject("data");
            if (data == null) {
                data = root;
            }
            sessionId = data.optString("sessionId", "");
            String[] hostList = readList(data, "hosts");
            String[] portList = readList(data, "ports");
            // A host without a port at the same index is dropped.
            int n = Math.min(hostList.length, portList.length);
            hosts = new String[n];
            ports = new int[n];
            for (int i = 0; i < n; i++) {
                hosts[i] = hostList[i];
                ports[i] = Integer.parseInt(portList[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            hosts = null;
            ports = null;
        }
    }

    private static String[] readList(JSONObject data, String key) {
        JSONArray array = data.optJSONArray(key);
        if (array != null) {
            String[] result = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                result[i] = array.optString(i).trim();
            }
            return result;
        }
        String text = data.optString(key, "");
        if (text.length() == 0) {
            return new String[0];
        }
        String[] result = text.split(",");
        for (int i = 0; i < result.length; i++) {
            result[i] = result[i].trim();
        }
        return result;
    }

    public String[] getHosts() {
        return hosts;
    }

    public int[] getPorts() {
        return ports;
    }

    public String getSessionId() {
        return sessionId;
    }
}

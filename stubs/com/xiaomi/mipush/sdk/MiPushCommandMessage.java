// Stand-in for the Xiaomi push SDK's MiPushCommandMessage (SDK not served).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Nothing in this stub sets these fields, so every getter returns null, 0 or an empty list, unlike
 * the SDK, which fills them from the push service.
 */
public class MiPushCommandMessage implements Serializable {
    private String command;
    private long resultCode;
    private String reason;
    private String category;
    private List<String> commandArguments = new ArrayList<>();

    public String getCommand() { return command; }
    public long getResultCode() { return resultCode; }
    public String getReason() { return reason; }
    public String getCategory() { return category; }
    public List<String> getCommandArguments() { return commandArguments; }

    @Override
    public String toString() {
        return "command={" + command + "}, resultCode={" + resultCode + "}, reason={" + reason + "}";
    }
}

// Stand-in for the Xiaomi push SDK's MiPushMessage (SDK not served; no push service here).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Only content can be set in this stub. Every other getter returns null, 0, false or an empty map,
 * while the SDK fills these fields from each received push.
 */
public class MiPushMessage implements Serializable {
    private String messageId;
    private int passThrough;
    private String alias;
    private String topic;
    private String userAccount;
    private String content;
    private String description;
    private String title;
    private boolean notified;
    private int notifyId;
    private int notifyType;
    private String category;
    private int messageType;
    private final Map<String, String> extra = new HashMap<>();

    public String getMessageId() { return messageId; }
    public int getPassThrough() { return passThrough; }
    public String getAlias() { return alias; }
    public String getTopic() { return topic; }
    public String getUserAccount() { return userAccount; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getDescription() { return description; }
    public String getTitle() { return title; }
    public boolean isNotified() { return notified; }
    public int getNotifyId() { return notifyId; }
    public int getNotifyType() { return notifyType; }
    public String getCategory() { return category; }
    public int getMessageType() { return messageType; }
    public Map<String, String> getExtra() { return extra; }

    @Override
    public String toString() {
        return "messageId={" + messageId + "},content={" + content + "},title={" + title + "}";
    }
}

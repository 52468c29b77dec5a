// Stand-in for the OPPO/HeyTap push SDK's SPT data message (SDK not served).
package app.message;

public class SptDataMessage {
    private String content;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}

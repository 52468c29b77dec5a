// Stand-in for the OPPO/HeyTap push SDK's SubscribeResult (SDK not served).
package app.message;

public class SubscribeResult {
    private String content;
    private int responseCode;

    public String getContent() { return content; }
    public int getResponseCode() { return responseCode; }
}

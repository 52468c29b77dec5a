// Stand-in for the OPPO/HeyTap push SDK's command message (SDK not served).
package app.message;

public class OppoCommandMessage {
    private int command;
    private int responseCode;
    private String content;

    public int getCommand() { return command; }
    public int getResponseCode() { return responseCode; }
    public String getContent() { return content; }
}

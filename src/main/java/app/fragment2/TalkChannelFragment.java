/*
 * Video list variant whose talk channel comes from the "talkChannel" argument, defaulting to 1,
 * and whose home-info load does nothing.
 */
package app.fragment2;

import android.os.Bundle;

public class TalkChannelFragment extends FaceChatVideoListFragment {

    private int channelType = 1;

    @Override
    protected void initArguments(Bundle arguments) {
        super.initArguments(arguments);
        if (arguments != null) {
            // Passing the current value as the default keeps 1 when the key is missing.
            channelType = arguments.getInt("talkChannel", channelType);
        }
    }

    @Override
    public int getTalkChannel() {
        return channelType;
    }

    @Override
    public void loadHomeInfo() {
    }
}

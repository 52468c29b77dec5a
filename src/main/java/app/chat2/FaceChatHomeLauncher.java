/*
 * Starts the face-chat home video list screen with the home's id, name, follower count and follow
 * and top flags as extras.
 */
package app.chat2;

import android.content.Context;
import android.content.Intent;

import com.calnonia.ismpbc.activity.GroupFaceChatHomeVideoListAct;

/** Opens the video list of a face-chat home. */
public class FaceChatHomeLauncher {

    public static void launch(Context context, long homeId, String homeName, int followerCount, int followFlag,
                              int topFlag) {
        Intent intent = new Intent(context, GroupFaceChatHomeVideoListAct.class);
        // The home id travels under "roomId", the key the screen must read.
        intent.putExtra("roomId", homeId);
        intent.putExtra("homeName", homeName);
        intent.putExtra("homeFollowerCount", followerCount);
        intent.putExtra("followFlag", followFlag);
        intent.putExtra("topFlag", topFlag);
        context.startActivity(intent);
    }
}

package com.calnonia.ismpbc.activity;

/**
 * The chat page of a watch room (living room), a talk page of the room's home.
 * GoToWatchRoomTransparentAct looks for it on the activity stack before entering a room.
 */
public class WatchRoomIMConverDetailsAct extends TalkGroupIMConverDetailsActivity {
}

/*
 * Reuses TopicIMConverDetailsAct unchanged under its own activity class.
 */
package com.calnonia.ismpbc.activity;

public class DebateIMConverDetailsAct extends TopicIMConverDetailsAct{

}

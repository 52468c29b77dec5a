package com.calnonia.ismpbc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.activity.MyFollowAct;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "w400dp-h1600dp")
/** Issue #10: contacts tab, find and add people, profiles, per-contact settings, my profile. */
public class ContactsTest extends AppTestBase {

    /** The first view under root showing exactly this text, or null. */
    static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view with this id in the nearest row (ancestor) of the view. */
    static View near(View view, int id) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            View found = v.findViewById(id);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no view " + id + " near " + view);
    }

    private static MainActivity openTab(MainActivity main, int tab) {
        ((LinearLayout) main.findViewById(R.id.main_tab_bar)).getChildAt(tab).performClick();
        waitUntil(() -> main.getCurrentTab() == tab);
        return main;
    }

    /** J20: the contacts tab lists my friends; my follows list, where one is unfollowed. */
    @Test
    public void contactsTabListsFriendsAndFollows() {
        String mobile = newMobile();
        long me = backend.registerAccount(mobile, "abc12345", "Me");
        long friend = backend.registerAccount(newMobile(), "abc12345", "Zhang Friend");
        backend.makeFriends(me, friend);
        MainActivity main = openTab(loginToMain(mobile, "abc12345"), 2);
        View root = main.getWindow().getDecorView();
        assertTrue("friend row", waitUntil(() -> findText(root, "Zhang Friend") != null));

        // my follows: the friend and an account followed only
        long idol = backend.registerAccount(newMobile(), "abc12345", "Li Idol");
        backend.follow(me, idol);
        root.findViewById(R.id.my_follow_frame).performClick();
        MyFollowAct follows = startNext(MyFollowAct.class);
        View list = follows.getWindow().getDecorView();
        assertTrue("follow rows", waitUntil(() -> findText(list, "Li Idol") != null && findText(list, "Zhang Friend") != null));
        // unfollowing from the list
        View button = near(findText(list, "Li Idol"), R.id.follow_btn);
        button.performClick();
        assertTrue("unfollowed", waitUntil(() -> !backend.follows(me, idol)));
        assertTrue(backend.follows(me, friend));
    }
}

/*
 * Searches the signed-in account's locally stored IM messages through the content resolver and
 * turns the matches into lists for the search screens. buildConversations and searchHistory group
 * matching messages into one entry per conversation with a match count. The query methods build
 * SQL selections with the search text bound as a LIKE pattern, and toImList turns their cursors
 * into IM objects. openConversation opens a chosen result, while filterVirtualHomes and
 * highlightKeyword filter and mark names character by character. Every message query filters on
 * the current user id and skips rows of type 99.
 */
package com.calnonia.ismpbc.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import app.account.BaseApplication;
import com.calnonia.ismpbc.activity.SearchGlobalChatRecordByOneAct;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.model.IMHistory;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.ChatNavigator;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.IMConver;
import com.calnonia.plugin.im.ImConversationUri;
import com.calnonia.plugin.im.ImDbUri;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatSearchHelper {
    /**
     * Assigned each time buildConversations runs; there it only supplies the current user id.
     */
    private static BaseApplication app;

    /**
     * unreadCount holds the match count when the item comes from buildConversations. More than one
     * match opens the per-conversation search list with the key and item and request code 0. With
     * one match the chat opens directly at the item's id: as a group chat when imgroupid is
     * positive, otherwise as a single chat with rids.
     */
    public static void openConversation(Context context,IMConver item,String key){
        if (item.getUnreadCount() > 1) {
            Intent intent = new Intent(context,
                    SearchGlobalChatRecordByOneAct.class);
            intent.putExtra("key", key);
            intent.putExtra("IMConver", item);
            ActivityNavigator.startIntentForResult((Activity)context,intent,0);
        } else {
            if (item.getImgroupid() > 0) {// 群聊
                ChatNavigator.startChatWithMsg(context, item.getImgroupid(), 0, item.getId());
            } else { // 单聊
                ChatNavigator.startSingleChat(context,item.getRids(), item.getId());
            }
        }
    }

    public static ArrayList<IMHistory> searchHistory(Context context,int type,String text){
        String clause = WidgetUtil.buildHomeWhereClause(true);
        Cursor ca = context.getContentResolver().query(
                ImConversationUri.getConversationUri(context), null,
                clause, null, null);

        ArrayList<IMHistory> histories = new ArrayList<IMHistory>();

        // No cursor or no conversation rows gives null, not an empty list, so callers must check
        // for null.
        if (ca == null || !ca.moveToFirst() || ca.getCount() == 0) {
            if (ca != null) {
                ca.close();
            }
            return null;
        }

        // moveToFirst above already placed the cursor on the first row, so a do-while is needed to
        // keep that row.
        do {
            IMConver item=new IMConver(ca);
            IMHistory history = new IMHistory();
            history.setGroupId(item.getId());
            history.setRids(item.getRids());
            history.setLogo(item.getLogo());
            history.setName(item.getName());
            history.setPrivacy(item.getPrivacy());
            history.setRoomId(item.getImgroupid());
            history.setSearchKey(text);
            histories.add(history);
        } while (ca.moveToNext());

        ca.close();

        // 搜索
        for (int i = 0; i < histories.size(); i++) {
            // Each conversation is searched for messages of the given filetype whose text contains
            // text; the pattern is bound as an argument, not spliced into the SQL.
            IMHistory history = histories.get(i);
            String condition = "accountid = " + BaseApplication.getInstance().getUserId() + " and type!=99 and filetype=" + type + " and groupid = "
                    + history.getGroupId() + " and msg LIKE ?";
            String[] arg = new String[1];
            arg[0] = "%" + String.format("%s", text) + "%";
            Cursor c;
            c = context.getContentResolver().query(ImDbUri.getImUri(context),
                    null, condition, arg, null);
            if (c == null || !c.moveToFirst() || c.getCount() == 0) {
                if (c != null) {
                    c.close();
                }
                // Conversations without a match are removed; i-- keeps the loop from skipping the
                // element that shifts into slot i.
                histories.remove(i);
                i--;
            } else {
                int count = c.getCount();
                // Only a single match is kept as the message to display; for several matches only
                // the count is stored.
                if (count == 1) {
                    IM im = new IM(c);
                    history.setCurrentDisplayIM(im);
                }
                history.setSearchResultCount(count);
                c.close();
            }
        }
        return histories;
    }

    public static ArrayList<IM> loadConversationMessages(Context context,IMConver item,String text){
        ArrayList<IM> list=new ArrayList<>();
        if(item==null){
            return list;
        }
        // Group conversations search all their messages through queryChatMessages. Otherwise a
        // non-negative rids searches the single chat with that peer, and anything else returns the
        // empty list. toImList leaves cursors open, so each branch closes its own.
        if (item.getImgroupid() > 0) {
            Cursor cursor = queryChatMessages(context, item.getImgroupid(), text);
            list=toImList(cursor);
            if (cursor != null) {
                cursor.close();
            }
        } else if (item.getRids() >= 0) {
            Cursor  cursor = queryMessages(context,item.getRids(), 0, false, text);
            list=toImList(cursor);
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Groups every matching message of the account into one IMConver per group id or per peer
     * account, with unreadCount holding the number of matches. Because messages arrive oldest
     * first, each entry's msg and id come from its oldest match. For example, matches in group 7,
     * from user 42, and again in group 7 give two entries: group 7 with count 2 and peer 42 with
     * count 1. The result follows HashMap order and is not sorted.
     */
    public static ArrayList<IMConver> buildConversations(Context context,String text){
        Cursor cursor=queryAllMessages(context,text);
        ArrayList<IM> ims=toImList(cursor);
        if (cursor != null) {
            cursor.close();
        }

        // Group ids and peer account ids are keys of this one map.
        Map<Long, IMConver> gl = new HashMap<Long, IMConver>();

        IMConver g = null;
        app = BaseApplication.getInstance();

        for (IM im : ims) {
            long otherId = im.getAccountId();
            long mineId = app.getUserId();
            if (im.getImGroupId() > 0) {// 判断是群组或者单聊
                g = gl.get(im.getImGroupId());
            } else {
                // In a single chat, the peer is the receiver when the current user sent the
                // message, otherwise the sender.
                if (im.getFromAccount() == BaseApplication.getInstance().getUserId()) {
                    g = gl.get(im.getToAccount());
                } else {
                    g = gl.get(im.getFromAccount());
                }
            }
            if (g != null) {// 合并
                g.setUnreadCount(g.getUnreadCount() + 1);
                continue;
            }
            // 新建会话
            g = new IMConver();
            g.setUnreadCount(1);
            g.setMsg(im.getMsg());
            g.setId(im.getImId());
            if (im.getImGroupId() > 0) {// 群组
                g.setImgroupid(im.getImGroupId());
                g.setName(im.getImGroupName());
                gl.put(im.getImGroupId(), g);
            } else {// 单聊
                if (im.getFromAccount() == BaseApplication.getInstance()
                        .getUserId()) {// 自己发的信息
                    g.setRids(im.getToAccount());
                    // For a message the user sent, name and logo come from BaseApplication's
                    // getName2 and getLogo2, not from the message.
                    g.setName(BaseApplication.getInstance().getName2());
                    g.setLogo(BaseApplication.getInstance().getLogo2());
                    gl.put(im.getToAccount(), g);
                } else {// 接收的消息
                    g.setRids(im.getFromAccount());
                    g.setName(im.getFromAccountName());
                    g.setLogo(im.getFromAccountLogo());
                    gl.put(im.getFromAccount(), g);
                }
            }
        }
        return new ArrayList<>(gl.values());
    }

    /**
     * 搜索某一群组聊天信息
     */
    public static Cursor queryGroupMessages(Context conn, long group, String text) {
        // Results come newest first (date desc), unlike queryAllMessages and queryMessages, which
        // sort by _id.
        String condition = "accountid = " + BaseApplication.getInstance().getUserId() + " and type!=99 and imgroupid = " + group
                + " and msg LIKE ?";
        String[] arg = new String[1];
        arg[0] = "%" + String.format("%s", text) + "%";
        return conn.getContentResolver().query(ImDbUri.getImUri(conn), null,
                condition, arg, "date desc");
    }

    public static Cursor queryAllMessages(Context conn,String text) {
        // Matches message text of the account in any chat; buildConversations relies on the _id
        // asc order to take each conversation's oldest match.
        String condition = "accountid = " + BaseApplication.getInstance().getUserId() + " and type!=99" + " and msg LIKE ?";
        String[] arg = new String[1];
        arg[0] = "%" + String.format("%s", text) + "%";

        return conn.getContentResolver().query(ImDbUri.getImUri(conn), null,
                condition, arg, "_id asc");
    }

    /**
     * 查询两个人之间的消息
     */
    public static Cursor queryMessages(Context conn, long rid, long group, boolean isAll, String text) {
        String condition;
        // Branch order matters. A positive group wins over isAll; isAll searches every group chat;
        // otherwise only single-chat messages where rid is sender or receiver are searched. All
        // three keep filetype 0 and match the text against the sender name or the message.
        if (group > 0) {
            condition = "accountid = " + BaseApplication.getInstance().getUserId() + " and type!=99" + " and filetype=" + 0 + " and imgroupid = " + group
                    + " and (fromAccountName LIKE ? or msg LIKE ?)";
        } else if (isAll) {
            condition = "accountid = " + BaseApplication.getInstance().getUserId() + " and type!=99" + " and filetype=" + 0 + " and imgroupid >0 and (fromAccountName LIKE ? or msg LIKE ?)";
        } else {
            condition = "accountid = " + BaseApplication.getInstance().getUserId() + " and type!=99"   + " and imgroupid = 0 and filetype=" + 0 + " and "
                    + "(fromaccountid = " + rid + " or toacccountid = "
                    + rid + ") and (fromAccountName LIKE ? or msg LIKE ?)";
        }
        String[] arg = new String[2];
        arg[0] = "%" + String.format("%s", text) + "%";
        // Both LIKE placeholders take the same pattern.
        arg[1] = arg[0];

        return conn.getContentResolver().query(ImDbUri.getImUri(conn), null,
                condition, arg, "_id asc");
    }

    /**
     * 查询某个群组所有的消息
     */
    public static Cursor queryChatMessages(Context conn, long groupId, String text) {
        // Passes isAll as true: a positive groupId takes the group branch anyway, while a groupId
        // of 0 or below searches all group chats.
        return queryMessagesWithFlag(conn, groupId, true, text);
    }

    /**
     * 查询某个群组和单聊的消息
     */
    public static Cursor queryMessagesWithFlag(Context conn, long groupId,boolean flag, String text) {
        return queryMessages(conn, 0, groupId, flag,  text);
    }

    /**
     * Reads from the cursor's current position onward, so a fresh cursor yields every row. The
     * cursor stays open for the caller to close, and a null cursor gives an empty list.
     */
    public static ArrayList<IM> toImList(Cursor cursor) {
        ArrayList<IM> ims = new ArrayList<IM>();
        if (cursor == null) {
            return ims;
        }
        while (cursor.moveToNext()) {
            ims.add(new IM(cursor));
        }
        return ims;
    }

    public static Cursor queryPrivateMessages(Context conn, long rid, String text) {
        // A rid above 0 limits the search to the chat with that peer; 0 or below searches all
        // single chats. Only message text is matched, with no filetype limit, newest first.
        String condition = "accountid = " + BaseApplication.getInstance().getUserId()+" and "+"type"+"!="+99+" and "+
                "imgroupid"+" = "+0 +(rid>0?" and (fromaccountid = " + rid + " or toacccountid = " + rid + ")":"")+" and "+("msg"+" LIKE ?");
        String[] arg = new String[1];
        arg[0] = "%" + String.format("%s", text) + "%";
        return conn.getContentResolver().query(ImDbUri.getImUri(conn), null,
                condition, arg, "date desc");
    }

    public static ArrayList<AldeRioInfo> filterVirtualHomes(String text){
        ArrayList<AldeRioInfo> list=new ArrayList<>();
        // Works on a copy of the controller's list.
        ArrayList<AldeRioInfo> arraylist = AldeRioController.getInstance().copyInfoList();
        if (arraylist != null && arraylist.size() > 0) {
            for (int i = 0; i < arraylist.size(); i++) {
                AldeRioInfo item = arraylist.get(i);
                boolean isTarget = false;
                // An item qualifies when its name contains any one character of text; for example,
                // text "ab" selects a name "bc". Blank text selects nothing.
                if (!StringUtil.isBlank(text)) {
                    char[] array = text.toCharArray();
                    for (int k = 0; k < array.length; k++) {
                        if (item.getName().contains("" + array[k])) {
                            isTarget = true;
                        }
                    }
                }
                if(isTarget){
                    list.add(item);
                }
            }
        }
        return  list;
    }

    public static SpannableString highlightKeyword(int colorHighlight,String feedName,String text){
        // An empty name gives null instead of a span.
        if (StringUtil.isEmpty(feedName)) {
            return null;
        }
        SpannableString sp = new SpannableString(feedName);
        if (!StringUtil.isBlank(text)) {
            char[] array = text.toCharArray();
            for (int k = 0; k < array.length; k++) {
                try {
                    // Each character of text is matched on its own, case-insensitively by
                    // lowercasing both sides, and quoted so regex symbols match literally. For
                    // example, "Hello" with "l" gets spans at [2,3) and [3,4).
                    String ss = feedName.toLowerCase();  //不区分大小写
                    Pattern p = Pattern.compile(Pattern.quote(("" + array[k]).toLowerCase()));
                    Matcher m = p.matcher(ss);
                    while (m.find()) {
                        int start = m.start();
                        int len = m.end();
                        sp.setSpan(new ForegroundColorSpan(colorHighlight), start, len,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return sp;
    }
}

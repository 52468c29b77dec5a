/*
 * Creates and migrates the SQLite schema for IM messages (t_im), conversations (t_im_conversation)
 * and notifications (t_notification). createTables builds all three tables with IF NOT EXISTS in
 * their full current form. upgradeTables brings an older database forward by running one private
 * step per version number, each adding columns or resetting values. The steps assume they run in
 * ascending order on top of one another, so the columns a new step adds must also be added to
 * createTables. A downgrade instead drops the two IM tables and recreates them, and a SQLException
 * on either path is caught and reported rather than rethrown.
 */
package com.calnonia.plugin.im;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.calnonia.core.sqlite.BaseSqliteHelper;
import com.calnonia.core.sqlite.NotificationTable;

import com.calnonia.util.ToastUtil;

/**
 * createTables and upgradeTables override hooks declared by BaseSqliteHelper; when they are
 * invoked is decided there, not in this class.
 */
public class ImDatabaseHelper extends BaseSqliteHelper {

    /**
     * Full constructor; the two-argument constructor further down routes here with the inherited
     * DATABASE_VERSION.
     */
    public ImDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) { 
        super(context, name, null, version);
    }

    /**
     * Each upgradeVnToVm applies only the change from version n to n+1 and is reached only through
     * the switch in upgradeTables. A column added with ALTER TABLE gives existing rows its
     * declared default, or NULL when none is given, as for extJson here.
     */
    private void upgradeV1ToV2(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE t_im_conversation ADD extJson VARCHAR;");
    }

    private void upgradeV3ToV4(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE t_im_conversation ADD imgrouptype INTEGER;");
    }

    /**
     * Existing conversations get version 0 through the column default.
     */
    private void upgradeV4ToV5(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE t_im_conversation ADD version BIGINT DEFAULT 0;");
    }

    private void upgradeV5ToV6(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE t_im_conversation ADD newmsgcount_concern INT DEFAULT 0;");
    }

    private void upgradeV6ToV7(SQLiteDatabase db) {
        // This step changes t_im, not the conversation table; existing messages get a NULL
        // filelocalpath.
        db.execSQL("ALTER TABLE t_im ADD filelocalpath VARCHAR;");
    }

    // 删除会话表并按当时的结构重建
    private void upgradeV7ToV8(SQLiteDatabase db) {
        // Every stored conversation row is lost at this step. The recreated table already has the
        // columns that steps 1 to 6 added (extJson, imgrouptype, version, newmsgcount_concern), so
        // it matches what those steps produced. Columns from version 9 onward are not included and
        // come from the later steps. IF NOT EXISTS always creates here because of the DROP just
        // before it.
        db.execSQL("DROP TABLE IF EXISTS t_im_conversation");
        db.execSQL("create table IF NOT EXISTS " + "t_im_conversation" + "( _id " + "integer primary key autoincrement" + ", "
            + "msg text" + " , "
            + "accountid varchar" + " ,  "
            + "createtime varchar" + " , "
            + "latesttime varchar" + " , "
            + "type integer" + " ,"
            + "imgroupid varchar" + " , "
            + "newmsgcount integer" + " , "
            + "groupid varchar" + " , "
            + "status " + " integer" + " , "
            + "rids varchar" + " "
            + " ,groupname text" + " , " // 群组的显示名称
            + "imgroupnum integer" + ", " // 群组人数
            + "ext_1" +  " varchar" + " , "
            + "ext_2" + " varchar" + " , "
            + "ext_3" + " varchar" + " , "
            + "version bigint default 0" + ", " // 会话的 version
            + "newmsgcount_concern int default 0" + ", " // 关注的未读数
            + "mtype varchar" + " ,"
            + "organizationId varchar" + " ,"
            + "roomType integer" + " ,"
            + "imgrouptype integer" + " ,"
            + "extJson varchar" + " ,"
            + "imgroupname text" // 群名称
            + " "
            + ");");
    }

    private void upgradeV8ToV9(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE t_im ADD discussId VARCHAR;");
    }

    //从15到16版本升级
    private void upgradeV15ToV16(SQLiteDatabase db) {
        // Versions 9 to 14 have no case in the switch, so a database passes through those numbers
        // without schema changes before this step runs.
        db.execSQL("ALTER TABLE t_im ADD srcRoomId VARCHAR;");
    }

    //从18->19版本升级
    private void upgradeV18ToV19(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE t_im ADD fromAccountRealName VARCHAR;");
    }

    // V19->V20 加 type_1 列
    private void upgradeV19ToV20(SQLiteDatabase db) {
        // Existing conversations get type_1 = 0 from the default; the step from 21 to 22 later
        // sets every row to 0 again, including rows written with other values in between.
        db.execSQL("ALTER TABLE t_im_conversation ADD type_1 integer default 0;");
    }

    // v21->v22
    private void upgradeV21ToV22(SQLiteDatabase db) {
        db.execSQL("UPDATE t_im_conversation SET type_1 = 0;");
    }

    // v22->v23
    private void upgradeV22ToV23(SQLiteDatabase db) {
        // Two separate ALTER TABLE statements are used because SQLite's ALTER TABLE adds one
        // column per statement.
        db.execSQL("ALTER TABLE t_im_conversation ADD type_2 integer default 0;");
        db.execSQL("ALTER TABLE t_im_conversation ADD type_3 integer default 0;");
    }

    // v25->v26
    private void upgradeV25ToV26(SQLiteDatabase db) {
        // The counters default to 0, so existing messages read as having no comments, no likes and
        // no like from the current account.
        db.execSQL("ALTER TABLE t_im ADD comment_count integer default 0;");
        db.execSQL("ALTER TABLE t_im ADD like_count integer default 0;");
        db.execSQL("ALTER TABLE t_im ADD cur_like_flag integer default 0;");
    }

    // v26->v27
    private void upgradeV26ToV27(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE t_im ADD best_im_flag integer default 0;");
    }

    // v27->v28
    private void upgradeV27ToV28(SQLiteDatabase db) {
        // Existing conversations get 0 as their ordering time through the default.
        db.execSQL("ALTER TABLE t_im_conversation ADD latesttime_for_order varchar default 0;");
    }

    // v28->v29
    private void upgradeV28ToV29(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE t_im_conversation ADD wait_to_do_time varchar default 0;");
    }

    // v29->v30
    private void upgradeV29ToV30(SQLiteDatabase db) {
        // Only latesttime_for_facechat gets a default; msg_for_facechat stays NULL on existing
        // rows.
        db.execSQL("ALTER TABLE t_im_conversation ADD latesttime_for_facechat varchar default 0;");
        db.execSQL("ALTER TABLE t_im_conversation ADD msg_for_facechat text;");
    }

    // v30->v31
    private void upgradeV30ToV31(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE t_im_conversation ADD new_msg_count_face_chat integer default 0;");
    }

    // v31->v32
    private void upgradeV31ToV32(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE t_im_conversation ADD top_face_chat integer default 0;");
    }

    // V41->V42 加 privacy 列
    private void upgradeV41ToV42(SQLiteDatabase db) {
        // privacy defaults to -1, the same default that createTables declares for t_im.
        db.execSQL("ALTER TABLE t_im ADD privacy varchar default -1;");
    }

    //V42->V43 加 talkChannel 列
    private void upgradeV42ToV43(SQLiteDatabase db) {
        // Both tables receive talkChannel in one step. createTables declares it as integer on t_im
        // and int on t_im_conversation, and SQLite gives both the same integer affinity.
        db.execSQL("ALTER TABLE t_im ADD talkChannel integer default 0;");
        db.execSQL("ALTER TABLE t_im_conversation ADD talkChannel integer default 0;");
    }

    //V43->V44 加 show_flag_new 列
    private void upgradeV43ToV44(SQLiteDatabase db) {
        // The column is added with default 0 in both tables; the next step then sets it to 1 on
        // every row that exists at that point.
        db.execSQL("ALTER TABLE t_im ADD show_flag_new integer default 0;");
        db.execSQL("ALTER TABLE t_im_conversation ADD show_flag_new integer default 0;");
    }

    //V44->V45 所有已经存在的消息，把 show_flag_new 置为 1
    private void upgradeV44ToV45(SQLiteDatabase db) {
        db.execSQL("UPDATE t_im SET show_flag_new = 1;");
        db.execSQL("UPDATE t_im_conversation SET show_flag_new = 1;");
    }

    //V46->V47 加 topic_id 列
    private void upgradeV46ToV47(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE t_im ADD topic_id integer default 0;");
    }

    // V48->V49 加 home_privacy 列
    private void upgradeV48ToV49(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE t_im_conversation ADD home_privacy integer default 0;");
    }

    /**
     * Creates all three tables. IF NOT EXISTS lets this run on a database that already has some of
     * them, which the downgrade branch of upgradeTables depends on because t_notification is not
     * dropped there.
     */
    @Override
    public void createTables(SQLiteDatabase db) {
        ToastUtil.debug("IM数据库", "建表_IM");

        // t_im holds one row per message. A fresh database gets this schema directly and runs no
        // upgrade step, so columns that the steps add also appear here; a new column belongs both
        // here and in a new upgradeVnToVm.
        db.execSQL("create table IF NOT EXISTS " + "t_im" + "( _id " + " integer primary key autoincrement" + ", "
                + "msg text" + " ,"

                + "accountid varchar" + " , "
                + "imid integer" + " , "
                + "date varchar" + " , "
                + "type integer" + " ,"
                + "groupid varchar" + " , "
                + "imgroupid varchar" + " , "

                + "fromaccountid varchar" + " , "
                + "fromAccountName varchar" + " , "
                + "fromAccountRealName varchar" + " , "
                + "fromAccountGender integer" + " , "
                + "fromAccountLogo varchar" + " , "
                + "toacccountid varchar" + " , "

                + "status " + " integer" + " ,"
                + "filetype integer" + " ,"
                + "filepath varchar" + " ," // 文件消息的远程路径
                + "filelocalpath varchar" + " ," // 文件消息的本地路径
                + "filename varchar" + ", "
                + "filesize varchar" + ", "
                + "fileimagepath varchar" + " ,"

                + "shareurls varchar" + " ,"
                + "ext_1" +  " varchar" + " ,"
                + "ext_2" + " varchar" + " ,"
                + "ext_3" + " varchar" + " ,"
                + "mtype varchar" + " ,"
                + "organizationId varchar" + " ,"
                + "roomType integer" + " ,"
                + "extJson varchar" + " ,"
                + "discussId varchar" + " ,"
                + "srcRoomId varchar" + " ,"
                + "topic_id integer default 0" + "," // 消息支持话题 id
                + "privacy varchar default -1" + "," // 消息的公开隐私性
                + "comment_count integer default 0" + ", " // 留言数
                + "like_count integer default 0" + ", " // 点赞数
                + "cur_like_flag integer default 0" + ", " // 当前账号是否点过赞
                + "best_im_flag integer default 0" + ", " // 是否精华
                + "talkChannel integer default 0" + ", "
                + "show_flag_new integer default 1" + ", " // 显示标记
                + "filetime integer"
                + " "
                + ");"

        );

        // Conversation
        db.execSQL("create table IF NOT EXISTS " + "t_im_conversation" + "( _id " + "integer primary key autoincrement" + ", "
                + "msg text" + " , "
                + "accountid varchar" + " ,  "
                + "createtime varchar" + " , " // 会话创建的时间/会话开始时间
                + "latesttime varchar" + " , " // 会话中最后一条消息的时间
                + "latesttime_for_order varchar" + " , " // 用于排序的最新消息时间
                + "wait_to_do_time varchar" + " , " // 待办的排序时间
                + "msg_for_facechat text" + " , " // 面聊展示的消息文本
                + "latesttime_for_facechat varchar" + " , " // 用于排序的最新消息时间（面聊）
                + "type integer" + " ,"
                + "top_face_chat integer default 0" + "," // 面聊置顶
                + "type_1 integer default 0" + ","
                + "type_2 integer default 0" + ","
                + "type_3 integer default 0" + ","
                + "imgroupid varchar" + " , " // 群组的 id
                + "newmsgcount integer" + " , "
                + "new_msg_count_face_chat integer default 0" + ", " // 面聊未读数
                + "groupid varchar" + " , "
                + "status " + " integer" + " , "
                + "rids varchar" + " "
                + " ,groupname text" + " , " // 群组的显示名称
                + "imgroupnum integer" + ", " // 群组人数
                + "ext_1" +  " varchar" + " , "
                + "ext_2" + " varchar" + " , "
                + "ext_3" + " varchar" + " , "
                + "version bigint default 0" + ", " // 会话的 version
                + "newmsgcount_concern int default 0" + ", " // 关注的未读数
                + "talkChannel int default 0" + ", "
                + "show_flag_new integer default 1" + ", " // 会话显示标记
                + "home_privacy integer default 0" + ", " // 会话隐私性
                + "mtype varchar" + " ,"
                + "organizationId varchar" + " ,"
                + "roomType integer" + " ,"
                + "imgrouptype integer" + " ,"
                + "extJson varchar" + " ,"
                + "imgroupname text" // 群名称
                + " "
                + ");"
        );

        // Notifications (assistant, replies and praises), behind NotificationTable's uri
        db.execSQL("create table IF NOT EXISTS " + "t_notification" + "( _id " + "integer primary key autoincrement" + ", "
                + "accountid varchar" + " , "
                + "notificationId bigint" + " , "
                + "type integer" + " , "
                + "createTime bigint" + " , "
                + "readState integer default 0" + " , "
                + "dealStatus integer default 0" + " , "
                + "homeId bigint default 0" + " , "
                + "homePrivacy integer default 0" + " , "
                + "EXT_1 varchar" + " , "
                + "EXT_2 integer" + " , "
                + "EXT_3 integer" + " , "
                + "IM_DISTURB_FLAG integer default 0" + " , "
                + "FEED_DISTURB_FLAG integer default 0" + " , "
                + "wholeBody text" + " , "
                + "body text"
                + ");"
        );
    }

    /**
     * Supplies the inherited DATABASE_VERSION as the version argument and no cursor factory.
     */
    public ImDatabaseHelper(Context context, String name) {
        this(context, name, null, DATABASE_VERSION);
    }

    @Override
    public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        ToastUtil.debug("IM数据库", "数据库更新！ 旧版本号 - " + oldVersion + ", 新版本号 - " + newVersion);
        // A SQLException from any statement ends the upgrade at that step. Changes made by earlier
        // steps are not undone here, later steps do not run, and the error is only printed and
        // reported, not rethrown.
        try {
            // On a downgrade only t_im_conversation and t_im are dropped, so their rows are lost
            // while t_notification and its rows remain; createTables then recreates the two
            // dropped tables in their current form.
            if (oldVersion > newVersion)
            {
                //如果旧版本大于新版本，说明执行了降级，只能删表重建
                db.execSQL("DROP TABLE IF EXISTS " + "t_im_conversation");
                db.execSQL("DROP TABLE IF EXISTS " + "t_im");
                createTables(db);
            }
            else
            {
                // Step i migrates version i to i+1, so the loop covers oldVersion up to newVersion
                // - 1. Example: oldVersion 27 and newVersion 30 run i = 27, 28 and 29, which add
                // latesttime_for_order, then wait_to_do_time, then latesttime_for_facechat and
                // msg_for_facechat. Equal versions run nothing.
                for (int i = oldVersion; i < newVersion; i++) {
                    // Version numbers without a case (2, 9 to 14, 16, 17, 20, 23, 24, 32 to 40,
                    // 45, 47, 49 and above) leave the schema unchanged. A new schema change needs
                    // a case whose number is the version it upgrades from.
                    switch (i) {
                        case 1:
                            upgradeV1ToV2(db);
                            break;
                        case 3:
                            upgradeV3ToV4(db);
                            break;
                        case 4:
                            upgradeV4ToV5(db);
                            break;
                        case 5:
                            upgradeV5ToV6(db);
                            break;
                        case 6:
                            upgradeV6ToV7(db);
                            break;
                        // The step from 7 to 8 recreates the conversation table and discards its
                        // rows.
                        case 7:
                            upgradeV7ToV8(db);
                            break;
                        case 8:
                            upgradeV8ToV9(db);
                            break;
                        case 15:
                            upgradeV15ToV16(db);
                            break;
                        case 18:
                            upgradeV18ToV19(db);
                            break;
                        case 19: // v19->v20
                            upgradeV19ToV20(db);
                            break;
                        case 21: // v21->v22
                            upgradeV21ToV22(db);
                            break;
                        case 22: // v22->v23
                            upgradeV22ToV23(db);
                            break;
                        case 25: // v25->v26
                            upgradeV25ToV26(db);
                            break;
                        case 26: // v26->v27
                            upgradeV26ToV27(db);
                            break;
                        case 27: // v27->v28
                            upgradeV27ToV28(db);
                            break;
                        case 28: // v28->v29
                            upgradeV28ToV29(db);
                            break;
                        case 29: // v29->v30
                            upgradeV29ToV30(db);
                            break;
                        case 30: // v30->v31
                            upgradeV30ToV31(db);
                            break;
                        case 31: // v31->v32
                            upgradeV31ToV32(db);
                            break;
                        case 41: // v41->v42
                            upgradeV41ToV42(db);
                            break;
                        case 42: // v42->v43
                            upgradeV42ToV43(db);
                            break;
                        case 43: // v43->v44
                            upgradeV43ToV44(db);
                            break;
                        case 44: // v44->v45
                            upgradeV44ToV45(db);
                            break;
                        case 46: // v46->v47
                            upgradeV46ToV47(db);
                            break;
                        case 48: // v48->v49
                            upgradeV48ToV49(db);
                            break;
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            ToastUtil.error("IM数据库", "数据库更新失败！");
        }
    }
}

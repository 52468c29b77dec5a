/*
 * Holds each user's little-assistant notification list in a static list of LittleAssistantNode.
 * The list is loaded from a per-user file when the id passed to getInstance changes, and written
 * back through a scheduled task. getInstance(userId) must run before clearNodes, since it sets the
 * list the other methods use. clearNodes empties the list, schedules a save and posts an EventBus
 * message whose extra is null. Each node is filled from a JSON message by parseData and maps its
 * numeric type and reply state to display texts.
 */
package com.calnonia.ismpbc.controller;

import android.content.Context;
import android.text.Html;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.EventMessage;
import com.calnonia.ismpbc.model.Event;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.util.FileUtil;
import com.calnonia.util.JsonUtil;

import task.TaskScheduler;

import app.account.BaseApplication;

import com.calnonia.util.ToastUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 小助手相关控制类
 */
public class LittleAssistantController {
    private static LittleAssistantController instance = new LittleAssistantController();
    private static long cachedUserId;
    private static ArrayList<LittleAssistantNode> nodes;

    private LittleAssistantController() {
        new Comparator<LittleAssistantController.LittleAssistantNode>() {

            @Override
            public int compare(LittleAssistantNode lhs, LittleAssistantNode rhs) {
                if (lhs.getDate() > rhs.getDate())
                    return -1;
                if (lhs.getDate() < rhs.getDate())
                    return 1;
                return 0;
            }
        };
    }

    private static ArrayList<LittleAssistantNode> getNodes() {
        return nodes;
    }

    /**
     * Returns a new list holding the same node objects, so the scheduled save serializes a
     * snapshot rather than the live list.
     */
    private static ArrayList<LittleAssistantNode> copyNodes() {
        return new ArrayList<LittleAssistantNode>(nodes);
    }

    /**
     * User id 0 replaces the list with a new empty one on every call and leaves cachedUserId
     * unchanged. A new id reads the user's file, falling back to an empty list when the read gives
     * null. The same id only creates a list if none exists.
     */
    public static synchronized LittleAssistantController getInstance(long userId) {
        if (userId == 0) {
            nodes = new ArrayList<LittleAssistantNode>();
        } else if (cachedUserId != userId) {
            cachedUserId = userId;
            // The name part, "LittleAssistantController_2", is the same name that saveNodes passes
            // to FileUtil.saveObject.
            String filePath = FileUtil.getUserDirPath(BaseApplication.getInstance(), userId) + "LittleAssistantController_" + 2;
            ArrayList<LittleAssistantNode> config = (ArrayList<LittleAssistantNode>) FileUtil.readObject(filePath);
            if (config != null) {
                nodes = config;
                String tag = "LittleAssistantController";
                String msg = "Cache Size = " + new File(filePath).length();
                ToastUtil.logInfo(tag, msg);
            } else {
                nodes = new ArrayList<LittleAssistantNode>();
            }
        } else if (nodes == null)
            nodes = new ArrayList<LittleAssistantNode>();
        return instance;
    }

    /**
     * The user id is captured when the task is scheduled, but copyNodes runs inside the task, so
     * the saved contents are whatever the list holds when the task executes.
     */
    private static void saveNodes(final Context context) {
        final long userId = LittleAssistantController.cachedUserId;
        Runnable task = new Runnable() {

            @Override
            public void run() {
                FileUtil.saveObject(context, "LittleAssistantController_2", userId, copyNodes());
            }
        };
        TaskScheduler.getInstance().execute(109, task);
    }

    /**
     * Needs getInstance to have set the list. The steps run in order: the list is cleared, the
     * empty state is scheduled for saving, and then subscribers are told through the event bus.
     */
    public void clearNodes() {
        getNodes().clear();
        saveNodes(BaseApplication.getInstance());
        this.postEmptyMessage();
    }

    public void postEmptyMessage() {
        this.postMessage(null);
    }

    /**
     * Posts an EventMessage built with 102, carrying nodeAction as its extra, on the default
     * EventBus; subscribers for EventMessage receive it.
     */
    public void postMessage(String nodeAction) {
        EventMessage msg = new EventMessage(102);
        msg.setExtra(nodeAction);
        EventBus.getDefault().post(msg);
    }

    public void reset() {

    }

    /**
     * Stored as elements of the list that saveNodes serializes. Java serialization requires every
     * non-transient field, including AldeRioInfo, Event and CloudContact, to be serializable when
     * written. All fields are set by parseData.
     */
    public static class LittleAssistantNode implements Serializable {
        private static final long serialVersionUID = 0L;

        /**
         * Taken from extJson.titleDes and inserted into the texts built by getSpecialDesc.
         */
        String titleDes;
        /**
         * 决策主页信息
         */
        AldeRioInfo homeInfo;
        /**
         * 决策详情
         */
        Event event;
        /**
         * 消息来源
         */
        CloudContact person;
        /**
         * 消息内容
         */
        String content;
        /**
         * 时间截
         */
        long date;

        /**
         * The whole message JSON is kept as text so that getTitleInt can parse extJson again
         * later.
         */
        String bodyJsonStr;
        /**
         * 消息类型
         */
        int type;
        /**
         * 消息ID
         */
        long id;
        public static final int STATE_NORMAL = 0;//默认
        public static final int STATE_AGREE = 1;//赞同
        public static final int STATE_REFUSE = 2;//拒绝
        /**
         * 回复状态
         */
        int state = STATE_NORMAL;


        public String getBodyJsonStr() {
            return bodyJsonStr;
        }


        public String getContent() {
            return content;
        }


        public long getDate() {
            return date;
        }


        public Event getEvent() {
            return event;
        }

        public AldeRioInfo getHomeInfo() {
            return homeInfo;
        }


        public long getId() {
            return id;
        }


        public CloudContact getPerson() {
            return person;
        }


        /**
         * Chooses a text by type, and for two types also by state. For example, type 510008 with
         * STATE_AGREE and titleDes "X" gives "已将身份设置为X". The same type with STATE_NORMAL falls
         * through the later checks and returns "".
         */
        public String getSpecialDesc() {
            if (this.type == 510008) {
                if (this.state == STATE_AGREE) {
                    return String.format("已将身份设置为%s", titleDes);
                } else if (this.state == STATE_REFUSE) {
                    return String.format("已拒绝将身份设置为%s", titleDes);
                }
            }
            if (this.type == 510009) {
                return "管理员已同意你的身份申请";
            }
            if (this.type == 510010) {
                return "管理员已拒绝你的身份申请";
            }
            if (this.type == 510011) {
                if (this.state == STATE_AGREE) {
                    return "已经接受身份任命";
                } else if (this.state == STATE_REFUSE) {
                    return "已经拒绝身份任命";
                }
            }
            return "";
        }


        /**
         * Maps the same four type codes to titles; 510008, 510009 and 510010 share one title, and
         * any other type gets "通知详情".
         */
        public String getSpecialTitle() {
            if (this.type == 510008) {
                return "身份申请";
            }
            if (this.type == 510009) {
                return "身份申请";
            }
            if (this.type == 510010) {
                return "身份申请";
            }
            if (this.type == 510011) {
                return "身份确认";
            }
            return "通知详情";
        }


        public int getState() {
            return state;
        }

        /**
         * Parses extJson out of the stored body on each call and reads "title"; optInt gives 0
         * when the key is missing.
         */
        public int getTitleInt() {
            JSONObject json = JsonUtil.getFromJsonString(this.bodyJsonStr, "extJson", JSONObject.class);
            return json.optInt("title");
        }

        public int getType() {
            return type;
        }


        /**
         * True for exactly three type codes.
         */
        public boolean isEvent() {
            return this.type == 600201 ||
                    this.type == 600202 ||
                    this.type == 600204;
        }

        /**
         * 名字后面高亮显示
         *
         * @param message     原数据
         * @param name        参考字符串
         * @param description 增加的高亮字符串
         */
        public CharSequence makeNameHighLight(CharSequence message, String name, String description) {
            String des = String.format("<font color=\"#09c6d2\">%s</font>", description);
            CharSequence msg = message.toString().replace(name + description, name + des);
            if (!msg.toString().startsWith(name + des))
                msg = (name + des + msg);
            return Html.fromHtml(msg.toString());
        }

        /**
         * Everything runs in one try block. If a step throws, the exception is printed, fields
         * assigned before it keep their new values, and fields after it keep their previous
         * values. Missing createTime, content, type or id give 0 or "" through the opt methods.
         */
        void parseData(JSONObject obj) {
            try {
                this.date = obj.optLong("createTime");
                this.bodyJsonStr = obj.toString();
                // 获取扩展信息
                JSONObject extJson = JsonUtil.getFromJsonString(bodyJsonStr, "extJson", JSONObject.class);
                this.titleDes = extJson.optString("titleDes", "");
                // 获取决策主页数据
                JSONObject home = JsonUtil.getFromJsonObject(extJson, "home", JSONObject.class);
                this.homeInfo = new AldeRioInfo(home);
                // 获取决策详情数据
                JSONObject event = JsonUtil.getFromJsonObject(extJson, "event", JSONObject.class);
                // homeInfo is always built from whatever "home" returned, while event stays null
                // when "event" yields null.
                this.event = event == null ? null : new Event(event);
                // 获取消息来源数据
                this.person = CloudContact.toCloudContact(obj, "sProfileSimple");
                this.content = obj.optString("content", "");
                this.type = obj.optInt("type");
                this.id = obj.optLong("id");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}

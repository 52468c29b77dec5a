/*
 * Holds one appointment parsed from a server JSON object. The constructor reads scalars with opt*
 * defaults, the sender and receiver contacts, an optional FindMap and four lists of TimeAddress
 * entries. The static toAppointment wraps that constructor and also reads rRule, which the
 * constructor alone does not, so code that needs the repeat rule has to build appointments through
 * it.
 */
package com.calnonia.ismpbc.model;

import com.calnonia.core.model.CloudContact;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serializable, so the whole object graph, including the TimeAddress lists, FindMap and both
 * contacts, is written when an appointment is serialized.
 */
public class Appointment implements Serializable {

    private static final long serialVersionUID = 0L;

    private long createTime;
    private long id;
    private boolean read;
    private CloudContact sender;
    private long notificationTime;
    private boolean modify;
    private int status;
    private int timeFlag;
    private int addressFlag;
    /**
     * The time, address, reply and add lists start empty, so a parsed appointment never returns
     * null from their getters unless a setter stored null.
     */
    private ArrayList<TimeAddress> timeJarList = new ArrayList<TimeAddress>();
    private ArrayList<TimeAddress> addressJarList = new ArrayList<TimeAddress>();
    private long commentId;
    private ArrayList<TimeAddress> replyJarList = new ArrayList<TimeAddress>();
    private int type;
    private int successCount;
    private int appType;
    private FindMap findMap;
    private long meetTime;
    private boolean look;
    private ArrayList<TimeAddress> addJarList = new ArrayList<TimeAddress>();
    private long beginTime;
    private long endTime;
    private String des;
    private int number;
    private String name;
    private String repeat;
    private String version;
    private CloudContact receiver;
    private long lastAid;
    private String meetAddress;

    public Appointment() {
    }

    /**
     * A null json returns at once with every list empty, numbers 0 and strings, contacts and
     * findMap null.
     */
    public Appointment(JSONObject json) {
        if (json == null) {
            return;
        }
        this.createTime = json.optLong("createTime");
        this.id = json.optLong("id");
        this.read = json.optBoolean("read");
        // sender and receiver are read from the same object under different keys, so each one
        // depends only on its own key.
        this.sender = CloudContact.toCloudContact(json, "sender");
        this.notificationTime = json.optLong("notificationTime");
        this.modify = json.optBoolean("modify");
        this.status = json.optInt("status");
        this.timeFlag = json.optInt("timeFlag");
        this.addressFlag = json.optInt("addressFlag");
        // Only entries that are JSON objects become TimeAddress items; others are skipped, and a
        // missing array leaves the list empty. The other three lists are read the same way.
        JSONArray timeJarListArray = json.optJSONArray("timeJarList");
        if (timeJarListArray != null) {
            JSONArray array = timeJarListArray;
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    timeJarList.add(new TimeAddress(array.optJSONObject(i)));
                }
            }
        }
        JSONArray addressJarListArray = json.optJSONArray("addressJarList");
        if (addressJarListArray != null) {
            JSONArray array = addressJarListArray;
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    addressJarList.add(new TimeAddress(array.optJSONObject(i)));
                }
            }
        }
        this.commentId = json.optLong("commentId");
        JSONArray replyJarListArray = json.optJSONArray("replyJarList");
        if (replyJarListArray != null) {
            JSONArray array = replyJarListArray;
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    replyJarList.add(new TimeAddress(array.optJSONObject(i)));
                }
            }
        }
        this.type = json.optInt("type");
        this.successCount = json.optInt("successCount");
        this.appType = json.optInt("appType");
        // findMap stays null when the key is missing or is not an object.
        this.findMap = json.optJSONObject("findMap") == null ? null : new FindMap(json.optJSONObject("findMap"));
        this.meetTime = json.optLong("meetTime");
        this.look = json.optBoolean("look");
        JSONArray addJarListArray = json.optJSONArray("addJarList");
        if (addJarListArray != null) {
            JSONArray array = addJarListArray;
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    addJarList.add(new TimeAddress(array.optJSONObject(i)));
                }
            }
        }
        this.beginTime = json.optLong("beginTime");
        this.endTime = json.optLong("endTime");
        // des, name, repeat, version and meetAddress become "" rather than null when their keys
        // are missing.
        this.des = json.optString("des");
        this.number = json.optInt("number");
        this.name = json.optString("name");
        this.repeat = json.optString("repeat");
        this.version = json.optString("version");
        this.receiver = CloudContact.toCloudContact(json, "receiver");
        this.lastAid = json.optLong("lastAid");
        this.meetAddress = json.optString("meetAddress");
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getId() {
        return id;
    }

    public boolean isRead() {
        return read;
    }

    public CloudContact getSender() {
        return sender;
    }

    public long getNotificationTime() {
        return notificationTime;
    }

    public boolean isModify() {
        return modify;
    }

    public int getStatus() {
        return status;
    }

    public int getTimeFlag() {
        return timeFlag;
    }

    public int getAddressFlag() {
        return addressFlag;
    }

    public ArrayList<TimeAddress> getTimeJarList() {
        return timeJarList;
    }

    public ArrayList<TimeAddress> getAddressJarList() {
        return addressJarList;
    }

    public long getCommentId() {
        return commentId;
    }

    public ArrayList<TimeAddress> getReplyJarList() {
        return replyJarList;
    }

    public int getType() {
        return type;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public int getAppType() {
        return appType;
    }

    public FindMap getFindMap() {
        return findMap;
    }

    public long getMeetTime() {
        return meetTime;
    }

    public boolean isLook() {
        return look;
    }

    public ArrayList<TimeAddress> getAddJarList() {
        return addJarList;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getDes() {
        return des;
    }

    public int getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getRepeat() {
        return repeat;
    }

    public String getVersion() {
        return version;
    }

    public CloudContact getReceiver() {
        return receiver;
    }

    public long getLastAid() {
        return lastAid;
    }

    public String getMeetAddress() {
        return meetAddress;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setLook(boolean look) {
        this.look = look;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setSender(CloudContact sender) {
        this.sender = sender;
    }

    /**
     * The List argument is cast to ArrayList, so passing a List of another class, such as one from
     * Arrays.asList, throws ClassCastException; null passes through and is stored.
     */
    public void setReplyJarList(List<TimeAddress> replyJarList) {
        this.replyJarList = (ArrayList<TimeAddress>) replyJarList;
    }

    public void setFindMap(FindMap findMap) {
        this.findMap = findMap;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setTimeFlag(int timeFlag) {
        this.timeFlag = timeFlag;
    }

    public void setAddressFlag(int addressFlag) {
        this.addressFlag = addressFlag;
    }

    public void setModify(boolean modify) {
        this.modify = modify;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimeJarList(ArrayList<TimeAddress> timeJarList) {
        this.timeJarList = timeJarList;
    }

    public void setAddressJarList(ArrayList<TimeAddress> addressJarList) {
        this.addressJarList = addressJarList;
    }

    /**
     * The JSON constructor never sets this, so it stays null unless toAppointment or setrRule
     * fills it.
     */
    private String rRule;//重复规则

    public String getrRule() {
        return rRule;
    }

    public void setrRule(String rRule) {
        this.rRule = rRule;
    }

    /**
     * A null json gives an empty appointment with rRule null; a json without an rRule key gives
     * rRule "", since optString returns "" for a missing key.
     */
    public static Appointment toAppointment(JSONObject json) {
        Appointment appointment = new Appointment(json);
        if (json != null) {
            appointment.setrRule(json.optString("rRule"));
        }
        return appointment;
    }

}

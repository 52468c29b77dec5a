/*
 * Keeps one TLS long connection to a push server for the AIDL clients that register a
 * ReceiveMsgCallback, and relays what the server sends to them. connectPushServer starts a thread
 * that looks up server hosts, opens the socket and runs a reader task and a writer task on a
 * three-thread pool; it queues a 1001 session command and waits on sessionLatch until the reader
 * handles the 61001 reply, then queues the offline fetch and the third-party id and starts the
 * heartbeat task. Every other part reaches the writer by offering PushCommand objects to
 * commandQueue, and each message in either direction is two length-prefixed JSON frames, a header
 * and a body. The shared flags running and pushConnected stop the loops and gate sending; a read
 * or write failure closes the streams and, for the first thread to close them, calls reConnect,
 * which retries up to a limit.
 */
package com.calnonia.core.protocol.pushserver;

import android.content.Context;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.calnonia.util.DateUtil;
import com.calnonia.util.DeviceUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.SharedPrefUtils;
import com.calnonia.util.StringUtil;
import com.calnonia.util.ToastUtil;
import app.push.PushCenterClient;
import pushinfo.PushServerInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Binder side of IPushService: the overridden methods are what remote clients call, and each
 * returns without waiting on the network, handing the long work to other threads.
 */
public class PushMonitorImpl extends IPushService.Stub {
    private final String logTag = "IPC-" + PushMonitorImpl.class.getSimpleName();
    /**
     * Set true only by a 61001 reply with errorCode 200, and cleared by 61001/204, 61002, a sent
     * 1002, checkServerInfo and reConnect; volatile because the reader, writer, heartbeat and
     * connect threads all read it.
     */
    private volatile boolean pushConnected;//PushServer当前的长连接状态： 是否已建立连接
    /**
     * Any thread may offer to this queue, but only processRequestQueue writes its commands to the
     * socket.
     */
    private ConcurrentLinkedQueue<PushCommand> commandQueue;//发送命令的队列
    /**
     * Keys are offline flags from a 61009 reply, each mapped to the int the server gave; a key
     * leaves the map only through clearCurrentFlag.
     */
    private ConcurrentHashMap<String, Integer> offlineMap;//离线的map
    /**
     * Always a key of offlineMap while set; null means the next 1010 picks a new key.
     */
    private volatile String currentFlag;//当前离线消息获取的标记位
    /**
     * Socket and streams are created by connectSocket and set to null by closeStreams;
     * isPushConnected treats null as disconnected.
     */
    private SSLSocket socket;
    private DataOutputStream outputStream;
    private DataInputStream inputStream;
    /**
     * Loop condition of all three pool tasks; set true right after a socket opens, and false on a
     * sent 1002, a checkServerInfo failure, a failed session and reConnect.
     */
    private volatile boolean running;//长连接是否开始运行
    /**
     * Set by the reader on a 61004 reply with errorCode 200; 0 means no reply since start or since
     * the last 1002.
     */
    private long latestHeartbeat;//最新的heartBeat时间戳
    private RemoteCallbackList<ReceiveMsgCallback> callbackList;
    private ThreadPoolExecutor executor;//PushServer相关线程池
    /**
     * Counts reConnect calls since the reader last began a read; when it reaches 3, reConnect
     * resets it and gives up.
     */
    private int retryCount;//PushServer当前重试连接的次数
    private PushServerInfo serverInfo;//PushServer请求回来的信息
    /**
     * Copied from callbackList on each register; the connect thread spins on it, hence volatile.
     */
    private volatile int registeredCallbackCount;
    private Context context;

    private Future requestFuture;//监测RequestCommandTask的状态
    private Future heartbeatFuture;//监测HeartbeatTask的状态
    private Future acceptFuture;//监测AcceptPushMessageTask的状态
    /**
     * Holds null until the first connect reaches ESTABLISHING; reConnect refuses to run while it
     * is ESTABLISHING.
     */
    private KeepAliveStatus keepAliveStatus;//长连接的状态
    /**
     * A new latch with count 1 for each connect; counted down by a 61001 reply with 200 or 204, or
     * by releaseSessionWait.
     */
    private CountDownLatch sessionLatch;//发送与pushServer对话指令 使用


    /**
     * Nothing connects here; connectPushServer starts all network work.
     */
    public PushMonitorImpl(Context mContext) {
        currentFlag = null;
        socket = null;
        outputStream = null;
        inputStream = null;
        latestHeartbeat = 0;
        commandQueue = new ConcurrentLinkedQueue<PushCommand>();
        offlineMap = new ConcurrentHashMap<String, Integer>();
        callbackList = new RemoteCallbackList<ReceiveMsgCallback>();
        this.context = mContext;
        retryCount = 0;
        registeredCallbackCount =  0;
        // Fixed pool of three threads with an unbounded queue, one each for the reader, writer and
        // heartbeat tasks; tasks submitted while older ones still hold the threads wait in the
        // queue.
        executor =
                new ThreadPoolExecutor(3, 3, 0, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>());
    }

    /**
     * 与PushServer的长连接状态
     */
    public enum KeepAliveStatus {
        /**
         * COMPLETE is set only by a successful 61001 reply; reConnect checks only for
         * ESTABLISHING.
         */
        NOTCONNECTED, ESTABLISHING, COMPLETE
    }


    /**
     * 调用AIDL的客户端的回调对象RemoteCallbackList
     */
    private synchronized boolean broadcastMessage(String header, String message) {
        boolean isOK = true;
        // beginBroadcast must be paired with finishBroadcast and cannot nest, so this method is
        // synchronized on the same object as broadcastMessageArray and catches any callback
        // exception so the loop always reaches finishBroadcast.
        int callbackCount = callbackList.beginBroadcast();
        ToastUtil.i(logTag, "broadcastMessage()...N--->" + callbackCount);
        int i;
        // Stops at the first callback that throws, so clients later in the list miss this message.
        for (i = 0; i < callbackCount; i++) {
            try {
                ReceiveMsgCallback receiveMsgCallback = callbackList.getBroadcastItem(i);
                if (null != receiveMsgCallback) {
                    receiveMsgCallback.onMessage(header, message);
                }
            } catch (Exception e) {
                ToastUtil.i(logTag, e.getMessage());
                isOK = false;
                break;
            }
        }
        callbackList.finishBroadcast();

        // True only when every callback ran without throwing; with no clients registered it is
        // true, since i and callbackCount are both 0.
        return (i == callbackCount && isOK);
    }


    /**
     * 调用AIDL的客户端的回调对象RemoteCallbackList 针对带有聊天、通讯录变更、群组变更等这类消息
     */
    private synchronized boolean broadcastMessageArray(String header, List<String> messageArray, String listLable) {
        boolean isOK = true;
        int callbackCount = callbackList.beginBroadcast();
        ToastUtil.i(logTag, "broadcastMessageArray()...N--->" + callbackCount);
        int i;
        for (i = 0; i < callbackCount; i++) {
            try {
                ReceiveMsgCallback receiveMsgCallback = callbackList.getBroadcastItem(i);
                if (null != receiveMsgCallback) {
                    // listLable receives the offline flag the batch was fetched under.
                    receiveMsgCallback.onMessageArray(header, messageArray, listLable);
                }
            } catch (RemoteException e) {
                ToastUtil.i(logTag, e.getMessage());
                isOK = false;
                break;
            }
        }
        callbackList.finishBroadcast();

        return (i == callbackCount && isOK);
    }


    /**
     * One queued request: commandId picks the branch in processRequestQueue, and obj carries the
     * payload, a JSONArray of message ids for 1003 or a String device token for 1005.
     */
    class PushCommand {
        public int commandId = 0;
        public Object obj;

        public PushCommand(int commId) {
            commandId = commId;
        }

        public PushCommand(int commId, Object payload) {
            commandId = commId;
            obj = payload;
        }
    }


    /**
     * Closes output, input, then the socket, setting each to null so isPushConnected reports
     * false; an exception from any close still nulls all three. Closing the socket also makes a
     * reader blocked in readInt fail and leave its loop.
     */
    private void closeStreams() {
        try {
            if (null != outputStream) {
                outputStream.close();
                outputStream = null;
            }
            if (null != inputStream) {
                inputStream.close();
                inputStream = null;
            }

            if (null != socket && !socket.isClosed()) {
                socket.close();
                socket = null;
            }
        } catch (Exception e) {
            outputStream = null;
            inputStream = null;
            socket = null;
            e.printStackTrace();
        }
    }


    /**
     * 开启连接到pushServer的Socket
     * 组装PushServerInfo
     * <p/>
     * 获取到IP和端口 实现pushServer相关的信息初始化
     */
    private boolean connectSocket() throws Exception {
        // Asks the push center, with the logged-in account id, for the server info string; an
        // empty answer means there is nothing to connect to.
        String pushServerInfoURLString = new PushCenterClient().connectPushCenter(context,getLoginToken());
        if (StringUtil.isEmpty(pushServerInfoURLString)) {
            return false;
        }

        PushServerInfo serverInfoTemp = new PushServerInfo(pushServerInfoURLString);
        // serverInfo is replaced only by info with at least one host, so a lookup without hosts
        // leaves it as it was.
        if (null != serverInfoTemp.getHosts() && serverInfoTemp.getHosts().length != 0) {
            serverInfo = serverInfoTemp;
        } else {
            return false;
        }

        int count = serverInfoTemp.getHosts().length;
        // Tries the hosts in order, pairing each with the port at the same index, and keeps the
        // first that connects; UnknownHostException is caught before IOException because it is a
        // subclass of it.
        for (int i = 0; i < count; i++) {
            try {
                PushSslSocketFactory sslFactory = new PushSslSocketFactory();
                ToastUtil.w(logTag, "链接的socket:" + serverInfoTemp.getHosts()[i] + "--->" + serverInfoTemp.getPorts()[i]);
                socket = (SSLSocket) sslFactory.createSocket(serverInfoTemp.getHosts()[i], serverInfoTemp.getPorts()[i]);
                // 0 means no read timeout: the reader blocks in readInt until data arrives or the
                // socket is closed.
                socket.setSoTimeout(0);// 设置阻塞时间
                socket.setKeepAlive(true);// 是否保持长连接
                socket.setTcpNoDelay(true);// 收发消息立即收发
                // 1 << 20 = 1,048,576 bytes.
                socket.setReceiveBufferSize(1 << 20);// 1兆的缓冲区
                socket.setUseClientMode(true);

                outputStream = new DataOutputStream(socket.getOutputStream());

                inputStream = new DataInputStream(socket.getInputStream());
                return true;
            } catch (UnknownHostException e) {
                ToastUtil.w(logTag, "UnknownHostException:" + e.getMessage());
            } catch (IOException e) {
                ToastUtil.w(logTag, "couldn't get connection to host:" + e.getMessage());
            }
        }


        // Every host failed to connect.
        return false;
    }


    /**
     * AIDL
     * 供外部调用注册RemoteCallbackList，实现异步从pushServer接收消息的功能
     */
    @Override
    public boolean registerCallback2(ReceiveMsgCallback receiveMsgCallback) throws RemoteException {
        boolean isReg = false;
        if (null != receiveMsgCallback) {
            // The result of register is passed back as is; a null callback is refused with false.
            isReg = callbackList.register(receiveMsgCallback);
            // Only registration refreshes registeredCallbackCount, the field the connect thread
            // waits on.
            registeredCallbackCount = callbackList.getRegisteredCallbackCount();
            ToastUtil.i(logTag, "registerCallback()---111--->" + receiveMsgCallback.toString() + ";isReg:" + isReg + ";clientUIRegPushNum:" + registeredCallbackCount);
        } else {
            ToastUtil.i(logTag, "registerCallback()---111--->receiveMsgCallback is null!!!");
        }
        return isReg;
    }


    /**
     * AIDL
     * UI层注销长连接的监听
     */
    @Override
    public boolean unregisterCallback2(ReceiveMsgCallback receiveMsgCallback) throws RemoteException {
        boolean isUnReg = false;
        if (null != receiveMsgCallback) {
            // Unregistering leaves registeredCallbackCount at its last value.
            isUnReg = callbackList.unregister(receiveMsgCallback);
        }
        ToastUtil.i(logTag, "unregisterCallback()---111--->" + ((null != receiveMsgCallback) ? receiveMsgCallback.toString() : "receiveMsgCallback is null!")
                + ";isUnReg:" + isUnReg);
        return isUnReg;
    }

    /**
     * 是否连接上PushServer
     */
    @Override
    public boolean isPushConnected(String sRelease) {
        // True only with the socket and both streams present, the socket connected, and a session
        // confirmed by a 61001 reply.
        return null != socket && null != outputStream && null != inputStream && socket.isConnected() && pushConnected;
    }


    @Override
    public boolean isHeartbeatAlive(String from) {
        long currentTime = System.currentTimeMillis();
        // 30 * 1000 = 30,000 ms, equal to the heartbeat period. With latestHeartbeat 0 the
        // difference is the whole clock value, so this is false until the first 61004 reply; a
        // reply at 10,000 ms checked at 45,000 ms gives 35,000 and false.
        boolean isAlive = ((currentTime - latestHeartbeat) <= 30 * 1000);
        ToastUtil.i(logTag, "isHeartbeatAlive--->from:" + from + ";\tcurrentTime:" + DateUtil.formatTimestamp(currentTime, null) + ";\tlatest_heartBeat:" + DateUtil.formatTimestamp(latestHeartbeat, null) + ";\tisAlive:" + isAlive);
        return isAlive;
    }

    /**
     * 每30秒 1004心跳包维持长连接
     */
    class HeartbeatTask implements Runnable {

        @Override
        public void run() {
            try {
                // The first 1004 is queued at once, then one every 30 s while connected;
                // cancel(true) from a later connect interrupts the sleep, and the catch ends the
                // task.
                while (running) {
                    if (isPushConnected("Heartbeat")) {
                        commandQueue.offer(new PushCommand(1004));//1004 keepAlive
                    }

                    Thread.sleep(30 * 1000);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 处理请求队列 (与pushserver交互 发送json数据)
     * 1、1001命令 与pushServer对话
     * 2、1004心跳命令
     * 3、1003回执， 1009离线消息
     * 4、断开长连接 1002
     */
    class RequestCommandTask implements Runnable {

        @Override
        public void run() {
            // Each pass either sends what is queued or sleeps 200 ms, so the loop does not spin on
            // an empty queue.
            while (running) {
                processRequestQueue();
            }
        }
    }

    /**
     * 处理请求队列
     */
    private void processRequestQueue() {
        if (!commandQueue.isEmpty()) {//从队列中拿取指令，
            // Only the commands present now are taken; ones offered during the pass wait for the
            // next pass.
            int requestCommandIDQueue_len = commandQueue.size();
            for (int i = 0; i < requestCommandIDQueue_len; i++) {
                PushCommand command = commandQueue.poll();//获取队列头部的命令，如果不存在 则返回null
                ToastUtil.d(logTag, "requestCommand-------------------" + command.commandId);
                try {
                    int commandID = command.commandId;
                    // 1001 and 1002 go out without a confirmed session because they open and close
                    // it; any other command while isPushConnected is false ends the pass, and the
                    // polled command is not put back.
                    if (commandID != 1001
                            && commandID != 1002
                            && !isPushConnected("requestCommand")) {
                        break;
                    }

                    // Every header needs a sessionId; without one the connection is torn down and
                    // the pass ends.
                    if (!checkServerInfo()) {
                        break;
                    }


                    // Header frame, the same fields for every command.
                    JSONObject headerRequestJson = new JSONObject();
                    headerRequestJson.put("sessionId", serverInfo.getSessionId());
                    headerRequestJson.put("commandId", command.commandId);
                    headerRequestJson.put("version", "v1.0.0");
                    headerRequestJson.put("encode", 0);
                    headerRequestJson.put("encrypt", 0);

                    JSONObject commandRequestJson = new JSONObject();

                    // The body starts with appId and token; the branches below add to it or, for
                    // 1003, replace them.
                    commandRequestJson.put("appId", "1005");
                    commandRequestJson.put("token", getLoginToken());


                    // ----------------------------输入命令------------------------------
                    if (commandID == 1010) {//1010

                        // No flags left: the pass ends and this 1010 is dropped.
                        if (offlineMap.size() == 0) {
                            break;
                        } else if (StringUtil.isEmpty(currentFlag)) {
                            // With no flag in progress, the first key from the map's iterator is
                            // taken; ConcurrentHashMap gives no key order, so which flag comes
                            // first is not defined.
                            Iterator flagIterator = ((AbstractMap<String, Integer>) offlineMap).keySet().iterator();
                            currentFlag = (String) flagIterator.next();
                        }

                        // The same flag is sent on each 1010 until clearCurrentFlag removes it
                        // after a 61010 reply.
                        commandRequestJson.put("flag", currentFlag);
                        commandRequestJson.put("sortType", 0);
                        commandRequestJson.put("msgNum", -1);

                    } else if (commandID == 1003) {//1003
                        if (command.obj != null) {
                            // A receipt body carries only msgIds; with a null payload it keeps
                            // appId and token.
                            commandRequestJson.remove("appId");
                            commandRequestJson.remove("token");

                            commandRequestJson.put("msgIds", (JSONArray) command.obj);
                        }

                    } else if (commandID == 1005) {//1005
                        if (command.obj != null) {
                            String deviceToken = (String) command.obj;
                            commandRequestJson.put("deviceToken", deviceToken);
                            commandRequestJson.put("osType", DeviceUtil.getOsType(context));//deviceOsType

                        }

                    } else if (commandID == 1004) {//1004 心跳包
                        // The stored third-party id, when present, goes out with every heartbeat.
                        String thirdpartyRegId = SharedPrefUtils.getStringPrefOrDefault(context, "thirdregid", "regid", "");
                        if (StringUtil.isNotEmpty(thirdpartyRegId)) {
                            commandRequestJson.put("deviceToken", thirdpartyRegId);
                        }

                        commandRequestJson.put("osType", DeviceUtil.getOsType(context));
                    }

                    ToastUtil.i(logTag,
                            "requestCommand---requestCommandIDQueue.size():" + requestCommandIDQueue_len + "\t" +
                                    "headerRequestJson:" + headerRequestJson.toString() + "\tcommandRequestJson:" + commandRequestJson.toString());

                    // Each frame is a 4-byte big-endian length from writeInt followed by that many
                    // bytes; the length counts bytes of the default-charset encoding, not
                    // characters. AcceptPushMessageTask reads the same layout.
                    byte[] headerbyteBuff = headerRequestJson.toString().getBytes();

                    outputStream.writeInt(headerbyteBuff.length);
                    outputStream.write(headerbyteBuff);
                    outputStream.flush();

                    byte[] commandbyteBuff = commandRequestJson.toString().getBytes();

                    // The body frame follows the header frame directly, the header-then-body pair
                    // the reader here expects.
                    outputStream.writeInt(commandbyteBuff.length);
                    outputStream.write(commandbyteBuff);
                    outputStream.flush();
                    // The loops are stopped and the socket closed only after the 1002 frame is
                    // flushed, so the disconnect is written first.
                    if (command.commandId == 1002) {//1002
                        running = false;
                        pushConnected = false;
                        keepAliveStatus = KeepAliveStatus.NOTCONNECTED;
                        serverInfo = null;
                        latestHeartbeat = 0;
                        commandQueue.clear();
                        ToastUtil.w(logTag, "长链接断开链接操作完毕 <---isRunning:" + running);
                        closeStreams();
                    }

                    ToastUtil.i(logTag, "write requestCommand success");
                } catch (Exception e) {
                    boolean owner = releaseSocket();
                    // A failed write reconnects, unless it was the 1002 disconnect and the loops
                    // are already stopped, or the streams were already closed elsewhere by a
                    // thread that reconnects itself.
                    if ((command.commandId != 1002 || running) && owner) {
                        // Releasing a connect thread still waiting on the latch lets it give up
                        // the executor lock and sets the status to NOTCONNECTED, so the reConnect
                        // that follows is not refused as ESTABLISHING.
                        releaseSessionWait();
                        reConnect("requestCommand###", false);
                    }
                    e.printStackTrace();
                }
            }
        } else {
            try {
                // Empty queue: wait 200 ms before the loop checks again.
                TimeUnit.MILLISECONDS.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * true queues 1001 to open the session, false queues 1002 to close it.
     */
    private void enqueueSessionCommand(boolean connected) {
        if (connected == true) {
            commandQueue.offer(new PushCommand(1001));//1001 建立会话
        } else {
            commandQueue.offer(new PushCommand(1002));//1002 断开链接
        }
    }

    private boolean checkServerInfo() {
        // Missing info or sessionId stops all loops and closes the socket; the caller then ends
        // its pass.
        if (serverInfo == null || StringUtil.isEmpty(serverInfo.getSessionId())) {
            ToastUtil.d(logTag, "校验指令错误-------------------");
            running = false;
            pushConnected = false;
            keepAliveStatus = KeepAliveStatus.NOTCONNECTED;
            closeStreams();
            return false;
        }
        return true;
    }


    /**
     * 接收PushServer端发送的数据
     */
    class AcceptPushMessageTask implements Runnable {

        @Override
        public void run() {
            try {
                while (running) {
                    // Reset at the top of each loop, so reConnect's count only grows across
                    // failures with no read started in between.
                    retryCount = 0;
                    // Null streams, as after closeStreams, make the reader wait 200 ms and check
                    // again instead of reading.
                    if (inputStream != null) {
                        // Blocks with no timeout; each message is a length-prefixed header frame
                        // then a length-prefixed body frame, as processRequestQueue writes them.
                        int headerLength = inputStream.readInt();
                        byte[] headerByteBuff = readFrame(inputStream, headerLength);

                        int commandLength = inputStream.readInt();
                        byte[] commandByteBuff = readFrame(inputStream, commandLength);

                        ToastUtil.i(logTag, "AcceptPushMessage()---headerLength:" + headerLength + ";\theaderByteArray:" + headerByteBuff.length + ";\tcommandLength:" + commandLength + ";\tcommandByteArray:" + commandByteBuff.length);

                        // Decoded with the default charset, matching getBytes on the sending side.
                        String bodyResponseStr = new String(headerByteBuff);
                        String commandResponseStr = new String(commandByteBuff);

                        ToastUtil.i(logTag, "AcceptPushMessage()---headerResponseStr:" + bodyResponseStr + "\n" + "commandResponseStr:" + commandResponseStr);

                        JSONObject headerResponseJson = new JSONObject(bodyResponseStr);
                        JSONObject commandResponseJson = new JSONObject(commandResponseStr);

                        // optInt gives 0 for a missing key, so a reply without errorCode matches
                        // no errorCode == 200 branch.
                        int commandId = headerResponseJson.optInt("commandId");
                        int errorCode = commandResponseJson.optInt("errorCode");


                        //------------------------------下面处理返回数据-----------------------------------
                        if (commandId == 61000) {//61000 拉取（通知）消息
                            // If the pushed message asks for a report, a 1003 receipt with its one
                            // msgId is queued before clients are told.
                            boolean needRecipt = JsonUtil.getvalue(commandResponseStr, "report", Boolean.class);
                            if (needRecipt) {
                                JSONArray msgIdsArray = new JSONArray();
                                String msgId = JsonUtil.getvalue(commandResponseStr, "msgId", String.class);
                                msgIdsArray.put(msgId);
                                commandQueue.offer(new PushCommand(1003, msgIdsArray));
                            }
                            broadcastMessage(bodyResponseStr, commandResponseStr);

                        } else if (commandId == 61004 && errorCode == 200) {//61004

                            // Only a successful heartbeat reply moves the timestamp that
                            // isHeartbeatAlive checks.
                            latestHeartbeat = System.currentTimeMillis();
                            broadcastMessage(bodyResponseStr, commandResponseStr);

                        } else if (commandId == 61001) {//61001

                            // 200 and 204 both release the thread waiting in connectPushServer,
                            // which then checks pushConnected; any other errorCode leaves it
                            // waiting until the reader ends.
                            if (errorCode == 200) {
                                pushConnected = true;
                                ToastUtil.i(logTag, "AcceptPushMessage()---------------61001成功返回，pushConnected状态为：" + pushConnected);
                                keepAliveStatus = KeepAliveStatus.COMPLETE;
                                sessionLatch.countDown();

                            } else if (errorCode == 204) {
                                pushConnected = false;
                                keepAliveStatus = KeepAliveStatus.NOTCONNECTED;
                                sessionLatch.countDown();
                            }

                            broadcastMessage(bodyResponseStr, commandResponseStr);
                        } else if (commandId == 61002) {//61002
                            pushConnected = false;
                            keepAliveStatus = KeepAliveStatus.NOTCONNECTED;
                            broadcastMessage(bodyResponseStr, commandResponseStr);
                        } else if (commandId == 61009 && errorCode == 200) {//(commandId == 61009)

                            // Merges the flag-to-int map from the reply, overwriting existing
                            // keys, and queues one 1010 to start fetching.
                            JSONObject msgIdsArray = commandResponseJson.optJSONObject("offlineMap");

                            Iterator iterator = msgIdsArray.keys();
                            while (iterator.hasNext()) {
                                String key = (String) iterator.next();
                                int value = msgIdsArray.optInt(key);
                                offlineMap.put(key, value);
                            }

                            if (offlineMap.size() > 0) {
                                commandQueue.offer(new PushCommand(1010));
                            }
                        } else if (commandId == 61010 && errorCode == 200) {//(commandId == 61010)
                            // A 61010 reply answers a 1010 sent for currentFlag.
                            int currNum = commandResponseJson.optInt("currNum");
                            JSONArray keyResponseArray = commandResponseJson.optJSONArray("msgList");

                            // An empty list means this flag has nothing more, so it is removed and
                            // the next 1010 picks another key.
                            if ((keyResponseArray == null || keyResponseArray.length() <= 0)) {
                                clearCurrentFlag();
                            } else {
                                List<String> responses = new ArrayList<String>();
                                JSONArray msgIdsArray = new JSONArray();
                                // Each message goes to clients as its JSON text; the ids of those
                                // asking for a report are gathered into one receipt.
                                for (int i = 0; i < keyResponseArray.length(); i++) {
                                    String keyResponse = ((JSONObject) keyResponseArray.get(i)).toString();
                                    responses.add(keyResponse);
                                    boolean needRecipt = JsonUtil.getvalue(keyResponse, "report", Boolean.class);
                                    if (needRecipt) {
                                        String msgId = JsonUtil.getvalue(keyResponse, "msgId", String.class);
                                        msgIdsArray.put(msgId);
                                    }
                                }

                                // currentFlag is read before the steps below may clear it, so
                                // clients get the flag this batch came from.
                                broadcastMessageArray(bodyResponseStr, responses, currentFlag);

                                // Fewer than 10 messages is taken as the last batch of this flag:
                                // a reply of 4 clears it, while a reply of 10 keeps it and the
                                // next 1010 asks for the same flag again.
                                if (keyResponseArray.length() > 0 && keyResponseArray.length() < 10) {
                                    clearCurrentFlag();
                                }

                                if (msgIdsArray.length() > 0) {
                                    commandQueue.offer(new PushCommand(1003, msgIdsArray));
                                }
                            }

                            // currNum 0 also ends the flag whatever the list held; a reply without
                            // currNum reads as 0 and ends it too.
                            if (currNum == 0) {
                                clearCurrentFlag();
                            }

                            // Keeps fetching, one 1010 per reply, until offlineMap is empty.
                            if (offlineMap.size() > 0) {
                                commandQueue.offer(new PushCommand(1010));
                            }
                        } else if (commandId == 61005) {
                            String errorMsg = commandResponseJson.optString("errorMsg");
                            ToastUtil.i(logTag, "61005:errorCode:" + errorCode + ";\terrorMsg:" + errorMsg);
                        } else if (commandId == 62000) {
                            // 62000 replies are passed to clients unchanged.
                            broadcastMessage(bodyResponseStr, commandResponseStr);
                        }
                    } else {
                        ToastUtil.i(logTag, "AcceptPushMessage()---================200ms的循环间隔--------------");
                        Thread.sleep(200);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.i(logTag, "AcceptPushMessage()--------------Exception--------------" + running);
                // Matched on the exception text: an end of stream while running closes the
                // streams, frees a waiting connect thread and, if this thread was first to close
                // them, reconnects.
                if (e.toString().indexOf("java.io.EOFException") >= 0 && running) {
                    boolean owner = releaseSocket();
                    releaseSessionWait();
                    if (owner) {
                        reConnect("java.io.EOFException", false);
                    }
                } else if(e.toString().indexOf("Unterminated string") >= 0 && running){
                    // The frame was read whole, so reading goes on with the next one.
                    acceptFuture = executor.submit(new AcceptPushMessageTask());
                } else if (running) {
                    // Any other failure while running, such as a negative frame length or another
                    // JSON error, is handled the same way.
                    boolean owner = releaseSocket();
                    releaseSessionWait();
                    if (owner) {
                        reConnect("AcceptPushMessage", false);
                    }
                } else {
                    // Not running, as after a sent 1002 or during reConnect: only the latch is
                    // released, with no reconnect.
                    releaseSessionWait();
                }
            }

        }

    }

    /**
     * Reads exactly length bytes in chunks of up to 8192, since one read may return fewer bytes
     * than asked. For length 20000 with full reads: 8192, 8192, then 3616. Zero gives an empty
     * array; a negative length or an early end of stream throws.
     */
    private static byte[] readFrame(DataInputStream in, int length) throws IOException {
        if (length < 0) {
            throw new IOException("invalid frame length: " + length);
        }
        // Initial capacity is capped at 8192 so a large declared length is not allocated up front.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] chunk = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    private void clearCurrentFlag() {
        // Drops the flag being fetched from offlineMap and forgets it, so the next 1010 picks
        // another key; does nothing when no flag is set.
        if (!StringUtil.isEmpty(currentFlag)) {
            offlineMap.remove(currentFlag);
            currentFlag = null;
        }
    }

    /**
     * Closes the streams and reports whether they were still open, so only the first thread to
     * see a failure reconnects.
     */
    private synchronized boolean releaseSocket() {
        // synchronized makes the check and the close one step, so when reader and writer fail
        // together only one of them sees the streams still open.
        boolean wasOpen = null != outputStream;
        closeStreams();
        return wasOpen;
    }

    /**
     * Lets a connect thread waiting for the 61001 reply go on when the session cannot be set up.
     */
    private void releaseSessionWait() {
        // A count above 0 means a connect thread may be waiting in await; the status goes to
        // NOTCONNECTED first so a following reConnect is not refused as ESTABLISHING.
        if (null != sessionLatch && sessionLatch.getCount() > 0) {
            keepAliveStatus = KeepAliveStatus.NOTCONNECTED;
            sessionLatch.countDown();
        }
    }

    /**
     * Runs on the thread that saw the failure, sleeps 1 s and, within the retry limit, stops the
     * old loops and starts a new connect through connectPushServer.
     */
    private void reConnect(String from, boolean sRelease) {
        ToastUtil.i(logTag, "------------reConnect--------------from:" + from);

        // An account id of 0 is treated as logged out, with nothing to reconnect.
        if (getLoginToken() == 0) {
            ToastUtil.i(logTag, "reConnect-未登录");
            return;
        }


        // A connect is already waiting for its 61001 reply.
        if (keepAliveStatus == KeepAliveStatus.ESTABLISHING) {
            ToastUtil.i(logTag, "------------长连接在建立中， 不重连--------------");
            return;
        }

        PushCenterClient client = new PushCenterClient();
        String result = client.checkMobileId(context);
        int reqErrorCode = JsonUtil.getvalue(result, "code", Integer.class);

        // A negative code from the mobile-id check is sent to clients with an empty header, and no
        // reconnect follows.
        if (reqErrorCode < 0) {
            broadcastMessage("", result);
            return;
        }


        // Counted before the sleep and the limit check: starting from 0, the first two calls
        // reconnect and the third resets the count to 0 and gives up, unless a reader loop resets
        // it in between.
        retryCount++;
        ToastUtil.i(logTag, "reConnect---from--->" + from + ";\tretryCount:" + retryCount + ";\tisPushConnected():" + isPushConnected("reConnect"));

        try {
            TimeUnit.MILLISECONDS.sleep(1000l);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (retryCount >= 3) {
            retryCount = 0;
            return;
        }

        try {
            // Clearing running ends the old heartbeat and writer loops; clearing pushConnected
            // makes the new connect thread open a socket instead of skipping.
            running = false;
            pushConnected = false;

            closeStreams();
            // Returns at once; the connect runs on its own thread.
            connectPushServer();

        } catch (RemoteException e) {
            ToastUtil.w(logTag, "reConnect--RemoteException-->" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            ToastUtil.w(logTag, "reConnect--Exception-->" + e.getMessage());
            e.printStackTrace();
        }


    }


    @Override
    public void onAppWakeUp(String from) {


        // Runs on a separate thread so the binder call returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // A null future means no connect has started the tasks yet, so there is nothing to
                // check.
                if (null == heartbeatFuture || null == requestFuture || null == acceptFuture) {
                    return;
                }
                ToastUtil.w(logTag, "应用被唤醒， 先发一个心跳包1004"
                        + ". requestCommandIDQueue.size():" + commandQueue.size()
                        + ";\tHeartbeat.isDone():" + heartbeatFuture.isDone()
                        + ";\tHeartbeat.isCancelled():" + heartbeatFuture.isCancelled()

                        + ";\nRequestCommand.isDone():" + requestFuture.isDone()
                        + ";\tRequestCommand.isCancelled():" + requestFuture.isCancelled()

                        + ";\nAcceptPushMessage.isDone():" + acceptFuture.isDone()
                        + ";\tAcceptPushMessage.isCancelled():" + acceptFuture.isCancelled()
                );
                // isDone is also true for a cancelled or failed task, so any of the three tasks
                // having ended triggers a reconnect.
                if (heartbeatFuture.isDone() || requestFuture.isDone() || acceptFuture.isDone()) {
                    reConnect("checkStatus", false);
                }
            }
        }).start();

    }

    @Override
    public synchronized String connectPushServer() throws RemoteException {

        // A zero account id returns before any thread starts; otherwise the method starts the
        // connect thread and also returns null.
        if (getLoginToken() == 0) {
            return null;
        }

        Thread socketThread = new Thread() {
            @Override
            public void run() {
                // Locks on the executor so one connect thread sets up at a time; a later one waits
                // here until the earlier one has its session result and returns.
                synchronized (executor) {

                    try {

                        // 等待至少一个客户端注册回调
                        while (true) {
                            // Spins without sleeping until registeredCallbackCount is above 0.
                            if (registeredCallbackCount <= 0) {
                                continue;
                            } else {
                                break;
                            }
                        }

                        ToastUtil.i(logTag, "clientUIRegPushNum---->" + registeredCallbackCount);
                        ToastUtil.i(logTag, "connectPushServer-----------start----------");

                        // Already connected: nothing to do, and the thread ends.
                        if (!pushConnected) {
                            boolean connectSuccess = connectSocket();//开启连接到PushServer的Socket
                            ToastUtil.i(logTag, "获取PushServer信息，并与PushServer建立连接:" + connectSuccess);

                            if (connectSuccess) {//能够连接到pushServer的Socket
                                // Set before the tasks are submitted, since each task's loop exits
                                // at once while running is false.
                                running = true;
                                // Cancels the previous heartbeat so only the one started after
                                // this session runs.
                                if (null != heartbeatFuture) {
                                    heartbeatFuture.cancel(true);
                                }

                                // The reader starts before 1001 is queued so the 61001 reply is
                                // read.
                                acceptFuture = executor.submit(new AcceptPushMessageTask());
                                ToastUtil.d(logTag, "接收数据通道 完成---------------");
                                requestFuture = executor.submit(new RequestCommandTask());
                                ToastUtil.d(logTag, "发送指令的队列 完成---------------");

                                // The latch exists before 1001 is queued, so the reply cannot come
                                // before there is a latch to count down.
                                sessionLatch = new CountDownLatch(1);//CountDownLatch 一个线程等待，直到其他线程完成操作再执行
                                enqueueSessionCommand(true);//1001 建立连接
                                ToastUtil.d(logTag, "开始建立会话的连接---------------");
                                // From here reConnect refuses to start another connect until the
                                // reply or releaseSessionWait changes the status.
                                keepAliveStatus = KeepAliveStatus.ESTABLISHING;

                                // Blocks until a 61001 reply, or the end of the reader, counts the
                                // latch down. Only after errorCode 200 are the offline fetch, the
                                // third-party id and the heartbeat sent.
                                sessionLatch.await();//确认在正确建立链接时进行下面的请求
                                // A 204 reply, a failed reader or another release leaves
                                // pushConnected false: the loops are stopped and the socket
                                // closed, with no retry from here.
                                if (!pushConnected) {
                                    keepAliveStatus = KeepAliveStatus.NOTCONNECTED;
                                    running = false;
                                    closeStreams();
                                    return;
                                }
                                ToastUtil.i(logTag, "已经建立了会话机制---------------");

                                // The push center's online call is made only after the session is
                                // confirmed.
                                new PushCenterClient().pushOnlineMsg(context);

                                //1009 离线消息
                                commandQueue.offer(new PushCommand(1009));


                                ToastUtil.i(logTag, "长连接中队列长度requestCommandIDQueue---------------" + commandQueue.size() + "======================");

                                String thirdpartyRegid = SharedPrefUtils.getStringPrefOrDefault(context, "thirdregid", "regid", "");
                                ToastUtil.i(logTag, "第三方的regid-token等---" + thirdpartyRegid);
                                if (StringUtil.isNotEmpty(thirdpartyRegid)) {//1005 保存第三方id
                                    commandQueue.offer(new PushCommand(1005, thirdpartyRegid));
                                }


                                // Started last, so its first heartbeat is queued after 1009 and
                                // 1005.
                                heartbeatFuture = executor.submit(new HeartbeatTask());//submit 指定线程池，返回一个future



                            }

                        }
                    } catch (Exception e) {
                        ToastUtil.w(logTag, "connectPushServer--Exception-->" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

        };
        socketThread.start();


        return null;
    }

    /**
     * 接收到第三方regId后调用这里
     */
    @Override
    public void onThirdPartyRegId(String regId) throws RemoteException {
        // Saved only when non-empty, but 1005 is queued either way; it waits until the writer
        // polls it and is dropped then if no session is confirmed.
        saveThirdPartyRegId(regId);
        commandQueue.offer(new PushCommand(1005, regId));
        ToastUtil.i(logTag, "第三方获取 regId / token后开始调用 CommandId 1005.  regId:" + regId);
    }


    @Override
	public synchronized boolean disconnectPushServer2(String fromService) throws RemoteException {
        ToastUtil.w(logTag, fromService + "--->disconnectPushServer()，要求长链接断开链接--->isRunning:" + running);
        // Nothing is queued while the loops are stopped; 1002 skips the session check in
        // processRequestQueue, and the loops stop after it is written. The result is always true.
        if (running)
            enqueueSessionCommand(false);
        return true;
    }

    /**
     * Account id from the push center; connectPushServer and reConnect treat 0 as not logged in.
     */
    private long getLoginToken() {
        PushCenterClient client = new PushCenterClient();
        return client.getAccountId(context);
    }

    public void saveThirdPartyRegId(String thirdPartyRegId) {
        // Stored under the same keys the 1004 heartbeat and the connect thread read back; an empty
        // id is ignored.
        if (StringUtil.isNotEmpty(thirdPartyRegId)) {
            SharedPrefUtils.putStringPref(context, "thirdregid",
                    "regid", thirdPartyRegId);
            ToastUtil.i(logTag, "PushMonitorImpl--->thirdPushSDKRegId:" + thirdPartyRegId);
        }
    }
}

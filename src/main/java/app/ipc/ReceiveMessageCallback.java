/*
 * Receives pushed messages through a Binder callback stub and forwards them to the application
 * object. Forwarding happens only when the current process name equals the main package name, so
 * calls arriving in any other process of the app are dropped. Single and batched messages go
 * through the same check.
 */
package app.ipc;

import android.content.Context;
import android.os.RemoteException;

import com.calnonia.core.protocol.pushserver.ReceiveMsgCallback;
import com.calnonia.ismpbc.application.GroupApplication;

import java.util.ArrayList;
import java.util.List;

import com.calnonia.util.ToastUtil;

public class ReceiveMessageCallback extends ReceiveMsgCallback.Stub {

  private final String tag = "IPC-" + ReceiveMessageCallback.class.getSimpleName();

  public ReceiveMessageCallback(Context context) {
    ToastUtil.log(tag, "ReceiveMessageCallback()");
  }

  @Override
  public void onMessage(String msgId, String msg) throws RemoteException {
    GroupApplication app = GroupApplication.getInstance2();
    String curRunningActivityName = app.getCurrentProcessName(android.os.Process.myPid());
    if (curRunningActivityName.equals("com.calnonia.ismpbc")) {
      app.handleReceivedMessage(msgId, msg);
    }
  }

  @Override
  public void onMessages(String mId, List<String> msgs, String sendFromReq) throws RemoteException {
    GroupApplication app = GroupApplication.getInstance2();
    String curRunningActivityName = app.getCurrentProcessName(android.os.Process.myPid());
    if (curRunningActivityName.equals("com.calnonia.ismpbc")) {
      app.handleReceivedMessageArray(mId, (ArrayList) msgs, sendFromReq);
    }
  }

}

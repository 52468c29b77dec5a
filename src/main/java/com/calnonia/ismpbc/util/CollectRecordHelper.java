/*
 * Opens a saved favourite according to its type and builds the chat-record IM used for record-set
 * favourites. Types 5 and 6 both cache their JSON with ChatSummaryHelper and open the record list
 * screen; type 7 opens a map; every other type opens the favourite's detail page. buildRecordIm
 * packs the media list into a compressed record set inside an IM's ext JSON and gives it a thread
 * id.
 */
package com.calnonia.ismpbc.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.account.BaseApplication;
import app.chat.ClientJsonBuilder;
import com.calnonia.core.model.MediaResource;
import com.calnonia.ismpbc.activity.RecordSetListAct;
import com.calnonia.imcache.helper.PageNavigator;
import com.calnonia.ismpbc.model.MyRecord;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.plugin.im.IM;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.StringUtil;
import com.calnonia.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectRecordHelper {
    public static void openRecord(Context context, MyRecord myRecord){
        // Type 5 builds the record set from all media items and opens the list with from 10 and
        // the favourite's id; a null IM stops here.
        if(myRecord.getType()==5){
            IM im=buildRecordIm(context, myRecord.getCreateTime(),myRecord.getMediaList());
            if(im==null) return;
            String s = im.getExtJson();
            JSONObject extJson;
            try {
                extJson = new JSONObject(s);
                ChatSummaryHelper.cacheJson(extJson);
                Intent intent = new Intent(context,
                        RecordSetListAct.class);
                intent.putExtra("from", 10);
                intent.putExtra("collectId", myRecord.getId());
                ActivityNavigator.startActivity(context, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(myRecord.getType()==6){
            // Type 6 uses only the first media item, whose content is wrapped by ClientJsonBuilder
            // before caching. An empty media list or bad JSON is caught, and nothing opens.
            try {
                MediaResource mediaResource = myRecord.getMediaList().get(0);
                JSONObject record0;
                record0 = new JSONObject(ClientJsonBuilder.buildClientJson(mediaResource.getContent()));
                ChatSummaryHelper.cacheJson(record0);
                Intent intent = new Intent(context,
                        RecordSetListAct.class);
                intent.putExtra("from", 10);
                intent.putExtra("collectId", myRecord.getId());
                ActivityNavigator.startActivity(context, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(myRecord.getType()==7){
            try {
                // The first media item's content holds lat, lng and location; optDouble returns
                // NaN for a missing coordinate.
                MediaResource media= myRecord.getMediaList().get(0);
                JSONObject json = new JSONObject(media.getContent());
                double lat = json.optDouble("lat");
                double lng = json.optDouble("lng");
                String location = json.optString("location");
                PageNavigator.openMapView(context, location, lat, lng);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            PageNavigator.openCollectDetail(context, myRecord.getId(), 1000);
        }
    }

    public static IM buildRecordIm(Context context, long time,ArrayList<MediaResource> list) {
        JSONObject recordJson;
        JSONArray recordList = new JSONArray();
        MediaResource mr = null;
        // Each media item becomes one record. sLogo is always the current user's logo, createTime
        // is the given time for every record, and an item whose put fails is left out.
        for (int i = 0; i < list.size(); i++) {
            mr = list.get(i);
            try {
                recordJson = new JSONObject();
                recordJson.put("sLogo", BaseApplication.getInstance()
                        .getLogo2());
                recordJson.put("fileTime",mr.getFileTime());
                recordJson.put("fileSize", mr.getFileSize());
                recordJson.put("sAid", mr.getFromPersonAid());
                recordJson.put("sName", mr.getFromPersonName());
                recordJson.put("createTime", time);
                recordJson.put("fileImagePath", mr.getFileImagePath());
                recordJson.put("filePath", mr.getFilePath());
                // Media file types 1 to 4 map to record types 0, 1, 3 and 5; any other type leaves
                // fileType out of the record.
                switch (mr.getFileType()) {
                    case 1:
                        recordJson.put("fileType", 0);
                        break;
                    case 2:
                        recordJson.put("fileType", 1);
                        break;
                    case 3:
                        recordJson.put("fileType", 3);
                        break;
                    case 4:
                        recordJson.put("fileType", 5);
                        break;
                }
                recordJson.put("msg", mr.getContent());
                recordList.put(recordJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        JSONObject recordsetJson = new JSONObject();
        try {
            // The title and recordType 1 are the same for every collected record set.
            recordsetJson.put("recordList", recordList);
            recordsetJson.put("title", "我的收藏");
            recordsetJson.put("recordType", 1);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The IM is from and for the current user, with file type 15 and an empty message body;
        // the record set travels only in its ext JSON.
        IM im = new IM();
        im.setSendToNet(true);
        im.setNeedToUpload(false);
        im.setSendExtJson(true);
        im.setAccountId(BaseApplication.getInstance().getUserId());
        im.setFromAccount(BaseApplication.getInstance().getUserId());
        im.setRoomType(0);
        im.setFileType(15);
        im.setMsg("");
        im.setDate(System.currentTimeMillis());

        try {
            JSONObject clientJson = new JSONObject();

            String s=recordsetJson.toString();
            // An empty compression result aborts with null. An exception in this block is only
            // printed, and the IM is still returned without clientJson.
            s= StringUtil.compress(s);
            if (TextUtils.isEmpty(s)) {
                Logger.log("IM转发","IM转发 - 压缩错误");
                return null;
            }
            s = s.replaceAll("/","_");//意思不要使用默认的base64就行了
            s = s.replaceAll("\\+","-");//同上
            clientJson.put("recordSet", s);
            im.addExtJsonNode("clientJson", clientJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        im.setStatus(0);
        // The thread id comes from ImThreadManager for the filled-in IM and becomes its group id.
        long roomId = ImThreadManager.getOrCreateThreadId(context, im, 0);
        im.setGroupId(roomId);
        return im;
    }
}

/*
 * Binds chat messages (IM) into list row views. A layout is chosen from a key that packs the
 * sender direction with the file type, a view holder is fetched or reused, and the row is filled
 * in a fixed order: time header and new-message tip, then the content for its type, then shared
 * bindings for clicks, avatar, name, edit check and send error. Layout keys are numbered in
 * layoutKeyIndex in the order first seen, so an adapter can turn a message into a stable view-type
 * index and turn the index back into a layout resource. Voice playback state is set from outside
 * and read on every bind, so only the playing row animates and shows a seek bar. Many bind steps
 * are empty protected hooks that subclasses override.
 */
package com.calnonia.plugin.im;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.YoYo;
import com.calnonia.core.model.BaseContact;
import com.calnonia.core.model.BusinessCard;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.adapter.BaseViewHodler;
import com.calnonia.core.widget.view.CommonDialog;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.CusVoiceSeekBarView;
import com.calnonia.core.widget.view.MyGifMovieView;
import com.calnonia.core.widget.view.SpanTouchMovementMethod;
import com.calnonia.core.widget.view.image.RoundRectImage;
import com.calnonia.plugin.widget.view.CusVoiceTranslatingView;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.IntentLauncher;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.RichTextUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.TimeFormatter;

import app.account.BaseApplication;
import app.res2.ColorIds;
import app.res2.DrawableIds;
import app.res2.IdRes;
import app.res2.LayoutIds;
import com.calnonia.util.ToastUtil;
import app.voice.VoiceRecorder;

import java.io.File;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ChatListPresenter {
	 
	// 布局key -> 索引
	private LinkedHashMap<Integer, Integer> layoutKeyIndex = new LinkedHashMap<>();
    /**
     * Holds 16dp converted to pixels once, when the class loads, using the application context.
     * updateTimeFrameHeight adds it to the height of the time label.
     */
    private static int timeFrameMargin = ScreenUtil.dp2px(BaseApplication.getInstance(),16);
    /**
     * These hold the highest date and local id seen by updateReadState. A message has to exceed
     * both of them to count as newly read.
     */
    private long lastReadDate, lastReadId;
    /**
     * voicePaused is set by the seek bar's pause and play callbacks and cleared by
     * setVoicePlaying. Both fields start as false.
     */
    private boolean voicePlaying, voicePaused = false;
     /**
      * All three start at 0. When a row is bound whose imId equals a positive flagImId, one event
      * is posted and flagImId goes back to 0, so the event fires only once per setFlagImId call.
      */
     private long voiceId,targetImId,flagImId = 0L;
    /**
     * This value is static and shared by every presenter. It stays 0 until a time label is first
     * shown, and then keeps the value computed at that time.
     */
    private static int timeFrameHeight = 0;
    protected ChatItemListener listener;
    protected boolean editMode = false;
    protected int displayMode;
    protected VoiceRecorder voicePlayer;
    public Activity activity;
    protected YoYo.YoYoString voiceAnimation, voiceHintAnimation;
    protected CusVoiceSeekBarView playingSeekBar;
    private boolean showName = true;
    /**
     * 5 × 60 × 1000 = 300000 ms. A time label is shown above a message when at least this long has
     * passed since the previous message.
     */
    private long timeGapMs = 5 * 60 * 1000;
    /**
     * Divisor in bindVoice's width formula. A voice of exactly this many seconds adds the full
     * 80dp to the 70dp base width.
     */
    protected float maxVoiceSeconds = 60f;
    /**
     * Used only while roomMatchEnabled is on. A message whose source room equals index 0 is laid
     * out as someone else's (type 2). A match on index 1 lays it out as one's own (type 1).
     */
    private long[] srcRoomIds = new long[2];
    /**
     * hideNameEnabled decides whether isHideName can ever return true. readReportEnabled decides
     * whether updateReadState runs at all.
     */
    private boolean roomMatchEnabled = false,hideNameEnabled=false,readReportEnabled=true;
    /**
     * removePendingIds removes entries only from the front, so the ids are expected in ascending
     * order. Reads and removals there are synchronized on this Vector.
     */
    protected Vector<Long> pendingImIds = new Vector<Long>();
    /**
     * newMsgTipId is the last message id counted before the "new messages" divider. The divider
     * appears on the first bound row whose imId is greater than this.
     */
    private long newMsgTipId = 0;
    private boolean newMsgTipShown = false;
    /**
     * Receives the number of pending ids still left after removePendingIds trims the list.
     */
    protected SelectionListener selectionListener;


    public ChatListPresenter(Activity activity) {
        // This activity supplies resources, image loading, dialogs and startActivity for every
        // binding below.
        this.activity = activity;
	       Comparator<Long> c = new Comparator<Long>() {
	            @Override
	            public int compare(Long o1, Long o2) {
	                if (o1 < o2) return -1;
	                if (o2 < o1) return 1;
	                return 0;
	            }
	        };
    }
    public void setAdapterCallback(AdapterCallback callback) {

    }
    /**
     * Forwards to setAdapterCallback, so a subclass that overrides that one method gets callbacks
     * from both entry points.
     */
    public void setCallback(AdapterCallback callback) {
        setAdapterCallback(callback);
    }
	// 低 12 位 type，高位 fileType
    public int packLayoutKey(int imType, int imFileType) {
        return imType | (imFileType << 12);
    }
    /**
     * Returns 0 until some row has shown a time label.
     */
    public static int getTimeFrameHeight() {
    	return timeFrameHeight;
    }
 	public int indexOfLayoutKey(int key) {
        // The value is unboxed from the map. A key that getLayoutKey has not registered yet gives
        // null here, and unboxing it throws NullPointerException.
        return layoutKeyIndex.get(key);
    }
  	/**
 	 返回布局key：低 12 位为消息方向，高位为 fileType；首次出现的key会登记一个索引
 	*/
    public int getLayoutKey(IM im) {
    	// This call runs before any field is read, so the checks below see whatever it changes on
    	// the message.
    	ChatSequenceManager.normalize(im);
    	// This changes the message itself. Later calls, and getMessageKind, see type 99, so file
    	// types 17 and 13 always become system messages (kind 3).
    	if (im.getFileType() == 17 || im.getFileType() == 13) {
    		im.setType(99);
    	}
        int type = getMessageKind(im);

		// Room matching can replace the sender-based direction with one based on the source room
		// id stored in the message's ext JSON. System messages keep kind 3. If neither room id
		// matches, the kind from getMessageKind is kept.
		if (roomMatchEnabled) {
			if (im.getType() != 99) {
				long srcRoomIdFromExtJson = im.getSrcRoomIdFromExtJson();
				if (srcRoomIds[0] == srcRoomIdFromExtJson) {
					type = 2;
				} else if (srcRoomIds[1] == srcRoomIdFromExtJson) {
					type = 1;
				}
			}
		}
        // Shift binds tighter than OR, so this equals (fileType << 12) | type. Type is 1 to 3,
        // which fits in the low 12 bits. Example: fileType 13 as a system message gives 53248 | 3
        // = 53251.
        int key = im.getFileType() << 12 | type;
 		// Registers a key the first time it appears. Example: the first own text (key 1) gets
 		// index 0, then the first image from someone else (key 4097) gets index 1.
 		if (!layoutKeyIndex.containsKey(key)) {
           int index = layoutKeyIndex.size();
            layoutKeyIndex.put(key, index);
        }
        return key;
    }
    /**
     * 1：自己发的，2：别人发的，3：系统消息
     */
 	protected int getMessageKind(IM im) {
 		int msgKind;
		// Only type 0 counts as one's own message. Every other type except 99 counts as someone
		// else's, negative values included.
		if (im.getType() == 99) {
			msgKind = 3;
		} else if (im.getType() == 0) {
			msgKind = 1;
		} else {
			msgKind = 2;
		}
		return msgKind;
    }
 
    public int getLayoutIndex(IM im) {
        // getLayoutKey registers the key before the lookup, so the lookup here always finds it.
        return indexOfLayoutKey(getLayoutKey(im));
    }
	public int getLayoutIdByIndex(int index) {
		// Reverse lookup by a linear scan of the map. If no key has this index, the method falls
		// back to the other-side unknown-format layout.
		for (Map.Entry<Integer, Integer> entry : layoutKeyIndex.entrySet()) {
			if (entry.getValue() == index) {
				int key = entry.getKey();
				// Decoding example: key 4097 gives type 4097 & 0xfff = 1 and fileType 4097 >> 12 =
				// 1, which resolves to the own-side image layout.
				int type = key & 0xfff;
				int fileType = key >> 12;
				return resolveLayoutId(type, fileType);
			}
		}
 		return LayoutIds.im_high_performance_layout_other_unknown_format;
	}
    private int getLayoutId(IM im) {
		// Computes the key again, which also registers it if new. getItemView uses this result to
		// inflate a new holder.
		int layoutKey = getLayoutKey(im);
		int type = layoutKey & 0xfff;   // 低 12 位
		int fileType = layoutKey >> 12; // 高位 fileType
		return resolveLayoutId(type, fileType);
    }
    public ChatItemListener getListener() {
    	return listener;
    }
    public void setMaxItems(int maxChatItems) {
 	}
    /**
     * recycledHolder 为 null 时按布局获取或复用 convertView 的 holder，否则复用 RecyclerView 的 holder。
     */
    public View getItemView(int position, View convertView, ViewGroup parent, IM im, IM imPrev, RecyclerView.ViewHolder recycledHolder) {
        BaseViewHodler holder;
        if (recycledHolder == null) {
        	// 先从convertView拿
            holder = BaseViewHodler.get(convertView, parent, getLayoutId(im), position);
        } else {
            // On this path convertView has to be non-null. The holder is cached as its tag so that
            // later binds of the same view skip getForRecycler.
            if (convertView.getTag() != null) {
                holder = (BaseViewHodler) convertView.getTag();
            } else {
            	holder = BaseViewHodler.getForRecycler(recycledHolder, position);
                convertView.setTag(holder);
            }
        }
        
        // Runs before the content is bound, and can start an animation on the whole row view.
        updateReadState(position, im, holder.getConvertView());
        
        // Displaying a message drops every pending id up to and including its imId.
        removePendingIds(im);
	 	
		// One-shot notice: the event fires the first time the flagged message is bound, and
		// flagImId is reset so scrolling back does not send it again.
		if (im.getImId() == flagImId && flagImId>0) {
			Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_FLAG_IM_ID_SHOWN");
			intent.putExtra("imGroupId",im.getImGroupId());
			intent.putExtra("rids", im.getSingleChatUid());
			intent.putExtra("talkChannel", im.getShowFlagNew());
			
			// The Intent is posted as an EventBus event, not broadcast through Android. Only
			// EventBus subscribers that take Intent receive it.
			EventBus.getDefault().post(intent);
			flagImId =0;
		}
		
        String content = im.getMsg();
        long imId = im.getId();
        
        long id = im.getImId();
        // When there is no previous message, 0 is used, so the tip test below passes for the first
        // row whenever that row is past newMsgTipId.
        long imIdPrev = (imPrev == null ? 0 : imPrev.getImId());
        
        BaseApplication.getInstance().onItemClick(holder.getView(IdRes.chat_root), id);
//################新消息tip
        boolean timeFrameVisible = false;
        View newMsgTipParent = holder.getView(IdRes.new_msg_tip_layout_in_time_frame);
		if(newMsgTipParent!=null) {
 			// The tip shows on the first message past the marker: previous id ≤ newMsgTipId < this
 			// id. Example: marker 100, previous 100, this 105 shows it; the next row has previous
 			// 105 and hides it. A visible tip keeps the time frame visible even without a time
 			// label.
 			if (newMsgTipShown && newMsgTipId > 0 && imIdPrev <= newMsgTipId && im.getImId() > newMsgTipId) {
				newMsgTipParent.setVisibility(View.VISIBLE);
				timeFrameVisible = true;
 			} else {
				newMsgTipParent.setVisibility(View.GONE);
			}
		}
//############## 时间戳处理
        String time = DateUtil.formatDateWithPeriod(im.getDate());
		long previousDate;
		if (imPrev == null) {
			// A made-up previous date exactly timeGapMs + 1 ms earlier, so the first row always
			// passes the gap check whenever its formatted time is not empty.
			previousDate = im.getDate() - timeGapMs - 1;
		} else {
			previousDate = imPrev.getDate();
		}
        // Example: messages at 10:00:00 and 10:04:59 are 299000 ms apart, less than 300000, so no
        // label. At 10:05:00 the gap equals 300000, so the label shows.
        if (im.getDate() - previousDate >= timeGapMs && !StringUtil.isEmpty(time)) {
            holder.getView(IdRes.chat_time).setVisibility(View.VISIBLE);
            holder.setText(IdRes.chat_time, time);
            timeFrameVisible = true;
            TextView tv_time=(TextView) holder.getView(IdRes.chat_time);
            updateTimeFrameHeight(tv_time);
        } else {
            holder.getView(IdRes.chat_time).setVisibility(View.GONE);
        }
        // The frame is hidden only when neither the new-message tip nor the time label is showing.
        holder.getView(IdRes.chat_time_frame).setVisibility(timeFrameVisible ? View.VISIBLE : View.GONE);
        
//############## 填充不同的chatItem并绑定响应函数
        try {
			int layoutKey = getLayoutKey(im);
			int type = layoutKey & 0xfff;
			// System rows (kind 3) get only bindNotice and none of the shared bindings after the
			// switch.
			if (type == 3) {
				bindNotice(holder, im);
			} else {
				// 按照不同类型填充各种item，并绑定监听函数 ↓↓↓↓↓↓↓↓↓↓
				int fileType = im.getFileType();
				// Switches on the message's raw fileType, not the layout key. Unknown file types
				// reach default and still get the shared bindings below.
				switch (fileType) {
				case 1:
					bindImage(holder, im);
					break;
				case 3:
					bindVoice(holder, im);
					break;
				case 2:// 表情
					bindGif(holder, im);
					break;
				case 0:// 纯文本
					bindText(holder, im);
					break;
				case 4:
				case 5:
					bindVideo(holder, im);
					break;
				case 8:
					bindLocation(holder, im);
					break;
				case 9:
					bindItemType9(holder, im);
					break;
				case 10:
					bindItemType10(holder, im, true);
					bindExtraFooter(holder, im);
					break;
				case 11:
					bindExtraFooter(holder, im);
					// File type 11 binds only its footer and returns before the shared bindings.
					return holder.getConvertView();
				case 6:
					bindFriendCard(holder, im);
					break;
				case 20:
					bindEmptyCard(holder, im);
					break;
				case 21:
					bindBusinessCard(holder, im);
					break;
				case 102:
					bindReputation(holder, im);
					bindClickListeners(holder, im);
					bindEditCheck(holder, im);
					// Reputation rows get only clicks and the edit check, not avatar, name or
					// send-error bindings.
					return holder.getConvertView();
				case 104:// 纯文本
					bindText(holder, im);
					break;
				case 105:
					bindItemType105(holder, im);
					break;
				case 23:
					bindItemType23(holder, im);
					break;
				case 24:
					bindItemType24(holder, im);
					break;
				case 25:
					bindItemType25(holder, im);
					break;
				case 26:
					bindItemType26(holder, im);
					break;
				case 27:
					bindItemType27(holder, im);
					break;
				case 28:
					bindItemType28(holder, im);
					break;
				case 29:
					bindItemType29(holder, im);
					break;
				case 30:
					bindItemType30(holder, im);
					break;
				case 33:
					bindItemType33(holder, im);
					break;
				case 34:
					bindItemType34(holder, im);
					break;
				case 35:
					bindItemType35(holder, im);
					break;
				default:
					break;
				}
				// 按照不同类型填充各种item，并绑定监听函数 ↑↑↑↑↑↑↑↑↑↑
				bindClickListeners(holder, im);
				bindLogoListeners(holder, im);
				bindLogo(holder, im);
				bindSenderName(holder, im);
				bindEditCheck(holder, im);
				bindAdminText(holder, im);
				bindPictureCorner(holder, im);
				bindChatName(holder,im);
				bindSendError(holder,im);
				bindExtraFooter(holder,im);
				// Own rows tag the upload-complete view with the local id. Other rows go through
				// the bindOtherExtra hook.
				if (type==1){
					bindPictureUid(holder, im);
				}else if (type==2){
					bindOtherExtra(holder,im);
				}
			}

        } catch(Exception e) {
			try {
				bindSenderName(holder, im);
				bindLogo(holder, im);
				bindEditCheck(holder, im);
				bindAdminText(holder, im);
				bindClickListeners(holder, im);
				bindLogoListeners(holder, im);
			}catch (Exception ex){

			}
        }
 		return holder.getConvertView();
    }
	private void bindEmptyCard(BaseViewHodler holder, IM im) {
		// Shows the card frame in its request state. The message fields are not read.
		CusIMCardView cusIMCardView = (CusIMCardView) holder.getView(IdRes.card_frame);
		cusIMCardView.setVisibility(View.VISIBLE);
		cusIMCardView.showCardRequest();
	}
	private void bindBusinessCard(BaseViewHodler holder, IM im) {
		TextView tv_name = (TextView) holder.getView(IdRes.tv_business_card_name);
		TextView tv_company = (TextView) holder.getView(IdRes.tv_busniss_card_company);
		ImageView iv_lable_email = (ImageView) holder.getView(IdRes.iv_busniss_card_email);
		ImageView iv_lable_phone = (ImageView) holder.getView(IdRes.iv_busniss_card_mobile);
		ImageView iv_lable_lbsAddress = (ImageView) holder.getView(IdRes.iv_busniss_card_lbsAddress);
		TextView tv_email = (TextView) holder.getView(IdRes.tv_busniss_card_email);
		TextView tv_mobile = (TextView) holder.getView(IdRes.tv_busniss_card_mobile);
		TextView tv_lbsAddress = (TextView) holder.getView(IdRes.tv_busniss_card_lbsAddress);
		ImageView iv_logo = (ImageView) holder.getView(IdRes.iv_business_card_logo);

		// The card is built from the authJson node of the ext JSON.
		JSONObject cardJson = JsonUtil.parseValue(im.getExtJson(),"authJson", JSONObject.class);
		BusinessCard card = new BusinessCard(cardJson);

		// The span starts at length minus the duty's length, so it covers exactly the duty after
		// the two spaces. Example: name "AB" and duty "XYZ" give "AB  XYZ", length 7, span 4 to 7.
		String cardStr1 = card.getName() + "  " + card.getDuty();
		SpannableString spannable1 = new SpannableString(cardStr1);
		// The text size is in pixels, converted from 14dp.
		TextAppearanceSpan textAppearanceSpan1 = new TextAppearanceSpan(null, Typeface.NORMAL, ScreenUtil.dp2px(activity, 14), null, null);
		spannable1.setSpan(textAppearanceSpan1, (cardStr1.length() - card.getDuty().length()), cardStr1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable1.setSpan(new ForegroundColorSpan(activity.getResources().getColor(ColorIds.public_txt_color_555555)), (cardStr1.length() - card.getDuty().length()), cardStr1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		tv_name.setText(spannable1);
		// Shows the company alone when the occupation is empty, and "company | occupation"
		// otherwise.
		String lbsAddres = TextUtils.isEmpty(card.getOccupation()) ? card.getCompany() :
				card.getCompany() + " | "
						+ card.getOccupation();
		tv_company.setText(lbsAddres);
		tv_email.setText(card.getEmail());
		tv_mobile.setText(card.getMobile());
		tv_lbsAddress.setText(card.getLbsAddress());

		// Each contact row hides its icon and blanks its text when the value is empty, so a reused
		// row does not show old values.
		if (StringUtil.isNotEmpty(card.getEmail())) {
			iv_lable_email.setVisibility(View.VISIBLE);
			tv_email.setText(card.getEmail());
		} else {
			tv_email.setText("");
			iv_lable_email.setVisibility(View.GONE);
		}
		if (StringUtil.isNotEmpty(card.getMobile())) {
			iv_lable_phone.setVisibility(View.VISIBLE);
			tv_mobile.setText(card.getMobile());
		} else {
			tv_mobile.setText("");
			iv_lable_phone.setVisibility(View.GONE);
		}
		if (StringUtil.isNotEmpty(card.getLbsAddress())) {
			iv_lable_lbsAddress.setVisibility(View.VISIBLE);
			tv_lbsAddress.setText(card.getLbsAddress());
		} else {
			tv_lbsAddress.setText("");
			iv_lable_lbsAddress.setVisibility(View.GONE);
		}

		// The logo is loaded only when the card has one.
		if (StringUtil.isNotEmpty(card.getLogo())) {
			ImageLoader2.getInstance().loadImage(activity, iv_logo, ImageUrlUtil.getFullUrl(card.getLogo()));
		}

	}

    private void setItemClickListeners(View frame, BaseViewHodler holder, IM im, boolean needClick, boolean needLongClick) {
        // The position is taken from the holder when the row is bound, not when it is clicked.
        final int position = holder.getPosition();
 	     if (needClick) {
 	    	 frame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read when the click happens, so a later setListener still
					// applies to rows already bound.
					if (listener != null) {
						listener.onItemClick2(v, im, position);
					}
	    		}
	    	});
         }

         if (needLongClick) {
             frame.setOnLongClickListener(new View.OnLongClickListener() {
                 @Override
                 public boolean onLongClick(View v) {
                     if (listener != null) {
                         return listener.onItemLongClick2(v, im, position);
                     }
                     // With no listener the long click is not consumed, so the view's default
                     // handling runs.
                     return false;
                 }
             });
         }
    }
    protected int resolveLayoutId(int type, int fileType) {
        // Type 1 means own, 2 someone else's, 3 system. Video types 4 and 5 reuse the image
        // layouts, and 17 maps to the system layout on both sides.
        if (type == 1) {
            switch (fileType) {
                case 0: return LayoutIds.im_high_performance_layout_me_text;
                case 1: return LayoutIds.im_high_performance_layout_me_image;
                case 2: return LayoutIds.im_high_performance_layout_me_gif;
                case 3: return LayoutIds.im_high_performance_layout_me_voice;
                case 5: return LayoutIds.im_high_performance_layout_me_image;
                case 4: return LayoutIds.im_high_performance_layout_me_image;
                case 6: return LayoutIds.im_high_performance_layout_me_card;
                case 8: return LayoutIds.im_high_performance_layout_me_location;
                case 20: return LayoutIds.im_high_performance_layout_me_want_personal_info_card;
                case 21: return LayoutIds.im_high_performance_layout_me_send_personal_info_card;
                case 17: return LayoutIds.im_layout_item_sys;
				// Only the own-side list has a reputation layout. An other-side 102 key resolves
				// to the other unknown-format layout.
				case 102: return LayoutIds.im_high_performance_layout_reputation_change;
				case 104: return LayoutIds.im_high_performance_layout_me_text;
                default: return LayoutIds.im_high_performance_layout_me_unknown_format;
            }
        } else if (type == 2) {
            switch (fileType) {
                case 0: return LayoutIds.im_high_performance_layout_other_text;
                case 1: return LayoutIds.im_high_performance_layout_other_image;
                case 2: return LayoutIds.im_high_performance_layout_other_gif;
                case 3: return LayoutIds.im_high_performance_layout_other_voice;
                case 5: return LayoutIds.im_high_performance_layout_other_image;
                case 4: return LayoutIds.im_high_performance_layout_other_image;
                case 6: return LayoutIds.im_high_performance_layout_other_card;
                case 8: return LayoutIds.im_high_performance_layout_other_location;
                case 20: return LayoutIds.im_high_performance_layout_other_want_personal_info_card;
                case 21: return LayoutIds.im_high_performance_layout_other_send_personal_info_card;
                case 17: return LayoutIds.im_layout_item_sys;
				case 104: return LayoutIds.im_high_performance_layout_other_text;

				default: return LayoutIds.im_high_performance_layout_other_unknown_format;
            }
        } else if (type == 3) {
            // Among system rows only file type 13 gets its own layout.
            switch (fileType) {
                case 13:
                    return LayoutIds.im_high_performance_layout_me_say_hi;
                default:
                    return LayoutIds.im_layout_item_sys;
            }
        }
        return LayoutIds.im_layout_item_sys;
    }

	/**
	 * The order matters: rid1 marks rows as someone else's (type 2), and rid2 marks them as one's
	 * own (type 1).
	 */
	public void setSrcRoomIds(long rid1, long rid2) {
		this.srcRoomIds[0]=rid1;
		this.srcRoomIds[1]=rid2;
	}
	public void setListener(ChatItemListener listener) {
		this.listener = listener;
	}
    public void setDisplayMode(int mode) {
    	this.displayMode=mode;
    }

	public void setRoomMatchEnabledMode(boolean matchedMode) {
		// Only keys computed after this call are affected. Keys already registered keep their
		// indices.
		this.roomMatchEnabled=matchedMode;
	}
	protected void bindClickListeners(BaseViewHodler holder, IM im) {
		setItemClickListeners(holder.getView(getClickFrameId(holder, im)), holder, im, true, true);
	}
	protected int getClickFrameId(BaseViewHodler holder, IM im) {
		// Text, voice and 104 rows take clicks on the bubble, and image and video rows on the
		// picture. Everything else uses click_frame.
		if (im.getFileType() == 0 || im.getFileType() == 3 || im.getFileType() == 104) {
			return IdRes.chat_frame;
		} else if (im.getFileType() == 1 || im.getFileType() == 5 || im.getFileType() == 4) {
			return IdRes.pic_frame;
		}
		return IdRes.click_frame;
	}
	protected void bindVideo(BaseViewHodler holder, IM im) {
		TextView fileTime = (TextView) holder.getView(IdRes.file_time);
		// The duration label starts hidden and is shown only when there is a preview image and a
		// positive duration.
		fileTime.setVisibility(View.GONE);
		bindQuote(holder,im);
		// With no preview image path, the picture is cleared to transparent and the play icon is
		// left as it was.
		if (TextUtils.isEmpty(im.getFileImagePath())) {
			IMPictureParentLayout imPictureParentLayout = (IMPictureParentLayout) holder.getView(IdRes.chat_pic);
            if (imPictureParentLayout == null) {
				return;
			}
			IMPictureView chatPic = imPictureParentLayout.getImPictureView();
			ImageLoader2.getInstance().loadColor(activity, chatPic, ColorIds.transparent);
		} else {
			fileTime.setVisibility(View.VISIBLE);
			long videoDuration = im.getFileTime();
			if (videoDuration <= 0) {
				fileTime.setVisibility(View.GONE);
			} else {
				// The duration is in milliseconds. Example: 125000 ms gives 125 s, which is 2 min
				// 5 s and shows as "02:05".
				int totalSeconds = (int) (videoDuration / 1000);
				int minutes = totalSeconds / 60;
				int seconds = totalSeconds % 60;
				String minuteText = DateUtil.padTwoDigits(minutes);
				String secondText = DateUtil.padTwoDigits(seconds);
				fileTime.setText(minuteText + ":" + secondText);
			}
			IMPictureParentLayout imPictureParentLayout = (IMPictureParentLayout) holder.getView(IdRes.chat_pic);
            if (imPictureParentLayout == null) {
				return;
			}
			IMPictureView chatPic = imPictureParentLayout.getImPictureView();
			ImMessageImageHelper.loadPicture(activity, chatPic, im, imPictureParentLayout);
			View videoPlay = holder.getView(IdRes.video_play);
			// The play icon is made visible only here. bindImage hides it, so a reused image row
			// does not show it.
			videoPlay.setVisibility(View.VISIBLE);
		}
	}
    private void bindReputation(BaseViewHodler holder, IM im) {
    	// Every value comes from the reputationChange node of the ext JSON.
    	String personName = im.getExtJsonNode("reputationChange", "personName", String.class);
    	String personLogo = im.getExtJsonNode("reputationChange", "personLogo", String.class);
    	// change and roomId are unboxed, so if either field is missing this throws and getItemView
    	// falls back to its basic bindings.
    	int change = im.getExtJsonNode("reputationChange", "change", Integer.class);
    	long roomId = im.getExtJsonNode("reputationChange", "roomId", Long.class);
    	String leftReputation = im.getExtJsonNode("reputationChange", "leftReputation", String.class);
    	String rightReputation = im.getExtJsonNode("reputationChange", "rightReputation", String.class);
    	String reputationDesc = im.getExtJsonNode("reputationChange", "reputationDesc", String.class);
    	
    	ImageView iv_reputation_flag = (ImageView) holder.getView(IdRes.reputation_flag);
    	TextView tv_desc = (TextView) holder.getView(IdRes.desc);
    	TextView tv_left_reputation = (TextView) holder.getView(IdRes.left_reputation);
    	TextView tv_right_reputation = (TextView) holder.getView(IdRes.right_reputation);
    	TextView tv_reputation_desc = (TextView) holder.getView(IdRes.reputation_desc);

        ImageView circleIamageView = (ImageView) holder.getView(IdRes.logo);
        ImageLoader2.getInstance().loadImage(activity, circleIamageView, personLogo);
        
        String desc = null;
        // A positive change uses the upgrade wording, icon and red text. Zero or a negative change
        // uses the downgrade wording, icon and blue text.
        if(change>0){//升级
        	desc = personName+"声望升级为"+reputationDesc;
        	iv_reputation_flag.setImageResource(DrawableIds.icon_reputation_up_grade);
        	tv_desc.setTextColor(activity.getResources().getColor(ColorIds.public_red_fc213c));
        }else{//降级
        	desc = personName+"声望降级为"+reputationDesc;
        	iv_reputation_flag.setImageResource(DrawableIds.icon_reputation_down_grade);
        	tv_desc.setTextColor(activity.getResources().getColor(ColorIds.public_txt_color_0074cd));
        }

        tv_desc.setText(desc);
        tv_left_reputation.setText(leftReputation);
        tv_right_reputation.setText(rightReputation);
        tv_reputation_desc.setText(reputationDesc);

    }
    private void bindLocation(BaseViewHodler holder, IM im) {
        // For location messages the message text itself is JSON holding lng, lat and location.
        String msg = im.getMsg();
        final CusMapView chatPic = (CusMapView) holder.getView(IdRes.map_view);
       chatPic.showLocation(
        		JsonUtil.parseValue(msg, "lng", Double.class),
        		JsonUtil.parseValue(msg, "lat", Double.class),
        		JsonUtil.parseValue(msg, "location", String.class)
        		);
    }
    protected void bindVoice(BaseViewHodler holder, IM im) {
    	prepareVoice(holder, im);
		TextView fileTime = (TextView) holder.getView(IdRes.chat_voice_content);
		View chatVoiceParent = holder.getView(IdRes.chat_voice_parent);
		ImageView playButton = (ImageView) holder.getView(IdRes.chat_voice_play);
		View redPoint = holder.getView(IdRes.img_red_point);
		CusVoiceSeekBarView sb = (CusVoiceSeekBarView) holder.getView(IdRes.voice_seek_bar);
		
		// The red dot shows only for status -2. It gets a 2dp top padding when sender names are
		// shown.
		if (redPoint != null) {
			if(showName){
				redPoint.setPadding(0, ScreenUtil.dp2px(activity, 2), 0, 0);
			}else{
				redPoint.setPadding(0, ScreenUtil.dp2px(activity, 0), 0, 0);
			}
			if (im.getStatus() == -2) {
				redPoint.setVisibility(View.VISIBLE);
			} else {
				redPoint.setVisibility(View.GONE);
			}
		}
		bindVoiceRedPoint(redPoint, holder, im);
 		long duration = im.getFileTime();
		// Values above 500 are taken as milliseconds and changed to seconds. The result is raised
		// to at least 1, so 0 shows as one second.
		duration = duration > 500 ? duration / 1000 : duration;// 大于 500 视为毫秒
		duration = Math.max(1, duration);
		fileTime.setText(TimeFormatter.formatSeconds(duration));
		// Width is 70 + seconds / 60 × 80 dp, capped at 135dp. Example: 30 s gives 110dp. The cap
		// is reached at 48.75 s, so longer voices all get the same width.
		int width = 70 + (int) (duration / maxVoiceSeconds * 80);
 		int widthPx = ScreenUtil.dp2px(activity, width);
		ViewGroup.LayoutParams lp = chatVoiceParent.getLayoutParams();
		lp.width = (Math.min(ScreenUtil.dp2px(activity, 135), widthPx));
		chatVoiceParent.setLayoutParams(lp);
		fileTime.setVisibility(View.VISIBLE);

		// The play button's drawable has to be an AnimationDrawable, or this cast throws.
		final AnimationDrawable ad = (AnimationDrawable) playButton.getDrawable();
  		// Each seek-bar callback does nothing until setVoicePlayer has been called. Pause and play
  		// also record voicePaused, which later binds read.
  		sb.setOnVoiceSeekBarChangeListener(new CusVoiceSeekBarView.VoiceSeekBarListener() {
			@Override
			public void onPause() {
 				if (null != ChatListPresenter.this.voicePlayer) {
					voicePaused = true;
					ChatListPresenter.this.voicePlayer.getPlayer().pause();
					ad.selectDrawable(0);
					ad.stop();
				}
			}
			@Override
			public void onSeek(int progress) {
				if (ChatListPresenter.this.voicePlayer != null) {
					voicePlayer.seekPlayer(progress);
				}
			}
			@Override
			public void onPlay() {// 播放
				if (null != ChatListPresenter.this.voicePlayer) {
					voicePaused = false;
 					ChatListPresenter.this.voicePlayer.getPlayer().start();
					if (!ad.isRunning()) {
						ad.start();
					}
				}
			}
		});
    	// This branch is the row of the voice being played. It needs voicePlayer to be set,
    	// because the bindPlayer call dereferences it.
    	if(voicePlaying && voiceId == im.getVoiceId()){
            if (!ad.isRunning() && !voicePaused) {
				ad.start();
			}
 			// When the seek bar that is taking over tracked a different voice, the hint animations
 			// are stopped first. In both cases this row's seek bar becomes playingSeekBar.
 			if(playingSeekBar !=null && playingSeekBar.getTargetId() == im.getVoiceId()) {
 				sb.setVisibility(View.VISIBLE);
 			}else {
 				if(voiceHintAnimation!=null) {
 					voiceHintAnimation.stop();
 				}
 				if(voiceAnimation!=null) {
 					voiceAnimation.stop();
 				}
 				sb.setVisibility(View.VISIBLE);
            }
 			playingSeekBar = sb;
 			sb.setTargetId(im.getVoiceId());
             int layoutKey = getLayoutKey(im);
             int type = layoutKey & 0xfff;
            
 			// Passes 1 for own messages and 0 for others. The seek bar is bound to the player's
 			// current position.
 			sb.bindPlayer(im.getFileTime(), voicePlayer.getCurrentPosition(), true, type == 1 ? 1 : 0, voicePlayer.getPlayer());
        }else{

    		// Other rows stop the button animation and reset it to the first frame 100 ms later,
    		// once the drawable is attached.
    		playButton.postDelayed(new Runnable() {
				@Override
				public void run() {
					ad.stop();
					ad.selectDrawable(0);
				}
			}, 100);
    		// Hint animations are stopped only when this row owned the seek bar. The seek bar is
    		// hidden either way.
    		if(playingSeekBar!=null && playingSeekBar.getTargetId()== im.getVoiceId()) {
    			if(voiceAnimation!=null) {
    				voiceAnimation.stop();
    			}
    			if(voiceHintAnimation!=null) {
    				voiceHintAnimation.stop();
    			}
        		sb.setVisibility(View.GONE);
     		}else {
    			sb.setVisibility(View.GONE);
    		}
        	fileTime.setVisibility(View.VISIBLE);
        }

		CusVoiceTranslatingView voiceTranslatingView = (CusVoiceTranslatingView) holder.getView(IdRes
				.voice_frame_part_2);
		bindVoiceTranslating(holder, voiceTranslatingView, im);
		bindQuote(holder,im);
    }
    protected void prepareVoice(BaseViewHodler holder, IM im) {
    }
    protected void bindVoiceRedPoint(View redPoint, BaseViewHodler holder, IM im) {
    }
    /**
     * Rows without an avatar view are skipped.
     */
    protected void bindLogo(final BaseViewHodler holder, IM im) {
        ImageView logo = (ImageView) holder.getView(IdRes.chat_logo);
        if (null == logo) {
            return;
        }
        // A hidden-name row shows the anonymous avatar only when an anonymousjson node is present.
        // JSON errors are ignored.
        if (isHideName(im)) {
            if(!TextUtils.isEmpty(im.getExtJson())){
                try {
                    JSONObject anonymousJson = JsonUtil.parseValue(im.getExtJson(), "anonymousjson", JSONObject.class);
                    if (anonymousJson!=null) {
                        logo.setImageResource(DrawableIds.im_comment_hide_name_logo);
                    }
                }catch (Exception e){

                }
            }
		} else {
            String logoUrl=null;
            // The avatar source is picked in order: the user's own logo, then the group member's
            // cached logo, then the logo carried on the message.
            if (im.getFromAccount() == BaseApplication.getInstance().getUserId()) {
                String myLogo= BaseApplication.getInstance().getLogo2();
                logoUrl = myLogo;
            }else{
                BaseContact baseContact = ChatGroupManager.getInstance().findGroupMember(im.getImGroupId(),im.getFromAccount());
                if (baseContact!=null){
                    logoUrl = baseContact.getLogo();
                }else{
                    logoUrl = im.getFromAccountLogo();
                }
            }
            logoUrl= ImageUrlUtil.getLogoUrl(logoUrl);
			ImageLoader2.getInstance().loadImage(activity, logo, logoUrl);
		}
    }
    private void bindFriendCard(BaseViewHodler holder, final IM im) {
		CusIMCardView chatName = (CusIMCardView) holder.getView(IdRes.card_frame);
		chatName.setVisibility(View.VISIBLE);
		// Everything on the card comes from the friendProfileSimple node of the ext JSON.
		JSONObject contactJson = JsonUtil.parseValue(im.getExtJson(), "friendProfileSimple", JSONObject.class);
 		CloudContact contact= CloudContact.toCloudContact(contactJson,"");
		String person_name = JsonUtil.getValue(contactJson, "name", String.class);
		String cutMsg = JsonUtil.getValue(contactJson, "logo", String.class);
		long person_id = JsonUtil.getValue(contactJson, "aid", Long.class);
		String des = JsonUtil.getValue(contactJson,"des", String.class);
		chatName.setNameView(person_name);
		String authField = JsonUtil.getValue(contactJson,"authField", String.class);
		// The field label gets the suffix "领域" only when it is non-empty. An empty field and
		// industry still leave a single space.
		authField=(TextUtils.isEmpty(authField)?"":(authField+"领域"));
		String authIndustry = JsonUtil.getValue(contactJson,"authIndustry", String.class);
		authIndustry=(TextUtils.isEmpty(authIndustry)?"":(authIndustry));
		chatName.setIdView(authField+" "+authIndustry);
		chatName.setLogo(contact);
		chatName.setTitle(TextUtils.isEmpty(des)?"[暂无简介]":"简介："+des);
		// Own messages call resetView and others call clearView, so the card looks different
		// depending on who sent it.
		if (im.getFromAccount() == BaseApplication.getInstance().getUserId()) {
			chatName.resetView();
		} else {
			chatName.clearView();
		}
    }
    private void bindGif(BaseViewHodler holder, IM im) {
    	try {
    		final MyGifMovieView chatPic = (MyGifMovieView) holder.getView(IdRes.gif_frame);
    		// A missing or bad imageSize is ignored, and the view keeps its current size.
    		try {
    			JSONObject extJsonObj = im.getExtJsonNode("clientJson", "imageSize", JSONObject.class);
    			int width = JsonUtil.getValue(extJsonObj, "width", Integer.class);
    			int height = JsonUtil.getValue(extJsonObj, "height", Integer.class);
    			chatPic.setImageSize(width, height);
    		}catch (Exception e){

     		}
    		final String relizeUrl = ImageUrlUtil.getRealUrl(im.getFilePath());
    		final String localFilePath = im.getTempFilePath();
     		File localFile=null;
    		if (!TextUtils.isEmpty(localFilePath)) {
				localFile=new File(localFilePath);
			}
    		
    		// The local temp file is used only when it is a local path and the file exists.
    		// Otherwise the remote URL is loaded.
    		if (ImageUrlUtil.isLocalPath(localFilePath) && localFile!=null && localFile.exists()) {
				ImageLoader2.getInstance().loadImage(activity, chatPic, localFilePath);
			} else {
				ImageLoader2.getInstance().loadImage(activity, chatPic, ImageUrlUtil.getFullUrl(relizeUrl));
			}
    		bindQuote(holder, im);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
     public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		// Entering edit mode clears any previous selection. Leaving it keeps the selection.
		if (editMode) {
			ImMessageManager.getInstance().clearSelection();
		}
	}
    protected void bindImage(BaseViewHodler holder, IM im) {
		// Hides the duration and play icon, because the image layout is shared with video rows.
		holder.getView(IdRes.file_time).setVisibility(View.GONE);
		View videoplay = holder.getView(IdRes.video_play);
		if (videoplay!=null){
			videoplay.setVisibility(View.GONE);
		}
		IMPictureParentLayout imPictureParentLayout = (IMPictureParentLayout) holder.getView(IdRes.chat_pic);
		if (imPictureParentLayout == null) {
			return;
		}
		IMPictureView chatPic = imPictureParentLayout.getImPictureView();
		ImMessageImageHelper.loadPicture(activity, chatPic, im, imPictureParentLayout);
		bindQuote(holder, im);
    }
    protected boolean isHideName(IM im) {
		// While hideNameEnabled is off this always returns false, and the avatar, name and click
		// code treat every sender as named.
		if (!hideNameEnabled) {
			return false;
		}
		return im.hasHideNameFlag();
	}
 	protected void bindText(BaseViewHodler holder, IM im) {
    	int position = holder.getPosition();
		String content = im.getMsg();
		TextView contentTextView = (TextView) holder.getView(IdRes.chat_text_content);

		// Clears drawables a reused view may still carry.
		contentTextView.setCompoundDrawables(null, null, null, null);
		// Text containing "http" is formatted with clickable links. Any other text goes through
		// the formatMessage hook.
		if (content.contains("http") || content.contains("https")) {
			bindTextWithLinks(contentTextView, content, im.getFromAccount(), im);
		} else {
			CharSequence charSequence = formatMessage(position, content, contentTextView, im);
			contentTextView.setText(charSequence);
		}
		bindQuote(holder, im);
	}
	protected CharSequence formatMessage(int previousPosition, String html, TextView contentTextView, IM im) {
		// Returns the text unchanged. Subclasses override this to style plain text.
		return html;
	}
    private void bindTextWithLinks(final TextView contentTextView, String content, final long accountId, final IM im) {
    	contentTextView.setText(RichTextUtil.formatTextWithCallback(content, activity, false, contentTextView, accountId, new RichTextUtil.LinkCallback() {
			@Override
			public void onLinkClick(String url) {
				Context context = activity;
				// A link click opens the in-app view intent with the URL and sender. If no
				// activity can handle it, the error is only logged.
				Intent intent = new Intent("com.calnonia.action.view");
				Uri uri = Uri.parse("lianxi_ismpbc://article/article_url");
				intent.putExtra("url", url);
				intent.putExtra("fromAccountId", accountId);
				intent.putExtra("showHeader", true);
				intent.putExtra("showMenu", true);
				intent.putExtra("isLink", true);
				intent.setData(uri);
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.w("URLSpan", "Actvity was not found for intent, " + intent.toString());
				}
			}

			@Override
			public void onLinkLongClick(String url) {
				if (listener != null) {
					// A long press on a link is forwarded as a row long-click, with position 0.
					listener.onItemLongClick2(contentTextView, im, 0);
				}
			}
		}));
		// Touches go to the shared span movement method. The view itself is made non-clickable so
		// spans get the touch.
		contentTextView.setMovementMethod(SpanTouchMovementMethod.sharedInstance());
		contentTextView.setClickable(false);
		contentTextView.setLongClickable(false);
	}
 	protected void bindNotice(BaseViewHodler holder, final IM im) {
		TextView contentTextView = (TextView) holder.getView(IdRes.noti);
		String content = im.getMsg();
		// Empty content only blanks the text and does not change visibility.
		if (StringUtil.isEmpty(content)) {
			contentTextView.setText("");
		} else {
			contentTextView.setText(Html.fromHtml(content));
			contentTextView.setVisibility(View.VISIBLE);
			// File type 103 colors the last five characters, so the content has to be at least
			// five characters long. Clicking then opens the group's add-friend setting for this
			// room.
			if(im.getFileType() == 103) {
				SpannableString ss = new SpannableString(content);
				ss.setSpan(new ForegroundColorSpan(activity.getResources().getColor(ColorIds.public_txt_color_007aff)), content.length() - 5,
		                content.length(), 
		                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				contentTextView.setText(ss);
				contentTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setData(Uri.parse("lianxi_ismpbc://group_add_friend_setting/detail"));
						intent.putExtra("roomId", im.getImGroupId());
						activity.startActivity(intent);
					}
				});
			}else {
				contentTextView.setClickable(false);
			}
		}
	}
    /**
     * Empty hooks called from getItemView's switch and shared steps. Subclasses fill in the
     * message types they support.
     */
    protected void bindExtraFooter(BaseViewHodler holder, IM im) {}
    protected void bindContent(BaseViewHodler holder, IM im) {}
    protected void bindItemType25(BaseViewHodler holder, IM im) {}
    protected void bindOtherExtra(BaseViewHodler holder, IM im) {}
    protected void bindItemType29(BaseViewHodler holder, IM im) {}
    protected void bindItemType27(BaseViewHodler holder, IM im) {}
    protected void bindItemType28(BaseViewHodler holder, IM im) {}
    protected void bindItemType23(BaseViewHodler holder, IM im) {}
    protected void bindItemType24(BaseViewHodler holder, IM im) {}
    protected void bindItemType30(BaseViewHodler holder, IM im) {}
    protected void bindItemType35(BaseViewHodler holder, IM im) {}
	protected void bindItemType34(BaseViewHodler holder, IM im) {}
	protected void bindItemType33(BaseViewHodler holder, IM im) {}
    protected void bindItemType26(BaseViewHodler holder, IM im) {}
    protected void bindItemType105(BaseViewHodler holder, IM im) {}
    protected void bindItemType9(BaseViewHodler holder, IM im) {}
    protected void bindItemType10(BaseViewHodler holder, IM im, boolean isQuestion) {}

	public  void bindSenderExtra(BaseViewHodler holder, IM im) {
	}
     public void setNewMsgTipId(long imId) {
 		// Setting a marker also turns the tip on.
 		newMsgTipId = imId;
		newMsgTipShown = true;
	}
	public void setNewMsgTipShown(boolean newMsgTipShown) {
		this.newMsgTipShown = newMsgTipShown;
	}
	/** Whether the "new messages" tip shows (at newMsgTipId). */
	public void setShowUnreadTip(boolean show) {
		setNewMsgTipShown(show);
	}
	protected void bindEditCheck(BaseViewHodler holder, IM im) {
		// In edit mode, a cover over the row takes the clicks. The checkbox shows only for
		// messages the manager reports as downloadable.
		final ImageView checkBox = (ImageView) holder.getView(IdRes.chat_im_is_check);
		if (editMode) {
			holder.getView(IdRes.chat_cover_in_edit_mode).setVisibility(View.VISIBLE);
			if (!ImMessageManager.getInstance().isDownloadable(im)) {
				if (null != checkBox) {
					checkBox.setVisibility(View.GONE);
				}
			} else {
				if (null != checkBox) {
					checkBox.setVisibility(View.VISIBLE);
				}
 			}
		} else {
 			if (null != checkBox) {
				checkBox.setVisibility(View.GONE);
			}
 			holder.getView(IdRes.chat_cover_in_edit_mode).setVisibility(View.GONE);
		}
		// The initial state is applied silently with a null message, so binding never changes the
		// selection or posts events.
		setCheckBox(ImMessageManager.getInstance().isSelectedById(im.getId()), checkBox, null, true);
		holder.getView(IdRes.chat_cover_in_edit_mode).setOnClickListener(new View.OnClickListener() {
		    @Override
			public void onClick(View v) {
 		    	if (!ImMessageManager.getInstance().isDownloadable(im)) {
		    		return;
		    	}
		    	// A tap toggles the selection in the manager and applies the result non-silently,
		    	// which updates the manager's message list and posts the selection-change event.
		    	boolean selected = ImMessageManager.getInstance().toggleSelectedById(im.getId(),im.getImId());
				setCheckBox(selected, checkBox, im, false);
			}
 		});
	}
	private void bindPictureUid(BaseViewHodler holder, IM im) {
		IMPictureParentLayout imPictureParentLayout = (IMPictureParentLayout) holder.getView(IdRes.chat_pic);
        if (imPictureParentLayout == null) {
			return;
		}
		// The upload-complete view is tagged with the message's local id.
		final IMPictureUploadCompleteAnimView completeView = imPictureParentLayout.getImPictureUploadCompleteAnimView();
		if (completeView != null) {
			completeView.setUid(im.getId());
		}
	}
	protected void setCheckBox(boolean isChecked, ImageView checkBox, IM im, boolean silent) {
		// silent only swaps the icon. Non-silent calls with a message also add it to or remove it
		// from the manager and post the change event.
		if (checkBox == null) {
			return;
		}
		if (isChecked) {
			checkBox.setImageResource(DrawableIds.im_check_box_select);
			if(im!=null && !silent) {
				ImMessageManager.getInstance().addMessage(im);
			}
		} else {
			checkBox.setImageResource(DrawableIds.im_check_box_unselect);
			if(im!=null && !silent) {
				ImMessageManager.getInstance().removeMessage(im);
			}
		}
		if (!silent) {
			EventBus.getDefault().post(new Intent("com.calnonia.lx.help.group.ACTION_EDIT_MODE_SELECTION_CHANGE"));
		}
	}
	protected void bindVoiceTranslating(BaseViewHodler holder, CusVoiceTranslatingView voiceTranslatingView, IM im) {
		voiceTranslatingView.setData(im);
 		// The translation area handles long press only, with no plain click.
 		setItemClickListeners(voiceTranslatingView.getClickableView(), holder, im, false, true);
	}

	protected void bindLogoListeners(final BaseViewHodler holder, final IM im) {
		// Rows whose layout has no avatar get no listeners.
		if (holder.getView(IdRes.chat_logo) == null) {
			return;
		}
		holder.getView(IdRes.chat_logo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onLogoClick(im);
			}
		});
		holder.getView(IdRes.chat_logo).setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
 				return onLogoLongClick(im);
			}
		});
	}
	protected void onLogoClick(IM im) {
		// Hidden-name rows and rows the listener vetoes do nothing. Otherwise the sender's detail
		// page opens for this group.
		if (isHideName(im)) {
 			return;
		}
		if (listener != null && listener.shouldSkipClick(im)) {
			return;
		}
        IntentLauncher.openPersonDetail(activity, im.getImGroupId(), im.getFromAccount(), "3");
	}
	protected boolean onLogoLongClick(IM im) {
		if (isHideName(im)) {
 			return false;
		}
 		// A long press on one's own avatar is not consumed. For others it posts an event with the
 		// sender's name and account id, and returns true.
 		if (im.getFromAccount() == BaseApplication.getInstance().getUserId()) {
 		} else {
 			Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_RECEIVE_AT_PERSON_WITH_CONTACT_INFO");
 			long fromAccount  = im.getFromAccount();
 			long imGroupId = im.getImGroupId();
 			intent.putExtra("name", im.getFromAccountName());
			intent.putExtra("accountId", fromAccount);
			EventBus.getDefault().post(intent);
			return true;
		}
		return false;
	}

	public void setShowName(boolean showName) {
		this.showName = showName;
	}

	/**
	 * Row clicks and long clicks come through the first two methods. shouldSkipClick can block the
	 * avatar click.
	 */
	public static interface ChatItemListener {

		public void onItemClick2(View view, IM im, int listPosition);

		public boolean onItemLongClick2(View view, IM im, int listPosition);

		public boolean shouldSkipClick(IM im);

		/** A link (a number, an address) in the message's text was dismissed. */
		default void onTextSpanDismissed(android.widget.TextView view, IM im, int fileType) {
		}

	}

	protected String getNameOverride(IM im) {
		return null;
	}

	protected void bindChatName(BaseViewHodler holder, IM im) {
		TextView chatName = (TextView) holder.getView(IdRes.chat_name);
		long imGroupId = im.getImGroupId();
		// Only group messages whose group is known to ChatGroupManager are styled. Other rows keep
		// the name view's current color.
		if (imGroupId <= 0) {
			return;
		}
		if (ChatGroupManager.getInstance().findGroup(imGroupId) == null) {
 			return;
		}
		if (ThemeManager.getInstance().isNightMode()) {
 			chatName.setTextColor(Color.WHITE);
		} else {
 			chatName.setTextColor(activity.getResources().getColor(ColorIds.blackzi));
		}
		// Runs after bindSenderName in getItemView, so the anonymous name from anonymousjson
		// replaces the name set there.
		if (isHideName(im)) {
			try {
				JSONObject jsonObject  = JsonUtil.parseValue(im.getExtJson(), "anonymousjson", JSONObject.class);
				if (jsonObject!=null) {
                    chatName.setText(JsonUtil.getValue(jsonObject, "name", String.class));
                }
 			}catch (Exception e){
			}
		}
	}
	protected void bindAdminText(BaseViewHodler holder, IM im) {
		TextView adminTextInCard = (TextView) holder.getView(IdRes.admin_text);
		// Always hidden here. Subclasses override this to show it.
		adminTextInCard.setVisibility(View.GONE);
	}
	protected void bindPictureCorner(BaseViewHodler holder, IM im) {
		IMPictureParentLayout imPictureParentLayout = (IMPictureParentLayout) holder.getView(IdRes.chat_pic);
		if (imPictureParentLayout == null) {
			return;
		}
		RoundRectImage chatPic = imPictureParentLayout.getImPictureView();
		if (chatPic == null) {
			return;
		}
		int itemType = getMessageKind(im);
		// Rows from others use corner style 0. Own and system rows use style 1, on both the
		// picture and the upload-complete view.
		if (itemType == 2) {
			chatPic.setTypeCorner(0);
		} else {
			chatPic.setTypeCorner(1);
 		}
		RoundRectImage completeView = imPictureParentLayout.getImPictureUploadCompleteAnimView();
		if (completeView == null) {
			return;
		}
		if (itemType == 2) {
			completeView.setTypeCorner(0);
		} else {
			completeView.setTypeCorner(1);
		}
	}
	/**
	 * 在 click_frame 最前面放置发送失败图标；发送失败时点击可重发。
	 */
	protected void bindSendError(BaseViewHodler holder, final IM im) {
		int hiddenVisibility;
		// Own type-9 rows hide the icon with INVISIBLE so they keep its space. All other rows use
		// GONE.
		if (im.getFileType() == 9 && (getLayoutKey(im) & 0xfff) == 1) {
			hiddenVisibility = View.INVISIBLE;
		} else {
			hiddenVisibility = View.GONE;
		}
		int errorIconId = IdRes.im_public_send_error_state_icon;
		LinearLayout clickFrame = (LinearLayout) holder.getView(IdRes.click_frame);
		// The icon is added once, as the first child, and found again by its id. Example: an empty
		// frame gives 0, which is not the icon id, so the icon is added.
		if ((clickFrame.getChildCount() > 0 ? clickFrame.getChildAt(0).getId() : 0) != errorIconId) {
			ImageView errorIcon = new ImageView(activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			params.rightMargin = ScreenUtil.dp2px(activity, 5);
			errorIcon.setLayoutParams(params);
			errorIcon.setImageResource(DrawableIds.im_send_error_icon);
			errorIcon.setVisibility(hiddenVisibility);
			errorIcon.setId(errorIconId);
			clickFrame.addView(errorIcon, 0);
			// Registered with the holder so getOuterView can find it on later binds.
			holder.putView(errorIconId, errorIcon);
		}
		try {
			ImageView errorIcon = (ImageView) holder.getOuterView(errorIconId);
			// Status -1 marks a failed send. Only then is the icon shown, and a tap asks whether
			// to post a resend request carrying the message.
			if (im.getStatus() != -1) {
				errorIcon.setVisibility(hiddenVisibility);
				errorIcon.setOnClickListener(null);
			} else {
				errorIcon.setVisibility(View.VISIBLE);
				errorIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new CommonDialog.Builder(activity).setMessage("重发该消息？")
								.setPositiveButton("重发", new CommonDialog.Builder.OnButtonClickListener() {
									@Override
									public void onClick(DialogInterface dialog, View view) {
										Intent intent = new Intent("com.calnonia.lx.help.group.ACTION_REQUEST_RESENDING_IM");
										intent.putExtra("im", im);
										EventBus.getDefault().post(intent);
									}
								}).create().show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	protected void bindQuote(BaseViewHodler holder, IM im) {
		// Layouts without a quote frame are skipped.
		IMQuoteLayout quote = (IMQuoteLayout) holder.getView(IdRes.quote_frame);
		if (quote != null) {
			quote.setData(im);
		}
	}
 	protected void hideFromDiscuss(TextView fromDiscussTextView, TextView fromDiscussSeperaterTextView, IM im) {
		// Always hides both views. Subclasses can override this to show where the message came
		// from.
		fromDiscussTextView.setVisibility(View.GONE);
		fromDiscussSeperaterTextView.setVisibility(View.GONE);
	}
 	protected void bindSenderName(BaseViewHodler holder, IM im) {
		if (showName) {
			String name = im.getFromAccountName();
			// One's own messages use the account's name instead of the name carried on the
			// message.
			if (BaseApplication.getInstance().getUserId() == im.getFromAccount()) {
				name = BaseApplication.getInstance().getName2();
				
			}
			String persianName = getNameOverride(im);
			// A hidden name clears the override, so the account name is shown until bindChatName
			// replaces it.
			if (isHideName(im)) {
				persianName="";
			}
			holder.setText(IdRes.chat_name, TextUtils.isEmpty(persianName) ? name : persianName);
			holder.getView(IdRes.chat_name_parent).setVisibility(View.VISIBLE);
		} else {
			holder.getView(IdRes.chat_name_parent).setVisibility(View.GONE);
		}
		TextView fromDiscuss = (TextView) holder.getView(IdRes.chat_from_discuss);
		TextView fromDiscussSeperater = (TextView) holder.getView(IdRes.chat_from_discuss_separater);
		hideFromDiscuss(fromDiscuss, fromDiscussSeperater, im);
		TextView adminFlagIcon = (TextView) holder.getView(IdRes.group_admin_flag_icon);
		// A non-empty title shows as a badge next to the name.
		String titleStr=im.getTitleStr();
		if(TextUtils.isEmpty(titleStr)){
			adminFlagIcon.setVisibility(View.GONE);
		}else{
			adminFlagIcon.setVisibility(View.VISIBLE);
			adminFlagIcon.setText(titleStr);
		}
		bindSenderExtra(holder, im);
	}
	public void setTargetImId(long targetImId) {
		this.targetImId = targetImId;
	}
	private void updateTimeFrameHeight(TextView tv) {
		// Computed only once: 23dp plus the 16dp margin, shared through the static field.
		if (timeFrameHeight > 0) {
			return;
		}
		timeFrameHeight = ScreenUtil.dp2px(activity, 23)+timeFrameMargin;
		ToastUtil.log("calcTimeFrameHeight", "时间框体高度 " + timeFrameHeight);
	}
	private void updateReadState(int position, IM im, View contentView) {
		if (!readReportEnabled) {
			return;
		}
        // Both the date and the local id have to exceed the last marks. A row bound again, or
        // older, does nothing.
        if (im.getDate() > lastReadDate && im.getId() > lastReadId) {
			lastReadDate = im.getDate();
			lastReadId = im.getId();
			
			int key = getLayoutKey(im);
			int type = key & 0xfff;
			// Own rows pass false to playAnimation and rows from others pass true.
			if (type == 1) {
 					contentView.clearAnimation();
					playAnimation(contentView, false);
 			}
			if (type == 2) {
			 	contentView.clearAnimation();
				playAnimation(contentView, true);
			}
		}
	}
	/**
	 * 移除不大于当前消息 imId 的待处理 id，并通知剩余数量。
	 */
	public void removePendingIds(IM im) {
		// The quick check outside the lock skips work when nothing is pending.
		if (im == null || pendingImIds.isEmpty()) {
			return;
		}
		synchronized (pendingImIds) {
			long imId = im.getImId();
			// Example: pending [5, 8, 12] and imId 9 remove 5 and 8 and leave [12], so the
			// listener is told 1. The count is reported even when nothing was removed.
			while (pendingImIds.size() > 0 && imId >= pendingImIds.get(0)) {
				pendingImIds.remove(0);
 			}
			if (selectionListener != null) {
				selectionListener.onSelectionCountChanged(pendingImIds.size());

			}
		}
	}
	private  void playAnimation(View view,boolean isFromMe){

	}
	public void setVoicePlayer(VoiceRecorder voicePlayer) {
		this.voicePlayer = voicePlayer;
	}
	public CusVoiceSeekBarView getPlayingSeekBar() {
		return playingSeekBar;
	}
	public boolean isVoicePlaying() {
		return voicePlaying;
	}
	public long getVoiceId() {
		return voiceId;
	}
	public void setVoiceId(long voiceId) {
		this.voiceId = voiceId;
	}
	public boolean isEditMode() {
		return editMode;
	}
	public void setVoicePlaying(boolean voicePlaying) {
		// Clears the pause flag, so the next bind of the playing row starts its animation.
		this.voicePaused = false;
		this.voicePlaying = voicePlaying;
	}
	public long getTargetImId() {
		return targetImId;
	}
    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }
    public void setExtraTag(Object tag) {}
    public int getMaxPendingCount() {
        return 50;
    }
	public interface AdapterCallback {
	}
	public interface SelectionListener {
		/**
		 * Called with the number of pending ids still left.
		 */
		void onSelectionCountChanged(int newCount);
	}
	public void setFlagImId(long flagImId) {
		// Arms the one-shot event that getItemView posts when this message is bound.
		this.flagImId=flagImId;
	}

	public void setAdapter(BaseAdapter adapter) {
	}

	public void bindPersonLogo(CusPersonLogoView personLogoView, CloudContact contact, long specialWatermarkType,
			long mguserAuth, int i, String keyId) {
	}
 
	
}

package com.calnonia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.calnonia.core.model.FaceObject;
import com.calnonia.ismpbc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.account.BaseApplication;

/**
 * Faces of the chat input. Emoji pages hold the standard smileys (inserted as text), each page
 * ending with the delete key. Picture faces are "[name]" codes shown as images; a code shows as
 * an image only when its picture is known (registered from the face table). Recently used faces
 * are kept for the "often" drawer.
 */
public class FaceConversionUtil {

    /** Cells on one page of the panel (9 columns, 3 rows), the last one the delete key. */
    public static final int PAGE_SIZE = 27;
    private static final int OFTEN_MAX = 9;
    private static final Pattern FACE_CODE = Pattern.compile("\\[[^\\[\\]]{1,8}\\]");

    private static FaceConversionUtil instance;

    private final ArrayList<ArrayList<FaceObject>> emojiGroups = new ArrayList<>();
    private final ArrayList<ArrayList<FaceObject>> faceGroups = new ArrayList<>();
    /** "[name]" to its drawable. */
    private final HashMap<String, Integer> faceMap = new HashMap<>();

    public static synchronized FaceConversionUtil getInstance() {
        if (instance == null) {
            instance = new FaceConversionUtil();
        }
        return instance;
    }

    // ---------- pages ----------

    /** Builds the emoji pages from the smileys block (U+1F600 to U+1F64F). */
    public synchronized void loadEmojis() {
        emojiGroups.clear();
        ArrayList<FaceObject> all = new ArrayList<>();
        for (int cp = 0x1F600; cp <= 0x1F64F; cp++) {
            FaceObject face = new FaceObject();
            face.setEmoji(new String(Character.toChars(cp)));
            all.add(face);
        }
        paginate(all, emojiGroups);
    }

    /** Builds the picture-face pages from the faces registered so far. */
    public synchronized void loadFaces() {
        faceGroups.clear();
        ArrayList<FaceObject> all = new ArrayList<>();
        for (HashMap.Entry<String, Integer> entry : faceMap.entrySet()) {
            all.add(new FaceObject(entry.getValue(), entry.getKey()));
        }
        paginate(all, faceGroups);
    }

    /** Makes "[name]" show as the given picture. */
    public synchronized void registerFace(String code, int drawableRes) {
        if (!TextUtils.isEmpty(code) && drawableRes != 0) {
            faceMap.put(code, drawableRes);
        }
    }

    private static void paginate(ArrayList<FaceObject> all, ArrayList<ArrayList<FaceObject>> pages) {
        int perPage = PAGE_SIZE - 1;
        for (int i = 0; i < all.size(); i += perPage) {
            ArrayList<FaceObject> page = new ArrayList<>(all.subList(i, Math.min(all.size(), i + perPage)));
            page.add(new FaceObject(R.drawable.selector_face_delete, ""));
            pages.add(page);
        }
    }

    public synchronized ArrayList<ArrayList<FaceObject>> getEmojiGroups() {
        if (emojiGroups.isEmpty()) {
            loadEmojis();
        }
        return emojiGroups;
    }

    public synchronized ArrayList<ArrayList<FaceObject>> getFaceGroups() {
        if (faceGroups.isEmpty() && !faceMap.isEmpty()) {
            loadFaces();
        }
        return faceGroups;
    }

    // ---------- spans ----------

    private static Drawable sized(Context context, int drawableRes, int size) {
        Drawable drawable = context.getResources().getDrawable(drawableRes);
        if (drawable != null) {
            drawable.setBounds(0, 0, size, size);
        }
        return drawable;
    }

    /** character as its picture, at the height of view's text. */
    public SpannableString getFaceSpannable(Context context, int drawableRes, String character, TextView view) {
        SpannableString span = new SpannableString(character == null ? "" : character);
        if (drawableRes == 0 || span.length() == 0) {
            return span;
        }
        int size = view == null ? ScreenUtil.dp2px(context, 20) : (int) (view.getTextSize() * 1.2f);
        Drawable drawable = sized(context, drawableRes, size);
        if (drawable != null) {
            span.setSpan(new ImageSpan(drawable), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** Shows every known "[name]" code in text as its picture, size px high (0: the view's text). */
    public SpannableString applyFaces(Context context, SpannableString text, TextView view, int size) {
        if (text == null) {
            return new SpannableString("");
        }
        int px = size > 0 ? size : (view == null ? ScreenUtil.dp2px(context, 20) : (int) (view.getTextSize() * 1.2f));
        Matcher matcher = FACE_CODE.matcher(text);
        while (matcher.find()) {
            Integer res;
            synchronized (this) {
                res = faceMap.get(matcher.group());
            }
            if (res == null) {
                continue;
            }
            Drawable drawable = sized(context, res, px);
            if (drawable != null) {
                text.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    // ---------- often used ----------

    private SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences(
                "often_faces_" + BaseApplication.getInstance().getUserId(), Context.MODE_PRIVATE);
    }

    /** Puts face (an emoji or a "[name]" code) first in the often-used list. */
    public synchronized void addOftenFace(String face) {
        if (TextUtils.isEmpty(face)) {
            return;
        }
        ArrayList<String> list = readOften();
        list.remove(face);
        list.add(0, face);
        while (list.size() > OFTEN_MAX) {
            list.remove(list.size() - 1);
        }
        prefs().edit().putString("list", TextUtils.join("\u0001", list)).apply();
    }

    private ArrayList<String> readOften() {
        ArrayList<String> list = new ArrayList<>();
        String saved = prefs().getString("list", "");
        if (!TextUtils.isEmpty(saved)) {
            for (String s : saved.split("\u0001")) {
                if (s.length() > 0) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    public synchronized ArrayList<FaceObject> getOftenFaces() {
        ArrayList<FaceObject> faces = new ArrayList<>();
        for (String s : readOften()) {
            Integer res = faceMap.get(s);
            if (res != null) {
                faces.add(new FaceObject(res, s));
            } else {
                FaceObject face = new FaceObject();
                face.setEmoji(s);
                faces.add(face);
            }
        }
        return faces;
    }
}

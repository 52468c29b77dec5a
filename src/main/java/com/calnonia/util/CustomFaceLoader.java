package com.calnonia.util;

import android.content.Context;

import com.calnonia.core.model.FaceObject;

import java.util.ArrayList;

import app.account.BaseApplication;

/**
 * The user's own stickers as pages of the face panel: the stickers kept for the account under
 * "custom_faces" (the panel's 整理 opens IMCustomFaceAct, where they are added).
 */
public class CustomFaceLoader {

    /** Cells on one page of the panel (9 columns, 3 rows). */
    public static final int PAGE_SIZE = 27;

    @SuppressWarnings("unchecked")
    public static ArrayList<ArrayList<FaceObject>> load(Context context) {
        ArrayList<FaceObject> all = new ArrayList<>();
        Object saved = FileUtil.readObject(context, "custom_faces", BaseApplication.getInstance().getUserId());
        if (saved instanceof ArrayList) {
            for (Object o : (ArrayList<Object>) saved) {
                if (o instanceof FaceObject) {
                    all.add((FaceObject) o);
                }
            }
        }
        ArrayList<ArrayList<FaceObject>> pages = new ArrayList<>();
        for (int i = 0; i < all.size(); i += PAGE_SIZE) {
            pages.add(new ArrayList<>(all.subList(i, Math.min(all.size(), i + PAGE_SIZE))));
        }
        return pages;
    }
}

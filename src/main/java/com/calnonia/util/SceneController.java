/*
 * Keeps a per-user map of named counters called scenes, loaded from and saved to a cache file in
 * the user's directory, with all state in static fields shared by the single instance. forUser
 * must run first, since every instance method reads the map it installs. Values accumulate only on
 * closed scenes, and opening a scene posts it on the EventBus when its value is positive. Changes
 * are written back by a scheduled task that saves a copy of the map.
 */
package com.calnonia.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import app.account.BaseApplication;
import task.TaskScheduler;
import org.greenrobot.eventbus.EventBus;
import com.calnonia.util.ToastUtil;

/**
 * 场景控制器
 */
public class SceneController {

    private static SceneController instance = new SceneController();
    private static HashMap<String, Scene> scenes;
    /**
     * User whose map is loaded; saveAsync stamps each save with it.
     */
    private static long currentId;

    private SceneController() {
    }

    private synchronized static HashMap<String, Scene> getScenes() {
        return scenes;
    }

    /**
     * A shallow copy lets the save run on another thread without the live map changing under it;
     * the Scene objects inside are still shared.
     */
    private synchronized static HashMap<String, Scene> copyScenes() {
        return (HashMap<String, Scene>) getScenes().clone();
    }

    /**
     * userId 0 installs a fresh empty map on every call and resets currentId without touching the cache.
     * Repeating the current user keeps the existing map.
     */
    public static SceneController forUser(long userId) {
        if (userId == 0) {
            currentId = 0;
            scenes = new HashMap<>();
        } else if (currentId != userId) {
            currentId = userId;
            String cachePath = FileUtil.getUserDir(BaseApplication.getInstance(), userId) + "sceneController2";

            HashMap<String, Scene> map = (HashMap<String, Scene>) FileUtil.readObject(cachePath);
            if (map != null) {
                scenes = map;
                ToastUtil.log("SceneController", "Cache Size = " + new File(cachePath).length());
            } else {
                scenes = new HashMap<>();
            }

            // Values are copied into a list first so removing from the map does not disturb
            // iteration; scenes with value 0 or less, such as ones reset before the last save, are
            // dropped on load.
            ArrayList<Scene> list = new ArrayList<>(scenes.values());
            for (int i = 0; i < list.size(); i++) {
                Scene scene = list.get(i);
                if (scene.value <= 0) {
                    scenes.remove(scene.ustr);
                }
            }
            // Every loaded scene starts closed, whatever open state was saved.
            for (Scene scene : scenes.values()) {
                scene.init();
            }
        } else if (scenes == null) {
            scenes = new HashMap<>();
        }

        return instance;
    }

    private static void saveAsync(final Context context) {
        // The user id is captured now, so a save scheduled before a user switch still goes to the
        // user who made the change.
        final long userId = currentId;
        Runnable save = new Runnable() {
            @Override
            public void run() {
                synchronized (SceneController.class) {
                    FileUtil.saveObject(context, "sceneController2", userId, copyScenes());
                }
            }
        };
        TaskScheduler.getInstance().schedule(105, save);
    }

    private void postScene(Scene scene) {
        EventBus.getDefault().post(scene);
    }

    /**
     * A new scene takes the value as given; an existing closed scene adds it, so 3 then 2 gives 5,
     * while an open scene ignores the call. obj always takes the latest value and objAssignOnce
     * keeps the first non-null one.
     */
    public void addValue(String ustr, int value, String obj) {
        synchronized (SceneController.class) {
            Scene scene = getScenes().get(ustr);
            if (scene == null) {
                scene = new Scene();
                scene.ustr = ustr;
                scene.obj = obj;
                scene.objAssignOnce = obj;
                scene.value = value;
                getScenes().put(ustr, scene);
            } else {
                if (scene.isOpen) {
                    return;
                }
                scene.value += value;
                scene.obj = obj;
                if (scene.objAssignOnce == null) {
                    scene.objAssignOnce = obj;
                }
                getScenes().put(ustr, scene);
            }
        }
        saveAsync(BaseApplication.getInstance());
    }

    /**
     * With a condition, values go to the condition scene, never to ustr: when ustr is open only a
     * missing condition scene is created, otherwise the condition scene is added to or created.
     */
    public void addConditional(String conditionUstr, String ustr, int value, String obj) {
        if (TextUtils.isEmpty(conditionUstr)) {
            addValue(ustr, value, obj);
            return;
        }

        Scene scene = getScenes().get(ustr);
        if (scene != null && scene.isOpen) {
            if (getScenes().get(conditionUstr) == null) {
                addValue(conditionUstr, value, obj);
            }
        } else {
            addValue(conditionUstr, value, obj);
        }
    }

    /**
     * Zeroing the value means the scene is dropped the next time this user's map is loaded.
     */
    public void reset(String ustr) {
        Scene scene = getScenes().get(ustr);
        if (scene != null) {
            scene.value = 0;
            scene.obj = null;
            scene.objAssignOnce = null;
            getScenes().put(ustr, scene);
            saveAsync(BaseApplication.getInstance());
        }
    }

    public void close(String ustr) {
        Scene scene = getScenes().get(ustr);
        if (scene != null) {
            scene.isOpen = false;
            getScenes().put(ustr, scene);
            saveAsync(BaseApplication.getInstance());
        }
    }

    /**
     * A known scene is marked open and posted when its value is positive; an unknown name is
     * created through addValue as a closed scene with value 0, which is then saved.
     */
    public void open(String ustr) {
        Scene scene = getScenes().get(ustr);
        if (scene != null) {
            scene.isOpen = true;
            getScenes().put(ustr, scene);
            if (scene.value > 0) {
                postScene(scene);
            }
        } else {
            addValue(ustr, 0, null);
        }
    }

    public static class Scene implements Serializable {

        /**
         * Saved maps hold Scene objects through Java serialization, so changing this id stops
         * earlier cache files from deserializing.
         */
        private static final long serialVersionUID = 0;
        boolean isOpen;
        int value;
        String ustr;
        String obj;
        String objAssignOnce;

        public String getObj() {
            return obj;
        }

        public String getObjAssignOnce() {
            return objAssignOnce;
        }

        public String getUstr() {
            return ustr;
        }

        public int getValue() {
            return value;
        }

        void init() {
            isOpen = false;
        }

        public boolean isOpen() {
            return isOpen;
        }
    }
}

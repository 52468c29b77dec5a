/*
 * Extends IM so each message can report a single list-row type that combines a view type from the
 * message type with a file type.
 */
package com.calnonia.plugin.im;

import android.database.Cursor;

import com.calnonia.core.model.FileTypes;

import org.json.JSONObject;

public class IMForDisplay extends IM {

    public IMForDisplay() {
        super();
    }

    public IMForDisplay(JSONObject json, boolean convertJidToId) {
        super(json, convertJidToId);
    }

    public IMForDisplay(JSONObject json) {
        this(json, false);
    }

    public IMForDisplay(Cursor cursor) {
        super(cursor);
    }

    private boolean isFileTypeIn(int type) {
        for (int i = 0; i < FileTypes.VALID_TYPES.length; i++) {
            if (FileTypes.VALID_TYPES[i] == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Message type 99 maps to 3, type 0 to 1 and any other type to 2.
     */
    protected int dealViewTypeForMeOtherAndSystem(IM curMsg) {
        if (curMsg.getType() == 99) {
            return 3;
        } else {
            if (curMsg.getType() == 0) {
                return 1;
            }
            return 2;
        }
    }

    // The view type sits in the low 12 bits, the file type above them.
    @Override
    public int getItemType() {
        int viewType = dealViewTypeForMeOtherAndSystem(this);
        int fileType = getFileType();
        // A file type outside FileTypes.VALID_TYPES is replaced by a fixed value per view type:
        // 9997 for 1, 9996 for 2 and 9995 for 3.
        if (!isFileTypeIn(fileType)) {
            if (viewType == 1) {
                fileType = 9997;
            }
            if (viewType == 2) {
                fileType = 9996;
            }
            if (viewType == 3) {
                fileType = 9995;
            }
        }
        // Example: an unknown file type with view type 1 gives (9997 << 12) | 1 = 40947713. View
        // types never exceed 3, so they cannot overlap the file type.
        return ((viewType == 99 && fileType != 13 ? 0 : fileType) << 12) | viewType;
    }
}

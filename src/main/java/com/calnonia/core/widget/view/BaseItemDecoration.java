package com.calnonia.core.widget.view;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

/**
 * Base of the section decorations of the contact lists: the list screens give them the section
 * titles (adapter position to title, also called the letter map or the sections) and the header
 * height.
 */
public abstract class BaseItemDecoration extends RecyclerView.ItemDecoration {

    /** The decoration's data (the section titles for most). */
    public abstract void setData(Object data);

    public abstract void setHeaderHeight(int height);

    public abstract Map<Integer, String> getTitles();

    public void setTitles(Map<Integer, String> titles) {
        setData(titles);
    }

    public Map<Integer, String> getLetterMap() {
        return getTitles();
    }

    public void setLetterMap(Map<Integer, String> letterMap) {
        setTitles(letterMap);
    }

    public Map<Integer, String> getSections() {
        return getTitles();
    }

    public void setSections(Map<Integer, String> sections) {
        setTitles(sections);
    }

    public void setHeaders(Map<Integer, String> headers) {
        setTitles(headers);
    }

    public void setSectionTitles(Map<Integer, String> titles) {
        setTitles(titles);
    }
}

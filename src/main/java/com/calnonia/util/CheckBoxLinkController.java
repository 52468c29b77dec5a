/*
 * Keeps rules that, when a source checkable is switched to a given state, push fixed states onto
 * linked target checkables. Rules are built by chaining link calls on an instance from create, and
 * applied only when the caller invokes syncState with the source and the state it just took.
 */
package com.calnonia.util;

import android.widget.Checkable;

import com.calnonia.core.widget.view.CusSettingBar;

import java.util.ArrayList;

public class CheckBoxLinkController {

    private ArrayList<LinkEntry> links = new ArrayList<>();

    private CheckBoxLinkController() {
    }

    public static CheckBoxLinkController create() {
        return new CheckBoxLinkController();
    }

    /**
     * Entries are keyed by source identity; linking the same source again appends the target but
     * overwrites the entry's operation and extras, so one source keeps only its latest trigger
     * state. For example, linking A with ON and then A with OFF leaves both targets firing on OFF.
     */
    public CheckBoxLinkController link(Checkable source, LinkOperation operationSource, Checkable target, LinkOperation operationTarget, Object... extras) {
        LinkEntry linkEntry = new LinkEntry();
        boolean addNew = true;
        for (int i = 0; i < links.size(); i++) {
            LinkEntry entry = links.get(i);
            if (entry.source == source) {
                linkEntry = entry;
                addNew = false;
                break;
            }
        }
        linkEntry.source = source;
        linkEntry.sourceOperation = operationSource;
        linkEntry.extras = extras;
        linkEntry.addTarget(target, operationTarget);
        if (addNew) {
            links.add(linkEntry);
        }
        return this;
    }

    /**
     * 同步一组checkbox的状态,调用时把source本身改变的状态也传进去,这样才能统一
     * 需要使用 link函数进行绑定,
     */
    public void syncState(Checkable source, LinkOperation sourceOperation) {
        for (int i = 0; i < links.size(); i++) {
            LinkEntry entry = links.get(i);
            // Only entries whose source and stored operation both match are applied; each target
            // is set checked for ON and unchecked for OFF.
            if (entry.source == source && entry.sourceOperation == sourceOperation) {
                for (int j = 0; j < entry.targets.size(); j++) {
                    LinkTarget target = entry.targets.get(j);
                    if (target.target != null) {
                        // When the first extra is a CusSettingBar, the state goes to that bar
                        // through setCheckBoxStateHasEvent instead of to the target, once per
                        // non-null target.
                        if (entry.extras != null && entry.extras.length > 0
                                && entry.extras[0] instanceof CusSettingBar) {
                            ((CusSettingBar) entry.extras[0]).setCheckBoxStateHasEvent(target.operation == LinkOperation.ON);
                        } else {
                            target.target.setChecked(target.operation == LinkOperation.ON);
                        }
                    }
                }
            }
        }
    }

    public enum LinkOperation {
        ON,
        OFF,
    }

    /**
     * 源本身不再提供,在外面就已经改变
     */
    private class LinkEntry {

        private Checkable source;
        private LinkOperation sourceOperation;
        private Object extras[];
        private ArrayList<LinkTarget> targets = new ArrayList<>();

        private void addTarget(Checkable target, LinkOperation operation) {
            LinkTarget linkTarget = new LinkTarget();
            linkTarget.target = target;
            linkTarget.operation = operation;
            targets.add(linkTarget);
        }

    }

    private class LinkTarget {
        private Checkable target;
        private LinkOperation operation;
    }

}

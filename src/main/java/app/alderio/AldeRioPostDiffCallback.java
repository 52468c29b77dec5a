/*
 * Computes the difference between two lists of post records for a RecyclerView, treating a null
 * list as empty. Entries are matched by id, judged changed only by their follow flag, and a
 * changed entry yields a payload carrying its new record.
 */
package app.alderio;

import android.os.Bundle;

import androidx.recyclerview.widget.DiffUtil;

import com.calnonia.ismpbc.model.AldeRioPostInfo;

import java.util.List;

public class AldeRioPostDiffCallback extends DiffUtil.Callback {
    private List<AldeRioPostInfo> oldList;
    private List<AldeRioPostInfo> newList;

    public AldeRioPostDiffCallback(List<AldeRioPostInfo> oldList, List<AldeRioPostInfo> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        // A null list reports size 0, so DiffUtil never asks the item methods about positions in
        // it.
        return oldList == null ? 0 : oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList == null ? 0 : newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // 根据具体业务逻辑来判断是否是同一个item
        return oldList.get(oldItemPosition).getId() == newList.get(newItemPosition).getId();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // 根据具体业务逻辑来判断内容是否相同
        return oldList.get(oldItemPosition).getFollowFlag() == newList.get(newItemPosition).getFollowFlag();
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // DiffUtil asks for a payload only for pairs matched by id whose follow flags differ; the
        // Bundle key newPost holds the whole new record for a partial rebind.
        AldeRioPostInfo newAldeRioPostInfo = newList.get(newItemPosition);
        Bundle bundle = new Bundle();
        bundle.putSerializable("newPost", newAldeRioPostInfo);
        return bundle;
    }

}

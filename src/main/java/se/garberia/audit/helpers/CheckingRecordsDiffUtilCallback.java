/*
 * Tells DiffUtil how two lists of CheckingRecord differ, so a RecyclerView adapter can update only
 * the changed rows. Positions are matched as the same item by record id, and their contents are
 * then compared with equals. Both lists are held by reference and are read as they are when the
 * diff runs.
 */
package se.garberia.audit.helpers;

import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;

import java.util.List;
import java.util.Objects;

import se.garberia.audit.model.CheckingRecord;

public class CheckingRecordsDiffUtilCallback extends DiffUtil.Callback {

    private final List<CheckingRecord> mOldCheckingRecords;
    private final List<CheckingRecord> mNewCheckingRecords;

    public CheckingRecordsDiffUtilCallback(List<CheckingRecord> oldCheckingRecords,
                                           List<CheckingRecord> newCheckingRecords) {
        mOldCheckingRecords = oldCheckingRecords;
        mNewCheckingRecords = newCheckingRecords;
    }

    @Override
    public int getOldListSize() {
        return mOldCheckingRecords.size();
    }

    @Override
    public int getNewListSize() {
        return mNewCheckingRecords.size();
    }

    /**
     * Two records whose ids are both null count as the same item, because Objects.equals returns
     * true for two nulls.
     */
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity is the checking record id, compared by value.
        return Objects.equals(mOldCheckingRecords.get(oldItemPosition).getCheckingRecordId(),
                mNewCheckingRecords.get(newItemPosition).getCheckingRecordId());

    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Every field is compared, so a change to any of them rebinds the item.
        return mOldCheckingRecords.get(oldItemPosition).equals(mNewCheckingRecords.get(newItemPosition));
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // With the default null payload, a changed item is rebound in full rather than partially.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}

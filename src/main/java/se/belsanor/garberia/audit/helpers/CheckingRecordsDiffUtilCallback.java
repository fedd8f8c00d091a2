/*
 * Tells DiffUtil how an old and a new list of CheckingRecord differ, so a list view can be updated
 * item by item instead of being redrawn whole. Both lists are read by position. Records match on
 * their checking record id, and a matched pair counts as unchanged only when equals holds. The
 * lists are held without copying, so they need to stay unchanged while DiffUtil runs.
 */
package se.belsanor.garberia.audit.helpers;

import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;

import java.util.List;
import java.util.Objects;

import se.belsanor.garberia.audit.model.CheckingRecord;

public class CheckingRecordsDiffUtilCallback extends DiffUtil.Callback {

    /**
     * Old and new lists are stored by reference, as passed in.
     */
    private final List<CheckingRecord> mOldCheckingRecords;
    private final List<CheckingRecord> mNewCheckingRecords;


    public CheckingRecordsDiffUtilCallback(List<CheckingRecord> oldCheckingRecords, List<CheckingRecord> newCheckingRecords) {
        this.mOldCheckingRecords = oldCheckingRecords;
        this.mNewCheckingRecords = newCheckingRecords;
    }

    @Override
    public int getOldListSize() {
        return mOldCheckingRecords.size();
    }

    @Override
    public int getNewListSize() {
        return mNewCheckingRecords.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // DiffUtil passes only positions within the sizes reported by getOldListSize and
        // getNewListSize.
        final CheckingRecord oldCheckingRecord = mOldCheckingRecords.get(oldItemPosition);
        final CheckingRecord newCheckingRecord = mNewCheckingRecords.get(newItemPosition);
        // The boxed ids are compared by value.
        return Objects.equals(oldCheckingRecord.getCheckingRecordId(), newCheckingRecord.getCheckingRecordId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        final CheckingRecord oldCheckingRecord = mOldCheckingRecords.get(oldItemPosition);
        final CheckingRecord newCheckingRecord = mNewCheckingRecords.get(newItemPosition);

        // Every field is compared, so a change to any of them rebinds the item.
        return oldCheckingRecord.equals(newCheckingRecord);
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // The base implementation returns null, so a changed item is rebound as a whole rather
        // than partially.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}

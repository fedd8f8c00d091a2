package se.garberia.audit.helpers;

import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;

import java.util.List;

import se.garberia.audit.model.CheckingRecord;

public class CheckingRecordsDiffUtilCallback extends DiffUtil.Callback {

    private final List<CheckingRecord> mOldCheckingRecords;
    private final List<CheckingRecord> mNewCheckingRecords;

    public CheckingRecordsDiffUtilCallback(List<CheckingRecord> checkingRecords,
                                           List<CheckingRecord> newCheckingRecords) {
        mOldCheckingRecords = checkingRecords;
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

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity is the checking record id; the comparison uses == so the getter's return type
        // decides whether values or references are compared.
        return mOldCheckingRecords.get(oldItemPosition).getCheckingRecordId() ==
                mNewCheckingRecords.get(newItemPosition).getCheckingRecordId();

    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Only the customer id is compared, so changes to other fields do not trigger a rebind of
        // an existing item.
        return mOldCheckingRecords.get(oldItemPosition).getCustomerId() ==
                mNewCheckingRecords.get(newItemPosition).getCustomerId();
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // Returns the default payload, so changed items are rebound in full.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}

package se.garberia.audit.helpers;

import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;

import java.util.List;

import se.garberia.audit.model.Deviation;

public class DeviationsDiffUtilCallback extends DiffUtil.Callback{

    private final List<Deviation> mOldDeviations;
    private final List<Deviation> mNewDeviations;

    public DeviationsDiffUtilCallback(List<Deviation> oldDeviations,
                                      List<Deviation> newDeviations) {

        mOldDeviations = oldDeviations;
        mNewDeviations = newDeviations;
    }

    @Override
    public int getOldListSize() {
        return mOldDeviations.size();
    }

    @Override
    public int getNewListSize() {
        return mNewDeviations.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity is the deviation id, compared with ==.
        return mOldDeviations.get(oldItemPosition).getDeviationId() ==
                mNewDeviations.get(newItemPosition).getDeviationId();

    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Content equality considers only the customer id.
        return mOldDeviations.get(oldItemPosition).getCustomerId() ==
                mNewDeviations.get(newItemPosition).getCustomerId();
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}

package se.belsanor.garberia.audit.helpers;

import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;

import java.util.List;
import java.util.Objects;

import se.belsanor.garberia.audit.model.Deviation;

/**
 * DiffUtil callback for deviation lists. Items match by id, and contents are judged by every field
 * that Deviation.equals compares.
 */
public class DeviationsDiffUtilCallback extends DiffUtil.Callback {

    private final List<Deviation> mOldDeviations;
    private final List<Deviation> mNewDeviations;


    public DeviationsDiffUtilCallback(List<Deviation> oldDeviations, List<Deviation> newDeviations) {
        this.mOldDeviations = oldDeviations;
        this.mNewDeviations = newDeviations;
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
        final Deviation oldDeviation = mOldDeviations.get(oldItemPosition);
        final Deviation newDeviation = mNewDeviations.get(newItemPosition);
        // The boxed ids are compared by value, and two null ids count as the same item.
        return Objects.equals(oldDeviation.getDeviationId(), newDeviation.getDeviationId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        final Deviation oldDeviation = mOldDeviations.get(oldItemPosition);
        final Deviation newDeviation = mNewDeviations.get(newItemPosition);
        // Every field that Deviation.equals compares counts, so an edit rebinds the item.
        return oldDeviation.equals(newDeviation);
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // With no payload, changed rows are fully rebound.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}

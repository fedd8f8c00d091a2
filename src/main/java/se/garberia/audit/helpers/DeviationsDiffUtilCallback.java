/*
 * Tells DiffUtil how two lists of Deviation differ, so a RecyclerView adapter can update only the
 * rows that changed. Items are matched by deviation id and then compared with equals. Both lists
 * are held by reference and read at diff time.
 */
package se.garberia.audit.helpers;

import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;

import java.util.List;
import java.util.Objects;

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

    /**
     * Two deviations whose ids are both null count as the same item, because Objects.equals treats
     * two nulls as equal.
     */
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity is the deviation id, compared by value.
        return Objects.equals(mOldDeviations.get(oldItemPosition).getDeviationId(),
                mNewDeviations.get(newItemPosition).getDeviationId());

    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Content equality considers every field that Deviation.equals compares.
        return mOldDeviations.get(oldItemPosition).equals(mNewDeviations.get(newItemPosition));
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // With the default null payload, a changed row is rebound in full.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}

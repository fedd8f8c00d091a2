/*
 * Callback for a deviation, with one method for a plain click and one for its status button.
 */
package se.belsanor.garberia.audit.listeners;

import se.belsanor.garberia.audit.model.Deviation;

public interface OnDeviationClickListener {
    void onDeviationClick(Deviation deviation);
    void onDeviationStatusButtonClicked(Deviation deviation);
}

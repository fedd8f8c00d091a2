/*
 * Callbacks for a deviation: a tap on the item, and its status button.
 */
package se.garberia.audit.listeners;

import se.garberia.audit.model.Deviation;

public interface OnDeviationClickListener {
    public void onDeviationClick(Deviation deviation);
    public void onDeviationStatusButtonClicked(Deviation deviation);
}

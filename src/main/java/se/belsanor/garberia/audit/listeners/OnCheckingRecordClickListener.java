/*
 * Callback with two separate entry points for a checking record: pressing its status button, and
 * clicking the record itself.
 */
package se.belsanor.garberia.audit.listeners;

import se.belsanor.garberia.audit.model.CheckingRecord;

public interface OnCheckingRecordClickListener {
    void onCheckingRecordStatusButtonClicked(CheckingRecord record);
    void onCheckingRecordClick(CheckingRecord record);
}

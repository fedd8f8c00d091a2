/*
 * Callbacks for a checking record: one for a tap on the record, one for its status button.
 */
package se.garberia.audit.listeners;

import se.garberia.audit.model.CheckingRecord;

public interface OnCheckingRecordClickListener {
    void onCheckingRecordClick(CheckingRecord checkingRecord);
    void onCheckingRecordStatusButtonClicked(CheckingRecord checkingRecord);
}

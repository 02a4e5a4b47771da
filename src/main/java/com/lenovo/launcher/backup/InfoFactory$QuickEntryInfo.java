/*
 * Record type for a quick entry, which EntryBuilder turns into favorites rows.
 */
package com.lenovo.launcher.backup;

public class InfoFactory$QuickEntryInfo extends InfoFactory.Info {
	public InfoFactory$QuickEntryInfo(InfoFactory factory) {
		factory.super();
	}
}

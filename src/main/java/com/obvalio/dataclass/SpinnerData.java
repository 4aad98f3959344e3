/*
 * An id/value pair whose toString returns only the value, so an adapter printing items shows the
 * value.
 */
package com.obvalio.dataclass;

public class SpinnerData {

	private String id;
	private String value;

	public SpinnerData(String id, String value) {
		this.id = id;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}
}

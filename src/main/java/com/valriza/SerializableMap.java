package com.valriza;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries an item map in an Intent's extras.
 */
public class SerializableMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, Object> map;

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}

package model;

import java.io.Serializable;

/**
 * A city (or date) row of the area picker. sortLetter is the index letter, "" until set.
 */
public class CityItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String sortLetter = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetter() {
		return sortLetter;
	}

	/**
	 * Same value as getSortLetter.
	 */
	public String getSortLetters() {
		return sortLetter;
	}

	/**
	 * First character of the sort letter, '#' when there is none.
	 */
	public char getSortChar() {
		return sortLetter == null || sortLetter.length() == 0 ? '#' : sortLetter.charAt(0);
	}

	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}
}

/*
 * Pairs an id and a name with a list of Store objects, holding the list by the reference given to
 * the setter.
 */
package com.dream.smartcommunity.model;

import java.util.List;

/**
 * A group of recommended stores.
 */
public class RecomStore {

	private String id;
	private String name;
	/**
	 * Null until setmListStore is called; the getter returns this same list, so edits made through
	 * it change this group.
	 */
	private List<Store> mListStore;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Store> getmListStore() {
		return mListStore;
	}

	public void setmListStore(List<Store> mListStore) {
		this.mListStore = mListStore;
	}
}

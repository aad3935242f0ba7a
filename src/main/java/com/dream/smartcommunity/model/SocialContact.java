/*
 * Serializable holder of one contact name, exposed through a single getter.
 */
package com.dream.smartcommunity.model;

import java.io.Serializable;

/**
 * A contact of the social contact list.
 */
public class SocialContact implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}
}

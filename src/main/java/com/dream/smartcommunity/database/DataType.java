/*
 * Picks the table DatabaseHelper works on; its only value maps to the user table.
 */
package com.dream.smartcommunity.database;

/**
 * The tables DatabaseHelper works on.
 */
public enum DataType {
	USER
}

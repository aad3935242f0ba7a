package com.dream.smartcommunity.model;

/**
 * An item of the social news list.
 */
public class SocialNews {
}

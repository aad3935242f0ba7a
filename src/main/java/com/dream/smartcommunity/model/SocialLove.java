package com.dream.smartcommunity.model;

/**
 * An item of the social love list.
 */
public class SocialLove {
}

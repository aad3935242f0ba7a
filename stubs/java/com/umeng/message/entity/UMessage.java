// Stand-in for the Umeng push library's message (com.umeng.message.entity.UMessage): the fields read from the
// push JSON. display_type is read at the top level, the others from its "body" object (or the top level).
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
	public String display_type;
	public String title;
	public String text;
	public String ticker;
	public String custom;
	public int builder_id;

	public UMessage(JSONObject json) {
		display_type = json.optString("display_type");
		JSONObject body = json.optJSONObject("body");
		if (body == null)
			body = json;
		title = body.optString("title");
		text = body.optString("text");
		ticker = body.optString("ticker");
		custom = body.optString("custom");
		builder_id = body.optInt("builder_id");
	}
}

// Replacement (own code) for the org.mcsoxford.rss reader library: one <item> of an RSS 2.0 feed.
package org.mcsoxford.rss;

public class RSSItem {
	/**
	 * The library's item also has a link, description and date; this stub keeps only the title.
	 */
	private String title;

	void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}

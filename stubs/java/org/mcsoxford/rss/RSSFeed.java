// Replacement (own code) for the org.mcsoxford.rss reader library: the items of a loaded RSS 2.0 feed, in document order.
package org.mcsoxford.rss;

import java.util.ArrayList;
import java.util.List;

public class RSSFeed {
	private List<RSSItem> mListItems = new ArrayList<RSSItem>();

	void addItem(RSSItem item) {
		mListItems.add(item);
	}

	public List<RSSItem> getItems() {
		return mListItems;
	}
}

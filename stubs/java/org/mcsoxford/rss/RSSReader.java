// Replacement (own code) for the org.mcsoxford.rss reader library: fetches a feed over HTTP and parses its
// RSS 2.0 XML. An unreachable feed, a non-200 answer or bad XML throws an IOException.
package org.mcsoxford.rss;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RSSReader {
	private static final int TIMEOUT = 15000;

	public RSSFeed load(String uri) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		try {
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code + " for " + uri);
			InputStream in = connection.getInputStream();
			try {
				return parse(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/** Reads channel/item elements; the encoding comes from the XML declaration. */
	private RSSFeed parse(InputStream in) throws IOException {
		RSSFeed feed = new RSSFeed();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			RSSItem item = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					// The library's parser also fills each item's link, description and date and
					// the channel's own fields; this one keeps only item titles.
					if ("item".equals(parser.getName()))
						item = new RSSItem();
					else if (item != null && "title".equals(parser.getName()))
						item.setTitle(parser.nextText().trim());
				} else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName()) && item != null) {
					feed.addItem(item);
					item = null;
				}
			}
		} catch (XmlPullParserException e) {
			throw new IOException("Bad RSS: " + e.getMessage());
		}
		return feed;
	}
}

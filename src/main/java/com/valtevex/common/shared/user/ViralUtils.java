/*
 * Viral-sharing helpers: random short ids with an "s" prefix, a variant that retries until the id
 * is absent from a given model, and a Twitter share link built from URL-encoded parts.
 */
package com.valtevex.common.shared.user;

import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.base.id.UUID;
import org.xydra.base.rmof.XReadableModel;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.sharedutils.URLUtils;

public class ViralUtils {

	private static final Logger log = LoggerFactory.getLogger(ViralUtils.class);

	public static XId createRandomShortId() {
		return Base.toId("s" + UUID.uuid(6, 62));
	}

	public static XId createUniqueShortObjectId(XReadableModel model) {
		XId shortId = createRandomShortId();
		int attempts = 0;
		// Because of the short-circuit &&, the counter only advances when the current id is
		// already taken, so it counts collisions. After 101 regenerations the condition fails and
		// the loop ends.
		while (model.getObject(shortId) != null && attempts++ <= 100) {
			shortId = createRandomShortId();
		}
		// The loop returns the last generated id without a further check, so this log marks ids
		// that were reached after about 100 collisions.
		if (attempts >= 100) {
			log.error("Could not create another distinct short id, last attempt " + shortId);
		}
		return shortId;
	}

	public static String getTwitterUrl(String url, String via, String text) {
		String url_enc = URLUtils.encode(url);
		String via_enc = URLUtils.encode(via);
		String text_enc = URLUtils.encode(text);

		// The separators are written HTML-escaped as "&amp;", so the result is meant to be
		// embedded in HTML markup.
		return "http://twitter.com/share?url=" + url_enc + "&amp;via=" + via_enc + "&amp;text=" + text_enc;
	}

}

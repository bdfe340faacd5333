/*
 * Checks that named Latin-1 entities such as &uuml; and &Auml; become their characters, while
 * &#39; and &euro; stay as written and text without entities comes back unchanged.
 */
package de.fennolia.android.list;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HtmlEntityDecoderTest {

	@Test
	public void decodesNamedLatin1EntitiesCaseSensitivelyAndKeepsOthers() {
		assertEquals("Grüße aus Köln & \"Ärger\"\u00a0&#39;&euro;",
				HtmlEntityDecoder.decodeHtmlEntities("Gr&uuml;&szlig;e aus K&ouml;ln &amp; &quot;&Auml;rger&quot;&nbsp;&#39;&euro;"));
		assertEquals("ohne Entität", HtmlEntityDecoder.decodeHtmlEntities("ohne Entität"));
	}
}

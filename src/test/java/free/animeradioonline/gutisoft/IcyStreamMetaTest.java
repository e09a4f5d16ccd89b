/*
 * Tests IcyStreamMeta against a local IcyServer: a title that splits at its first " - ", the fixed
 * texts for a block with no StreamTitle, and the IOException paths.
 */
package free.animeradioonline.gutisoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.IOException;

import org.junit.Test;

public class IcyStreamMetaTest {

	private static IcyStreamMeta read(IcyServer server) throws IOException {
		IcyStreamMeta meta = new IcyStreamMeta(server.url());
		meta.refreshMeta();
		return meta;
	}

	@Test
	public void splitsStreamTitleAtTheFirstDash() throws IOException {
		// The first " - " comes after the artist, so the second one stays in the title.
		try (IcyServer server = new IcyServer("StreamTitle='Yoko Kanno - Tank! - TV size';StreamUrl='';")) {
			IcyStreamMeta meta = read(server);
			assertEquals("Yoko Kanno", meta.getArtist());
			assertEquals("Tank! - TV size", meta.getTitle());
		}
	}

	@Test
	public void blockWithoutStreamTitleGivesTheRefusedTexts() throws IOException {
		// The block holds only StreamUrl, so streamTitle is "" and both getters return their fixed
		// texts.
		try (IcyServer server = new IcyServer("StreamUrl='http://example.org';")) {
			IcyStreamMeta meta = read(server);
			assertEquals("Can't retrieve Artist", meta.getArtist());
			assertEquals("Can't retrieve Title", meta.getTitle());
		}
	}

	@Test
	public void failsWithoutMetadataOrServer() throws IOException {
		IcyServer server = new IcyServer("StreamTitle='A - B';");
		IcyStreamMeta meta = new IcyStreamMeta(server.url());
		assertThrows("nothing read yet", IOException.class, meta::getArtist);
		server.sendsMetadata = false;
		// The server answers with no icy-metaint header.
		assertThrows("no icy-metaint", IOException.class, meta::refreshMeta);
		server.close();
		// After close, the connection is refused. getTitle still throws because no refresh ever
		// succeeded.
		assertThrows("no server", IOException.class, meta::refreshMeta);
		assertThrows(IOException.class, meta::getTitle);
	}
}

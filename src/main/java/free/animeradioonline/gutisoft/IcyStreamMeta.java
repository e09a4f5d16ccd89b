/*
 * Opens the stream URL, skips the audio bytes that come before the first metadata block and turns
 * that block into one StreamTitle string, which both getters then split at " - ". The only state
 * is streamTitle, which is written only at the end of a successful refreshMeta. Call refreshMeta
 * at least once before either getter, because they throw until streamTitle is set. A refresh that
 * fails keeps the value of the last one that succeeded.
 */
package free.animeradioonline.gutisoft;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Reads the artist and title that an internet radio server sends inside its stream (ICY
 * metadata). refreshMeta does all the network work; getArtist and getTitle only read what the
 * last refreshMeta kept, so they can be called on the UI thread.
 */
public class IcyStreamMeta {

	private final String url;
	/** StreamTitle of the last block read; null until refreshMeta has read one. */
	private String streamTitle;

	public IcyStreamMeta(String url) {
		this.url = url;
	}

	/**
	 * Asks the server for the stream with "Icy-MetaData: 1", skips the icy-metaint audio bytes and
	 * keeps the StreamTitle of the metadata block that follows them ("" when it has none).
	 */
	public void refreshMeta() throws IOException {
		URLConnection con = new URL(url).openConnection();
		con.setRequestProperty("Icy-MetaData", "1");
		try (DataInputStream in = new DataInputStream(con.getInputStream())) {
			String metaint = con.getHeaderField("icy-metaint");
			if (metaint == null) {
				throw new IOException("The server sends no icy-metaint: " + url);
			}
			// readFully throws EOFException, which is an IOException, when the stream ends before
			// metaint bytes arrive. A header value that is not a number throws
			// NumberFormatException instead.
			in.readFully(new byte[Integer.parseInt(metaint.trim())]);
			// The length byte counts the block in units of 16 bytes.
			byte[] bloque = new byte[in.readUnsignedByte() * 16];
			in.readFully(bloque);
			String texto = new String(bloque, StandardCharsets.UTF_8);
			int inicio = texto.indexOf("StreamTitle='");
			// 13 is the length of "StreamTitle='". The search for the closing "';" starts after
			// it, and a block with no closing quote also keeps "".
			int fin = inicio < 0 ? -1 : texto.indexOf("';", inicio + 13);
			streamTitle = fin < 0 ? "" : texto.substring(inicio + 13, fin).trim();
		}
	}

	/** The StreamTitle before its first " - ", or all of it when it has none. */
	public String getArtist() throws IOException {
		String titulo = leido();
		int guion = titulo.indexOf(" - ");
		// The empty check runs after indexOf, so an empty StreamTitle gives the fixed text. "A - B
		// - C" splits at index 1, which gives artist "A" and title "B - C".
		if (titulo.length() == 0) return "Can't retrieve Artist";
		return guion < 0 ? titulo : titulo.substring(0, guion).trim();
	}

	/** The StreamTitle after its first " - ", or "" when it has none. */
	public String getTitle() throws IOException {
		String titulo = leido();
		int guion = titulo.indexOf(" - ");
		if (titulo.length() == 0) return "Can't retrieve Title";
		// Adding 3 skips the " - " separator itself.
		return guion < 0 ? "" : titulo.substring(guion + 3).trim();
	}

	private String leido() throws IOException {
		if (streamTitle == null) {
			throw new IOException("No metadata read from " + url);
		}
		return streamTitle;
	}
}

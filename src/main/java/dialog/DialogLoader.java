package dialog;

import java.io.DataInputStream;
import java.util.Hashtable;

/**
 * Dialog texts of the current scene, read from its DialogB block: a byte count, then key and text
 * as UTF strings.
 */
public final class DialogLoader {
	private static Hashtable texts = new Hashtable();

	public static void load(DataInputStream reader) throws Exception {
		texts.clear();
		// The previous scene's texts are dropped first, so get returns null for any key this block
		// lacks.
		int count = reader.readByte();
		for (int i = 0; i < count; i++) {
			String key = reader.readUTF();
			texts.put(key, reader.readUTF());
		}
	}

	public static String get(String key) {
		return (String) texts.get(key);
	}
}

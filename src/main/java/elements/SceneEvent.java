package elements;

import java.io.DataInputStream;

/**
 * Scene event: type 0 goes through exit interfaceOut[value], 1 opens the world map, 2 opens the
 * shop.
 */
public final class SceneEvent {
	public int type = 0;
	public int value = 0;

	public final void load(DataInputStream reader) throws Exception {
		// Both fields are signed bytes, so each ranges from -128 to 127.
		this.type = reader.readByte();
		this.value = reader.readByte();
	}
}

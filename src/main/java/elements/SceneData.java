/*
 * Parses a scene resource into entry and exit tables, NPC actors keyed by name, and events keyed
 * by name. load requires a SceneB header and then reads tagged sections in any order until it
 * reaches SceneE. Each known tag reads its own section body from the shared stream, and dialog
 * sections go to DialogLoader. NPCs that name the same image file share one loaded image. clear
 * empties everything so the object can be loaded again.
 */
package elements;

import java.io.DataInputStream;
import java.util.Hashtable;

import tools.GameUtil;

public final class SceneData {
	/**
	 * Three signed bytes per entry.
	 */
	public int[][] interfaceIn = null;
	/**
	 * The second value is stored one less than the value read, so 1 becomes 0.
	 */
	public int[][] interfaceOut = null;
	public Hashtable npcs = null;
	public Hashtable events = null;

	public SceneData() {
		this.npcs = new Hashtable();
		this.events = new Hashtable();
	}

	public final void clear() {
		this.npcs.clear();
		this.events.clear();
		this.interfaceIn = null;
		this.interfaceOut = null;
	}

	/**
	 * 加载场景文件
	 * 
	 * @param filePath
	 *            String
	 * @throws Exception
	 *             Exception
	 */
	public final void load(String filePath) throws Exception {
		DataInputStream reader = new DataInputStream(GameUtil.openResource(
				Object.class, filePath));
		String tempStr;
		// A wrong header throws before any section is read.
		if (!((tempStr = reader.readUTF()).startsWith("SceneB")))
			throw new IllegalStateException("scene file error");
		// A stream that ends before SceneE makes readUTF throw.
		while (!(tempStr = reader.readUTF()).startsWith("SceneE")) {
			if (tempStr.startsWith("IInterfaceB")) {
				this.readInterfaces(reader);
			} else if (tempStr.startsWith("OInterfaceB")) {
				this.readOutputs(reader);
			} else if (tempStr.startsWith("NPCB")) {
				this.readNpcs(reader);
			} else if (tempStr.startsWith("DialogB")) {
				dialog.DialogLoader.load(reader);
			} else if (tempStr.startsWith("EventB")) {
				this.readEvents(reader);
			}
		}
		reader.close();
		System.gc();
	}

	private void readInterfaces(DataInputStream reader) throws Exception {

		// The count is a signed byte, so at most 127 entries.
		this.interfaceIn = new int[reader.readByte()][3];
		for (int i = 0; i < this.interfaceIn.length; i++) {
			this.interfaceIn[i][0] = reader.readByte();
			this.interfaceIn[i][1] = reader.readByte();
			this.interfaceIn[i][2] = reader.readByte();
		}
	}

	private void readOutputs(DataInputStream reader) throws Exception {
		this.interfaceOut = new int[reader.readByte()][2];
		for (int i = 0; i < this.interfaceOut.length; i++) {
			this.interfaceOut[i][0] = reader.readByte();
			this.interfaceOut[i][1] = reader.readByte() - 1;
		}
	}

	/**
	 * 读取NPC，使用同一图片的NPC共用已加载的图片
	 * 
	 * @param reader
	 *            DataInputStream
	 * @throws Exception
	 *             Exception
	 */
	private void readNpcs(DataInputStream reader) throws Exception {
		int count = reader.readByte();
		// Kept in step with tempKeys so that an earlier NPC's image can be found by its index.
		String[] imageNames = new String[count];// 检查是否已加载过图片
		String[] tempKeys = new String[count];
		for (int i = 0; i < count; i++) {
			tempKeys[i] = reader.readUTF().trim();
			int frameWidth = 16;
			int frameHeight = 27;
			int col = reader.readByte();
			int row = reader.readByte();

			imageNames[i] = reader.readUTF();
			// Frames default to 16x27; boss.png uses 48x48 and guaiwu.png uses 18x27.
			if (imageNames[i].equals("boss.png")) {
				frameHeight = frameWidth = 48;
			} else if (imageNames[i].equals("guaiwu.png")) {
				frameWidth = 18;
				frameHeight = 27;
			}
			Actor npc = null;
			if (i != 0) {
				// Searches back from the newest earlier NPC. For the names a.png, b.png, a.png,
				// the third NPC reuses the first one's image. If no match is found by k == 0, it
				// loads a new image, or none for "Null".
				int k = (i - 1);
				for (; k >= 0; k--)
					if (imageNames[k].equals(imageNames[i])) {
						// If two NPCs share a key, the table holds the later one, and its image is
						// the one reused.
						Actor actor = (Actor) this.npcs.get(tempKeys[k]);
						npc = new Actor(actor.image, frameWidth, frameHeight);
						break;
					} else if (k == 0) {
						if (imageNames[i].equals("Null"))
							npc = new Actor(null, frameWidth, frameHeight);
						else
							npc = new Actor(GameUtil.loadImage("/game/"
									+ imageNames[i]), frameWidth, frameHeight);
						break;
					}
			} else {
				if (imageNames[i].equals("Null"))
					npc = new Actor(null, frameWidth, frameHeight);
				else
					npc = new Actor(
							GameUtil.loadImage("/game/" + imageNames[i]),
							frameWidth, frameHeight);
			}
			// Actor.load reads the rest of this NPC's bytes, so it must run before the next NPC's
			// name is read.
			npc.load(reader, col, row);
			this.npcs.put(tempKeys[i], npc);
		}
	}

	private void readEvents(DataInputStream reader) throws Exception {
		int count = reader.readByte();
		for (int i = 0; i < count; i++) {
			String key = reader.readUTF();
			SceneEvent event = new SceneEvent();
			event.load(reader);
			// A repeated event key replaces the earlier event.
			this.events.put(key, event);
		}
	}
}

package ui.game;

/**
 * Goods of the shops and bags. Kind 0 are swords (one per slot in swords, attack is what
 * they add); kind 1 stack in potions.
 */
public final class Goods {
	/**
	 * Each id indexes TABLE, NAMES and DESCRIPTIONS alike, so all three keep the same order. Ids
	 * outside 0 to 4 throw.
	 */
	private static final int[][] TABLE = {
			// kind, price, attack, adjustable
			{ 0, 100, 5, 0 }, { 0, 400, 15, 0 }, { 0, 800, 30, 0 }, { 0, 2000, 60, 0 },
			{ 1, 50, 0, 1 } };
	private static final String[] NAMES = { "铁剑", "钢剑", "宝剑", "神剑", "药水" };
	private static final String[] DESCRIPTIONS = { "攻击+5", "攻击+15", "攻击+30", "攻击+60", "内力+50" };

	/**
	 * Bag slots in use, potions and swords together.
	 */
	public static int itemCount = 0;

	public int id;
	public int kind;
	public int amount;
	public int price;
	public int attack;
	public int adjustable;
	public String name;
	public String description;

	public Goods(int id, int amount) {
		this.id = id;
		this.amount = amount;
		this.kind = TABLE[id][0];
		this.price = TABLE[id][1];
		this.attack = TABLE[id][2];
		this.adjustable = TABLE[id][3];
		this.name = NAMES[id];
		this.description = DESCRIPTIONS[id];
	}
}

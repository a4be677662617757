/*
 * Holds one unit's combat numbers, filled from a fixed preset chosen by a type code when the
 * object is built. health starts equal to maxHealth. A type code with no preset leaves every field
 * at 0.
 */
package elements;

public final class UnitStats
{

	/**
	 * Upper bound for health; each preset copies it into health.
	 */
	public int maxHealth = 0;
	
	public int health = 0;
	
	public int attack = 0;
	
	public int defense = 0;
	
	public int speed = 0;
	
	public int cooldown = 0;
	

	public UnitStats ( int unitType )
	{
		applyPreset ( unitType );
	}

	/**
	 * Types 100 to 105 share maxHealth 100 and rise in even steps: attack by 10 from 5, defense by
	 * 10 from 0, speed by 10 from 10 and cooldown by 5 from 5. For example, 103 gives 35, 30, 40
	 * and 20.
	 */
	private void applyPreset ( int type )
	{
		switch ( type )
		{
			case 100:
			{
				this.maxHealth = 100;
				this.health = this.maxHealth;
				this.attack = 5;
				this.defense = 0;
				this.speed = 10;
				this.cooldown = 5;

				return;
			}

			case 101:
			{
				this.maxHealth = 100;
				this.health = this.maxHealth;
				this.attack = 15;
				this.defense = 10;
				this.speed = 20;
				this.cooldown = 10;

				return;
			}

			case 102:
			{
				this.maxHealth = 100;
				this.health = this.maxHealth;
				this.attack = 25;
				this.defense = 20;
				this.speed = 30;
				this.cooldown = 15;

				return;
			}

			case 103:
			{
				this.maxHealth = 100;
				this.health = this.maxHealth;
				this.attack = 35;
				this.defense = 30;
				this.speed = 40;
				this.cooldown = 20;

				return;
			}

			case 104:
			{
				this.maxHealth = 100;
				this.health = this.maxHealth;
				this.attack = 45;
				this.defense = 40;
				this.speed = 50;
				this.cooldown = 25;

				return;
			}

			case 105:
			{
				this.maxHealth = 100;
				this.health = this.maxHealth;
				this.attack = 55;
				this.defense = 50;
				this.speed = 60;
				this.cooldown = 30;

				return;
			}

			// 106 and 112 are the only presets with both speed and cooldown at 0.
			case 106:
			{
				this.maxHealth =  2500;
				this.health = this.maxHealth;
				this.attack = 65;
				this.defense = 40;
				this.speed = 0;
				this.cooldown = 0;

				return;
			}

			// The cases are not in numeric order (110, 111, 108, 109, 107); matching depends only
			// on the value.
			case 110:
			{
				this.maxHealth = 300;
				this.health = this.maxHealth;
				this.attack = 201;
				this.defense = 81;
				this.speed = 6;
				this.cooldown = 26;

				return;
			}

			case 111:
			{
				this.maxHealth = 350;
				this.health = this.maxHealth;
				this.attack = 221;
				this.defense = 81;
				this.speed = 6;
				this.cooldown = 32;

				return;
			}

			case 108:
			{
				this.maxHealth = 150;
				this.health = this.maxHealth;
				this.attack = 111;
				this.defense = 51;
				this.speed = 4;
				this.cooldown = 16;

				return;
			}

			case 109:
			{
				this.maxHealth = 170;
				this.health = this.maxHealth;
				this.attack = 121;
				this.defense = 51;
				this.speed = 4;
				this.cooldown = 21;

				return;
			}

			case 107:
			{
				this.maxHealth = 70;
				this.health = this.maxHealth;
				this.attack = 46;
				this.defense = 31;
				this.speed = 2;
				this.cooldown = 11;

				return;
			}
			
			case 112:
			{
				this.maxHealth = 50;
				this.health = this.maxHealth;
				this.attack = 25;
				this.defense = 5;
				this.speed = 0;
				this.cooldown = 0;

				return;
			}
		}
	}
}

package graph.level;

/**
 * The bundled levels by difficulty (0 easy, 1 medium, 2 hard) and the user levels. Level string:
 * level:start f;baby:x,y;goodie:type,x,y[,value[,time[,moveable]]];solution:f;
 */
public class BabyLevel {

	private static final String[][] LEVELS = {
			{ "level:0;baby:-8,3;goodie:0,6,-2.5;solution:-x/5;",
					"level:0;baby:-10,5.5;goodie:0,-3,1.5;goodie:1,5,-2.5;solution:-x/2;",
					"level:0;baby:-10,5.5;goodie:0,-4,2,0;goodie:1,4,-2,1;solution:-x/2;",
					"level:0;baby:0,1;goodie:0,0,5;solution:t;",
					"level:0;baby:-6,4;goodie:1,0,0.5;solution:x^2/10;" },
			{ "level:0;baby:-3,3;goodie:1,5,-2.5,-1,2000;solution:abs(x-5)/2-3;",
					"level:0;baby:-9,9;goodie:0,0,-2,0;goodie:1,6,2.5,1;solution:x^2/8-2;",
					"level:0;baby:-6,3;goodie:0,5,3.5;solution:t-x/3;" },
			{ "level:0;baby:-8,7;goodie:2,6,4,-1,-1,1;solution:x^2/10;",
					"level:0;baby:-9,10;goodie:0,-6,3;goodie:1,0,-2;goodie:0,6,3;solution:5*x^2/36-2;",
					"level:0;baby:-8,7;goodie:3,6,4,-1,1000,1;solution:x^2/10;" } };

	/** The user levels: a few bundled ones, then those the level server lists. */
	public static String[] LEVELS_EDITOR = { "level:0;baby:-5,2;goodie:1,5,-1;solution:-x/5;",
			"level:0;baby:-8,7;goodie:2,6,4,-1,-1,1;goodie:0,0,0.5;solution:x^2/10;" };

	public static String getLevel(int difficulty, int levelCount) {
		return LEVELS[difficulty][levelCount];
	}

	public static int getMaxLevelCount(int difficulty) {
		return LEVELS[difficulty].length;
	}
}

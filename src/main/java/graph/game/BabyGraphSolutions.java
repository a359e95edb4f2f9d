package graph.game;

/**
 * A won run: the level string, the function that won it and the time it took in ms.
 */
public class BabyGraphSolutions {

	private final String levelString;
	private final String function;
	private final int time;

	public BabyGraphSolutions(String levelString, String function, int time) {
		this.levelString = levelString;
		this.function = function;
		this.time = time;
	}

	public String getLevelString() {
		return levelString;
	}

	public String getFunction() {
		return function;
	}

	public int getTime() {
		return time;
	}
}

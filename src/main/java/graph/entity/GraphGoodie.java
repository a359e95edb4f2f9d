package graph.entity;

import java.awt.image.BufferedImage;

/**
 * A goodie the baby has to take. value is its letter (0 = A, -1 none), time the ms the baby has to
 * stay on it (-1 none); moveable goodies roll on the curve like the baby.
 */
public class GraphGoodie extends ApoEntity {

	private final int type;
	private int value, time, curTime;
	private final boolean moveable;
	private boolean visited;

	public GraphGoodie(BufferedImage iBackground, int type, float x, float y, int value, int time, boolean moveable) {
		super(iBackground, x, y, iBackground.getWidth(), iBackground.getHeight());
		this.type = type;
		this.value = value;
		this.time = time;
		this.moveable = moveable;
	}

	@Override
	public void init() {
		super.init();
		setVisited(false);
		resetTime();
	}

	public int getType() {
		return type;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getCurTime() {
		return curTime;
	}

	public boolean isMoveable() {
		return moveable;
	}

	public boolean isVisited() {
		return visited;
	}

	/**
	 * A taken goodie is no longer drawn.
	 */
	public void setVisited(boolean visited) {
		this.visited = visited;
		setBVisible(!visited);
	}

	/**
	 * Adds the contact time; true once the baby stayed on the goodie for its time.
	 */
	public boolean addTimeAndIsToSetVisitedTrue(int delta) {
		curTime += delta;
		return curTime >= time;
	}

	public void resetTime() {
		curTime = 0;
	}
}

package graph.game;

import java.awt.Graphics2D;

/**
 * One screen of the panel: the panel hands it the mouse, the keys, the ticks and the drawing.
 */
public abstract class BabyGraphModel {

	private final BabyGraphPanel game;

	public BabyGraphModel(BabyGraphPanel game) {
		this.game = game;
	}

	public BabyGraphPanel getGame() {
		return game;
	}

	public abstract void init();

	public abstract void keyPressed(int keyCode, char keyCharacter);

	public abstract void keyButtonReleased(int keyCode, char keyCharacter);

	public abstract void mouseButtonFunction(String function);

	public abstract void mouseButtonReleased(int x, int y, boolean bRight);

	public abstract boolean mouseMoved(int x, int y);

	public abstract boolean mousePressed(int x, int y, boolean bRight);

	public boolean mouseDragged(int x, int y, boolean bRight) {
		return false;
	}

	public abstract void think(int delta);

	public abstract void render(Graphics2D g);
}

/*
 * Draws the title and turns the function of a released menu button into the panel call for its
 * screen. Easy, medium and hard open the level chooser with difficulty 0, 1 or 2.
 */
package graph.game;

import graph.BabyGraphConstants;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The menu: the three difficulties lead to the level chooser; the user levels, the editor and the
 * credits open theirs.
 */
public class BabyGraphMenu extends BabyGraphModel {

	/**
	 * Each string is both a button's function and its label in the panel, and the level chooser
	 * shows the first three in its heading.
	 */
	public static final String EASY = "easy", MEDIUM = "medium", HARD = "hard", USERLEVELS = "user levels",
			EDITOR = "editor", CREDITS = "credits";

	public BabyGraphMenu(BabyGraphPanel game) {
		super(game);
	}

	public void init() {
	}

	public void keyPressed(int keyCode, char keyCharacter) {
	}

	public void keyButtonReleased(int keyCode, char keyCharacter) {
	}

	public void mouseButtonFunction(String function) {
		if (function.equals(EASY)) {
			getGame().setLevelchooser(0);
		} else if (function.equals(MEDIUM)) {
			getGame().setLevelchooser(1);
		} else if (function.equals(HARD)) {
			getGame().setLevelchooser(2);
		} else if (function.equals(USERLEVELS)) {
			// The user levels start at their first level, outside the editor.
			getGame().setGame(true, false, 0, null);
		} else if (function.equals(EDITOR)) {
			getGame().setNewEditor();
		} else if (function.equals(CREDITS)) {
			getGame().setCredits();
		}
	}

	public void mouseButtonReleased(int x, int y, boolean bRight) {
	}

	public boolean mouseMoved(int x, int y) {
		return false;
	}

	public boolean mousePressed(int x, int y, boolean bRight) {
		return false;
	}

	public void think(int delta) {
	}

	public void render(Graphics2D g) {
		g.setColor(new Color(200, 230, 255));
		g.fillRect(0, 0, 480, 800);
		g.setColor(Color.BLACK);
		g.setFont(BabyGraphConstants.FONT_LEVELCHOOSER);
		String s = "f(x) = ?";
		g.drawString(s, 240 - g.getFontMetrics().stringWidth(s) / 2, 120);
	}
}

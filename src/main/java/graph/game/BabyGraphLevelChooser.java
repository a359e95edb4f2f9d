/*
 * Shows the levels of one difficulty as a grid of numbered tiles, filled with the solution colour
 * when the panel holds a record for that level, and turns a release on a tile into a game of that
 * level. The panel sets the difficulty before the screen is shown, and the game screen gets the
 * same difficulty. Escape or the menu button return to the menu.
 */
package graph.game;

import graph.BabyGraphConstants;
import graph.level.BabyLevel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;

/**
 * The levels of one difficulty as tiles, solved ones marked; a click on a tile plays it.
 */
public class BabyGraphLevelChooser extends BabyGraphModel {

	private static final String[] DIFFICULTIES = { BabyGraphMenu.EASY, BabyGraphMenu.MEDIUM, BabyGraphMenu.HARD };
	private static final int SIZE = 90, COLUMNS = 4, LEFT = 50, TOP = 120, GAP = 5;

	private int difficulty;

	public BabyGraphLevelChooser(BabyGraphPanel game) {
		super(game);
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	public void init() {
	}

	public void keyPressed(int keyCode, char keyCharacter) {
	}

	public void keyButtonReleased(int keyCode, char keyCharacter) {
		if (keyCode == KeyEvent.VK_ESCAPE) {
			getGame().setMenu();
		}
	}

	public void mouseButtonFunction(String function) {
		if (function.equals(BabyGraphEditor.QUIT)) {
			getGame().setMenu();
		}
	}

	public void mouseButtonReleased(int x, int y, boolean bRight) {
		// Tiles are 95 px apart, and a gap counts with the tile before it: x = 150, y = 220 gives
		// column 1, row 1, level 5.
		int column = (x - LEFT) / (SIZE + GAP), row = (y - TOP) / (SIZE + GAP);
		int level = row * COLUMNS + column;
		// The x and y checks are needed because integer division rounds toward zero, so points up
		// to 94 px left of or above the grid would also give column or row 0.
		if (x >= LEFT && y >= TOP && column < COLUMNS && level < BabyLevel.getMaxLevelCount(difficulty)) {
			getGame().setGame(false, false, level, null);
		}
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
		String s = "=== " + DIFFICULTIES[difficulty] + " ===";
		g.drawString(s, 240 - g.getFontMetrics().stringWidth(s) / 2, 40);
		for (int i = 0; i < BabyLevel.getMaxLevelCount(difficulty); i++) {
			// Tile i sits at column i % 4, row i / 4: i = 5 is drawn at 145, 215.
			int x = LEFT + (i % COLUMNS) * (SIZE + GAP), y = TOP + (i / COLUMNS) * (SIZE + GAP);
			boolean bSolved = getGame().isSolved(BabyLevel.getLevel(difficulty, i));
			g.setColor(bSolved ? BabyGraphConstants.COLOR_SOLUTION : Color.WHITE);
			g.fillRoundRect(x, y, SIZE, SIZE, 10, 10);
			g.setColor(Color.BLACK);
			g.drawRoundRect(x, y, SIZE, SIZE, 10, 10);
			s = String.valueOf(i + 1);
			g.drawString(s, x + (SIZE - g.getFontMetrics().stringWidth(s)) / 2, y + SIZE / 2 + 10);
		}
	}
}

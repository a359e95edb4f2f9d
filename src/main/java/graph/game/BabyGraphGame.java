/*
 * Runs the play screen of a graphing puzzle. The player types a formula in x and t, which is
 * checked with exp4j over a range of x. Starting a run advances time by 10 per tick until the
 * level reports solved, outside the border or wrong order. State is shared with the panel returned
 * by getGame(): the function string, level, bRun, time and a button array that this class shows
 * and hides by fixed indices. Edits flow from the text field through tryToSetNewFunction, which
 * validates and sets bNewFunction, to tryToMakeNewFunction, which copies the text into the game
 * and calls init. stopGame enters an analysis mode in which text input is ignored until
 * analysisCheck or a quit.
 */
package graph.game;

import graph.BabyGraphConstants;
import graph.entity.ApoNewTextfield;
import graph.level.BabyLevel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public class BabyGraphGame extends BabyGraphModel {

	private boolean[] keys = new boolean[1024];

	/**
	 * Outcome codes stored in winInteger by stopGame. renderAnalysis picks its text by them, and
	 * analysisCheck loads the next level only on WIN_WIN; any other code resets.
	 */
	private static final int WIN_WIN = 0;
	private static final int WIN_OUTSIDE = 1;
	private static final int WIN_WRONG_ORDER = 2;

	/**
	 * Input row along the bottom strip at y 770, height 30; renderYStart draws the "f(x)=" label
	 * in the 30 pixels to its left.
	 */
	private ApoNewTextfield textField = new ApoNewTextfield(30, 770, 360, 30, null);

	private int levelCount = 0;
	private String buttonFunction;

	/**
	 * Set by tryToSetNewFunction when the typed text differs from the current function and parses.
	 * tryToMakeNewFunction applies it once and clears it.
	 */
	private boolean bNewFunction = false;
	/**
	 * True from stopGame until analysisCheck or init. While it is true, key edits and mouse
	 * releases on the text field are ignored and the result box is drawn.
	 */
	private boolean bAnalysis = false;
	/**
	 * Filled by isCorrectFunction. Non-empty means the text field is shown as incorrect and the
	 * start buttons are hidden.
	 */
	private String errorMessage = "";
	private int winInteger = 0;

	// static final stuff
	public static final String QUIT = "goToMenu", START = ">", RESET = "reset", STOP = "stop", KEY_1 = "1", KEY_2 = "2",
			KEY_3 = "3", KEY_4 = "4", KEY_5 = "5", KEY_6 = "6", KEY_7 = "7", KEY_8 = "8", KEY_9 = "9", KEY_0 = "0",
			KEY_COMMA = ",", KEY_SPACE = " ", KEY_X = "x", KEY_T = "t", KEY_LEFT = "left", KEY_RIGHT = "right",
			KEY_MODULO = "%", KEY_ABS = "|", KEY_PLUS = "+", KEY_MINUS = "-", KEY_MAL = "*", KEY_DURCH = "/",
			KEY_BRACKET_LEFT = "(", KEY_BRACKET_RIGHT = ")", KEY_PI = "pi", KEY_E = "e^", KEY_HIGH = "^", KEY_SIN = "sin",
			KEY_COS = "cos", KEY_TAN = "tan", LEVEL_LEFT = "lLeft", LEVEL_RIGHT = "lRight", PLAY_NEXT = "playNext",
			PLAY_RESTART = "playRestart", PLAY_MENU = "playMenu";

	/**
	 * Best stored result for the current level, loaded in setLevel. A minTime of -1 means none,
	 * and calcPoly only draws a stored solution when minTime is above 0.
	 */
	private String shortestSolution = "";
	private int minTime = -1;
	private boolean isSolved = false;

	private int difficulty = 0;

	/**
	 * Values and outline of a known solution. renderSolutionPolygon draws them only before a run,
	 * at time 0.
	 */
	private ArrayList<Double> solutionFunctionYValues = new ArrayList<Double>();
	private Polygon solutionPolygon = new Polygon();

	private double mouseX, mouseY;

	/**
	 * bUserLevel takes level strings from LEVELS_EDITOR instead of the difficulty set. With
	 * bEditor, wins are not recorded and are handed back through setEditor.
	 */
	private boolean bUserLevel, bEditor;

	public BabyGraphGame(BabyGraphPanel game) {
		super(game);
	}

	/**
	 * When the panel has no function or level, this loads the level for difficulty and levelCount
	 * and takes its start function. It then resets the level, recomputes the graph, syncs the text
	 * field and rebuilds the solution outline.
	 */
	public void init() {
		if (getGame().function == null || getGame().function.length() <= 0 || getGame().level == null) {
			String levelString = BabyLevel.getLevel(difficulty, levelCount);
			getGame().level = new BabyGraphLevel(this, levelString);
			getGame().function = getGame().level.getStartLevel();
		}
		bAnalysis = false;
		getGame().level.init();
		getGame().functionYValues.clear();
		getGame().newFunction(true, true);
		buttonFunction = null;

		textField.setCurString(getGame().function);
		calcPoly();
		// Buttons 8 to 37 form the keypad. They are moved down by 30 pixels when button 8 is not
		// at 770 minus four button heights; for example, with a height of 30 that target is 650.
		if (getGame().getButtons()[8].getY() != 770 - 4 * getGame().getButtons()[8].getHeight()) {
			for (int i = 8; i < 38; i++) {
				getGame().getButtons()[i].setY(getGame().getButtons()[i].getY() + 30);
			}
		}
	}

	public void calculateNextTimeYValues(final ArrayList<ArrayList<Double>> nextFunctionYValues) {
		// Each entry covers 10 ms, so existing entries push the start ahead: at time 500 with 20
		// entries, filling starts at 700 and adds 1000 entries (10 s). The start and the function
		// are taken before the thread runs, so ticks and edits in between do not change them.
		final int start = getGame().getTime() + nextFunctionYValues.size() * 10;
		final String function = getGame().function;
		// The lookahead is filled on a separate thread, so the caller sees the list grow while it
		// reads it; each entry is added under the list's lock, which its reader takes too.
		Thread t = new Thread() {
			public void run() {
				calculateNextTimeYValuesFromThread(nextFunctionYValues, start, function);
			}
		};
		t.start();
	}

	/**
	 * Adds 1000 entries for the times start, start+10, up to start+9990. Each entry is a fresh
	 * list of y values computed for that time.
	 */
	private void calculateNextTimeYValuesFromThread(final ArrayList<ArrayList<Double>> nextFunctionYValues, int start,
			String function) {
		for (int i = start; i < start + 10000; i += 10) {
			ArrayList<Double> yFunctionValues = new ArrayList<Double>();
			getGame().calculateYVariablesForFunction(function, yFunctionValues, i);
			synchronized (nextFunctionYValues) {
				nextFunctionYValues.add(yFunctionValues);
			}
		}
	}

	/**
	 * An index into LEVELS_EDITOR must be in range. loadNextLevel wraps the count before calling
	 * this.
	 */
	public void setLevel(int levelCount) {
		this.levelCount = levelCount;
		String levelString = "";
		if (bUserLevel) {
			levelString = BabyLevel.LEVELS_EDITOR[this.levelCount];
		} else {
			levelString = BabyLevel.getLevel(difficulty, levelCount);
		}
		setLevel(levelString);
	}

	/**
	 * Replaces the level, takes its start function and reloads the stored best function, time and
	 * solved flag. It does not touch time or bRun, so loadNextLevel calls reset afterwards.
	 */
	public void setLevel(String levelString) {
		this.errorMessage = "";
		textField.setCorrectString(true);
		getGame().level = new BabyGraphLevel(this, levelString);
		getGame().function = getGame().level.getStartLevel();
		this.minTime = -1;
		this.shortestSolution = "";
		this.shortestSolution = getGame().getBestFunction(levelString);
		this.minTime = getGame().getBestTime(levelString);
		this.isSolved = getGame().isSolved(levelString);
		// renderSolutionPolygon needs a non-empty list, so clearing hides the previous level's
		// outline.
		this.solutionFunctionYValues.clear();
	}

	public void setbUserLevel(boolean bUserLevel) {
		this.bUserLevel = bUserLevel;
	}

	public void setbEditor(boolean bEditor) {
		this.bEditor = bEditor;
		// Buttons 54 and 55 are hidden only on true; passing false does not show them again.
		if (this.bEditor) {
			getGame().getButtons()[54].setBVisible(false);
			getGame().getButtons()[55].setBVisible(false);
		}
	}

	public int getMouseX() {
		return (int) mouseX;
	}

	public int getMouseY() {
		return (int) mouseY;
	}

	public ApoNewTextfield getTextField() {
		return textField;
	}

	/**
	 * Prefers the level's own solution string. Otherwise, when a best time is stored, it asks the
	 * panel for the stored solution of this level and time; with neither, no outline is built.
	 */
	private void calcPoly() {
		if (getGame().level.getSolution().length() > 0) {
			calculateAndFillPolygon(getGame().level.getSolution());
		} else if (minTime > 0) {
			calculateAndFillPolygon(getGame().getSolutionForLevelstring(getGame().level.getLevelString(), minTime));
		}
	}

	private void calculateAndFillPolygon(String solution) {
		// Evaluated at time 0, the only time at which the outline is drawn.
		getGame().calculateYVariablesForFunction(solution, solutionFunctionYValues, 0);
		getGame().fillPolygonWithValues(solutionPolygon, solutionFunctionYValues);
	}

	public void think(int delta) {
		if (getGame().shouldLoadUserlevels()) {
			getGame().loadUserlevels();
			getGame().setShouldLoadUserlevels(false);
		}
		// Pixels per x unit: the 480-pixel-wide graph divided by the visible x range, so a range
		// of -10 to 10 gives 24.
		double addX = 480;
		addX /= (getGame().curMaxX - getGame().curMinX);

		textField.think(delta);

		if (getGame().bRun) {
			getGame().thinkGoalAndCurValues(delta);
			getGame().level.think(delta, getGame().functionYValues, addX);

			// Time advances by 10 per tick whatever delta is, matching the 10-unit spacing of the
			// lookahead entries.
			getGame().setTime(getGame().getTime() + 10);
			getGame().newFunction(true, false);
			// Checked in order, so a tick that both solves the level and leaves the border counts
			// as a win.
			if (getGame().level.isLevelSolved()) {
				stopGame(WIN_WIN);
			} else if (getGame().level.isSomethingOutsideBorder()) {
				stopGame(WIN_OUTSIDE);
			} else if (getGame().level.isWrongOrder()) {
				stopGame(WIN_WRONG_ORDER);
			}
		}
	}

	/**
	 * After "(" and ")" it sends the same key as the KEY_LEFT button.
	 */
	private void addBrackets() {
		addKeyToTextfield(40, '(');
		addKeyToTextfield(41, ')');
		addKeyToTextfield(KeyEvent.VK_LEFT, '%');
	}

	/**
	 * Each character revalidates at once. The game's function only changes later, when
	 * tryToMakeNewFunction runs.
	 */
	public void addKeyToTextfield(int keyCode, char keyChar) {
		textField.addCharacter(keyCode, keyChar);
		tryToSetNewFunction();
	}

	/**
	 * Wraps both ways: with 5 levels, count 4 plus 1 becomes 0 and 0 minus 1 becomes 4. setLevel
	 * must come before reset, because reset's init uses the new level and, with a non-empty
	 * function, does not reload it.
	 */
	private void loadNextLevel(int add) {
		levelCount += add;
		errorMessage = "";
		setMenuButtonsInvisible();
		if (bUserLevel) {
			if (levelCount < 0) {
				levelCount = BabyLevel.LEVELS_EDITOR.length - 1;
			} else if (levelCount >= BabyLevel.LEVELS_EDITOR.length) {
				levelCount = 0;
			}
		} else {
			if (levelCount < 0) {
				levelCount = BabyLevel.getMaxLevelCount(difficulty) - 1;
			} else if (levelCount >= BabyLevel.getMaxLevelCount(difficulty)) {
				levelCount = 0;
			}
		}
		setLevel(levelCount);
		reset();

	}

	public int getDifficulty() {
		return this.difficulty;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	/**
	 * Stops the run, shows the start buttons, closes the keypad, sets time to 0 and rebuilds
	 * through init.
	 */
	private void reset() {
		changeStartStopButtons(true);
		setSelectTextFieldAndButtonVisible(false);
		getGame().level.init();
		getGame().setTime(0);
		getGame().bRun = false;
		init();
	}

	/**
	 * Records the outcome and enters analysis. Button 39 is hidden after changeStartStopButtons
	 * showed it, so neither start nor stop is visible. Buttons 57 and 58 are always shown and 56
	 * only on a win. Wins outside the editor are passed to checkAndAddSolution with the level
	 * string, function and time.
	 */
	private void stopGame(int winInteger) {
		getGame().bRun = false;
		this.winInteger = winInteger;
		this.bAnalysis = true;
		changeStartStopButtons(false);

		getGame().getButtons()[39].setBVisible(false);

		getGame().getButtons()[57].setBVisible(true);
		getGame().getButtons()[58].setBVisible(true);
		if (winInteger == WIN_WIN) {
			getGame().getButtons()[56].setBVisible(true);
			if (!bEditor) {
				BabyGraphSolutions curSolution = new BabyGraphSolutions(getGame().level.getLevelString(),
						getGame().function, getGame().getTime());
				getGame().checkAndAddSolution(curSolution);
			}
		}
	}

	private void setMenuButtonsInvisible() {
		getGame().getButtons()[56].setBVisible(false);
		getGame().getButtons()[57].setBVisible(false);
		getGame().getButtons()[58].setBVisible(false);
	}

	/**
	 * Acts as a toggle. While running it pauses and keeps the time; otherwise it validates the
	 * text, resets and starts from time 0.
	 */
	private void startGame() {
		if (getGame().bRun) {
			getGame().bRun = false;
			changeStartStopButtons(true);

		} else {
			tryToSetNewFunction();
			reset();
			getGame().setTime(0);
			getGame().bRun = true;
			changeStartStopButtons(false);
		}
	}

	/**
	 * Start buttons 5 and 6 and stop button 39 are always shown in opposite states.
	 */
	private void changeStartStopButtons(boolean bStartVisible) {
		getGame().getButtons()[5].setBVisible(bStartVisible);
		getGame().getButtons()[6].setBVisible(bStartVisible);
		getGame().getButtons()[39].setBVisible(!bStartVisible);
	}

	public void render(Graphics2D g) {
		renderGame(g);

		renderLevelInformation(g);

		// Time is divided by 1000 for display, so 1230 shows as about 1.23.
		String t = BabyGraphPanel.round(getGame().getTime() / 1000.0, 2);
		if (this.bAnalysis) {
			renderAnalysis(g, t);
		} else if (getGame().bRun) {
			renderRun(g, t);
		}

		// The tutorial appears only while idle and outside analysis, drawn over the graph and
		// header.
		if (!getGame().bRun && !this.bAnalysis) {
			renderTutorial(g);
		}
	}

	protected void renderGame(Graphics2D g) {
		// first we have to change the coordinate system, so the origin is
		// visible, and the y- axis is at the right direction
		double middleY = 770 - getGame().getMiddleY();
		double middleX = getGame().getMiddleX();
		double addX = 480;
		addX /= (getGame().curMaxX - getGame().curMinX);
		// Pixels per y unit over the 770-pixel height, so -10 to 10 gives 38.5.
		double addY = 770;
		addY /= (getGame().curMaxY - getGame().curMinY);

		getGame().renderBackground(g, middleY, middleX, addX, addY);

		getGame().renderPolygon(g);

		renderSolutionPolygon(g);

		// Drawn after the graphs so that lines do not show through the input row.
		g.setColor(Color.WHITE);
		g.fillRect(0, 770, 480, 30);
		renderYStart(g);

		renderTextfield(g);
		getGame().level.render(g, middleX, middleY, addX, addY, mouseX, mouseY);

	}

	private void renderSolutionPolygon(Graphics2D g) {
		if (!getGame().bRun && !bAnalysis && solutionFunctionYValues.size() > 0
				&& getGame().getTime() == 0) {
			Stroke stroke = g.getStroke();
			// A 2-pixel line whose single dash value gives equal 9-pixel dashes and gaps, drawn
			// half transparent.
			Stroke dashed = new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[] { 9 }, 0);
			g.setStroke(dashed);

			g.setColor(new Color(0, 0, 0, 128));
			g.drawPolygon(solutionPolygon);

			g.setStroke(stroke);
		}
	}

	private void renderTextfield(Graphics2D g) {
		textField.render(g);
		if (!textField.isCorrectString()) {
			g.setFont(
					BabyGraphConstants.ORIGINAL_FONT.deriveFont(15.0F).deriveFont(Font.BOLD));
			String s = "error: " + errorMessage;
			int w = g.getFontMetrics().stringWidth(s);
			// With the keypad open, the box sits 25 pixels above its first row; otherwise it is
			// fixed at y 715, centred on x 240.
			int y = (int) (getGame().getButtons()[8].getY() - 25.0F);
			if (!textField.isBSelect()) {
				y = 715;
			}
			g.setColor(Color.WHITE);
			g.fillRoundRect(240 - w / 2 - 5, y, w + 10, 20, 5, 5);
			g.setColor(Color.BLACK);
			g.drawRoundRect(240 - w / 2 - 5, y, w + 10, 20, 5, 5);
			g.drawString(s, 240 - w / 2, y + 15);
		}
	}

	/**
	 * The first loop groups runs of non-empty lines, separated by empty strings, and draws one
	 * backing box per run, sized to the widest line. For lines "", "a", "b", "", "c", the first
	 * box starts at 83 with height 60 and the second starts at 173 with height 30. The second loop
	 * draws every line centred, with row i on baseline 70 + 30i.
	 */
	private void renderTutorial(Graphics2D g) {
		g.setFont(BabyGraphConstants.fontSmall);
		// render tutorial text for the first easy levels
		if (difficulty == 0 && levelCount < BabyGraphConstants.TUTORIAL_EASY.length
				&& !this.bEditor && !this.bUserLevel) {
			boolean bStart = false;
			int minY = 75;
			int maxW = -1;
			for (int i = 0; i < BabyGraphConstants.TUTORIAL_EASY[levelCount].length; i++) {
				String s = BabyGraphConstants.TUTORIAL_EASY[levelCount][i];
				if (!bStart) {
					if (s.length() > 0) {
						bStart = true;
						minY = 53 + i * 30;
						maxW = g.getFontMetrics().stringWidth(s);
						if (i == BabyGraphConstants.TUTORIAL_EASY[levelCount].length - 1) {
							bStart = drawTutorialRect(g, minY, maxW, i);
						}
					}
				} else {
					int curW = g.getFontMetrics().stringWidth(s);
					if (maxW < curW) {
						maxW = curW;
					}
					if (s.length() == 0 || i == BabyGraphConstants.TUTORIAL_EASY[levelCount].length - 1) {
						bStart = drawTutorialRect(g, minY, maxW, i);
					}
				}
			}
			for (int i = 0; i < BabyGraphConstants.TUTORIAL_EASY[levelCount].length; i++) {
				String s = BabyGraphConstants.TUTORIAL_EASY[levelCount][i];
				int x = 240;
				int y = 75 + i * 30;
				g.setColor(Color.BLACK);
				g.drawString(s, x - g.getFontMetrics().stringWidth(s) / 2, y - 5);
			}

		}
	}

	/**
	 * Returns false so the caller's run flag ends the block. Ending on the last index adds one
	 * more 30-pixel row, so that line is inside the box.
	 */
	private boolean drawTutorialRect(Graphics2D g, int minY, int maxW, int i) {
		g.setColor(new Color(255, 255, 255, 200));
		int height = 53 + i * 30 - minY;
		if (i == BabyGraphConstants.TUTORIAL_EASY[levelCount].length - 1) {
			height = 53 + (i + 1) * 30 - minY;
		}
		g.fillRect(240 - maxW / 2 - 5, minY, maxW + 10, height);
		g.setColor(Color.BLACK);
		g.drawRect(240 - maxW / 2 - 5, minY, maxW + 10, height);
		return false;
	}

	/**
	 * A 50-pixel header showing the 1-based level number, with a total for user levels or
	 * "Editor". Solved levels get a coloured shadow. The shortest length sits at the left edge and
	 * the best time at the right.
	 */
	private void renderLevelInformation(Graphics2D g) {

		g.setColor(new Color(255, 255, 255, 128));
		g.fillRect(0, 0, 480, 50);
		g.setColor(Color.BLACK);
		g.drawRect(0, 0, 479, 50);

		g.setFont(BabyGraphConstants.fontSmall);
		String s = "level " + (levelCount + 1);
		if (this.bEditor) {
			s = "Editor";
		} else if (bUserLevel) {
			s += "/" + BabyLevel.LEVELS_EDITOR.length;
		}
		if (isSolved) {
			renderDoubleText(g, 240, 25, s, BabyGraphConstants.COLOR_SOLUTION);
		} else {
			renderDoubleText(g, 240, 25, s);
		}

		g.setFont(BabyGraphConstants.fontVerySmall);
		if (shortestSolution.length() > 0) {
			s = "shortest: " + shortestSolution.length() + " chars";
			int w = g.getFontMetrics().stringWidth(s);
			renderDoubleText(g, 5 + w / 2, 25, s);
		}
		if (minTime > 0) {
			s = "best time: " + BabyGraphPanel.round(minTime / 1000.0, 2) + " s";
			int w = g.getFontMetrics().stringWidth(s);
			renderDoubleText(g, 480 - w / 2 - 5, 25, s);
		}

	}

	private void renderDoubleText(Graphics2D g, int x, int y, String s) {
		renderDoubleText(g, x, y, s, Color.WHITE);
	}

	/**
	 * Draws the colour copy one pixel right and down, then black on top, centred on x with its
	 * baseline at y minus 5.
	 */
	private void renderDoubleText(Graphics2D g, int x, int y, String s, Color color) {
		int w = g.getFontMetrics().stringWidth(s);
		g.setColor(color);
		g.drawString(s, x - w / 2 + 1, y - 4);
		g.setColor(Color.BLACK);
		g.drawString(s, x - w / 2, y - 5);
	}

	private void renderYStart(Graphics2D g) {
		g.setColor(Color.WHITE);
		g.fillRect(0, 770, 30, 30);
		String s = "f(x)=";
		g.setColor(Color.BLACK);
		g.drawRect(0, 770, 30, 30);
		g.setFont(BabyGraphConstants.ORIGINAL_FONT.deriveFont(12.0F)
				.deriveFont(Font.BOLD));
		g.drawString(s, 2, 790);
	}

	private void renderRun(Graphics2D g, String t) {
		g.setFont(BabyGraphConstants.ORIGINAL_FONT.deriveFont(15.0F).deriveFont(Font.BOLD));
		String s = "time: " + t;
		int w = g.getFontMetrics().stringWidth(s);
		g.setColor(new Color(255, 255, 255, 128));
		g.fillRect(240 - w / 2 - 5, 735, w + 10, 30);

		g.setColor(Color.BLACK);
		g.drawRect(240 - w / 2 - 5, 735, w + 10, 30);
		g.drawString(s, 240 - w / 2, 755);

	}

	private void renderAnalysis(Graphics2D g, String t) {

		g.setColor(new Color(255, 255, 255, 160));
		g.fillRect(90, 300, 300, 200);
		g.setColor(Color.BLACK);
		g.drawRect(90, 300, 300, 200);

		g.setFont(BabyGraphConstants.ORIGINAL_FONT.deriveFont(20.0F).deriveFont(Font.BOLD));
		int add = 0;
		if (winInteger != WIN_WIN) {
			add = 2;
		}
		// Index 0 is used on a win and 2 otherwise.
		String s = BabyGraphConstants.TEXT_INFORMATION[add];
		drawString(g, s, 325);
		// TEXT_LOST_BORDER is the default, so WIN_OUTSIDE, including quitting, uses it.
		String[] drawInformation = BabyGraphConstants.TEXT_LOST_BORDER;
		if (winInteger == WIN_WIN) {
			drawInformation = BabyGraphConstants.TEXT_WIN;
		} else if (winInteger == WIN_WRONG_ORDER) {
			drawInformation = BabyGraphConstants.TEXT_LOST_ORDER;
		}

		for (int i = 0; i < drawInformation.length; i++) {
			// "!t!" becomes the shown time and "!c!" the function's character count, spaces
			// included.
			drawString(g,
					drawInformation[i].replace("!t!", t).replace("!c!",
							String.valueOf(getGame().function.length())),
					370 + i * 25);
		}

	}

	private void drawString(Graphics2D g, String s, int y) {
		int w = g.getFontMetrics().stringWidth(s);
		g.drawString(s, 240 - w / 2, y);
	}

	/**
	 * Copies the text into the game's function; init then recomputes the graph and the outline.
	 */
	private void checkNewFunction() {
		getGame().function = textField.getCurString();
		init();
	}

	/**
	 * Key codes of 1024 or more are not recorded.
	 */
	public void keyPressed(int keyCode, char keyCharacter) {
		if (keyCode < keys.length) {
			keys[keyCode] = true;
		}
	}

	public void keyButtonReleased(int keyCode, char keyChar) {
		if (keyCode < keys.length) {
			keys[keyCode] = false;
		}

		// Escape quits in any mode, including analysis.
		if (keyCode == KeyEvent.VK_ESCAPE) {
			quitToLevelChooser();
		}

		if (!bAnalysis) {
			if (keyCode > 0) {
				// Every positive code reaches the text field before the Enter and R checks, so
				// those keys go to the field as well.
				textField.addCharacter(keyCode, keyChar);
			}
			if (keyCode == KeyEvent.VK_ENTER) {
				if (textField.isBSelect()) {
					textField.setBSelect(false);
				} else
					startGame();
			} else if (keyCode == KeyEvent.VK_R) {
				reset();
			}
			// Validation and applying happen only while the field is selected.
			if (textField.isBSelect()) {
				tryToSetNewFunction();
				tryToMakeNewFunction();
			}
		}
	}

	protected void tryToMakeNewFunction() {
		if (bNewFunction) {
			checkNewFunction();
			bNewFunction = false;
		}
	}

	/**
	 * Each call puts the level back to its start and sets time to 0. Spaces are ignored when
	 * comparing, so "x + 1" against "x+1" is not applied again but is still validated to refresh
	 * errorMessage. The start buttons then follow whether errorMessage is empty.
	 */
	private void tryToSetNewFunction() {
		bNewFunction = false;
		getGame().level.init();
		getGame().setTime(0);
		String currentFunction = getGame().function.replace(" ", "");
		String currentTextField = textField.getCurString().replace(" ", "");
		if (!currentFunction.equals(currentTextField)) {
			if (isCorrectFunction(currentTextField)) {
				bNewFunction = true;
			}
		} else {
			isCorrectFunction(currentTextField);
		}
		if (errorMessage.length() > 0) {
			setCorrectString(false);
		} else {
			setCorrectString(true);
		}
	}

	private void setCorrectString(boolean bCorrectString) {
		textField.setCorrectString(bCorrectString);
		getGame().getButtons()[5].setBVisible(bCorrectString);
		getGame().getButtons()[6].setBVisible(bCorrectString);
	}

	/**
	 * Samples x from -105 to 105 in steps of 1, 211 values, at t 0. Every y goes to the level
	 * check with x truncated to int; the last non-empty message is kept. Such messages still
	 * return true, so the text is applied while the start buttons stay hidden. Parse or evaluation
	 * exceptions return false.
	 */
	private boolean isCorrectFunction(String currentTextField) {

		errorMessage = "";
		try {

			for (int i = -1050; i <= 1050; i += 10) {
				double x = i / 10.;
				double t = 0;

				Expression e = new ExpressionBuilder(currentTextField).variables("x", "t").build().setVariable("x", x)
						.setVariable("t", t);

				double y = e.evaluate();

				String message = getGame().level.isThatYOkForTheEntities((int) x, y);
				if (message.length() > 0) {
					errorMessage = message;
				}
			}

			// working String
			return true;
		} catch (Exception e) {
			errorMessage = e.getMessage();
			// A null message becomes "error", and text from "Pleas" onward is dropped.
			if (errorMessage == null) {
				errorMessage = "error";
			} else if (errorMessage.indexOf("Pleas") >= 0) {
				errorMessage = errorMessage.substring(0, errorMessage.indexOf("Pleas"));
			}
		}
		// not working String
		return false;
	}

	public boolean mousePressed(int x, int y, boolean bRight) {
		textField.mousePressed(x, y);
		return false;
	}

	/**
	 * While running, any release closes the keypad. Otherwise, a release reported as a hit opens
	 * it, and a miss closes it if it was open.
	 */
	public void mouseButtonReleased(int x, int y, boolean bRight) {
		if (!bAnalysis) {
			boolean bOldTextFieldRelease = textField.isBSelect();
			boolean bTextFieldRelease = textField.mouseReleased(x, y);
			if (getGame().bRun) {
				setSelectTextFieldAndButtonVisible(false);
			} else if (bTextFieldRelease) {
				setSelectTextFieldAndButtonVisible(true);
			} else if (bOldTextFieldRelease) {
				setSelectTextFieldAndButtonVisible(false);
			}
		}
	}

	/**
	 * Leaves analysis and hides buttons 56 to 58. PLAY_RESTART sets WIN_OUTSIDE first, so it
	 * resets even after a win. An editor win returns the level, function and time to the panel.
	 */
	private void analysisCheck() {
		// play next level, if last one has been solved
		bAnalysis = false;
		setMenuButtonsInvisible();
		if (winInteger == WIN_WIN) {
			if (bEditor) {
				BabyGraphSolutions curSolution = new BabyGraphSolutions(getGame().level.getLevelString(),
						getGame().function, getGame().getTime());
				getGame().setEditor(curSolution);
			} else {
				loadNextLevel(1);
			}
		} else {
			reset();
		}
	}

	private void setSelectTextFieldAndButtonVisible(boolean bSelect) {
		textField.setBSelect(bSelect);
		// show keyPad
		for (int i = 8; i < 38; i++) {
			getGame().getButtons()[i].setBVisible(bSelect);
		}
	}

	public boolean mouseDragged(int x, int y, boolean bRight) {
		textField.mouseDragged(x, y);
		return false;
	}

	/**
	 * Hover reaches the text field only while idle, but the position is always stored for level
	 * rendering.
	 */
	public boolean mouseMoved(int x, int y) {
		if (!getGame().bRun && !bAnalysis) {
			textField.getMove(x, y);
		}
		this.mouseX = x;
		this.mouseY = y;
		return false;
	}

	/**
	 * Maps button ids to keystrokes, typing multi-character tokens one character at a time. "|"
	 * types "abs()", KEY_SPACE sends a backspace, KEY_COMMA types '.' and KEY_E types "e^()".
	 * Codes 40, 41, 42, 94 and 15 are passed as plain numbers. The trailing tryToMakeNewFunction
	 * applies any pending edit once per call, even with a null id.
	 */
	public void mouseButtonFunction(String function) {
		this.buttonFunction = function;
		if (buttonFunction != null) {
			if (buttonFunction.equals(START)) {
				textField.setBSelect(false);
				startGame();
			} else if (buttonFunction.equals(STOP))
				startGame();
			else if (buttonFunction.equals(QUIT)) {
				quitToLevelChooser();
			} else if (buttonFunction.equals(RESET)) {
				reset();
			} else if (buttonFunction.equals(KEY_0)) {
				addKeyToTextfield(KeyEvent.VK_0, '0');
			} else if (buttonFunction.equals(KEY_1)) {
				addKeyToTextfield(KeyEvent.VK_1, '1');
			} else if (buttonFunction.equals(KEY_2)) {
				addKeyToTextfield(KeyEvent.VK_2, '2');
			} else if (buttonFunction.equals(KEY_3)) {
				addKeyToTextfield(KeyEvent.VK_3, '3');
			} else if (buttonFunction.equals(KEY_4)) {
				addKeyToTextfield(KeyEvent.VK_4, '4');
			} else if (buttonFunction.equals(KEY_5)) {
				addKeyToTextfield(KeyEvent.VK_5, '5');
			} else if (buttonFunction.equals(KEY_6)) {
				addKeyToTextfield(KeyEvent.VK_6, '6');
			} else if (buttonFunction.equals(KEY_7)) {
				addKeyToTextfield(KeyEvent.VK_7, '7');
			} else if (buttonFunction.equals(KEY_8)) {
				addKeyToTextfield(KeyEvent.VK_8, '8');
			} else if (buttonFunction.equals(KEY_9)) {
				addKeyToTextfield(KeyEvent.VK_9, '9');
			} else if (buttonFunction.equals(KEY_COMMA)) {
				addKeyToTextfield(KeyEvent.VK_PERIOD, '.');
			} else if (buttonFunction.equals(KEY_SPACE)) {
				addKeyToTextfield(KeyEvent.VK_BACK_SPACE, '\b');
			} else if (buttonFunction.equals(KEY_PLUS)) {
				addKeyToTextfield(KeyEvent.VK_PLUS, '+');
			} else if (buttonFunction.equals(KEY_MINUS)) {
				addKeyToTextfield(KeyEvent.VK_MINUS, '-');
			} else if (buttonFunction.equals(KEY_MAL)) {
				addKeyToTextfield(42, '*');
			} else if (buttonFunction.equals(KEY_DURCH)) {
				addKeyToTextfield(KeyEvent.VK_SLASH, '/');
			} else if (buttonFunction.equals(KEY_MODULO)) {
				addKeyToTextfield(15, '%');
			} else if (buttonFunction.equals(KEY_ABS)) {
				addKeyToTextfield(KeyEvent.VK_A, 'a');
				addKeyToTextfield(KeyEvent.VK_B, 'b');
				addKeyToTextfield(KeyEvent.VK_S, 's');
				addBrackets();
			} else if (buttonFunction.equals(KEY_X)) {
				addKeyToTextfield(KeyEvent.VK_X, 'x');
			} else if (buttonFunction.equals(KEY_T)) {
				addKeyToTextfield(KeyEvent.VK_T, 't');
			} else if (buttonFunction.equals(KEY_LEFT)) {
				addKeyToTextfield(KeyEvent.VK_LEFT, '%');
			} else if (buttonFunction.equals(KEY_RIGHT)) {
				addKeyToTextfield(KeyEvent.VK_RIGHT, '\'');
			} else if (buttonFunction.equals(KEY_BRACKET_LEFT)) {
				addBrackets();
			} else if (buttonFunction.equals(KEY_BRACKET_RIGHT)) {
				addKeyToTextfield(41, ')');
			} else if (buttonFunction.equals(KEY_HIGH)) {
				addKeyToTextfield(94, KEY_HIGH.charAt(0));
			} else if (buttonFunction.equals(KEY_PI)) {
				addKeyToTextfield(KeyEvent.VK_P, 'p');
				addKeyToTextfield(KeyEvent.VK_I, 'i');
			} else if (buttonFunction.equals(KEY_SIN)) {
				addKeyToTextfield(KeyEvent.VK_S, 's');
				addKeyToTextfield(KeyEvent.VK_I, 'i');
				addKeyToTextfield(KeyEvent.VK_N, 'n');
				addBrackets();
			} else if (buttonFunction.equals(KEY_COS)) {
				addKeyToTextfield(KeyEvent.VK_C, 'c');
				addKeyToTextfield(KeyEvent.VK_O, 'o');
				addKeyToTextfield(KeyEvent.VK_S, 's');
				addBrackets();
			} else if (buttonFunction.equals(KEY_TAN)) {
				addKeyToTextfield(KeyEvent.VK_T, 't');
				addKeyToTextfield(KeyEvent.VK_A, 'a');
				addKeyToTextfield(KeyEvent.VK_N, 'n');
				addBrackets();
			} else if (buttonFunction.equals(KEY_E)) {
				addKeyToTextfield(KeyEvent.VK_E, 'e');
				addKeyToTextfield(94, KEY_HIGH.charAt(0));
				addBrackets();
			} else if (buttonFunction.equals(LEVEL_LEFT)) {
				loadNextLevel(-1);
			} else if (buttonFunction.equals(LEVEL_RIGHT)) {
				loadNextLevel(1);
			} else if (buttonFunction.equals(PLAY_MENU)) {
				quitToLevelChooser();
			} else if (buttonFunction.equals(PLAY_RESTART)) {
				winInteger = WIN_OUTSIDE;
				analysisCheck();
			} else if (buttonFunction.equals(PLAY_NEXT)) {
				analysisCheck();
			}
			buttonFunction = null;
		}
		tryToMakeNewFunction();
	}

	/**
	 * Halts through stopGame, then leaves: the editor receives a null solution, user levels go to
	 * the menu and others to the level chooser for the current difficulty.
	 */
	private void quitToLevelChooser() {
		stopGame(WIN_OUTSIDE);
		if (bEditor) {
			getGame().setEditor(null);
		} else if (bUserLevel) {
			getGame().setMenu();
		} else {
			getGame().setLevelchooser(difficulty);
		}
	}

}

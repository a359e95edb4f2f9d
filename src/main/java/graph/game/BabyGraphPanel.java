package graph.game;

import graph.entity.ApoButton;
import graph.entity.ApoEntity;
import graph.level.BabyLevel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * The 480 x 800 panel that holds the screens: it keeps the level, the function and its samples,
 * the view and the records, routes the mouse and the keys to the current screen and draws the
 * visible buttons over it.
 */
public class BabyGraphPanel extends JPanel implements MouseListener, MouseMotionListener, KeyListener {

	/** The level server's address; the stand-in in stubs/ listens there by default. */
	public static final String SERVER_PROPERTY = "graph.levelserver";
	private static final String SERVER_DEFAULT = "http://localhost:8765";

	public BufferedImage iBaby = image(new Color(255, 200, 150));
	public BufferedImage iGoodieQuadChocolate = image(new Color(120, 70, 30));
	public BufferedImage iGoodieQuadCookie = image(new Color(230, 180, 90));
	public BufferedImage iGoodieRoundCookie = image(new Color(200, 120, 200));
	public BufferedImage iGoodieRoundCookieTwo = image(new Color(90, 160, 90));

	public BabyGraphLevel level;
	public String function;
	/** One sample per 0.1 from x = -105 to 105: index (x + 105) * 10. */
	public ArrayList<Double> functionYValues = new ArrayList<Double>();
	public double curMinX = -10, curMaxX = 10, curMinY = -16, curMaxY = 16;
	public boolean bRun;

	private double goalMinX, goalMaxX, goalMinY, goalMaxY;
	private final Polygon polygon = new Polygon();
	private int time;
	private final ApoButton[] buttons = createButtons();
	/** Upload adds to the records from its own thread while the screens read them. */
	private final List<BabyGraphSolutions> solutions = new CopyOnWriteArrayList<BabyGraphSolutions>();
	private boolean bShouldLoadUserlevels;

	/** The lookahead of the current run and the time of its first entry. */
	private ArrayList<ArrayList<Double>> nextFunctionYValues;
	private int nextStartTime;

	private final BabyGraphGame game = new BabyGraphGame(this);
	private final BabyGraphEditor editor = new BabyGraphEditor(this);
	private final BabyGraphMenu menu = new BabyGraphMenu(this);
	private final BabyGraphLevelChooser levelChooser = new BabyGraphLevelChooser(this);
	private final BabyGraphCredits credits = new BabyGraphCredits(this);
	private BabyGraphModel model;

	public BabyGraphPanel() {
		setPreferredSize(new Dimension(480, 800));
		setFocusable(true);
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);

		level = new BabyGraphLevel(game, BabyLevel.getLevel(0, 0));
		function = level.getStartLevel();
		setShouldLoadUserlevels(true);
		setMenu();
	}

	private static BufferedImage image(Color color) {
		BufferedImage image = new BufferedImage(18, 18, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 18, 18);
		g.dispose();
		return image;
	}

	private static ApoButton[] createButtons() {
		ApoButton[] b = new ApoButton[59];
		String[] menu = { BabyGraphMenu.EASY, BabyGraphMenu.MEDIUM, BabyGraphMenu.HARD, BabyGraphMenu.USERLEVELS,
				BabyGraphMenu.EDITOR, null, null, BabyGraphMenu.CREDITS };
		for (int i = 0; i < menu.length; i++) {
			if (menu[i] != null) {
				b[i] = new ApoButton(menu[i], menu[i], 140, 200 + 70 * Math.min(i, 5), 200, 50);
			}
		}
		b[5] = new ApoButton(BabyGraphGame.START, ">", 390, 770, 45, 30);
		b[6] = new ApoButton(BabyGraphGame.RESET, "reset", 435, 770, 45, 30);
		b[39] = new ApoButton(BabyGraphGame.STOP, "stop", 390, 770, 90, 30);
		// keypad: 4 rows of 30 px, 8 keys of 60 px a row, the last row 6 keys of 80 px
		String[] keys = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ",", " ", "x", "t", "left", "right", "%",
				"|", "+", "-", "*", "/", "(", ")", "pi", "e^", "^", "sin", "cos", "tan" };
		for (int i = 0; i < keys.length; i++) {
			String text = keys[i].equals(" ") ? "del" : keys[i].equals("left") ? "<" : keys[i].equals("right") ? ">"
					: keys[i];
			int w = i < 24 ? 60 : 80;
			b[8 + i] = new ApoButton(keys[i], text, (i < 24 ? i % 8 : i - 24) * w, 620 + 30 * (i / 8), w, 30);
		}
		b[38] = new ApoButton(BabyGraphGame.QUIT, "menu", 200, 27, 80, 20);
		b[40] = new ApoButton(BabyGraphEditor.QUIT, "menu", 5, 5, 65, 40);
		b[41] = new ApoButton(BabyGraphEditor.PLAY, "play", 390, 770, 90, 30);
		String[] kinds = { BabyGraphEditor.BABY, BabyGraphEditor.GOODIE_QUAD_ONE, BabyGraphEditor.GOODIE_QUAD_TWO,
				BabyGraphEditor.GOODIE_ROUND_ONE, BabyGraphEditor.GOODIE_ROUND_TWO };
		String[] kindTexts = { "baby", "square", "square 2", "round", "round 2" };
		for (int i = 0; i < kinds.length; i++) {
			b[42 + i] = new ApoButton(kinds[i], kindTexts[i], 75 + 80 * i, 5, 75, 40);
		}
		b[47] = new ApoButton(BabyGraphEditor.DELETE_ENTITY, "delete", 0, 0, 50, 20);
		b[48] = new ApoButton(BabyGraphEditor.ORDER_EXTRA, "A", 0, 0, 50, 20);
		b[49] = new ApoButton(BabyGraphEditor.TIME_EXTRA, "time", 0, 0, 50, 20);
		b[50] = new ApoButton(BabyGraphEditor.ADD_EXTRA, "+", 0, 0, 20, 20);
		b[51] = new ApoButton(BabyGraphEditor.REM_EXTRA, "-", 0, 0, 20, 20);
		b[53] = new ApoButton(BabyGraphEditor.UPLOAD, "upload", 390, 740, 90, 30);
		b[54] = new ApoButton(BabyGraphGame.LEVEL_LEFT, "<", 5, 27, 40, 20);
		b[55] = new ApoButton(BabyGraphGame.LEVEL_RIGHT, ">", 435, 27, 40, 20);
		b[56] = new ApoButton(BabyGraphGame.PLAY_NEXT, "next", 100, 455, 85, 30);
		b[57] = new ApoButton(BabyGraphGame.PLAY_RESTART, "restart", 197, 455, 85, 30);
		b[58] = new ApoButton(BabyGraphGame.PLAY_MENU, "menu", 295, 455, 85, 30);
		for (int i = 0; i < b.length; i++) {
			if (b[i] == null) {
				b[i] = new ApoButton("", "", 0, 0, 0, 0);
			}
		}
		return b;
	}

	public ApoButton[] getButtons() {
		return buttons;
	}

	// screens

	/**
	 * Hides every button but the given ones and makes the model the current screen.
	 */
	private void setScreen(BabyGraphModel model, int... visible) {
		for (ApoButton button : buttons) {
			button.setBVisible(false);
			button.setBSelect(false);
		}
		for (int i : visible) {
			buttons[i].setBVisible(true);
		}
		this.model = model;
	}

	public void setMenu() {
		setScreen(menu, 0, 1, 2, 3, 4, 7);
		menu.init();
	}

	public void setLevelchooser(int difficulty) {
		setScreen(levelChooser, 40);
		levelChooser.setDifficulty(difficulty);
		game.setDifficulty(difficulty);
		levelChooser.init();
	}

	public void setCredits() {
		setScreen(credits, 40);
		credits.init();
	}

	/**
	 * Plays level levelCount of the user levels or of the game's difficulty, or with levelCount -1
	 * the given level string.
	 */
	public void setGame(boolean bUserLevel, boolean bEditor, int levelCount, String levelString) {
		setScreen(game, 5, 6, 38, 54, 55);
		game.setbUserLevel(bUserLevel);
		game.setbEditor(bEditor);
		if (levelCount < 0) {
			game.setLevel(levelString);
		} else {
			game.setLevel(levelCount);
		}
		game.getTextField().setBSelect(false);
		bRun = false;
		time = 0;
		game.init();
	}

	/**
	 * The editor with the level of its last test play (or the current level when it is new), and
	 * with upload shown when a solution comes from a won test play.
	 */
	public void setEditor(BabyGraphSolutions solution) {
		setScreen(editor, 40, 41, 42, 43, 44, 45, 46);
		function = level.getStartLevel();
		editor.init();
		editor.setSolution(solution);
	}

	/** The menu's editor entry: the editor with the function reset to "0". */
	public void setNewEditor() {
		setEditor(null);
		editor.setFunctionToZero();
	}

	public void think(int delta) {
		model.think(delta);
	}

	// function and view

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	/** Screen x of x = 0. */
	public double getMiddleX() {
		return -curMinX * 480 / (curMaxX - curMinX);
	}

	/** Height of y = 0 above the bottom of the 770 px play area. */
	public double getMiddleY() {
		return -curMinY * 770 / (curMaxY - curMinY);
	}

	/**
	 * Always writes a '.' whatever the locale, so Float.valueOf reads it back.
	 */
	public static String round(double value, int digits) {
		return String.format(Locale.ROOT, "%." + digits + "f", value);
	}

	/**
	 * Fills the list with the 2101 samples of f at the time in ms (t in seconds); a sample that
	 * cannot be evaluated is NaN.
	 */
	public void calculateYVariablesForFunction(String f, ArrayList<Double> yValues, int timeMs) {
		yValues.clear();
		Expression e = null;
		try {
			e = new ExpressionBuilder(f).variables("x", "t").build().setVariable("t", timeMs / 1000.0);
		} catch (RuntimeException ex) {
			// every sample stays NaN
		}
		for (int i = 0; i <= 2100; i++) {
			double y = Double.NaN;
			if (e != null) {
				try {
					y = e.setVariable("x", (i - 1050) / 10.0).evaluate();
				} catch (RuntimeException ex) {
					y = Double.NaN;
				}
			}
			yValues.add(y);
		}
	}

	public void emptyFunctionYValues() {
		functionYValues.clear();
	}

	/**
	 * New samples for the current time when bNewY (during a run from the lookahead), the view's
	 * goal from every entity, the view set to it at once when bSetView (else only widened so that
	 * it still holds every entity), and the curve's polygon rebuilt.
	 */
	public void newFunction(boolean bNewY, boolean bSetView) {
		if (bNewY) {
			if (bRun) {
				takeNextFunctionYValues();
			} else {
				nextFunctionYValues = null;
				calculateYVariablesForFunction(function, functionYValues, time);
			}
		}
		calculateGoal();
		if (bSetView) {
			curMinX = goalMinX;
			curMaxX = goalMaxX;
			curMinY = goalMinY;
			curMaxY = goalMaxY;
		} else {
			curMinX = Math.min(curMinX, goalMinX);
			curMaxX = Math.max(curMaxX, goalMaxX);
			curMinY = Math.min(curMinY, goalMinY);
			curMaxY = Math.max(curMaxY, goalMaxY);
		}
		fillPolygonWithValues(polygon, functionYValues);
	}

	/**
	 * The lookahead's entry for exactly the current time; a tick it has not reached yet is
	 * computed directly.
	 */
	private void takeNextFunctionYValues() {
		if (nextFunctionYValues == null) {
			nextFunctionYValues = new ArrayList<ArrayList<Double>>();
			nextStartTime = time;
			game.calculateNextTimeYValues(nextFunctionYValues);
		}
		int index = (time - nextStartTime) / 10;
		ArrayList<Double> next;
		synchronized (nextFunctionYValues) {
			next = index < nextFunctionYValues.size() ? nextFunctionYValues.get(index) : null;
		}
		if (next != null) {
			functionYValues.clear();
			functionYValues.addAll(next);
		} else {
			calculateYVariablesForFunction(function, functionYValues, time);
		}
	}

	/**
	 * The smallest view with the same scale on both axes, at least 20 wide, that holds every
	 * entity with 5 to spare.
	 */
	private void calculateGoal() {
		double minX = level.getBaby().getX(), maxX = minX, minY = level.getBaby().getY(), maxY = minY;
		for (ApoEntity goodie : level.getGoodies()) {
			minX = Math.min(minX, goodie.getX());
			maxX = Math.max(maxX, goodie.getX());
			minY = Math.min(minY, goodie.getY());
			maxY = Math.max(maxY, goodie.getY());
		}
		double width = Math.max(maxX - minX + 10, 20);
		double height = Math.max(maxY - minY + 10, width * 770 / 480);
		width = height * 480 / 770;
		goalMinX = (minX + maxX - width) / 2;
		goalMaxX = goalMinX + width;
		goalMinY = (minY + maxY - height) / 2;
		goalMaxY = goalMinY + height;
	}

	/** Moves the view toward its goal by delta / 300 of the distance left. */
	public void thinkGoalAndCurValues(int delta) {
		double f = Math.min(1, delta / 300.0);
		curMinX += (goalMinX - curMinX) * f;
		curMaxX += (goalMaxX - curMaxX) * f;
		curMinY += (goalMinY - curMinY) * f;
		curMaxY += (goalMaxY - curMaxY) * f;
	}

	/**
	 * The curve in screen pixels of the current view, closed far below the play area so that it
	 * fills as ground; a NaN sample drops to the bottom.
	 */
	public void fillPolygonWithValues(Polygon p, ArrayList<Double> yValues) {
		p.reset();
		double middleX = getMiddleX(), middleY = 770 - getMiddleY();
		double addX = 480 / (curMaxX - curMinX), addY = 770 / (curMaxY - curMinY);
		for (int i = 0; i < yValues.size(); i++) {
			double y = yValues.get(i);
			double screenY = Double.isNaN(y) ? 800 : Math.max(-2000, Math.min(2000, middleY - y * addY));
			p.addPoint((int) (middleX + (i - 1050) / 10.0 * addX), (int) screenY);
		}
		if (p.npoints > 0) {
			p.addPoint(p.xpoints[p.npoints - 1], 2000);
			p.addPoint(p.xpoints[0], 2000);
		}
	}

	public void renderBackground(Graphics2D g, double middleY, double middleX, double addX, double addY) {
		g.setColor(new Color(200, 230, 255));
		g.fillRect(0, 0, 480, 770);
		// a grid line every 1, 5 or 10 units, whatever the zoom
		double step = addX >= 10 ? 1 : addX >= 3 ? 5 : 10;
		g.setColor(new Color(175, 210, 240));
		for (double x = Math.ceil(curMinX / step) * step; x <= curMaxX; x += step) {
			g.drawLine((int) (middleX + x * addX), 0, (int) (middleX + x * addX), 770);
		}
		for (double y = Math.ceil(curMinY / step) * step; y <= curMaxY; y += step) {
			g.drawLine(0, (int) (middleY - y * addY), 480, (int) (middleY - y * addY));
		}
		g.setColor(Color.BLACK);
		g.drawLine((int) middleX, 0, (int) middleX, 770);
		g.drawLine(0, (int) middleY, 480, (int) middleY);
	}

	public void renderPolygon(Graphics2D g) {
		g.setColor(new Color(110, 180, 80));
		g.fillPolygon(polygon);
		g.setColor(new Color(40, 90, 30));
		g.drawPolygon(polygon);
	}

	// records

	public void checkAndAddSolution(BabyGraphSolutions solution) {
		solutions.add(solution);
	}

	/** The shortest stored function for the level, or "". */
	public String getBestFunction(String levelString) {
		String best = "";
		for (BabyGraphSolutions solution : solutions) {
			if (solution.getLevelString().equals(levelString)
					&& (best.length() == 0 || solution.getFunction().length() < best.length())) {
				best = solution.getFunction();
			}
		}
		return best;
	}

	/** The best stored time for the level in ms, or -1. */
	public int getBestTime(String levelString) {
		int best = -1;
		for (BabyGraphSolutions solution : solutions) {
			if (solution.getLevelString().equals(levelString) && (best < 0 || solution.getTime() < best)) {
				best = solution.getTime();
			}
		}
		return best;
	}

	public boolean isSolved(String levelString) {
		return getBestTime(levelString) >= 0;
	}

	/** The stored function that won the level in the given time. */
	public String getSolutionForLevelstring(String levelString, int time) {
		for (BabyGraphSolutions solution : solutions) {
			if (solution.getLevelString().equals(levelString) && solution.getTime() == time) {
				return solution.getFunction();
			}
		}
		return "";
	}

	// user levels

	public boolean shouldLoadUserlevels() {
		return bShouldLoadUserlevels;
	}

	public void setShouldLoadUserlevels(boolean bShouldLoadUserlevels) {
		this.bShouldLoadUserlevels = bShouldLoadUserlevels;
	}

	private static HttpURLConnection connect() throws IOException {
		String server = System.getProperty(SERVER_PROPERTY, SERVER_DEFAULT);
		HttpURLConnection connection = (HttpURLConnection) new URL(server + "/levels").openConnection();
		connection.setConnectTimeout(3000);
		connection.setReadTimeout(3000);
		return connection;
	}

	/**
	 * Sends the solved level to the level server.
	 * 
	 * @return true only when the server took it
	 */
	public boolean checkAndAddSolutionUserlevel(BabyGraphSolutions solution) {
		try {
			HttpURLConnection connection = connect();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(solution.getLevelString().getBytes(StandardCharsets.UTF_8));
			}
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Adds the server's levels that the user levels lack yet; while the server is away they stay
	 * as they are.
	 */
	public void loadUserlevels() {
		try {
			HttpURLConnection connection = connect();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			ArrayList<String> levels = new ArrayList<String>(Arrays.asList(BabyLevel.LEVELS_EDITOR));
			try (BufferedReader in = new BufferedReader(
					new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					if (line.length() > 0 && !levels.contains(line)) {
						levels.add(line);
					}
				}
			}
			BabyLevel.LEVELS_EDITOR = levels.toArray(new String[0]);
		} catch (IOException e) {
			// the server is away: the user levels stay as they are
		}
	}

	// Swing

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		render((Graphics2D) g);
	}

	public void render(Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		model.render(g);
		for (ApoButton button : buttons) {
			if (button.isBVisible()) {
				button.render(g);
			}
		}
	}

	/** The topmost visible button under the point, or null. */
	private ApoButton getButtonAt(int x, int y) {
		for (int i = buttons.length - 1; i >= 0; i--) {
			if (buttons[i].isBVisible() && buttons[i].contains(x, y)) {
				return buttons[i];
			}
		}
		return null;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		requestFocusInWindow();
		if (getButtonAt(e.getX(), e.getY()) == null) {
			model.mousePressed(e.getX(), e.getY(), e.getButton() == MouseEvent.BUTTON3);
		}
	}

	/**
	 * A release on a visible button hands its function to the screen, any other release the point.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		ApoButton button = getButtonAt(e.getX(), e.getY());
		if (button != null) {
			model.mouseButtonFunction(button.getFunction());
		} else {
			model.mouseButtonReleased(e.getX(), e.getY(), e.getButton() == MouseEvent.BUTTON3);
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		model.mouseDragged(e.getX(), e.getY(), e.getButton() == MouseEvent.BUTTON3);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		model.mouseMoved(e.getX(), e.getY());
	}

	@Override
	public void keyPressed(KeyEvent e) {
		model.keyPressed(e.getKeyCode(), e.getKeyChar());
	}

	@Override
	public void keyReleased(KeyEvent e) {
		model.keyButtonReleased(e.getKeyCode(), e.getKeyChar());
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}
}

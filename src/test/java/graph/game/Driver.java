package graph.game;

import static org.junit.jupiter.api.Assertions.assertTrue;

import graph.entity.ApoButton;
import graph.entity.ApoEntity;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

/**
 * Drives a headless panel as a player would: clicks, keys and ticks.
 */
class Driver {

	final BabyGraphPanel panel = new BabyGraphPanel();

	void click(int x, int y) {
		panel.mouseMoved(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false, MouseEvent.NOBUTTON));
		panel.mousePressed(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
		panel.mouseReleased(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
		render();
	}

	void button(int i) {
		ApoButton b = panel.getButtons()[i];
		assertTrue(b.isBVisible(), "button " + i + " is visible");
		click((int) (b.getX() + b.getWidth() / 2), (int) (b.getY() + b.getHeight() / 2));
	}

	boolean visible(int... indices) {
		for (int i : indices) {
			if (!panel.getButtons()[i].isBVisible()) {
				return false;
			}
		}
		return true;
	}

	void key(int keyCode, char keyChar) {
		panel.keyPressed(new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, keyCode, keyChar));
		panel.keyReleased(new KeyEvent(panel, KeyEvent.KEY_RELEASED, 0, 0, keyCode, keyChar));
	}

	void type(String s) {
		for (char c : s.toCharArray()) {
			key(KeyEvent.getExtendedKeyCodeForChar(c), c);
		}
	}

	/** Plays level n of a difficulty from the menu through the level chooser. */
	void openLevel(int difficulty, int n) {
		button(difficulty);
		click(95 + (n % 4) * 95, 165 + (n / 4) * 95);
	}

	/** Clicks the function field, clears it and types f. */
	void enterFunction(String f) {
		click(200, 785);
		for (int i = 0; i < 40; i++) {
			key(KeyEvent.VK_BACK_SPACE, '\b');
		}
		type(f);
	}

	/** Starts with the start button and ticks until the run ends. */
	void run() {
		button(5);
		tick(30000);
	}

	/** Enter closes the field, the second Enter starts. */
	void enterTwice() {
		key(KeyEvent.VK_ENTER, '\n');
		key(KeyEvent.VK_ENTER, '\n');
	}

	void tick(int ticks) {
		for (int i = 0; i < ticks && panel.bRun; i++) {
			panel.think(10);
		}
		render();
	}

	boolean won() {
		return visible(56);
	}

	/** Clicks where the entity is drawn. */
	void clickOn(ApoEntity e) {
		click(screenX(e), screenY(e));
	}

	/** Presses just beside the entity's centre, drags to the point and lets go there. */
	void drag(ApoEntity e, int x, int y) {
		panel.mousePressed(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, screenX(e) + 2, screenY(e) + 2, 1, false, MouseEvent.BUTTON1));
		panel.mouseDragged(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, 0, x, y, 0, false, MouseEvent.BUTTON1));
		panel.mouseReleased(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	private int screenX(ApoEntity e) {
		return (int) (panel.getMiddleX() + e.getX() * 480 / (panel.curMaxX - panel.curMinX));
	}

	private int screenY(ApoEntity e) {
		return (int) (770 - panel.getMiddleY() - e.getY() * 770 / (panel.curMaxY - panel.curMinY));
	}

	boolean inView(ApoEntity e) {
		return e.getX() >= panel.curMinX && e.getX() <= panel.curMaxX && e.getY() >= panel.curMinY
				&& e.getY() <= panel.curMaxY;
	}

	BufferedImage render() {
		BufferedImage image = new BufferedImage(480, 800, BufferedImage.TYPE_INT_RGB);
		panel.render(image.createGraphics());
		return image;
	}
}

package graph.entity;

import graph.BabyGraphConstants;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.KeyEvent;

/**
 * A one-line text field in pixels with a caret. It takes keys only while selected; a click on it
 * selects it and puts the caret where it was clicked.
 */
public class ApoNewTextfield extends ApoEntity {

	private static final int BLINK = 500;

	private final Font font;
	private String curString = "";
	private int caret;
	private boolean bCorrectString = true;
	private boolean bPressed, bOver;
	private int blinkTime;
	private int textX;
	private FontMetrics metrics;

	public ApoNewTextfield(float x, float y, float width, float height, Font font) {
		super(null, x, y, width, height);
		this.font = font != null ? font : BabyGraphConstants.FONT_STATISTICS;
	}

	public String getCurString() {
		return curString;
	}

	/**
	 * A new text puts the caret at its end; the same text again keeps it where it is.
	 */
	public void setCurString(String curString) {
		if (!curString.equals(this.curString)) {
			this.caret = curString.length();
		}
		this.curString = curString;
	}

	public boolean isCorrectString() {
		return bCorrectString;
	}

	public void setCorrectString(boolean bCorrectString) {
		this.bCorrectString = bCorrectString;
	}

	public boolean isBPressed() {
		return bPressed;
	}

	/**
	 * Left and right move the caret, backspace deletes before it, and any other printable
	 * character is inserted at it.
	 */
	public void addCharacter(int keyCode, char keyChar) {
		if (!isBSelect()) {
			return;
		}
		if (keyCode == KeyEvent.VK_LEFT) {
			caret = Math.max(0, caret - 1);
		} else if (keyCode == KeyEvent.VK_RIGHT) {
			caret = Math.min(curString.length(), caret + 1);
		} else if (keyCode == KeyEvent.VK_BACK_SPACE) {
			if (caret > 0) {
				curString = curString.substring(0, caret - 1) + curString.substring(caret);
				caret--;
			}
		} else if (keyChar != KeyEvent.CHAR_UNDEFINED && !Character.isISOControl(keyChar)) {
			curString = curString.substring(0, caret) + keyChar + curString.substring(caret);
			caret++;
		}
		blinkTime = 0;
	}

	public void think(int delta) {
		blinkTime = (blinkTime + delta) % (2 * BLINK);
	}

	public void mousePressed(int x, int y) {
		bPressed = isBVisible() && contains(x, y);
		if (bPressed) {
			setCaretAt(x);
		}
	}

	public void mouseDragged(int x, int y) {
		if (bPressed) {
			setCaretAt(x);
		}
	}

	/**
	 * @return true when the release is on the visible field
	 */
	public boolean mouseReleased(int x, int y) {
		bPressed = false;
		return isBVisible() && contains(x, y);
	}

	public void getMove(int x, int y) {
		bOver = isBVisible() && contains(x, y);
	}

	private void setCaretAt(int x) {
		caret = curString.length();
		if (metrics != null) {
			for (int i = 0; i < curString.length(); i++) {
				if (textX + metrics.stringWidth(curString.substring(0, i + 1)) > x + metrics.charWidth(curString.charAt(i)) / 2) {
					caret = i;
					break;
				}
			}
		}
	}

	/**
	 * Wrong text gets a red background; a long text is shifted left so that the caret stays
	 * visible.
	 */
	public void render(Graphics2D g) {
		int x = (int) getX(), y = (int) getY(), w = (int) getWidth(), h = (int) getHeight();
		g.setColor(bCorrectString ? Color.WHITE : new Color(255, 190, 190));
		g.fillRect(x, y, w, h);
		g.setColor(isBSelect() || bOver ? Color.BLUE : Color.BLACK);
		g.drawRect(x, y, w, h);

		g.setFont(font);
		metrics = g.getFontMetrics();
		int caretX = metrics.stringWidth(curString.substring(0, caret));
		textX = x + 5 - Math.max(0, caretX - (w - 10));
		Shape clip = g.getClip();
		g.clipRect(x + 1, y + 1, w - 1, h - 1);
		g.setColor(Color.BLACK);
		int baseY = y + (h + metrics.getAscent() - metrics.getDescent()) / 2;
		g.drawString(curString, textX, baseY);
		if (isBSelect() && blinkTime < BLINK) {
			g.drawLine(textX + caretX, y + 5, textX + caretX, y + h - 5);
		}
		g.setClip(clip);
	}
}

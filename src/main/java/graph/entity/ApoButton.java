package graph.entity;

import graph.BabyGraphConstants;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A screen button in pixels: a click on it hands its function to the current screen. A selected
 * button is drawn highlighted.
 */
public class ApoButton extends ApoEntity {

	private final String function;
	private final String text;

	public ApoButton(String function, String text, float x, float y, float width, float height) {
		super(null, x, y, width, height);
		this.function = function;
		this.text = text;
		setBVisible(false);
	}

	public String getFunction() {
		return function;
	}

	public void render(Graphics2D g) {
		int x = (int) getX(), y = (int) getY(), w = (int) getWidth(), h = (int) getHeight();
		g.setColor(isBSelect() ? BabyGraphConstants.COLOR_SOLUTION : Color.WHITE);
		g.fillRoundRect(x, y, w, h, 8, 8);
		g.setColor(Color.BLACK);
		g.drawRoundRect(x, y, w, h, 8, 8);
		g.setFont(BabyGraphConstants.fontVerySmall);
		int sw = g.getFontMetrics().stringWidth(text);
		g.drawString(text, x + (w - sw) / 2, y + h / 2 + g.getFontMetrics().getAscent() / 2 - 2);
	}
}

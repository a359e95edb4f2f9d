package graph.entity;

import java.awt.image.BufferedImage;

/**
 * Something placed on the screen: a position in level units (or pixels for buttons and text
 * fields), a size in pixels, a speed and the start position that init() goes back to.
 */
public class ApoEntity {

	private BufferedImage iBackground;
	private float x, y, startX, startY, lastX;
	private float width, height;
	private float vecX, vecY;
	private boolean bVisible = true;
	private boolean bSelect, bInFunction, bLastOnGround;

	public ApoEntity(BufferedImage iBackground, float x, float y, float width, float height) {
		this.iBackground = iBackground;
		this.x = this.startX = this.lastX = x;
		this.y = this.startY = y;
		this.width = width;
		this.height = height;
	}

	public void init() {
		x = lastX = startX;
		y = startY;
		vecX = vecY = 0;
		bLastOnGround = false;
	}

	public BufferedImage getIBackground() {
		return iBackground;
	}

	public float getX() {
		return x;
	}

	/**
	 * The x before this call stays readable through getLastX, so the moving direction is known.
	 */
	public void setX(float x) {
		this.lastX = this.x;
		this.x = x;
	}

	public float getLastX() {
		return lastX;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setStartX(float startX) {
		this.startX = startX;
	}

	public void setStartY(float startY) {
		this.startY = startY;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public float getVecX() {
		return vecX;
	}

	public void setVecX(float vecX) {
		this.vecX = vecX;
	}

	public float getVecY() {
		return vecY;
	}

	public void setVecY(float vecY) {
		this.vecY = vecY;
	}

	public boolean isBVisible() {
		return bVisible;
	}

	public void setBVisible(boolean bVisible) {
		this.bVisible = bVisible;
	}

	public boolean isBSelect() {
		return bSelect;
	}

	public void setBSelect(boolean bSelect) {
		this.bSelect = bSelect;
	}

	public void setbInFunction(boolean bInFunction) {
		this.bInFunction = bInFunction;
	}

	public void setbLastOnGround(boolean bLastOnGround) {
		this.bLastOnGround = bLastOnGround;
	}

	public boolean contains(int x, int y) {
		return x >= this.x && x < this.x + width && y >= this.y && y < this.y + height;
	}
}

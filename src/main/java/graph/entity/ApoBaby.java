package graph.entity;

import java.awt.image.BufferedImage;

/**
 * The baby that rolls on the curve and has to take every goodie.
 */
public class ApoBaby extends ApoEntity {

	public ApoBaby(BufferedImage iBackground, float x, float y, float width, float height) {
		super(iBackground, x, y, width, height);
	}
}

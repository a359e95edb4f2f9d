package graph;

import java.awt.Color;
import java.awt.Font;

/**
 * Fonts, colours and the texts the screens show.
 */
public class BabyGraphConstants {

	public static final Font ORIGINAL_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
	public static final Font fontVerySmall = ORIGINAL_FONT.deriveFont(Font.BOLD, 12.0F);
	public static final Font FONT_STATISTICS = ORIGINAL_FONT.deriveFont(Font.BOLD, 14.0F);
	public static final Font fontSmall = ORIGINAL_FONT.deriveFont(Font.BOLD, 18.0F);
	public static final Font FONT_LEVELCHOOSER = ORIGINAL_FONT.deriveFont(Font.BOLD, 26.0F);

	/** Marks solved levels. */
	public static final Color COLOR_SOLUTION = new Color(120, 220, 120);

	/** Heading of the analysis box: 0 after a win, 2 after a loss. */
	public static final String[] TEXT_INFORMATION = { "Level solved!", "", "Level lost!" };

	/** !t! is the time in seconds, !c! the function's characters. */
	public static final String[] TEXT_WIN = { "time: !t! s", "function: !c! chars" };
	public static final String[] TEXT_LOST_BORDER = { "Something left the area", "from -105 to 105." };
	public static final String[] TEXT_LOST_ORDER = { "A goodie was taken", "before its letter came." };

	public static final String[] CREDITS = { "Game: the developers", "Function parser: exp4j",
			"Images: plain placeholders", "", "Thanks for playing!" };

	/**
	 * Tutorial lines per easy level, one row of 30 px each from the top; an empty line ends a box.
	 */
	public static final String[][] TUTORIAL_EASY = {
			{ "Type f(x) in the field below:", "its curve is the ground.", "The baby rolls on it and has",
					"to take every goodie.", "", "Enter or > starts, R resets." },
			{ "Take every goodie, but nothing", "may leave the area from -105 to 105." },
			{ "Goodies with letters are taken", "in order: first A, then B." },
			{ "t is the time in seconds:", "with it the ground moves.", "", "Try f(x) = t" } };
}

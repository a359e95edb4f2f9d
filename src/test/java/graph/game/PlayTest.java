/*
 * Plays the game from a fresh panel through the Driver, as a player reaches it: menu buttons,
 * level chooser, function field or keypad, the run and its analysis screen. The tests check the
 * panel's function, clock, level and which buttons show. Some tests skip the menu with setGame and
 * a hand-written level string so that one rule is tried at a time. Each tick is 10 ms, so tick
 * counts turn directly into game time.
 */
package graph.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import graph.entity.ApoEntity;
import graph.entity.GraphGoodie;
import graph.level.BabyLevel;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * The play screens as a player reaches them from the menu.
 */
class PlayTest {

	private final Driver d = new Driver();

	@Test
	void startsAtTheMenu() {
		// The panel is 480 by 800 and opens on the menu, where start (5) is hidden.
		assertEquals(new Dimension(480, 800), d.panel.getPreferredSize());
		assertTrue(d.visible(0, 1, 2, 3, 4, 7));
		assertFalse(d.visible(5));
	}

	@Test
	void menuOpensEachDifficultyAndTheChooserGoesBack() {
		for (int difficulty = 0; difficulty < 3; difficulty++) {
			// Each difficulty's first level loads exactly as bundled; Escape leaves it for the
			// chooser, whose button 40 returns to the menu.
			d.openLevel(difficulty, 0);
			assertEquals(BabyLevel.getLevel(difficulty, 0), d.panel.level.getLevelString());
			d.key(KeyEvent.VK_ESCAPE, (char) 27);
			assertTrue(d.visible(40), "Escape leads to the level chooser");
			d.button(40);
			assertTrue(d.visible(0));
		}
		// Button 1 opens the difficulty-1 chooser directly, and Escape there returns to the menu.
		d.button(1);
		d.key(KeyEvent.VK_ESCAPE, (char) 27);
		assertTrue(d.visible(0));
	}

	@Test
	void levelIsWonByTypingItsFunctionAndNextPlaysTheNextOne() {
		d.openLevel(0, 0);
		d.enterFunction("-x/5");
		assertEquals("-x/5", d.panel.function);
		d.enterTwice();
		d.tick(30000);
		assertTrue(d.won());
		// A win shows 56 together with 57 and 58; 56 then loads the next easy level.
		assertTrue(d.visible(57, 58));
		d.button(56);
		assertEquals(BabyLevel.getLevel(0, 1), d.panel.level.getLevelString());
		assertTrue(d.visible(5, 6));
	}

	@Test
	void keypadWritesTheFunction() {
		d.openLevel(0, 0);
		d.click(200, 785);
		// Selecting the function field shows the keypad, checked by its buttons 8 and 37.
		assertTrue(d.visible(8, 37));
		// This first delete removes the level's start function "0" before typing.
		d.button(19);
		// |  x  right  -  sin  pi  right  *  2  ,  5  ^  2
		for (int i : new int[] { 25, 20, 23, 27, 35, 32, 23, 28, 10, 18, 13, 34, 10 }) {
			d.button(i);
		}
		assertEquals("abs(x)-sin(pi)*2.5^2", d.panel.function);
		// del x5  e^  2  left  1  right  right  +  t  %  3
		for (int i : new int[] { 19, 19, 19, 19, 19, 33, 10, 22, 9, 23, 23, 26, 21, 24, 11 }) {
			d.button(i);
		}
		// Five deletes remove "2.5^2"; e^ opens its brackets with the caret inside, so left then 1
		// gives 12, and the two rights move past the 2 and out of the brackets.
		assertEquals("abs(x)-sin(pi)*e^(12)+t%3", d.panel.function);
	}

	@Test
	void stopPausesAndResetGoesBackToTheStart() {
		d.openLevel(0, 0);
		d.enterFunction("-x/5");
		// Stop (39) shows in place of start while running; 200 ticks of 10 ms make 2000 ms, and
		// stopping keeps the clock and the baby where it rolled.
		d.button(5);
		assertTrue(d.panel.bRun && d.visible(39) && !d.visible(5));
		for (int i = 0; i < 200; i++) {
			d.panel.think(10);
		}
		d.button(39);
		assertFalse(d.panel.bRun);
		assertEquals(2000, d.panel.getTime());
		assertNotEquals(-8f, d.panel.level.getBaby().getX());
		// R resets the clock and puts the baby back at the level's start x of -8.
		d.key(KeyEvent.VK_R, 'r');
		assertEquals(0, d.panel.getTime());
		assertEquals(-8f, d.panel.level.getBaby().getX());
	}

	@Test
	void leavingTheAreaLosesAndRestartOrMenuFollow() {
		d.openLevel(0, 0);
		// On this level x/2 loses: the run ends with an entity outside the border, not with a win.
		d.enterFunction("x/2");
		d.run();
		assertFalse(d.won());
		assertTrue(d.panel.level.isSomethingOutsideBorder());
		// Restart (57) resets the clock and shows start again; menu (58) on the analysis leads to
		// the level chooser.
		d.button(57);
		assertEquals(0, d.panel.getTime());
		assertTrue(d.visible(5, 6));
		d.run();
		d.button(58);
		assertTrue(d.visible(40), "the level chooser");
	}

	@Test
	void letterTakenTooEarlyLoses() {
		// The third easy level with its letters swapped: rolling right from x -10 on -x/2, the
		// baby reaches the goodie at (-4, 2) with letter 1 before the one at (4, -2) with letter
		// 0.
		d.panel.setGame(false, false, -1, "level:0;baby:-10,5.5;goodie:0,-4,2,1;goodie:1,4,-2,0;");
		d.enterFunction("-x/2");
		d.run();
		assertFalse(d.won());
		assertTrue(d.panel.level.isWrongOrder());
		assertFalse(d.panel.level.isSomethingOutsideBorder());
	}

	@Test
	void badFunctionHidesStartAndACurveOverTheBabyIsRefused() {
		d.openLevel(0, 0);
		d.enterFunction("x+");
		assertFalse(d.visible(5) || d.visible(6));
		d.enterFunction("x/5");
		assertTrue(d.visible(5, 6));
		// A constant 10 lies above the baby at (-8, 3), so start is hidden and the level reports
		// the baby as caught.
		d.enterFunction("10");
		assertFalse(d.visible(5));
		assertEquals("The baby is caught in the function", d.panel.level.isThatYOkForTheEntities(-8, 10));
	}

	@Test
	void groundOfATimeFunctionFollowsTheClock() {
		d.openLevel(0, 3);
		d.enterFunction("t");
		d.enterTwice();
		for (int i = 0; i < 300 && d.panel.bRun; i++) {
			d.panel.think(10);
			// t counts seconds, so at 2000 ms every sample of "t" is 2.0; the leftmost sample is
			// checked.
			assertEquals(d.panel.getTime() / 1000.0, d.panel.functionYValues.get(0), 1e-9);
		}
		d.tick(30000);
		assertTrue(d.won());
	}

	@Test
	void timedGoodieCountsOnlyAfterItsSeconds() {
		// The goodie's fifth field, 1500, is a contact time in ms, so the baby sitting on it
		// cannot win before 1500 ms.
		d.panel.setGame(false, false, -1, "level:0;baby:0,0.5;goodie:0,0,0,-1,1500;");
		d.enterFunction("0");
		d.run();
		assertTrue(d.won());
		assertTrue(d.panel.getTime() >= 1500);
	}

	@Test
	void roundGoodiesRollAndSquareOnesStay() {
		// The type 2 goodie starts at (6, 4), above x^2/10 which is 3.6 at x 6, and moves left
		// within 1 s; the type 0 goodie at (-6, 3) lies under the curve and stays put.
		d.panel.setGame(false, false, -1, "level:0;baby:-8,7;goodie:2,6,4,-1,-1,1;goodie:0,-6,3;");
		d.enterFunction("x^2/10");
		d.enterTwice();
		d.tick(100);
		GraphGoodie round = d.panel.level.getGoodies().get(0), square = d.panel.level.getGoodies().get(1);
		assertTrue(round.getX() < 6);
		assertEquals(-6f, square.getX());
		assertEquals(3f, square.getY());
	}

	@Test
	void babyUnderACurveRisingAtTheEdgeIsPushedBackUp() {
		// At t 0 the curve is at -100, under the baby at (-100, -99), then rises 200 units a
		// second past it; the run must still end at the analysis within Driver.run's limit.
		d.panel.setGame(false, false, -1, "level:0;baby:-100,-99;goodie:0,0,50;");
		d.enterFunction("x+200*t");
		d.run();
		assertTrue(d.visible(57), "the run ends in the analysis");
	}

	@Test
	void levelArrowsWrapWithinTheDifficulty() {
		d.openLevel(1, 0);
		// Left from the first level of difficulty 1 wraps to its last, and right from there wraps
		// back to the first.
		d.button(54);
		assertEquals(BabyLevel.getLevel(1, BabyLevel.getMaxLevelCount(1) - 1), d.panel.level.getLevelString());
		d.button(55);
		assertEquals(BabyLevel.getLevel(1, 0), d.panel.level.getLevelString());
	}

	@Test
	void wonLevelIsRememberedAndMarkedSolved() {
		d.openLevel(0, 1);
		String level = d.panel.level.getLevelString();
		assertFalse(d.panel.isSolved(level));
		d.enterFunction("-x/2");
		d.run();
		int time = d.panel.getTime();
		// Right (55) on the analysis goes on to the next level and hides the analysis buttons,
		// while the won run is kept with its function and time.
		d.button(55);
		assertFalse(d.visible(56) || d.visible(57) || d.visible(58), "no analysis buttons on the next level");
		assertTrue(d.visible(5, 6));
		assertTrue(d.panel.isSolved(level));
		assertEquals("-x/2", d.panel.getBestFunction(level));
		assertEquals(time, d.panel.getBestTime(level));
	}

	@Test
	void tutorialShowsOnTheFirstEasyLevelsWhileIdle() {
		d.openLevel(0, 0);
		int idle = whitePixels(d.render());
		d.enterFunction("-x/5");
		d.button(5);
		d.tick(1);
		// The easy tutorial shows over 1000 bright pixels while idle and is gone after one tick of
		// the run.
		assertTrue(idle > 1000);
		assertEquals(0, whitePixels(d.render()));
	}

	/**
	 * Counts pixels whose red byte is above 0xf0 in the band x 100 to 379, y 55 to 99.
	 */
	private static int whitePixels(BufferedImage image) {
		int n = 0;
		for (int y = 55; y < 100; y++) {
			for (int x = 100; x < 380; x++) {
				n += (image.getRGB(x, y) & 0xff0000) > 0xf00000 ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	void viewAlwaysHoldsEveryEntity() {
		d.openLevel(0, 1);
		d.enterFunction("-x/2");
		d.enterTwice();
		// Checks after every tick, to the end of the run, that the view's bounds hold the baby and
		// every goodie.
		while (d.panel.bRun) {
			d.panel.think(10);
			assertTrue(d.inView(d.panel.level.getBaby()));
			for (ApoEntity goodie : d.panel.level.getGoodies()) {
				assertTrue(d.inView(goodie));
			}
		}
	}

	@Test
	void creditsOpenFromTheMenuAndClose() {
		// Button 7 opens the credits; both Escape and back (40) return to the menu.
		d.button(7);
		assertTrue(d.visible(40));
		d.key(KeyEvent.VK_ESCAPE, (char) 27);
		assertTrue(d.visible(7));
		d.button(7);
		d.button(40);
		assertTrue(d.visible(7));
	}

	@Test
	void everyBundledLevelIsWonByItsSolution() {
		for (int difficulty = 0; difficulty < 3; difficulty++) {
			for (int n = 0; n < BabyLevel.getMaxLevelCount(difficulty); n++) {
				// setGame loads each bundled level straight, and its own solution field must win
				// it, with the level string as the failure message.
				d.panel.setGame(false, false, -1, BabyLevel.getLevel(difficulty, n));
				d.enterFunction(d.panel.level.getSolution());
				d.run();
				assertTrue(d.won(), BabyLevel.getLevel(difficulty, n));
			}
		}
	}
}

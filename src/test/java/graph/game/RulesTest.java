/*
 * Tests the rules below the screens: level strings, goodie timing, the curve and border checks,
 * function sampling, the background lookahead, number formatting, solution records and the text
 * field's caret. Levels are built straight on a BabyGraphMenu over a panel. They are stepped with
 * think and hand-made sample lists instead of a parsed function.
 */
package graph.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import graph.entity.ApoNewTextfield;
import graph.entity.GraphGoodie;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * The rules the play screens rest on.
 */
class RulesTest {

	private final BabyGraphPanel panel = new BabyGraphPanel();
	private final BabyGraphModel model = new BabyGraphMenu(panel);

	@Test
	void levelStringSurvivesTheRoundTrip() {
		BabyGraphLevel level = new BabyGraphLevel(model,
				"level:x/2;baby:1.5,2;goodie:2,3,4,1,2000,1;goodie:0,-5,-6;solution:x;");
		assertEquals("x", level.getSolution());
		// getCompleteLevelString writes the level back with the given start; omitted goodie fields
		// read back as -1 and not moveable, while a sixth field of 1 makes a goodie moveable.
		BabyGraphLevel copy = new BabyGraphLevel(model, level.getCompleteLevelString("x/3"));
		assertEquals("x/3", copy.getStartLevel());
		assertEquals(1.5f, copy.getBaby().getX());
		assertEquals(2f, copy.getBaby().getY());
		GraphGoodie round = copy.getGoodies().get(0), square = copy.getGoodies().get(1);
		assertEquals(2, round.getType());
		assertEquals(1, round.getValue());
		assertEquals(2000, round.getTime());
		assertTrue(round.isMoveable());
		assertEquals(-1, square.getValue());
		assertEquals(-1, square.getTime());
		assertFalse(square.isMoveable());
		assertEquals(-6f, square.getY());
	}

	@Test
	void goodieTimerNeedsUnbrokenContact() {
		BabyGraphLevel level = new BabyGraphLevel(model, "level:0;baby:0,0;goodie:0,0,0,-1,1000;");
		// 2101 zero samples make a flat curve y = 0, one sample every 0.1 from x -105 to 105.
		ArrayList<Double> flat = new ArrayList<Double>(Collections.nCopies(2101, 0.0));
		GraphGoodie goodie = level.getGoodies().get(0);
		// 60 ticks of 10 ms are 600 ms, short of the goodie's 1000 ms.
		for (int i = 0; i < 60; i++) {
			level.think(10, flat, 24);
		}
		assertFalse(goodie.isVisited());
		// One tick away from the goodie resets its contact time to 0.
		level.getBaby().setX(10);
		level.think(10, flat, 24);
		assertEquals(0, goodie.getCurTime());
		level.getBaby().setX(0);
		// Back on it, 99 ticks give 990 ms and the 100th reaches 1000, which visits the goodie and
		// solves the level.
		for (int i = 0; i < 99; i++) {
			level.think(10, flat, 24);
		}
		assertFalse(goodie.isVisited());
		level.think(10, flat, 24);
		assertTrue(goodie.isVisited());
		assertTrue(level.isLevelSolved());
	}

	@Test
	void curveCheckNamesTheCaughtEntity() {
		BabyGraphLevel level = new BabyGraphLevel(model,
				"level:0;baby:0,0;goodie:2,5,0,-1,-1,1;goodie:0,-5,0;");
		// The curve's y is compared with the entity's: y 1 over the baby at y 0 catches it, y 0
		// does not; the round goodie (type 2) is caught the same way, the square one (type 0) is
		// not.
		assertEquals("The baby is caught in the function", level.isThatYOkForTheEntities(0, 1));
		assertEquals("", level.isThatYOkForTheEntities(0, 0));
		assertEquals("A goodie is caught in the function", level.isThatYOkForTheEntities(5, 1));
		assertEquals("", level.isThatYOkForTheEntities(-5, 1), "a square goodie may lie under the curve");
	}

	@Test
	void somethingOutsideTheBorderIsFound() {
		// y -104 lies inside the border and -105.5 outside.
		BabyGraphLevel level = new BabyGraphLevel(model, "level:0;baby:0,0;goodie:0,104,-104;");
		assertFalse(level.isSomethingOutsideBorder());
		level.getGoodies().get(0).setY(-105.5f);
		assertTrue(level.isSomethingOutsideBorder());
	}

	@Test
	void samplesCoverTheAreaAndFailingOnesAreNaN() {
		ArrayList<Double> values = new ArrayList<Double>();
		// At 2000 ms t is 2; sample 0 is x -105, sample 2100 is x 105 and sample 1050 is x 0,
		// where 1/x is stored as NaN.
		panel.calculateYVariablesForFunction("1/x+t", values, 2000);
		assertEquals(2101, values.size());
		assertEquals(1 / -105.0 + 2, values.get(0), 1e-9);
		assertEquals(1 / 105.0 + 2, values.get(2100), 1e-9);
		assertTrue(values.get(1050).isNaN());
		// A function that fails to parse fills the reused list with NaN, so none of the earlier
		// values survive.
		panel.calculateYVariablesForFunction("x+", values, 0);
		assertTrue(values.stream().allMatch(v -> v.isNaN()));
	}

	@Test
	void lookaheadKeepsTheFunctionItStartedWith() throws InterruptedException {
		ArrayList<ArrayList<Double>> lookahead = new ArrayList<ArrayList<Double>>();
		// The function is changed right after the lookahead starts, so the check shows it keeps
		// the function it began with.
		panel.function = "x";
		new BabyGraphGame(panel).calculateNextTimeYValues(lookahead);
		panel.function = "2*x";
		// The lookahead fills in the background, so the list is polled under its lock every 50 ms
		// for up to 30 s; its 1000th frame must give 105 at x 105, the value of x and not 2*x.
		for (int i = 0; i < 600; i++) {
			Thread.sleep(50);
			synchronized (lookahead) {
				if (lookahead.size() == 1000) {
					assertEquals(105.0, lookahead.get(999).get(2100), 1e-9);
					return;
				}
			}
		}
		throw new AssertionError("the lookahead is not filled");
	}

	@Test
	void roundWritesAPointInEveryLocale() {
		Locale old = Locale.getDefault();
		// The German default locale writes a decimal comma, yet round must give a point, and
		// -1.249 rounds to -1.25.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("2.50", BabyGraphPanel.round(2.5, 2));
			assertEquals(-1.25f, Float.valueOf(BabyGraphPanel.round(-1.249, 2)));
		} finally {
			Locale.setDefault(old);
		}
	}

	@Test
	void recordsKeepTheShortestFunctionAndTheBestTimeApart() {
		// For level a the shorter -x/2 stays the best function although the other run was faster,
		// and that run's function is found by its time; an unknown level has no record, time -1
		// and function empty.
		panel.checkAndAddSolution(new BabyGraphSolutions("a", "-x/2", 5000));
		panel.checkAndAddSolution(new BabyGraphSolutions("a", "-x/2-0.5", 3000));
		panel.checkAndAddSolution(new BabyGraphSolutions("b", "1", 100));
		assertEquals("-x/2", panel.getBestFunction("a"));
		assertEquals(3000, panel.getBestTime("a"));
		assertEquals("-x/2-0.5", panel.getSolutionForLevelstring("a", 3000));
		assertFalse(panel.isSolved("c"));
		assertEquals(-1, panel.getBestTime("c"));
		assertEquals("", panel.getBestFunction("c"));
	}

	@Test
	void textFieldEditsAtTheCaretOnlyWhileSelected() {
		ApoNewTextfield field = new ApoNewTextfield(0, 0, 100, 30, null);
		field.setCurString("x+1");
		// An unselected field ignores typing.
		field.addCharacter(KeyEvent.VK_2, '2');
		assertEquals("x+1", field.getCurString());
		field.setBSelect(true);
		// Keys act by key code, so the arrow key chars '%' and '\'' are not typed; two lefts put
		// the caret after x in "x+1", backspace removes x, 2 goes in front of "+1", and shift adds
		// nothing.
		field.addCharacter(KeyEvent.VK_LEFT, '%');
		field.addCharacter(KeyEvent.VK_LEFT, '%');
		field.addCharacter(KeyEvent.VK_BACK_SPACE, '\b');
		field.addCharacter(KeyEvent.VK_2, '2');
		field.addCharacter(KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED);
		assertEquals("2+1", field.getCurString());
		// Five lefts and five rights stop at the string's ends; backspace at the start removes
		// nothing, so "-" goes in front and x at the end.
		for (int i = 0; i < 5; i++) {
			field.addCharacter(KeyEvent.VK_LEFT, '%');
		}
		field.addCharacter(KeyEvent.VK_BACK_SPACE, '\b');
		field.addCharacter(KeyEvent.VK_MINUS, '-');
		for (int i = 0; i < 5; i++) {
			field.addCharacter(KeyEvent.VK_RIGHT, '\'');
		}
		field.addCharacter(KeyEvent.VK_X, 'x');
		assertEquals("-2+1x", field.getCurString());
	}
}

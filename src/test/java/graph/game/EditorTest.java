/*
 * Opens the level editor from the menu before each test and works it only through the Driver's
 * clicks and keys. It then reads the panel's level back to check the goodie list, coordinates,
 * letter and timer values, the level string and which buttons show. Button numbers are indices
 * into the panel's button array.
 */
package graph.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import graph.entity.ApoBaby;
import graph.entity.GraphGoodie;

import java.awt.event.KeyEvent;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The level editor as opened from the menu.
 */
class EditorTest {

	private final Driver d = new Driver();

	@BeforeEach
	void openEditor() {
		// Button 4 on the menu opens the editor, whose level starts from the function "0".
		d.button(4);
		assertTrue(d.visible(40, 41, 42, 43, 44, 45, 46));
		assertEquals("0", d.panel.function);
	}

	private List<GraphGoodie> goodies() {
		return d.panel.level.getGoodies();
	}

	private GraphGoodie lastGoodie() {
		// The tests treat the last entry as the goodie just added, so the list must not be empty
		// here.
		return goodies().get(goodies().size() - 1);
	}

	/** Clicks the x (or y) field, clears it and types the text. */
	private void typeCoordinate(boolean x, String text) {
		// The x field lies at (100, 755) and the y field at (300, 755); ten backspaces clear it,
		// so longer text would leave a remainder.
		d.click(x ? 100 : 300, 755);
		for (int i = 0; i < 10; i++) {
			d.key(KeyEvent.VK_BACK_SPACE, '\b');
		}
		d.type(text);
	}

	@Test
	void levelIsBuiltTestPlayedWonAndOfferedForUpload() {
		// Deletes goodie 0 with button 47 until none are left; if a delete failed this loop would
		// not end.
		while (goodies().size() > 0) {
			d.clickOn(goodies().get(0));
			d.button(47);
		}
		assertFalse(d.visible(41), "no play without goodies");
		d.button(42);
		d.click(240, 300);
		ApoBaby baby = d.panel.level.getBaby();
		// ground lies two units below wherever the baby ended up, written with two decimals, so a
		// constant function at that height runs under the baby.
		String ground = BabyGraphPanel.round(baby.getY() - 2, 2);
		d.button(43);
		d.clickOn(baby);
		// This goodie was placed by clicking on the baby, so its x matches the baby's within 0.2.
		GraphGoodie timed = lastGoodie();
		assertEquals(baby.getX(), timed.getX(), 0.2);
		d.button(44);
		d.click(100, 600);
		d.clickOn(lastGoodie());
		typeCoordinate(true, BabyGraphPanel.round(baby.getX() + 1, 2));
		typeCoordinate(false, ground);
		assertEquals(Float.valueOf(BabyGraphPanel.round(baby.getX() + 1, 2)), lastGoodie().getX());

		d.clickOn(timed);
		typeCoordinate(false, ground);
		d.button(48);
		d.button(49);
		d.button(51);
		// The goodie is read again from index 0, the first one added since the list was emptied.
		timed = goodies().get(0);
		assertEquals(0, timed.getValue());
		assertEquals(2000, timed.getTime());

		// Button 41 starts a test play, in which the level arrows and the test-play button itself
		// are hidden.
		d.button(41);
		assertFalse(d.visible(54) || d.visible(55) || d.visible(41));
		d.enterFunction(ground);
		// On the constant ground function both goodies rest on the line, and the timed one needs
		// 2000 ms of contact, so the win cannot come sooner; a test play leaves no record.
		d.run();
		assertTrue(d.won());
		assertTrue(d.panel.getTime() >= 2000);
		assertFalse(d.panel.isSolved(d.panel.level.getLevelString()), "no record from a test play");
		// Button 56 on the analysis leads back to the editor, which now offers upload (53) and
		// restores the level's start function.
		d.button(56);
		assertTrue(d.visible(41, 53));
		assertEquals("0", d.panel.function, "the level's own start function");
	}

	@Test
	void quittingATestPlayKeepsTheEdits() {
		d.button(43);
		d.click(300, 200);
		// edited carries the start x/10; after "+x/10" is typed behind the start "0", Escape from
		// the test play must bring back "0+x/10" and change only the level entry, so "level:x/10;"
		// becomes "level:0+x/10;".
		String edited = d.panel.level.getCompleteLevelString("x/10");
		d.click(200, 785);
		d.type("+x/10");
		d.button(41);
		d.enterFunction("x/20");
		d.key(KeyEvent.VK_ESCAPE, (char) 27);
		assertTrue(d.visible(41));
		assertEquals("0+x/10", d.panel.function);
		assertEquals(edited.replace("level:x/10", "level:0+x/10"), d.panel.level.getCompleteLevelString("0+x/10"));
	}

	@Test
	void onlyGoodiesGetTheEntityButtonsAndCanBeDeleted() {
		d.clickOn(d.panel.level.getBaby());
		// Clicking the baby shows no delete button; only a selected goodie shows delete (47),
		// letter (48) and timer (49).
		assertFalse(d.visible(47));
		int count = goodies().size();
		d.clickOn(goodies().get(0));
		assertTrue(d.visible(47, 48, 49));
		d.button(47);
		assertEquals(count - 1, goodies().size());
	}

	@Test
	void letterAndTimerToggleAndStayInTheirLimits() {
		d.clickOn(goodies().get(0));
		// Up (50) and down (51) stay hidden until letter or timer is switched on.
		assertFalse(d.visible(50) || d.visible(51));
		d.button(48);
		d.button(51);
		assertEquals(0, goodies().get(0).getValue());
		d.button(50);
		assertEquals(1, goodies().get(0).getValue());
		d.button(49);
		d.button(51);
		d.button(51);
		d.button(51);
		// After the timer is switched on, 50 and 51 step the timer: three steps down stop at 1000
		// ms, one step up gives 2000, and the letter keeps its value.
		assertEquals(1000, goodies().get(0).getTime());
		d.button(50);
		assertEquals(2000, goodies().get(0).getTime());
		assertEquals(1, goodies().get(0).getValue());
		d.button(49);
		d.button(48);
		// Switching both off sets them back to -1 and hides the step buttons.
		assertEquals(-1, goodies().get(0).getTime());
		assertEquals(-1, goodies().get(0).getValue());
		assertFalse(d.visible(50) || d.visible(51));
	}

	@Test
	void coordinatesClampAndBadTextMarksTheField() {
		GraphGoodie goodie = goodies().get(0);
		d.clickOn(goodie);
		typeCoordinate(true, "200");
		// Typed coordinates are clamped to plus or minus 104.99, so 200 becomes 104.99 and
		// -1234.567 becomes -104.99.
		assertEquals(104.99f, goodie.getX());
		typeCoordinate(false, "-1234.567");
		assertEquals(-104.99f, goodie.getY());
		// A valid entry leaves the field's pixel at (185, 745) white.
		assertEquals(0xffffff, d.render().getRGB(185, 745) & 0xffffff);
		typeCoordinate(true, "1.2.3");
		// From "1.2.3" the value 1.2 is taken, yet the field is drawn marked, as its pixel is no
		// longer white.
		assertEquals(1.2f, goodie.getX());
		assertNotEquals(0xffffff, d.render().getRGB(185, 745) & 0xffffff);
	}

	@Test
	void draggingPastTheEdgeKeepsTheEntityInsideAfterAReset() {
		GraphGoodie goodie = goodies().get(0);
		d.clickOn(goodie);
		typeCoordinate(true, "200");
		// Dragging to the right edge keeps the clamped x, and editing the function afterwards
		// still leaves it at 104.99.
		d.drag(goodie, 479, 400);
		assertEquals(104.99f, goodie.getX());
		d.click(200, 785);
		d.type("+0");
		assertEquals(104.99f, goodie.getX());
	}

	@Test
	void anyEditHidesUploadAgain() {
		// setEditor with a won solution for this level shows upload (53); a coordinate edit hides
		// it again.
		d.panel.setEditor(new BabyGraphSolutions(d.panel.level.getCompleteLevelString("0"), "-x", 1000));
		assertTrue(d.visible(53));
		d.clickOn(goodies().get(0));
		typeCoordinate(true, "3");
		assertFalse(d.visible(53));
	}
}

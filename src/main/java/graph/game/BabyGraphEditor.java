/*
 * Provides the level editor screen on top of the game screen. The user can place a baby and four
 * goodie kinds on the graph, select and drag them, type exact coordinates, switch goodie extras on
 * and off, test-play the level and upload it. The mouse press, drag and release handlers convert
 * between screen pixels and graph units using the panel's middle point and the current min/max
 * range, mapped onto 480 by 770 pixels. After each change they rebuild the level string via
 * setLevel and regenerate the function via loadNewLevel. The handlers share curSelection,
 * currentEntity, difX/difY and bPressed, while upload runs on its own thread that writes volatile
 * fields which think and render read.
 */
package graph.game;

import graph.BabyGraphConstants;
import graph.entity.ApoBaby;
import graph.entity.ApoEntity;
import graph.entity.ApoNewTextfield;
import graph.entity.GraphGoodie;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class BabyGraphEditor extends BabyGraphGame {
	/**
	 * mouseButtonFunction compares each incoming function name against these values to pick its
	 * branch.
	 */
	public static final String QUIT = "menu";
	public static final String PLAY = "play";
	public static final String BABY = "baby";
	public static final String GOODIE_QUAD_ONE = "quadOne";
	public static final String GOODIE_QUAD_TWO = "quadTwo";
	public static final String GOODIE_ROUND_ONE = "roundOne";
	public static final String GOODIE_ROUND_TWO = "roundTwo";
	public static final String DELETE_ENTITY = "delete";
	public static final String ORDER_EXTRA = "A";
	public static final String TIME_EXTRA = "timeExtra";
	public static final String ADD_EXTRA = "addExtra";
	public static final String REM_EXTRA = "deleteExtra";
	public static final String UPLOAD = "upload";

	/**
	 * The two fields show and edit the selected entity's x and y in graph units; each typed key is
	 * applied at once through setNewCurStringToTextField.
	 */
	private ApoNewTextfield xField = new ApoNewTextfield(30.0f, 740.0f, 165.0f, 30.0f, null);
	private ApoNewTextfield yField = new ApoNewTextfield(225.0f, 740.0f, 165.0f, 30.0f, null);

	// selection for placing new entities
	private static final int NO_SELECTION = -1;
	/**
	 * Selection values double as offsets into the button array: button 42 + selection is
	 * highlighted while that kind is pending, so the baby uses button 42 and the round two goodie
	 * uses button 46.
	 */
	private static final int SELECTION_BABY = 0;
	private static final int SELECTION_GOODIE_QUAD_ONE = 1;
	private static final int SELECTION_GOODIE_QUAD_TWO = 2;
	private static final int SELECTION_GOODIE_ROUND_ONE = 3;
	private static final int SELECTION_GOODIE_ROUND_TWO = 4;
	/**
	 * While this is NO_SELECTION, a mouse release selects or deselects existing entities instead
	 * of placing a new one.
	 */
	private int curSelection = NO_SELECTION;

	/**
	 * Offset in graph units between the grabbed entity and the pointer at press time; it is added
	 * on each drag so the entity keeps its grab point. mouseDragged only moves while an offset is
	 * nonzero, so a grab exactly on the centre yields 0 and 0 and no dragging.
	 */
	private float difX;
	private float difY;

	/**
	 * The entity whose coordinates fill the fields and around which buttons 47-51 are placed; null
	 * hides those buttons.
	 */
	private ApoEntity currentEntity;

	// solver
	private volatile int uploadTime = 0;
	/**
	 * Volatile because the upload thread writes these while think and render read them on the game
	 * thread.
	 */
	private volatile String uploadString = "";
	/**
	 * Holds the last non-null solution passed to setSolution; uploadString submits it.
	 */
	private BabyGraphSolutions editorSolution;

	/**
	 * Image drawn half transparent under the cursor while a placement is pending.
	 */
	private BufferedImage currentSelection = null;

	// level
	private String oldFunction = null;
	/**
	 * Keeps the edited level across a test play: init puts it back into the game, and setLevel
	 * keeps it current.
	 */
	private BabyGraphLevel editorLevel = null;

	// mouse-help
	private boolean bPressed = false;

	// max
	private final float max = 104.99f;

	// -------------------------------------------------------------------------

	public BabyGraphEditor(BabyGraphPanel game) {
		super(game);
	}

	@Override
	public void init() {
		// load
		if (editorLevel == null) {
			// On the first init the editor adopts the level already loaded in the game; later
			// inits restore the saved editor level so edits survive a test play.
			editorLevel = getGame().level;
		} else {
			getGame().level = editorLevel;
		}

		// Runs after the level is restored so the base setup works on the editor's level.
		super.init();

		// shift the input buttons up
		if (getGame().getButtons()[8].getY() == (770.0f - 4.0f * getGame().getButtons()[8].getHeight())) {
			// Buttons 8-37 are moved up only while button 8 still sits at its default Y, four
			// button heights above 770. Example: with height 40 the expected Y is 610, it becomes
			// 580, and the next init sees 580 and skips the shift.
			for (int i = 8; i < 38; i++) {
				getGame().getButtons()[i].setY(getGame().getButtons()[i].getY() - 30.0f);
			}
		}

		// Hides both coordinate fields and clears currentEntity.
		setTextFieldsVisible(false, null);

		curSelection = NO_SELECTION;
		setButtonSelection();

		difX = 0.0f;
		difY = 0.0f;

		// hide buttons
		for (int i = 5; i < 7; i++) {
			// Buttons 5 and 6 are hidden in the editor.
			getGame().getButtons()[i].setBVisible(false);
		}

		// function
		if (oldFunction == null) {
			// Default function used by setFunctionToZero when no test play has stored one.
			oldFunction = "0";
		}

		// editor
		bPressed = false;

		// play-button
		checkPlayButtonVisible();
	}

	// editor buttons
	/**
	 * Resets the current function.
	 */
	public void setFunctionToZero() {
		// Rebuilds the level with oldFunction, then sets the text field and the game function to
		// the level's start function. It clears the y values before regenerating, and this is the
		// only call that passes true to loadNewLevel.
		setLevel(getGame().level.getCompleteLevelString(oldFunction));

		getTextField().setCurString(getGame().level.getStartLevel());

		getGame().function = getGame().level.getStartLevel();
		getGame().emptyFunctionYValues();

		loadNewLevel(true);

		setSolved(false);

		currentEntity = null;
		setPositionButtonsAndMakeThemVisible();
	}

	private void setTextFieldsVisible(boolean bVisible, ApoEntity entity) {
		xField.setBVisible(bVisible);
		yField.setBVisible(bVisible);

		// The selected entity changes before the buttons are repositioned, because positioning
		// reads currentEntity.
		currentEntity = entity;
		setPositionButtonsAndMakeThemVisible();

		if (currentEntity != null) {
			// The fields are filled only when an entity is given; passing null leaves the old text
			// in hidden fields.
			xField.setCurString(BabyGraphPanel.round(currentEntity.getX(), 2));
			yField.setCurString(BabyGraphPanel.round(currentEntity.getY(), 2));
		}
	}

	private void setPositionButtonsAndMakeThemVisible() {
		// The baby never gets buttons 47-51; only goodies do.
		if (currentEntity == null || currentEntity instanceof ApoBaby) {
			for (int i = 47; i < 52; i++) {
				getGame().getButtons()[i].setBVisible(false);
			}
		} else {
			for (int i = 47; i < 52; i++) {
				getGame().getButtons()[i].setBVisible(true);
			}

			// Graph to screen: screen x = middleX + x·addX and screen y = (770 − middleY) −
			// y·addY, where addX and addY are pixels per graph unit. Example: a range of -10..10
			// gives addX = 24, so x 2.5 lands 60 px right of middleX.
			double middleY = 770.0 - getGame().getMiddleY();
			double middleX = getGame().getMiddleX();
			double addX = 480.0 / (getGame().curMaxX - getGame().curMinX);
			double addY = 770.0 / (getGame().curMaxY - getGame().curMinY);

			int x = (int) (middleX + ((currentEntity.getX() * addX)));
			int y = (int) (middleY - ((currentEntity.getY() * addY)));
			// Button 47 is centred horizontally above the entity with a 2 px gap.
			getGame().getButtons()[47]
					.setX(x - (getGame().getButtons()[47].getWidth() / 2.0f));
			getGame().getButtons()[47].setY(y - (currentEntity.getHeight() / 2.0f)
					- getGame().getButtons()[47].getHeight() - 2.0f);

			// Button 48 sits below the entity, left of centre by button 49's width plus 2 px;
			// button 49 starts 2 px right of centre.
			getGame().getButtons()[48]
					.setX(x - getGame().getButtons()[49].getWidth() - 2.0f);
			getGame().getButtons()[48].setY(y + (currentEntity.getHeight() / 2.0f) + 2.0f);

			getGame().getButtons()[49].setX(x + 2);
			getGame().getButtons()[49].setY(y + (currentEntity.getHeight() / 2.0f) + 2.0f);

			// extras
			BabyGraphLevel level = getGame().level;
			// Goodies are matched to currentEntity by exact float coordinates rather than
			// identity, so a goodie at identical coordinates counts as a match too.
			for (int i = 0; i < level.getGoodies().size(); i++) {
				GraphGoodie graphGoodie = level.getGoodies().get(i);
				if (graphGoodie.getX() == currentEntity.getX() && graphGoodie.getY() == currentEntity.getY()) {
					// A value below 0 together with a time of 0 or less means neither extra is
					// active, so buttons 50 and 51 are hidden. Otherwise 50 goes right and 51 left
					// of the entity, both centred vertically on it.
					if (graphGoodie.getValue() < 0 && graphGoodie.getTime() <= 0) {
						getGame().getButtons()[50].setBVisible(false);
						getGame().getButtons()[51].setBVisible(false);
					} else {
						getGame().getButtons()[50]
								.setX((x + (currentEntity.getWidth() / 2.0f)) + 1.0f);
						getGame().getButtons()[50]
								.setY(y - (getGame().getButtons()[50].getHeight()
										/ 2.0f));

						getGame().getButtons()[51]
								.setX((x - (currentEntity.getWidth() / 2.0f))
										- getGame().getButtons()[50].getWidth() - 1.0f);
						getGame().getButtons()[51]
								.setY(y - (getGame().getButtons()[50].getHeight()
										/ 2.0f));
					}
				}
			}
		}
	}

	@Override
	public void keyPressed(int keyCode, char keyCharacter) {
		super.keyPressed(keyCode, keyCharacter);
	}

	@Override
	public void keyButtonReleased(int keyCode, char keyCharacter) {
		// Escape always returns to the menu. While the main function field is selected, keys go to
		// the base class; otherwise keys with positive codes go to the coordinate fields.
		if (keyCode == KeyEvent.VK_ESCAPE) {
			getGame().setMenu();
		} else if (getTextField().isBSelect()) {
			super.keyButtonReleased(keyCode, keyCharacter);
		} else if (keyCode > 0) {
			addEditorKeyToTextfield(keyCode, keyCharacter);
		}
	}

	@Override
	public void mouseButtonFunction(String function) {
		// The on-screen keypad maps to key events: comma inserts '.', space is backspace, and '%'
		// and '\'' have the same numeric values as VK_LEFT and VK_RIGHT.
		if (function.equals(QUIT)) {
			getGame().setMenu();
		} else if (function.equals("0")) {
			addEditorKeyToTextfield(KeyEvent.VK_0, '0');
		} else if (function.equals("1")) {
			addEditorKeyToTextfield(KeyEvent.VK_1, '1');
		} else if (function.equals("2")) {
			addEditorKeyToTextfield(KeyEvent.VK_2, '2');
		} else if (function.equals("3")) {
			addEditorKeyToTextfield(KeyEvent.VK_3, '3');
		} else if (function.equals("4")) {
			addEditorKeyToTextfield(KeyEvent.VK_4, '4');
		} else if (function.equals("5")) {
			addEditorKeyToTextfield(KeyEvent.VK_5, '5');
		} else if (function.equals("6")) {
			addEditorKeyToTextfield(KeyEvent.VK_6, '6');
		} else if (function.equals("7")) {
			addEditorKeyToTextfield(KeyEvent.VK_7, '7');
		} else if (function.equals("8")) {
			addEditorKeyToTextfield(KeyEvent.VK_8, '8');
		} else if (function.equals("9")) {
			addEditorKeyToTextfield(KeyEvent.VK_9, '9');
		} else if (function.equals(",")) {
			addEditorKeyToTextfield(KeyEvent.VK_PERIOD, '.');
		} else if (function.equals(" ")) {
			addEditorKeyToTextfield(KeyEvent.VK_BACK_SPACE, '\b');
		} else if (function.equals("left")) {
			addEditorKeyToTextfield(KeyEvent.VK_LEFT, '%');
		} else if (function.equals("right")) {
			addEditorKeyToTextfield(KeyEvent.VK_RIGHT, '\'');
		} else if (function.equals(BABY)) {
			setCurSelection(SELECTION_BABY);
		} else if (function.equals(GOODIE_QUAD_ONE)) {
			setCurSelection(SELECTION_GOODIE_QUAD_ONE);
		} else if (function.equals(GOODIE_QUAD_TWO)) {
			setCurSelection(SELECTION_GOODIE_QUAD_TWO);
		} else if (function.equals(GOODIE_ROUND_ONE)) {
			setCurSelection(SELECTION_GOODIE_ROUND_ONE);
		} else if (function.equals(GOODIE_ROUND_TWO)) {
			setCurSelection(SELECTION_GOODIE_ROUND_TWO);
		} else if (function.equals(PLAY)) {
			// Stores the function for setFunctionToZero and snapshots the level into editorLevel
			// so init can restore it afterwards, then starts the game with the same level string.
			oldFunction = getGame().function;
			// this is where it gets saved!
			editorLevel = new BabyGraphLevel(this,
					getGame().level.getCompleteLevelString(getGame().function));

			getGame().setGame(false, true, -1,
					getGame().level.getCompleteLevelString(getGame().function));
		} else if (function.equals(UPLOAD)) {
			upload();
		} else if (function.equals(DELETE_ENTITY)) {
			// delete selected entity
			BabyGraphLevel level = getGame().level;
			// This branch and the extra branches below dereference currentEntity, so they require
			// a selected entity. Delete removes the first goodie at its coordinates, rebuilds the
			// level, clears the selection, regenerates and rechecks the play button.
			for (int i = 0; i < level.getGoodies().size(); i++) {
				GraphGoodie graphGoodie = level.getGoodies().get(i);
				if (graphGoodie.getX() == currentEntity.getX() && graphGoodie.getY() == currentEntity.getY()) {
					level.getGoodies().remove(i);
					setLevel(getGame().level.getCompleteLevelString(getGame().function));
					setTextFieldsVisible(false, null);
					loadNewLevel(false);
					setSolved(false);
					checkPlayButtonVisible();

					break;
				}
			}
			setSolved(false);
		} else if (function.equals(ORDER_EXTRA)) {
			BabyGraphLevel level = getGame().level;
			for (int i = 0; i < level.getGoodies().size(); i++) {
				GraphGoodie graphGoodie = level.getGoodies().get(i);
				if (graphGoodie.getX() == currentEntity.getX() && graphGoodie.getY() == currentEntity.getY()) {
					// The order extra switches between -1 (off) and 0. The fields are re-shown so
					// buttons 50 and 51 are repositioned, since their visibility depends on the
					// value.
					if (graphGoodie.getValue() <= -1) {
						graphGoodie.setValue(0);
					} else {
						graphGoodie.setValue(-1);
					}
					setLevel(getGame().level.getCompleteLevelString(getGame().function));
					setTextFieldsVisible(false, currentEntity);
					break;
				}
			}
			setSolved(false);
		} else if (function.equals(TIME_EXTRA)) {
			BabyGraphLevel level = getGame().level;
			for (int i = 0; i < level.getGoodies().size(); i++) {
				GraphGoodie graphGoodie = level.getGoodies().get(i);
				if (graphGoodie.getX() == currentEntity.getX() && graphGoodie.getY() == currentEntity.getY()) {
					// The time extra switches between -1 and 3000; any other time, for example
					// 4000 after additions, also goes back to -1.
					if (graphGoodie.getTime() == -1) {
						graphGoodie.setTime(3000);
					} else {
						graphGoodie.setTime(-1);
					}
					setLevel(getGame().level.getCompleteLevelString(getGame().function));
					setTextFieldsVisible(false, currentEntity);
					break;
				}
			}

			setSolved(false);
		} else if (function.equals(ADD_EXTRA)) {
			BabyGraphLevel level = getGame().level;
			for (int i = 0; i < level.getGoodies().size(); i++) {
				GraphGoodie graphGoodie = level.getGoodies().get(i);
				if (graphGoodie.getX() == currentEntity.getX() && graphGoodie.getY() == currentEntity.getY()) {
					// With a time extra active, the time rises by 1000 (3000 → 4000); otherwise
					// the value rises by 1 (2 → 3).
					if (graphGoodie.getTime() > 0) {
						graphGoodie.setTime(graphGoodie.getTime() + 1000);
					} else {
						graphGoodie.setValue(graphGoodie.getValue() + 1);
					}

					setLevel(getGame().level.getCompleteLevelString(getGame().function));
					break;
				}
			}

			setSolved(false);
		} else if (function.equals(REM_EXTRA)) {
			BabyGraphLevel level = getGame().level;
			for (int i = 0; i < level.getGoodies().size(); i++) {
				GraphGoodie graphGoodie = level.getGoodies().get(i);
				if (graphGoodie.getX() == currentEntity.getX() && graphGoodie.getY() == currentEntity.getY()) {
					// Time only drops while above 1000, so 3000 → 2000 → 1000 and then it stays;
					// the value never drops below 0.
					if (graphGoodie.getTime() > 0) {
						if (graphGoodie.getTime() > 1000) {
							graphGoodie.setTime(graphGoodie.getTime() - 1000);
						}
					} else {
						if (graphGoodie.getValue() > 0) {
							graphGoodie.setValue(graphGoodie.getValue() - 1);
						}
					}
					setLevel(getGame().level.getCompleteLevelString(getGame().function));
					break;
				}
			}

			setSolved(false);
		}
		// While the main function field is selected, the name is also forwarded to the base class
		// so keypad input reaches that field.
		if (getTextField().isBSelect()) {
			super.mouseButtonFunction(function);
		}
	}

	private void setCurSelection(int selection) {
		// Pressing the pending kind's button again cancels the placement; pressing a different
		// kind re-highlights through setButtonSelection.
		if (curSelection != selection) {
			curSelection = selection;
			setButtonSelection();
		} else {
			getGame().getButtons()[42 + selection].setBSelect(false);
			curSelection = NO_SELECTION;
		}
	}

	@Override
	public void setLevel(String levelString) {
		super.setLevel(levelString);

		// Keeps editorLevel pointing at the freshly parsed level so init restores the latest edit.
		editorLevel = getGame().level;
	}

	private void setButtonSelection() {
		// Clears highlights 42-51 and drops currentEntity, which hides buttons 47-51, then
		// highlights the pending kind and picks its preview image.
		for (int i = 42; i < 52; i++) {
			getGame().getButtons()[i].setBSelect(false);
		}

		currentEntity = null;
		setPositionButtonsAndMakeThemVisible();
		if (curSelection >= 0) {
			getGame().getButtons()[42 + curSelection].setBSelect(true);
			if (curSelection == SELECTION_BABY) {
				currentSelection = getGame().iBaby;
			} else if (curSelection == SELECTION_GOODIE_QUAD_ONE) {
				currentSelection = getGame().iGoodieQuadChocolate;
			} else if (curSelection == SELECTION_GOODIE_QUAD_TWO) {
				currentSelection = getGame().iGoodieQuadCookie;
			} else if (curSelection == SELECTION_GOODIE_ROUND_ONE) {
				currentSelection = getGame().iGoodieRoundCookie;
			} else if (curSelection == SELECTION_GOODIE_ROUND_TWO) {
				currentSelection = getGame().iGoodieRoundCookieTwo;
			}
		}
	}

	// solver
	/**
	 * Stores the given solution and marks the level as solved.
	 * 
	 * @param solution to set
	 */
	public void setSolution(BabyGraphSolutions solution) {
		// A null solution only hides button 53; editorSolution keeps its previous value.
		if (solution == null) {
			setSolved(false);
		} else {
			setSolved(true);
			this.editorSolution = solution;
		}
	}

	private void upload() {
		// Shows the message for 5000 while the thread works, and uploadString replaces this with
		// 2000 once a result arrives. Button 53 stays hidden until setSolution gets a new
		// solution.
		uploadTime = 1000 * 5;
		uploadString = "uploading ...";
		setSolved(false);

		// The upload runs on a new thread so checkAndAddSolutionUserlevel does not block the game
		// loop.
		Thread t = new Thread(new Runnable() {
			public void run() {
				uploadString();
			}
		});
		t.start();
	}

	public void uploadString() {
		// On success, user levels are reloaded and the solution is also passed to
		// checkAndAddSolution; either outcome shows its message for 2000.
		boolean bUpload = getGame().checkAndAddSolutionUserlevel(editorSolution);

		if (bUpload) {
			uploadString = "upload successfully";
			getGame().loadUserlevels();
			uploadTime = 1000 * 2;

			getGame().checkAndAddSolution(editorSolution);
		} else {
			uploadString = "upload failed";
			uploadTime = 1000 * 2;
		}
	}

	public void addEditorKeyToTextfield(int keyCode, char keyChar) {
		// Keys go to whichever coordinate field is selected, and the parsed value is applied after
		// every character.
		if (xField.isBSelect()) {
			xField.addCharacter(keyCode, keyChar);

			setNewCurStringToTextField(xField, true);
		} else if (yField.isBSelect()) {
			yField.addCharacter(keyCode, keyChar);
			setNewCurStringToTextField(yField, false);
		}

		setPositionButtonsAndMakeThemVisible();
	}

	private void checkPlayButtonVisible() {
		// Play button 41 is shown only when the level has at least one goodie.
		getGame().getButtons()[41].setBVisible(true);
		if (getGame().level.getGoodies().size() <= 0) {
			getGame().getButtons()[41].setBVisible(false);
		}
	}

	private void setNewCurStringToTextField(ApoNewTextfield textField, boolean bX) {
		if (currentEntity != null) {
			try {
				// An unparsable string such as "-" or "" marks the field incorrect and leaves the
				// entity unchanged.
				float f = Float.valueOf(textField.getCurString());
				f = Float.valueOf(BabyGraphPanel.round(f, 2));

				// The value is clamped to ±104.99 after rounding, so typing 150 places the entity
				// at 104.99.
				if (f < -max) {
					f = -max;
				} else if (f > max) {
					f = max;
				}

				if (bX) {
					currentEntity.setX(f);
					// Both the current and the start position are set.
					currentEntity.setStartX(f);
				} else {
					currentEntity.setY(f);
					currentEntity.setStartY(f);
				}

				textField.setCorrectString(true);

				loadNewLevel(false);
				setSolved(false);
			} catch (NumberFormatException ex) {
				textField.setCorrectString(false);
			}
		}
	}

	// -------------------------------------------------------------------------
	@Override
	public void mouseButtonReleased(int x, int y, boolean bRight) {
		// While the main function field is not selected, clicking a coordinate field selects it,
		// shows its keypad and deselects the other field; clicking away from a selected field
		// hides the keypad.
		super.mouseButtonReleased(x, y, bRight);

		bPressed = false;
		if (!getTextField().isBSelect()) {
			boolean bOldTextFieldRelease = xField.isBSelect();
			boolean bTextFieldRelease = xField.mouseReleased(x, y);

			if (bTextFieldRelease) {
				setSelectXFieldAndButtonVisible(true, xField);

				yField.setBSelect(false);
			} else if (bOldTextFieldRelease) {
				setSelectXFieldAndButtonVisible(false, xField);
			}

			bOldTextFieldRelease = yField.isBSelect();
			bTextFieldRelease = yField.mouseReleased(x, y);
			if (bTextFieldRelease) {
				setSelectXFieldAndButtonVisible(true, yField);
				xField.setBSelect(false);
			} else if (bOldTextFieldRelease && !xField.isBSelect()) {
				setSelectXFieldAndButtonVisible(false, yField);
			}

			// The pending placement uses the mouse position converted back to graph units, the
			// inverse of the transform above. Example: middleX 240 and addX 24 put mouse x 300 at
			// 2.5.
			if (curSelection != NO_SELECTION) {
				double middleY = 770.0 - getGame().getMiddleY();
				double middleX = getGame().getMiddleX();
				double addX = 480.0 / (getGame().curMaxX - getGame().curMinX);
				double addY = 770.0 / (getGame().curMaxY - getGame().curMinY);

				float newX = (float) ((getMouseX() - middleX) / addX);
				float newY = (float) ((-getMouseY() + middleY) / addY);

				if (curSelection == SELECTION_BABY) {
					getGame().level.getBaby().setX(newX);
					getGame().level.getBaby().setY(newY);
				} else if (curSelection == SELECTION_GOODIE_QUAD_ONE) {
					// The baby is only moved, while goodies are added as new objects with kind
					// numbers 0-3; only the round kinds pass true.
					getGame().level.addGoodie(
							new GraphGoodie(getGame().iGoodieQuadChocolate, 0, newX, newY, -1, -1, false));
				} else if (curSelection == SELECTION_GOODIE_QUAD_TWO) {
					getGame().level
							.addGoodie(new GraphGoodie(getGame().iGoodieQuadCookie, 1, newX, newY, -1, -1, false));
				} else if (curSelection == SELECTION_GOODIE_ROUND_ONE) {
					getGame().level
							.addGoodie(new GraphGoodie(getGame().iGoodieRoundCookie, 2, newX, newY, -1, -1, true));
				} else if (curSelection == SELECTION_GOODIE_ROUND_TWO) {
					getGame().level
							.addGoodie(new GraphGoodie(getGame().iGoodieRoundCookieTwo, 3, newX, newY, -1, -1, true));
				}

				// Rebuilds and regenerates the level, then ends placement mode after a single
				// placement.
				setLevel(getGame().level.getCompleteLevelString(getGame().function));
				loadNewLevel(false);
				curSelection = NO_SELECTION;
				setButtonSelection();
				checkPlayButtonVisible();
				setSolved(false);
			} else if (!xField.isBSelect() && !yField.isBSelect()) {
				difX = 0.0f;
				difY = 0.0f;

				double middleY = 770.0 - getGame().getMiddleY();
				double middleX = getGame().getMiddleX();
				double addX = 480.0 / (getGame().curMaxX - getGame().curMinX);
				double addY = 770.0 / (getGame().curMaxY - getGame().curMinY);
				int width, height, goodieX, goodieY;
				Rectangle2D.Float rec;

				// Baby
				boolean bSelected = false;
				ApoBaby entity = getGame().level.getBaby();

				width = (int) entity.getWidth();
				height = (int) entity.getHeight();
				// The hit rectangle is centred on the entity's screen position; width / 2 uses
				// integer division.
				goodieX = (int) ((middleX + (entity.getX() * addX)) - width / 2);
				goodieY = (int) ((middleY - (entity.getY() * addY)) - height / 2);
				rec = new Rectangle2D.Float(goodieX, goodieY, width, height);

				if (entity.isBSelect()) {
					if (!rec.contains(x, y)) {
						entity.setBSelect(false);

						setTextFieldsVisible(false, null);
					} else {
						bSelected = true;

						setTextFieldsVisible(true, entity);
					}
				}

				// Goodies
				for (GraphGoodie goodie : getGame().level.getGoodies()) {
					if (goodie.isBSelect()) {
						width = (int) goodie.getWidth();
						height = (int) goodie.getHeight();
						goodieX = (int) ((middleX + (goodie.getX() * addX)) - width / 2);
						goodieY = (int) ((middleY - (goodie.getY() * addY)) - height / 2);
						rec = new Rectangle2D.Float(goodieX, goodieY, width, height);

						if (!rec.contains(x, y)) {
							goodie.setBSelect(false);

							setTextFieldsVisible(false, null);
						} else {
							bSelected = true;

							setTextFieldsVisible(true, goodie);
						}
					}
				}

				// When nothing stays selected, the fields are hidden and the level is regenerated.
				if (!bSelected) {
					setTextFieldsVisible(false, null);
					loadNewLevel(false);
				}
			}
		} else {
			xField.setBSelect(false);
			yField.setBSelect(false);
		}
	}

	/**
	 * Buttons 8-23 follow the selection state, except 20 and 21, which stay hidden.
	 */
	private void setSelectXFieldAndButtonVisible(boolean bSelect, ApoEntity entity) {
		entity.setBSelect(bSelect);
		for (int i = 8; i < 24; i++) {
			getGame().getButtons()[i].setBVisible(bSelect);
		}
		getGame().getButtons()[20].setBVisible(false);
		getGame().getButtons()[21].setBVisible(false);
	}

	@Override
	public boolean mouseMoved(int x, int y) {
		super.mouseMoved(x, y);

		xField.getMove(x, y);
		yField.getMove(x, y);

		return false;
	}

	@Override
	public boolean mouseDragged(int x, int y, boolean bRight) {
		// Dragging only moves entities after a press has set a nonzero grab offset.
		if (difX != 0.0f || difY != 0.0f) {
			pressedEntityCheck(x, y, false);
		}

		return false;
	}

	@Override
	public boolean mousePressed(int x, int y, boolean bRight) {
		super.mousePressed(x, y, bRight);

		xField.mousePressed(x, y);
		yField.mousePressed(x, y);

		// Entity hit-testing on press happens only when nothing is pending and neither field was
		// pressed.
		if (curSelection == NO_SELECTION && !xField.isBPressed() && !yField.isBPressed()) {
			pressedEntityCheck(x, y, true);
		}

		return false;
	}

	/**
	 * @param bPressed false == dragged
	 */
	private void pressedEntityCheck(int x, int y, boolean bPressed) {
		// A fresh press, with the flag false, first deselects everything; a second press before
		// release returns at once. Drags pass false and always continue. mouseButtonReleased
		// clears the flag.
		if (bPressed && !this.bPressed) {
			resetPressedEntity();
		} else if (bPressed && this.bPressed) {
			return;
		}

		double middleY = 770.0 - getGame().getMiddleY();
		double middleX = getGame().getMiddleX();
		double addX = 480.0 / (getGame().curMaxX - getGame().curMinX);
		double addY = 770.0 / (getGame().curMaxY - getGame().curMinY);
		int width, height, goodieX, goodieY;
		Rectangle2D.Float rec;

		float newX = (float) ((x - middleX) / addX);
		float newY = (float) ((-y + middleY) / addY);

		// Baby
		ApoEntity entity = getGame().level.getBaby();

		width = (int) entity.getWidth();
		height = (int) entity.getHeight();
		goodieX = (int) ((middleX + (entity.getX() * addX)) - width / 2);
		goodieY = (int) ((middleY - (entity.getY() * addY)) - height / 2);
		rec = new Rectangle2D.Float(goodieX, goodieY, width, height);

		// A selected entity follows the pointer. An unselected entity under the pointer becomes
		// selected only on the first press, since the flag stays true during drags; overlapping
		// entities can all be selected at once.
		if (entity.isBSelect()) {
			moveSelectedEntity(newX, newY, entity);
		} else if (rec.contains(x, y) && !this.bPressed) {
			if (!entity.isBSelect()) {
				setEntitySelected(newX, newY, entity);
			}
		} else {
			entity.setBSelect(false);
		}

		// Goodies
		for (GraphGoodie goodie : getGame().level.getGoodies()) {
			width = (int) goodie.getWidth();
			height = (int) goodie.getHeight();
			goodieX = (int) ((middleX + (goodie.getX() * addX)) - width / 2);
			goodieY = (int) ((middleY - (goodie.getY() * addY)) - height / 2);
			rec = new Rectangle2D.Float(goodieX, goodieY, width, height);

			if (goodie.isBSelect()) {
				moveSelectedEntity(newX, newY, goodie);
			} else {
				if (rec.contains(x, y) && !this.bPressed) {
					if (!goodie.isBSelect()) {
						setEntitySelected(newX, newY, goodie);
					}
				} else {
					goodie.setBSelect(false);
				}
			}
		}

		// Set after the pass so a drag cannot select new entities until release.
		this.bPressed = true;
	}

	private void resetPressedEntity() {
		// Baby
		getGame().level.getBaby().setBSelect(false);

		// Goodies
		for (GraphGoodie goodie : getGame().level.getGoodies()) {
			// The baby and every goodie are deselected.
			goodie.setBSelect(false);
		}
	}

	public void setSolved(boolean bSolved) {
		getGame().getButtons()[53].setBVisible(bSolved);
	}

	/**
	 * Moves the entity to pointer plus offset and clamps each axis to ±104.99. It then copies the
	 * position into the start position, refreshes the fields, regenerates and hides button 53.
	 */
	private void moveSelectedEntity(float newX, float newY, ApoEntity entity) {
		entity.setX(newX + difX);
		entity.setY(newY + difY);

		if (entity.getX() > max) {
			entity.setX(max);
		} else if (entity.getX() < -max) {
			entity.setX(-max);
		}
		if (entity.getY() > max) {
			entity.setY(max);
		} else if (entity.getY() < -max) {
			entity.setY(-max);
		}
		entity.setStartX(entity.getX());
		entity.setStartY(entity.getY());

		setTextFieldsVisible(true, entity);
		loadNewLevel(false);
		setSolved(false);
	}

	private void setEntitySelected(float newX, float newY, ApoEntity entity) {
		entity.setBSelect(true);

		// Example: entity x 3.0 grabbed at pointer x 2.5 gives difX 0.5, so dragging the pointer
		// to 4.0 puts the entity at 4.5.
		difX = entity.getX() - newX;
		difY = entity.getY() - newY;

		setTextFieldsVisible(true, entity);
	}

	private void loadNewLevel(boolean bNewFunctionY) {
		// Only setFunctionToZero passes true here.
		getGame().newFunction(bNewFunctionY, true);
	}

	// --------------------------------------------------------------------------------------------------
	@Override
	public void think(int delta) {
		// The countdown stops once it falls below zero, and render then stops drawing the message.
		if (uploadTime >= 0) {
			uploadTime -= delta;
		}
	}

	@Override
	public void render(Graphics2D g) {
		super.renderGame(g);

		// text fields
		if (xField.isBVisible()) {
			xField.render(g);
			yField.render(g);

			renderYStart(g, 0, "x = ");
			renderYStart(g, 195, "y = ");
		}

		if (uploadTime >= 0) {
			String s = uploadString;

			int w = g.getFontMetrics().stringWidth(s);
			g.setColor(Color.WHITE);
			// The message box is centred on x 240, padded 5 px on each side, and spans y 710 to
			// 740.
			g.fillRect(240 - (w / 2) - 5, 710, w
					+ 10, 30);

			g.setColor(Color.BLACK);
			g.drawRect(240 - (w / 2) - 5, 710, w
					+ 10, 30);
			g.setFont(BabyGraphConstants.ORIGINAL_FONT.deriveFont(12f).deriveFont(Font.BOLD));
			g.drawString(s, 240 - (w / 2), 730);
		}

		if (curSelection != NO_SELECTION) {
			Composite composite = g.getComposite();
			// The preview is drawn at half opacity centred on the mouse, and the previous
			// composite is restored afterwards.
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));

			g.drawImage(currentSelection, getMouseX() - currentSelection.getWidth() / 2,
					getMouseY() - currentSelection.getHeight() / 2, null);

			g.setComposite(composite);
		}
	}

	private void renderYStart(Graphics2D g, int x, String s) {
		// Draws a 30 px white box with a black border at y 740 and the label inside it.
		g.setColor(Color.WHITE);
		g.fillRect(x, 740, 30, 30);
		g.setColor(Color.BLACK);
		g.drawRect(x, 740, 30, 30);

		g.setFont(BabyGraphConstants.ORIGINAL_FONT.deriveFont(12f).deriveFont(Font.BOLD));
		g.drawString(s, x + 4, 760);
	}
}

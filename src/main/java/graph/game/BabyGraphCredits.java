/*
 * Runs the credits screen. `init` resets the level and asks the game for a fresh function so a
 * graph scene shows behind the text. `render` draws that scene, then a white strip along the
 * bottom and the centred credit lines. Releasing Escape or triggering the `QUIT` button function
 * returns to the menu.
 */
package graph.game;

import graph.BabyGraphConstants;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;

public class BabyGraphCredits extends BabyGraphModel
{

   /**
    * Button function name that `mouseButtonFunction` compares against to leave the credits.
    */
   public static final String QUIT = "menu";

   public BabyGraphCredits(BabyGraphPanel game)
   {
      super(game);
   }

   public void init()
   {
      // Resets the level's entities and clears the sampled y values before a new function is
      // built, so the scene starts clean.
      getGame().level.init();
      getGame().functionYValues.clear();
      getGame().newFunction(true, true);
   }

   public void keyPressed(int keyCode, char keyCharacter)
   {
   }

   public void keyButtonReleased(int keyCode, char keyCharacter)
   {
      if (keyCode == KeyEvent.VK_ESCAPE) {
         getGame().setMenu();
      }
   }

   public void mouseButtonFunction(String function)
   {
      if (function.equals(QUIT)) {
         getGame().setMenu();
      }
   }

   public void mouseButtonReleased(int x, int y, boolean bRight)
   {
   }

   public boolean mouseMoved(int x, int y)
   {
      return false;
   }

   public boolean mousePressed(int x, int y, boolean bRight)
   {
      return false;
   }

   public void think(int delta)
   {
   }

   @Override
   public void render(Graphics2D g)
   {
      double middleY = 770.0 - getGame().getMiddleY();
      double middleX = getGame().getMiddleX();
      // Pixels per graph unit across the 480-pixel-wide, 770-pixel-tall area, e.g. curMinX -10 and
      // curMaxX 10 give addX = 480 / 20 = 24.
      double addX = 480.0 / (getGame().curMaxX - getGame().curMinX);
      double addY = 770.0 / (getGame().curMaxY - getGame().curMinY);
      getGame().renderBackground(g, middleY, middleX, addX, addY);
      getGame().renderPolygon(g);
      getGame().level.render(g, middleX, middleY, addX, addY);
      g.setColor(Color.WHITE);
      g.fillRect(0, 769, 480, 31);
      g.setColor(Color.BLACK);
      g.setFont(BabyGraphConstants.FONT_LEVELCHOOSER);

      String s = "=== Credits ===";
      int w = g.getFontMetrics().stringWidth(s);
      // Centred on x = 240, half the 480-pixel width.
      g.drawString(s, 240 - w/2, 40);

      // Credits
      g.setFont(BabyGraphConstants.FONT_STATISTICS);
      for (int i=0;i<BabyGraphConstants.CREDITS.length;i++) {
         s = BabyGraphConstants.CREDITS[i];
         w = g.getFontMetrics().stringWidth(s);
         // Lines start at y = 80 and are spaced 30 pixels apart, so the third line sits at y =
         // 140.
         g.drawString(s, 240 - w/2, 80 + 30*i);
      }
   }

}

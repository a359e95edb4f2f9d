/*
 * Builds a level from a semicolon-separated key:value string and simulates it. The level holds one
 * baby and a list of goodies that fall onto, bounce on and slide along a function. The function is
 * given as sampled y values, where sample index = (x + 105) * 10, so one sample is 0.1 units.
 * `init` resets all entity state, and `think` is meant to run once per frame: it moves entities
 * through `moveEntity`, `setYForEntity` and `checkXVec`, updates which goodie value must be
 * visited next, and marks goodies visited or out of order. `render` maps graph units to pixels
 * with the given centre and scale.
 */
package graph.game;

import graph.BabyGraphConstants;
import graph.entity.ApoBaby;
import graph.entity.ApoEntity;
import graph.entity.GraphGoodie;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class BabyGraphLevel
{
   /**
    * Half-width of the playfield in graph units, which is also the offset that turns x into a
    * sample index.
    */
   private static final int BORDER = 105;
   private ApoBaby baby;
   private ArrayList<GraphGoodie> goodies;
   private String solution;
   private String startLevel="0";
   /**
    * Lowest value among goodies not yet visited; a goodie touched with a higher value sets
    * `bWrongOrder`.
    */
   private int curValueToVisit = 0;
   private boolean bWrongOrder = false;
   private String levelString;

   /**
    * Keys are matched with `startsWith`, and only the text after the first colon is used. A goodie
    * reads type,x,y and optionally value,time,moveable, e.g. "goodie:1,3.5,-2,0,2000,1" is type 1
    * at (3.5,-2) with value 0, time 2000 and moveable. Missing fields stay -1 or false, and types
    * other than 0 to 3 are ignored.
    */
   public BabyGraphLevel(BabyGraphModel game, String levelString)
   {
      this.levelString = levelString;

      goodies = new ArrayList<GraphGoodie>();
      solution = "";

      for (String curKeyValue : levelString.split(";"))
      {

         if (curKeyValue.startsWith("solution")) {
            String[] keyValue = curKeyValue.split(":");
            if (keyValue.length>1) {
               solution = keyValue[1];
            }
         } else if (curKeyValue.startsWith("level")) {
            String[] keyValue = curKeyValue.split(":");
            if (keyValue.length>1) {
               startLevel = keyValue[1];
            }
         } else if (curKeyValue.startsWith("baby")) {
            String[] keyValue = curKeyValue.split(":");
            String babyPosition = keyValue[1];
            String[] babyPositions = babyPosition.split(",");
            float babyStartX = Float.valueOf(babyPositions[0]);
            float babyStartY = Float.valueOf(babyPositions[1]);
            baby = new ApoBaby(game.getGame().iBaby, babyStartX, babyStartY, 18, 18);
         } else if (curKeyValue.startsWith("goodie")) {
            String[] keyValue = curKeyValue.split(":");
            String goodieInfo = keyValue[1];
            String[] goodieValues = goodieInfo.split(",");
            int type = Integer.valueOf(goodieValues[0]);
            float positionX = Float.valueOf(goodieValues[1]);
            float positionY = Float.valueOf(goodieValues[2]);
            int value = -1;
            if (goodieValues.length>3)
               value = Integer.valueOf(goodieValues[3]);
            int time = -1;
            if (goodieValues.length>4)
               time = Integer.valueOf(goodieValues[4]);

            boolean moveable = false;
            if (goodieValues.length>5) {
               int moveInt = Integer.valueOf(goodieValues[5]);
               if (moveInt > 0) {
                  moveable = true;
               }
            }
            if (type == 0)
            {
               goodies.add(new GraphGoodie(game.getGame().iGoodieQuadChocolate, type, positionX, positionY, value, time, moveable));
            } else if (type == 1)
            {
               goodies.add(new GraphGoodie(game.getGame().iGoodieQuadCookie, type, positionX, positionY, value, time, moveable));
            } else if (type == 2)
               goodies.add(new GraphGoodie(game.getGame().iGoodieRoundCookie, type, positionX, positionY, value, time, moveable));
            else if (type == 3)
               goodies.add(new GraphGoodie(game.getGame().iGoodieRoundCookieTwo, type, positionX, positionY, value, time, moveable));
         }
      }
      
   }

   /**
    * Writes the level back in the format the constructor reads, with the given function as the
    * level. Moveable is written as 1 or -1, which the constructor's moveInt > 0 test reads back
    * correctly. The solution is not included.
    */
   public String getCompleteLevelString(String function)
   {
      String s = "";
      s += "level:"+function+";";
      s += "baby:"+baby.getX()+","+baby.getY()+";";
      
      for (GraphGoodie goodie : goodies) {
         int moveable = -1;
         if (goodie.isMoveable())
            moveable = 1;
         s += "goodie:"+goodie.getType()+","+goodie.getX()+","+goodie.getY()+","+goodie.getValue()+","+goodie.getTime()+","+moveable+";";
      }

      return s;
   }
   
   public String getSolution()
   {
      return solution;
   }

   public void init()
   {
      baby.init();
      for (int i = 0; i < goodies.size(); i++)
      {
         goodies.get(i).init();
      }
      // Visiting order and the wrong-order flag are reset together with the entities, so a replay
      // starts again from the lowest value.
      curValueToVisit = 0;
      bWrongOrder = false;
   }

   public void addGoodie(GraphGoodie goodie)
   {
      goodies.add(goodie);
   }

   /**
    * Checks whether an entity in column x sits more than 0.01 below the function value y, and
    * returns a message when one does or an empty string otherwise. The baby is checked first and
    * returns early, before the goodie flags are cleared. Only moveable goodies count as caught.
    */
   public String isThatYOkForTheEntities(int x, double y)
   {
      baby.setbInFunction(false);
      if ((int) baby.getX() == x) {
         if (baby.getY() < y-0.01f) {
            baby.setbInFunction(true);
            return "The baby is caught in the function";
         }
      }
      for (GraphGoodie entity : goodies)   {
         entity.setbInFunction(false);
      }
      for (GraphGoodie entity : goodies)   {
         if ((int) entity.getX() == x) {
            if (entity.getY() < y-0.01f) {
               if (entity.isMoveable()) {
                  entity.setbInFunction(true);
                  return "A goodie is caught in the function";
               }
            }
         }
      }
      return "";
   }

   public String getLevelString() {
      return levelString;
   }

   public String getStartLevel()
   {
      return startLevel;
   }

   public void setStartLevel(String startLevel)
   {
      this.startLevel = startLevel;
      // Replaces the stored level string with just the start level, so `getLevelString` returns
      // the function text afterwards.
      levelString = this.startLevel;
   }

   public boolean isLevelSolved()
   {
      // Goodies with no value still have to be visited; an empty list counts as solved.
      for (GraphGoodie goodie : goodies)
         if (!goodie.isVisited())
            return false;
      return true;
   }

   public boolean isWrongOrder()
   {
      return bWrongOrder;
   }

   public boolean isSomethingOutsideBorder()
   {
      if (isEntityOutsideBorder(baby))
         return true;
      for (GraphGoodie goodie : goodies)
         if (isEntityOutsideBorder(goodie))
            return true;
      return false;
   }

   private boolean isEntityOutsideBorder(ApoEntity entity)
   {
      // Outside means beyond ±105 on either axis, matching the sampled range of the function.
      if (entity.getX() < -BORDER || entity.getX() > BORDER || entity.getY() < -BORDER
            || entity.getY() > BORDER)
         return true;
      return false;
   }

   public ApoBaby getBaby()
   {
      return baby;
   }

   public ArrayList<GraphGoodie> getGoodies()
   {
      return goodies;
   }

   public void think(int delta, ArrayList<Double> functionYValues,  double addX)
   {
      // Moves entities first, so the overlap tests below use this frame's positions.
      moveEntity(delta, functionYValues, baby, addX);
      for (GraphGoodie goodie : goodies)
         if (goodie.isMoveable())
            moveEntity(delta, functionYValues, goodie, addX);

      // Lowest value among the goodies not visited yet
      int minCurValueToVisit = 1000;
      for (GraphGoodie goodie : goodies)
      {
         if (goodie.getValue() >= 0 && !goodie.isVisited() && goodie.getValue() < minCurValueToVisit)
         {
            minCurValueToVisit = goodie.getValue();
         }
      }
      // 1000 acts as a sentinel; if no valued goodie is left unvisited, `curValueToVisit` keeps
      // its previous value.
      if (minCurValueToVisit < 1000)
         curValueToVisit = minCurValueToVisit;

      for (GraphGoodie goodie : goodies)
      {
         if (!goodie.isVisited())
         {
            final float width = 1.5f;
            // Baby and goodie are both treated as 1.5-unit squares centred on their positions, so
            // they overlap when they are within 1.5 units on both axes.
            Rectangle2D.Float rec = new Rectangle2D.Float(baby.getX() - width / 2,  baby.getY() - width / 2, width, width);
            if (rec.intersects(goodie.getX() - width / 2, goodie.getY() - width / 2, width, width))
            {
               // With values 0, 1 and 2 unvisited, `curValueToVisit` is 0, so touching the goodie
               // with value 2 first sets the flag. The flag stays set until `init`.
               if (goodie.getValue() > curValueToVisit)
               {
                  bWrongOrder = true;
               }
               // Contact time accumulates only while touching; moving away resets it below, so a
               // timed goodie needs uninterrupted contact.
               if (goodie.addTimeAndIsToSetVisitedTrue(delta)) {
                  goodie.setVisited(true);
               }
            } else {
               goodie.resetTime();
            }
         }
      }
   }

   public void moveEntity(int delta, ArrayList<Double> functionYValues, ApoEntity entity, double addX)
   {
      // Converts x to a sample index, e.g. x = 0 gives (0 + 105) * 10 = 1050. The three
      // neighbouring samples are tested so a thin spike of the function still counts.
      int x = (int) ((entity.getX() - (- BORDER))* 10);
      boolean leftYValue = isLower(x-1, entity.getY(), functionYValues);
      boolean middleYValue = isLower(x, entity.getY(), functionYValues);
      boolean rightYValue = isLower(x+1, entity.getY(), functionYValues);

      // The same tests 0.001 lower tell "resting on the function" apart from "floating above it".
      boolean leftYValueDown = isLower(x-1, entity.getY()-0.001f, functionYValues);
      boolean middleYValueDown = isLower(x, entity.getY()-0.001f, functionYValues);
      boolean rightYValueDown = isLower(x+1, entity.getY()-0.001f, functionYValues);

      // Entity is not moving vertically
      if (entity.getVecY() == 0) {
         // not below the function: start falling unless it rests right on it
         if (!leftYValue
               && !middleYValue
               && !rightYValue)
         {
            if (!leftYValueDown
                  && !middleYValueDown
                  && !rightYValueDown)  {
               // A tiny negative speed starts falling; later calls add gravity in the moving
               // branch.
               entity.setVecY(-0.001f);
            } else  {
               checkXVec(functionYValues, entity);
               entity.setbLastOnGround(true);
            }
         }
         // below the function: set the entity onto the function
         if (leftYValue
               || middleYValue
               || rightYValue)
         {
            // The entity is below the function, so it is lifted onto it and the slope decides its
            // horizontal speed.
            setYForEntity(functionYValues, entity, x, addX);
            checkXVec(functionYValues, entity);
            entity.setbLastOnGround(true);
         }
      } else {
         // Entity is moving vertically
         if (leftYValue
               || middleYValue
               || rightYValue)
         {
            setYForEntity(functionYValues, entity, x, addX);


            // Bounces upward with 20% of the impact speed, e.g. -0.5 becomes 0.1. Bounces under
            // 0.01 stop, and any horizontal speed cancels the bounce so the entity slides instead.
            entity.setVecY(Math.abs(entity.getVecY() * 0.2f));
            if (entity.getVecY() < 0.01f)
               entity.setVecY(0f);
            checkXVec(functionYValues, entity);
            if (entity.getVecX() != 0)
               entity.setVecY(0);
            entity.setbLastOnGround(true);
         }
         else if (!leftYValue
               && !middleYValue
               && !rightYValue)  {
            // Free fall adds 0.003 downward per call, not scaled by delta, until the speed reaches
            // -1.5.
            entity.setY(entity.getY()+entity.getVecY());
            if (entity.getVecY() > -1.5f)
               entity.setVecY(entity.getVecY() - 0.003f);
         }

      }

      if (entity.getVecX() != 0)
      {
         final float oldVecX = entity.getVecX();
         entity.setX(entity.getX()+entity.getVecX());
         if (x >=0) {
            // Compares against the sample at the index taken before this move.
            double curY = functionYValues.get(x);
            if (entity.getY() > curY)
            {
               float oldY = entity.getY();
               // When the gap to the function plus the speed exceeds 0.5, horizontal speed is
               // clamped to ±0.1 so the entity does not fly off.
               if (Math.abs(oldY - curY) + Math.abs(entity.getVecX()) > 0.5)
               {
                  if (entity.getVecX() < -0.1f)
                     entity.setVecX(-0.1f);
                  else if (entity.getVecX() > 0.1f)
                     entity.setVecX(0.1f);

               }
               // Within 1 unit above the function the entity is snapped down, so it follows
               // downhill slopes; further up it starts falling.
               if (entity.getY() - curY < 1) {
                  entity.setVecY(0);
                  entity.setY((float) curY);
               } else {
                  if (entity.getVecY() == 0)
                     entity.setVecY(-0.001f);
               }
            }
         }
         // Per-call friction, e.g. 0.1 becomes 0.099995. The sign test afterwards zeroes the speed
         // if it reaches or crosses zero.
         entity.setVecX(entity.getVecX()*0.99995f);
         if ((oldVecX < 0 && entity.getVecX() >= 0)
               || (oldVecX > 0 && entity.getVecX() <= 0))
         {
            entity.setVecX(0f);
         }
      }
   }

   private void setYForEntity(ArrayList<Double> functionYValues, ApoEntity entity, int x, double addX)
   {
      double d = functionYValues.get(x);
      // A function more than 1 unit above the entity while it moves sideways is treated as a wall.
      if (d - entity.getY() > 1 && entity.getVecX() != 0) {
         // invert the horizontal vector and look left and right for a nearby point of the function
         if (entity.getLastX() < entity.getX() && entity.getVecX() > 0) {
            entity.setVecX(-entity.getVecX() * 0.8f);
         } else if (entity.getLastX() > entity.getX() && entity.getVecX() < 0) {
            entity.setVecX(-entity.getVecX() * 0.8f);
         }

         int add = 1;
         float mult = -1;
         double left, right;
         left = right = d;
         // x - add and x + add stay inside the list, and the search stops after 199 samples.
         while (left - entity.getY() > 1 && right - entity.getY() > 1 && add < 200
               && x - add >= 0 && x + add < functionYValues.size()) {
            left = functionYValues.get(x - add);
            right = functionYValues.get(x + add);
            add += 1;
         }
         // The nearer of the two found heights wins, and x is nudged toward it. `add` ends one
         // past the last offset read; with add = 5 and addX = 24 the shift is 5 / 240 ≈ 0.021
         // units.
         d = left;
         if (Math.abs(left - entity.getY()) > Math.abs(right - entity.getY())) {
            mult = 1;
            d = right;
         }
         entity.setX(entity.getX() + mult * (float) (add/(addX*10)));
      }
      // The extra 0.0001 places the entity just above the sample, so `isLower` is false on the
      // next call.
      entity.setY((float) d + 0.0001f);
   }

   private void checkXVec(ArrayList<Double> functionYValues, ApoEntity entity)
   {
      // Samples two steps (0.2 units) either side. Too close to either end of the list, the speed
      // is left unchanged.
      final int curX = (int) ((entity.getX() - (- BORDER))* 10);
      if (curX - 2 < 0)
         return;
      if (curX + 2 >= functionYValues.size())
         return;
      double leftEntityY = functionYValues.get(curX - 2);
      double middleEntityY = functionYValues.get(curX);
      double rightEntityY = functionYValues.get(curX + 2);

      // only on a slope the entity gets accelerated along the function
      if ((leftEntityY <= middleEntityY && middleEntityY < rightEntityY)
            || (leftEntityY >= middleEntityY && middleEntityY > rightEntityY)) {
         // Pushes toward the lower side, e.g. left 1.0 and right 0.8 give +0.00015, which moves
         // the entity right.
         float newVec = (float) ((leftEntityY - rightEntityY) * 0.00075f);
         // Slopes giving less than 0.000002 change nothing and keep the ground flag as it is.
         if (Math.abs(newVec) < 0.000002f) {
            entity.setVecX(entity.getVecX());
            return;
         }
         else if (Math.abs(newVec) < 0.000015f) {
            if (newVec < 0)  {
               newVec = -0.000015f;
            }
            else
               newVec = 0.000015f;
         }
         else if (Math.abs(newVec) > 0.01f) {
            if (newVec < 0)
               newVec = -0.01f;
            else
               newVec = 0.01f;
         }
         // When the slope opposes the current motion, very slow movement stops outright; otherwise
         // the braking is tripled.
         if (entity.getVecX() > 0 && newVec < 0
               || entity.getVecX() < 0 && newVec > 0) {
            if (entity.getVecX() > 0)
               if (entity.getVecX() < 0.005f && newVec > -0.001f) {
                  entity.setVecX(0);
                  newVec = 0;
               } else if (entity.getVecX() + newVec < 0
                     && Math.abs(entity.getVecX()) < 0.001f) {
                  entity.setVecX(0);
                  newVec = 0;
               }
            if (entity.getVecX() < 0)
               if (entity.getVecX() > -0.005f && newVec < 0.001f) {
                  entity.setVecX(0);
                  newVec = 0;
               } else if (entity.getVecX() + newVec > 0
                     && Math.abs(entity.getVecX()) < 0.001f) {
                  entity.setVecX(0);
                  newVec = 0;
               }
            newVec *= 3;
         }
         entity.setVecX(entity.getVecX() + newVec);
         // Total horizontal speed is capped at ±0.25 units per call.
         if (Math.abs(entity.getVecX()) > 0.25f) {
            if (entity.getVecX() < 0)
               entity.setVecX(-0.25f);
            else
               entity.setVecX(0.25f);
         }
         entity.setbLastOnGround(false);
      } else {
         // Off a slope, speeds under 0.001 are zeroed so entities come to rest.
         if (Math.abs(entity.getVecX()) < 0.001) {
            entity.setVecX(0);
         }
      }
   }

   private boolean isLower(int x, double y, ArrayList<Double> functionYValues)
   {
      // Indices outside the samples count as "not below", so entities past the ends never land.
      if (functionYValues.size() <= x)
         return false;
      if (x<0)
         return false;
      if (y < functionYValues.get(x))
         return true;
      return false;
   }

   public void render(Graphics2D g, double middleX, double middleY, double addX, double addY)
   {
      // Passing -1 as the mouse position turns off the hover coordinate labels.
      render(g, middleX, middleY, addX, addY, -1, -1);
   }

   public void render(Graphics2D g, double middleX, double middleY, double addX, double addY, double mouseX, double mouseY)
   {
      for (GraphGoodie goodie : goodies)
      {
         if (goodie.isBVisible())
         {
            int width = (int) goodie.getWidth();
            int height = (int) goodie.getHeight();

            // shrink the goodies when zoomed out
            if (addY < 13 || addX < 13) {
               double percentageWidth = addX / 13;
               if (percentageWidth < 0.5)
                  percentageWidth = 0.5;
               width = (int) (percentageWidth * width);
               height = (int) (percentageWidth * height);
            }

            int x = (int) (middleX + goodie.getX() * addX - width/2);
            // Screen y grows downward, so the graph y is subtracted from the centre.
            int y = (int) (middleY - goodie.getY() * addY - height/2);

            g.drawImage(goodie.getIBackground(), x, y,
                  x + width, y + height, 0, 0, goodie.getIBackground().getWidth(), goodie.getIBackground().getHeight(), null);

            if (goodie.getValue() >= 0 || goodie.getTime() > 0)
            {
               g.setFont(BabyGraphConstants.FONT_STATISTICS);
               if (addY < 8 || addX < 8) {
                  g.setFont(BabyGraphConstants.fontVerySmall);
               }
               // Value 0 shows as "A", 1 as "B", and so on.
               char character = (char) (65 + goodie.getValue());
               String s = String.valueOf(character);
               // Remaining whole seconds rounded up, e.g. time 2000 and curTime 500 give 1499 /
               // 1000 + 1 = 2.
               int timeTemp = (goodie.getTime() - goodie.getCurTime()-1)/1000 + 1;
               if (goodie.getTime() > 0)
               {
                  s = String.valueOf(timeTemp);
               }
               if (goodie.getValue() >= 0 && goodie.getTime() > 0) {
                  g.setFont(BabyGraphConstants.fontVerySmall);
                  s = String.valueOf(character) + " " + String.valueOf(timeTemp);
               }
               g.setColor(new Color(0,0,0, 64));
               g.fillRect(x+3, y+3, width-6, height-6);
               int w = g.getFontMetrics().stringWidth(s);
               g.setColor(Color.BLACK);
               // Drawing black one pixel offset and then white gives the text a shadow.
               g.drawString(s, x+width/2-w/2 + 1, (float) (y+height/2+g.getFontMetrics().getDescent()) + 1);
               g.setColor(Color.WHITE);
               g.drawString(s, x+width/2-w/2, (float) (y+height/2+g.getFontMetrics().getDescent()));
            }

            if (mouseX > 0) {
               Rectangle2D.Float rec = new Rectangle2D.Float(x, y, width, height);
               if (rec.contains(mouseX, mouseY)) {
                  g.setFont(BabyGraphConstants.fontVerySmall);
                  String s = "["+(int)goodie.getX()+","+(int)goodie.getY()+"]";
                  int w = g.getFontMetrics().stringWidth(s);
                  g.setColor(Color.BLACK);
                  g.drawString(s, x+width/2-w/2+1, y-4);
                  g.setColor(Color.WHITE);
                  g.drawString(s, x+width/2-w/2,  y-5);
               }
            }
         }
      }
      // Baby
      int width = (int) baby.getWidth();
      int height = (int) baby.getHeight();
      int x = (int) (middleX + baby.getX() * addX-width/2);
      // Subtracting the full height puts the baby's feet near its position, 3 pixels lower.
      int y = (int) (middleY - baby.getY() * addY-height) + 3;

      if (baby.getVecX() <= 0)
         g.drawImage(baby.getIBackground(), x, y, null);
      else
      {
         // Swapping the source x corners mirrors the image, so the baby faces right while moving
         // right.
         g.drawImage(baby.getIBackground(), x, y,
               x + width, y + height, width, 0, 0,  height, null);
      }
      g.setFont(BabyGraphConstants.fontVerySmall);
      String s = "["+(int)baby.getX()+","+(int)baby.getY()+"]";
      int w = g.getFontMetrics().stringWidth(s);
      g.setColor(Color.BLACK);
      g.drawString(s, x+width/2-w/2+1, y-4);
      g.setColor(Color.WHITE);
      g.drawString(s, x+width/2-w/2,  y-5);
   }

}

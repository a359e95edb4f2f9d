package graph;

import graph.game.BabyGraphPanel;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The start: a 480 x 800 window with the panel at the menu, ticked every 10 ms.
 */
public class BabyGraph {

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			BabyGraphPanel panel = new BabyGraphPanel();
			JFrame frame = new JFrame("f(x)");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setResizable(false);
			frame.add(panel);
			frame.pack();
			frame.setVisible(true);
			panel.requestFocusInWindow();
			new Timer(10, e -> {
				panel.think(10);
				panel.repaint();
			}).start();
		});
	}
}

// Stand-in for the host application's renderer, which can't be had here: it paints a plain test
// scene instead of the 3D view.
package com.belteza.api.rendering.local;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class LocalViewer extends JComponent {

    private int frameWidth = -1;
    private int frameHeight = -1;

    /**
     * Sets the size of the frames that grabFrame returns; -1, -1 for the component's own size.
     */
    public synchronized void setupFrame(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public synchronized BufferedImage grabFrame(boolean wait) {
        int width = frameWidth == -1 ? getWidth() : frameWidth;
        int height = frameHeight == -1 ? getHeight() : frameHeight;
        BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = frame.createGraphics();
        paintScene(g, width, height);
        g.dispose();
        return frame;
    }

    @Override
    protected void paintComponent(Graphics g) {
        paintScene((Graphics2D) g, getWidth(), getHeight());
    }

    private static void paintScene(Graphics2D g, int width, int height) {
        int horizon = height * 2 / 3;
        g.setPaint(new GradientPaint(0, 0, new Color(70, 130, 200), 0, horizon, new Color(200, 225, 250)));
        g.fillRect(0, 0, width, horizon);
        g.setColor(new Color(90, 140, 70));
        g.fillRect(0, horizon, width, height - horizon);
        g.setColor(new Color(180, 90, 60));
        g.fillRect(width * 2 / 5, horizon - height / 4, width / 5, height / 4 + height / 12);
        g.setColor(Color.YELLOW);
        g.fillOval(width * 3 / 4, height / 10, height / 8, height / 8);
    }
}

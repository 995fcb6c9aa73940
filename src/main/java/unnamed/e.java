package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The wait screen: paints its title and ticker text, under them a picture
 * and a text, and runs its task off the UI thread each time it is shown.
 */
public class e extends Canvas
{
    private Image image;
    private String text;
    private d task;
    private final Display display;

    public e(Display display)
    {
        this.display = display;
    }

    public void a(Image image)
    {
        this.image = image;
        repaint();
    }

    public void a(String text)
    {
        this.text = text;
        repaint();
    }

    public void a(d task)
    {
        this.task = task;
    }

    protected void showNotify()
    {
        if (task != null) {
            // start it once this screen is current, so the screen the task shows stays
            display.callSerially(new Runnable() {
                public void run()
                {
                    // A new thread on every showing, so the task may run repeatedly.
                    new Thread(task).start();
                }
            });
        }
    }

    protected void paint(Graphics g)
    {
        int w = getWidth();
        int h = getHeight();
        // Clears everything first, as a Canvas must paint every pixel.
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        g.setColor(0x000000);
        if (getTitle() != null) {
            g.drawString(getTitle(), 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        if (getTicker() != null) {
            // The ticker text goes one font line below the title.
            g.drawString(getTicker().getString(), 0, g.getFont().getHeight(), Graphics.LEFT | Graphics.TOP);
        }
        int y = h / 2;
        if (image != null) {
            // The picture ends at mid-height and the text starts 4 pixels below it, so the two
            // never overlap.
            g.drawImage(image, w / 2, y, Graphics.HCENTER | Graphics.BOTTOM);
        }
        if (text != null) {
            g.drawString(text, w / 2, y + 4, Graphics.HCENTER | Graphics.TOP);
        }
    }
}

package melnenor.tools.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

public class WindowHelpers
{
    public static Point newLocation(Component parent, Component child)
    {
        int x = 100;
        int y = 100;
        try
        {
            if (child == null) return new Point(x, y);
            // Any exception, such as a child not yet shown with no graphics configuration, is
            // swallowed and the default of (100, 100) is returned.
            Rectangle r = child.getGraphicsConfiguration().getBounds();
            Dimension d = child.getSize();
            boolean resize = false;
            // The child is shrunk to leave a 20 pixel margin, e.g. 1000 wide on a 900 wide screen
            // becomes 880.
            if (d.width > r.width - 20)
            {
                d.width = r.width - 20;
                resize = true;
            }
            if (d.height > r.height - 20)
            {
                d.height = r.height - 20;
                resize = true;
            }
            if (resize) child.setSize(d);
            if (parent == null)
            {
                // child relative to its screen, which may start away from the origin
                x = r.x + r.width / 2 - d.width / 2;
                y = r.y + r.height / 2 - d.height / 2;
            }
            else
            {
                // child relative to parent
                Rectangle bounds = parent.getBounds();
                Point pp = parent.getLocationOnScreen();
                x = pp.x + bounds.width / 2 - d.width / 2;
                y = pp.y + bounds.height / 2 - d.height / 2;
            }
            // Clamping keeps the window on its screen; if it is still wider than the screen, the
            // last checks can push x or y before the screen's origin again.
            if (x < r.x) x = r.x;
            if (y < r.y) y = r.y;
            if (x + d.width > r.x + r.width) x = r.x + r.width - d.width;
            if (y + d.height > r.y + r.height) y = r.y + r.height - d.height;
        }
        catch (Exception e)
        {
        }
        return new Point(x, y);
    }

    public static Point offsetLocation(Component parent, Component child, int xoffset, int yoffset)
    {
        int x = 100;
        int y = 100;
        try
        {
            if (child == null) return new Point(x, y);
            Rectangle r = child.getGraphicsConfiguration().getBounds();
            Dimension d = child.getSize();
            boolean resize = false;
            if (d.width > r.width - 20)
            {
                d.width = r.width - 20;
                resize = true;
            }
            if (d.height > r.height - 20)
            {
                d.height = r.height - 20;
                resize = true;
            }
            if (resize) child.setSize(d);
            if (parent == null)
            {
                // child relative to its screen, which may start away from the origin
                x = r.x + r.width / 2 - d.width / 2;
                y = r.y + r.height / 2 - d.height / 2;
            }
            else
            {
                // child relative to parent
                Rectangle bounds = parent.getBounds();
                Point pp = parent.getLocationOnScreen();

                // place to the right or left of parent
                if (xoffset == 0) x = pp.x + bounds.width / 2 - d.width / 2;
                else if (pp.x < xoffset) x = pp.x + bounds.width;
                else x = pp.x - xoffset;

                // place above or below parent
                if (yoffset == 0) y = pp.y + bounds.height / 2 - d.height / 2;
                else if (pp.y < yoffset) y = pp.y + bounds.height;
                else y = pp.y - yoffset;
            }
            if (x < r.x) x = r.x;
            if (y < r.y) y = r.y;
            if (x + d.width > r.x + r.width) x = r.x + r.width - d.width;
            if (y + d.height > r.y + r.height) y = r.y + r.height - d.height;
        }
        catch (Exception e)
        {
        }
        return new Point(x, y);
    }

}

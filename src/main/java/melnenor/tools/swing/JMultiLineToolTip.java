package melnenor.tools.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JTextArea;
import javax.swing.JToolTip;

/**
 * Tool tip that keeps the line breaks of its tip text and wraps lines longer
 * than MAX_COLUMNS characters at word boundaries.
 */
public class JMultiLineToolTip extends JToolTip
{
    private static final int MAX_COLUMNS = 60;
    private final JTextArea area = new JTextArea();

    public JMultiLineToolTip()
    {
        setLayout(new BorderLayout());
        area.setEditable(false);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        area.setOpaque(false);
        add(area, BorderLayout.CENTER);
    }

    public void setTipText(String tipText)
    {
        super.setTipText(tipText);
        // Font and colour are copied on every new text, so the area matches the tip as it is now.
        area.setFont(getFont());
        area.setForeground(getForeground());
        area.setText(tipText);
    }

    /**
     * The width fits the longest line up to MAX_COLUMNS; the height follows the
     * wrapped text at that width.
     */
    public Dimension getPreferredSize()
    {
        String text = area.getText();
        // Starting at 1 keeps an empty tip one column wide instead of zero.
        int columns = 1;
        if (text != null)
        {
            // Only "\n" breaks lines, so a "\r" counts towards a line's length.
            String[] lines = text.split("\n");
            for (int i = 0; i < lines.length; i++)
                columns = Math.max(columns, lines[i].length());
        }
        // For example, a longest line of 80 characters with an 'n' 7 pixels wide gives min(80, 60)
        // * 7 = 420 pixels.
        int width = Math.min(columns, MAX_COLUMNS) * area.getFontMetrics(area.getFont()).charWidth('n');
        // Fixing the width first makes the area's preferred height that of the text wrapped at
        // this width. Short.MAX_VALUE leaves the height unbounded.
        area.setSize(width, Short.MAX_VALUE);
        Dimension d = area.getPreferredSize();
        Insets in = getInsets();
        return new Dimension(width + in.left + in.right, d.height + in.top + in.bottom);
    }

    /** Only the background is painted here; the text area paints the text. */
    protected void paintComponent(Graphics g)
    {
        // The area is not opaque, so this fill is the only background behind the text.
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}

/*
 * Maps a test action to its response panel by action type, keeping each boolean, choice, numeric
 * or string panel in a static table so later requests for the same action return the same panel
 * instance along with its state. Null actions and unknown types get a new PanelResponseUnknown on
 * each call, which is never stored.
 */
package melnenor.application.ocil;

import com.melnenor.benchmarks.OcilTestAction;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.JPanel;

public class ResponsePanelFactory {
    public static Component getPanel(OcilTestAction ocilTestAction) {
        // A null action is returned before any lookup, since Hashtable rejects null keys.
        if (ocilTestAction==null) return new PanelResponseUnknown(ocilTestAction);

        // panels are cached per test action
        if (panelCollection==null) panelCollection = new Hashtable();
        JPanel jp = (JPanel)panelCollection.get(ocilTestAction);
        if (jp != null) return jp;

        int type = ocilTestAction.getActionType();
        if (type==OcilTestAction.TYPE_BOOLEAN) {
            jp = new PanelResponseBoolean(ocilTestAction);
            panelCollection.put(ocilTestAction, jp);
            return jp;
        }
        if (type==OcilTestAction.TYPE_CHOICE) {
            jp = new PanelResponseChoice(ocilTestAction);
            panelCollection.put(ocilTestAction, jp);
            return jp;
        }
        if (type==OcilTestAction.TYPE_NUMERIC) {
            jp = new PanelResponseNumeric(ocilTestAction);
            panelCollection.put(ocilTestAction, jp);
            return jp;
        }
        if (type==OcilTestAction.TYPE_STRING) {
            jp = new PanelResponseString(ocilTestAction);
            panelCollection.put(ocilTestAction, jp);
            return jp;
        }
        return new PanelResponseUnknown(ocilTestAction);
    }

    /**
     * Created lazily on the first non-null request and shared by all callers; entries are never
     * removed here.
     */
    private static Hashtable panelCollection;
}

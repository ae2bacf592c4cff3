package melnenor.application.ocil;

/**
 * Receives global notifications posted through GlobalEventManager.
 */
public interface EventListener 
{
 public static int EVENT_DATA_CHANGED = 1;  //data elements modified for selection
 public static int EVENT_SELECTED_ITEM_CHANGED = 2; //object reference modified for selection
 
 public void consumeEvent(int eventType);

}

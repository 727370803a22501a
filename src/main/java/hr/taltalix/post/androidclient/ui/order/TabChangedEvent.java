/*
 * Data-free marker event, built only through create, posted on each tab switch.
 */
package hr.taltalix.post.androidclient.ui.order;

public class TabChangedEvent {

    private TabChangedEvent() {
    }

    public static TabChangedEvent create() {
        return new TabChangedEvent();
    }
}

/*
 * Sends each published argument to all registered observers; setChanged comes first because
 * Observable ignores notifyObservers otherwise.
 */
package app.pager;

import java.util.Observable;

/**
 * 事件通知
 */
public class ChangeNotifier extends Observable {

    public void publish(Object arg) {
        setChanged();
        notifyObservers(arg);
    }
}

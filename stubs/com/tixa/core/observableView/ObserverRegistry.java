// Stand-in for the observable list view library's ObserverRegistry (com.tixa.core; not served):
// the observers registered under a key, removed together when the key is unregistered.
package com.tixa.core.observableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObserverRegistry {
    private static final ObserverRegistry INSTANCE = new ObserverRegistry();

    private final Map<Object, List<Object>> observers = new HashMap<>();

    public static ObserverRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object key, Object observer) {
        List<Object> list = observers.get(key);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(key, list);
        }
        list.add(observer);
    }

    public synchronized List<Object> getObservers(Object key) {
        List<Object> list = observers.get(key);
        return list == null ? new ArrayList<Object>() : new ArrayList<>(list);
    }

    public synchronized void unregister(Object key) {
        observers.remove(key);
    }
}

package com.welmerex.gaea.client.core.event;

import android.content.Context;
import android.util.SparseArray;

import com.welmerex.gaea.client.core.engine.BaseEvent;

/**
 * Hands requests to the client's components by number: 0 the page renderer, 1 the file list,
 * 3 the download component.
 */
public class ComponentRegistry {
    /** A part that takes requests. */
    public interface Component {
        void onRequest(BaseEvent request, Context context);
    }

    private static final ComponentRegistry instance = new ComponentRegistry();
    private final SparseArray<Component> components = new SparseArray<Component>();

    public static ComponentRegistry getInstance() {
        return instance;
    }

    public void register(int id, Component component) {
        components.put(id, component);
    }

    public Component get(int id) {
        return components.get(id);
    }

    public Component getComponent(int id) {
        return get(id);
    }

    public Component getActivity(int id) {
        return get(id);
    }

    /** Delivers the request to component id; false when there is none. */
    public boolean post(int id, BaseEvent request, Context context) {
        Component c = get(id);
        if (c == null) {
            return false;
        }
        c.onRequest(request, context);
        return true;
    }

    public boolean sendEvent(int id, BaseEvent request, Context context) {
        return post(id, request, context);
    }

    public boolean openPage(int id, BaseEvent request, Context context) {
        return post(id, request, context);
    }
}

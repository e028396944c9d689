package com.welmerex.gaea.client.html.dom;

import java.util.HashMap;

/** An element's attributes, keyed by the engine's numeric attribute ids. */
public class AttrMap {
    /** Attribute names and the ids the views read them by. */
    static final HashMap<String, Integer> IDS = new HashMap<String, Integer>();

    static {
        String[] names = {
            "name", "200", "text", "201", "class", "203", "type", "204", "size", "205", "href", "216",
            "id", "228", "mode", "234", "style", "238", "dirpath", "265", "filepath", "267",
            "params", "287", "url", "288", "src", "288", "target", "357",
            "layout", "500", "color", "501", "showtitle", "502", "backgroundcolor", "505", "backgroundimg", "506",
            "namecolor", "507", "labelcolor", "508", "popcolor", "510", "showtitlex", "511",
            "showtitley", "512", "proparea", "513", "xstyle", "514", "showaxisy", "515",
            "columngap", "516", "columnlabelformat", "517", "showline", "518", "columncolors", "519",
            "ispreview", "520", "columnwidth", "521", "popbackcolor", "522", "columnspace", "523",
            "linecolor", "524", "showvalue", "525", "ystyle", "600", "filemode", "660",
            "filename", "664", "zoom", "734", "backmonitor", "800", "onload", "806", "push", "811",
            "extra", "812", "progress", "817", "transparent", "829", "bridge", "830",
            "onerror", "831", "onnotify", "832"
        };
        for (int i = 0; i < names.length; i += 2) {
            IDS.put(names[i], Integer.valueOf(names[i + 1]));
        }
    }

    private final HashMap<Integer, String> values = new HashMap<Integer, String>();
    /** Every attribute by its lower-case name, known to the engine or not. */
    public final HashMap<String, String> named = new HashMap<String, String>();

    /** The id of an attribute name, or -1 when the engine does not know it. */
    public static int idOf(String name) {
        Integer id = IDS.get(name.toLowerCase());
        return id == null ? -1 : id.intValue();
    }

    public void put(int id, String value) {
        values.put(id, value);
    }

    public String getString(int id, String def) {
        String v = values.get(id);
        return v == null ? def : v;
    }

    public boolean getBoolean(int id, boolean def) {
        String v = values.get(id);
        return v == null || v.length() == 0 ? def : v.equalsIgnoreCase("true");
    }
}

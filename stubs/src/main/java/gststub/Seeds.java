// Part of the stand-in GST server for development and tests: loads the JSON seed files into the Store.
package gststub;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtProtocol;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.rpc.lg_uint64_t;
import COM.ralvarex.rpc.nulong_t;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Reads every *.json file below the seed directory (in path order). A file holds one node, an
 * array of nodes, or {"base": "/p", "defaults": {attrs}, "nodes": [...]}. A node is
 * {"path": "/abs" | "rel", "meta": {attrs}, "attrs": {attrs}}; a relative path is taken below
 * base, a missing one becomes base/<n> (the node's 1-based place in the file). Defaults fill
 * attributes a node does not set. Values (gst-protocol 3.4):
 * "s" string; true/false boolean; a number: int if integral, else double;
 * {"int":n} {"uint64":n} {"uint":n} {"bool":b} {"time":s|"now"} {"float":f} {"double":d}
 * {"opaque":"hex"} {"ref":"/p"} {"list":{attrs}}; any other object is an attribute list;
 * [v, v] several values; {"none":"string"} an attribute of that type with no values.
 */
final class Seeds {
    static int load(File dir, Store store) throws IOException {
        if (!dir.isDirectory())
            throw new IOException("seed directory not found: " + dir.getAbsolutePath());
        List<Path> files;
        try (Stream<Path> s = Files.walk(dir.toPath())) {
            files = s.filter(p -> p.toString().endsWith(".json")).sorted().collect(Collectors.toList());
        }
        int before = store.size();
        for (Path f : files) {
            try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
                file(JsonParser.parseReader(r), store);
            } catch (RuntimeException e) {
                throw new IOException("bad seed file " + f + ": " + e.getMessage(), e);
            }
        }
        return store.size() - before;
    }

    private static void file(JsonElement root, Store store) {
        String base = "";
        JsonObject defaults = null;
        JsonArray nodes;
        if (root.isJsonArray()) {
            nodes = root.getAsJsonArray();
        } else if (root.getAsJsonObject().has("nodes")) {
            JsonObject o = root.getAsJsonObject();
            base = o.has("base") ? o.get("base").getAsString() : "";
            defaults = o.has("defaults") ? o.getAsJsonObject("defaults") : null;
            nodes = o.getAsJsonArray("nodes");
        } else {
            nodes = new JsonArray();
            nodes.add(root);
        }
        for (int i = 0; i < nodes.size(); i++) {
            JsonObject n = nodes.get(i).getAsJsonObject();
            GtAttrList attrs = attrList(n.getAsJsonObject("attrs"));
            if (defaults != null)
                for (Map.Entry<String, JsonElement> e : defaults.entrySet())
                    if (attrs.getAttr(e.getKey()) == null)
                        attrs.addAttr(attr(e.getKey(), e.getValue()));
            String path = n.has("path") ? n.get("path").getAsString() : String.valueOf(i + 1);
            if (!path.startsWith("/"))
                path = base + "/" + path;
            store.put(path, attrList(n.getAsJsonObject("meta")), attrs);
        }
    }

    static GtAttrList attrList(JsonObject o) {
        GtAttrList l = new GtAttrList();
        if (o != null)
            for (Map.Entry<String, JsonElement> e : o.entrySet())
                l.addAttr(attr(e.getKey(), e.getValue()));
        return l;
    }

    static GtAttr attr(String name, JsonElement v) {
        if (v.isJsonArray()) {
            GtAttr a = new GtAttr(name);
            for (JsonElement e : v.getAsJsonArray())
                a.addValue(value(e));
            if (a.getType() == 0)
                a.setType(GtProtocol.TYPE_STRING);
            return a;
        }
        if (v.isJsonObject() && v.getAsJsonObject().has("none") && v.getAsJsonObject().size() == 1) {
            int type = GtProtocol.typeStringToInt(v.getAsJsonObject().get("none").getAsString());
            return new GtAttr(name, type != 0 ? type : GtProtocol.TYPE_STRING);
        }
        return Gt.attr(name, value(v));
    }

    static GtValue value(JsonElement e) {
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isBoolean())
                return new GtValue(p.getAsBoolean());
            if (p.isNumber()) {
                double d = p.getAsDouble();
                return d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE
                    ? new GtValue((int)d) : new GtValue(d);
            }
            return new GtValue(p.getAsString());
        }
        if (!e.isJsonObject())
            throw new IllegalArgumentException("unsupported value " + e);
        JsonObject o = e.getAsJsonObject();
        if (o.size() == 1) {
            String k = o.keySet().iterator().next();
            JsonElement v = o.get(k);
            switch (k) {
            case "int": return new GtValue(v.getAsInt());
            case "uint64": return new GtValue(new lg_uint64_t(v.getAsLong()));
            case "uint": return new GtValue(new nulong_t(nulong_t.unsignedByteArray(intBytes(v.getAsLong()))));
            case "bool": return new GtValue(v.getAsBoolean());
            case "float": return new GtValue(v.getAsFloat());
            case "double": return new GtValue(v.getAsDouble());
            case "time":
                return Gt.time(v.getAsString().equals("now")
                    ? System.currentTimeMillis() / 1000 : v.getAsLong());
            case "opaque": return new GtValue(hex(v.getAsString()));
            case "ref": return Gt.ref(v.getAsString());
            case "list": return new GtValue(attrList(v.getAsJsonObject()));
            default: break;
            }
        }
        return new GtValue(attrList(o));
    }

    private static byte[] intBytes(long v) {
        return new byte[] {(byte)(v >> 24), (byte)(v >> 16), (byte)(v >> 8), (byte)v};
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte)Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private Seeds() {
    }
}

// Part of the stand-in GST server for development and tests: server prompts and progress for seeded message types.
package gststub;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtException;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Server-initiated prompts and progress (gst-protocol 1.9, 1.10), driven by the seeds under
 * seed/prompts: each node below /sys/prompts (object_type "prompt") names a message_type and
 * describes what the server does before it runs that message's handler:
 * <ul>
 * <li>a prompt, when it has a message or title: IREQ with params title, message, buttons,
 * disabled, destroyers, default (texts may hold ${attr}, replaced by the payload attribute's
 * values); meta = the gwtmeta seeded under the name in attribute gwtmeta (optional);
 * initial = the attribute list in attribute initial, or the payload when initial is "payload".
 * The message goes on only when the pushed button is one of proceed (default: the first
 * button); any other button, a closed dialog or no callback channel refuses it with rc=3.</li>
 * <li>progress, when it has progress_steps: one GT_CC_STATUS per step text (again with ${attr}),
 * progress_ms apart (default 500); when the client answers Cancel the message stops with rc=3
 * and the handler never runs.</li>
 * </ul>
 * Only interactive (priority 0) messages are prompted; background ones go straight through.
 * The Dispatcher calls confirm(rq) before a handler runs and answers refused(rq) when it is false;
 * a long handler of any family may call progress() itself while it works.
 */
final class PromptFamily {
    static final String BASE = "/sys/prompts";
    private static final Pattern VAR = Pattern.compile("\\$\\{([^}]+)\\}");

    /** True when the message may run: no prompt seeded for it, or the user let it proceed. */
    static boolean confirm(Request rq) {
        if (rq.priority != 0)
            return true;
        for (Store.Node p : prompts(rq)) {
            if (p.get("message") != null || p.get("title") != null) {
                Wire.IRes answer = rq.interact(dialogMeta(rq, p), params(rq, p), initial(rq, p));
                List<String> proceed = Gt.texts(p.attrs, "proceed");
                if (proceed.isEmpty())
                    proceed = buttons(p).subList(0, 1);
                if (answer == null || !proceed.contains(answer.pushed)) {
                    GstStubServer.log(rq.type + ": refused in the prompt ("
                        + (answer == null ? "no answer" : answer.pushed) + ")");
                    return false;
                }
            }
            List<String> steps = Gt.texts(p.attrs, "progress_steps");
            if (!steps.isEmpty()) {
                String ms = p.get("progress_ms");
                if (!progress(rq, expand(rq, steps), ms != null ? Integer.parseInt(ms) : 500)) {
                    GstStubServer.log(rq.type + ": cancelled during progress");
                    return false;
                }
            }
        }
        return true;
    }

    /** The answer to a message that confirm() stopped: rc=3 with a warning error object. */
    static Result refused(Request rq) {
        return Result.error(Result.RETRY, GtException.GT_WARNING, GtException.GT_RC_NONE,
            "stub: " + rq.type + " was cancelled");
    }

    /**
     * Reports the steps as GT_CC_STATUS, step i at i * 100 / steps.size() percent, pausing
     * pauseMs after each; false as soon as the client asks to cancel.
     */
    static boolean progress(Request rq, List<String> steps, int pauseMs) {
        for (int i = 0; i < steps.size(); i++) {
            if (rq.status(steps.get(i), i * 100 / steps.size()))
                return false;
            try {
                Thread.sleep(pauseMs);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** The prompts seeded for this message type. */
    private static List<Store.Node> prompts(Request rq) {
        return rq.store.select(n -> n.path.startsWith(BASE + "/") && rq.type.equals(n.get("message_type")));
    }

    private static GtObject params(Request rq, Store.Node p) {
        GtAttrList al = new GtAttrList();
        for (String name : new String[] {"title", "message", "default"})
            if (p.get(name) != null)
                al.addAttr(Gt.str(name, expand(rq, p.get(name))));
        for (String name : new String[] {"buttons", "disabled", "destroyers"})
            if (p.attrs.getAttr(name) != null)
                al.addAttr(Gt.str(name, Gt.texts(p.attrs, name).toArray(new String[0])));
        return Gt.obj(null, al);
    }

    private static List<String> buttons(Store.Node p) {
        List<String> b = Gt.texts(p.attrs, "buttons");
        return b.isEmpty() ? List.of("OK", "Cancel") : b;
    }

    private static GtObject dialogMeta(Request rq, Store.Node p) {
        String name = p.get("gwtmeta");
        if (name == null)
            return null;
        Store.Node m = rq.store.get("/meta/gwtmeta/" + name);
        if (m == null) {
            GstStubServer.log("prompt " + p.path + ": no gwtmeta '" + name + "' in the seeds");
            return null;
        }
        return m.toObject();
    }

    private static GtObject initial(Request rq, Store.Node p) {
        GtValue v = p.attrs.getSingleValueForAttr("initial");
        if (v == null)
            return null;
        if (v.getType() == 9)
            return Gt.obj(null, v.getAttrListValue().makeCopy());
        return "payload".equals(Gt.text(v)) ? rq.payload.makeCopy() : null;
    }

    private static List<String> expand(Request rq, List<String> texts) {
        return texts.stream().map(t -> expand(rq, t)).collect(Collectors.toList());
    }

    /** Replaces each ${attr} with the payload attribute's values, joined by ", ". */
    static String expand(Request rq, String text) {
        Matcher m = VAR.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            GtAttr a = rq.attrs.getAttr(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(String.join(", ", Gt.texts(a))));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private PromptFamily() {
    }
}

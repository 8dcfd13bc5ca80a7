// Stand-in for the host ERP platform's query condition; no registry serves it. It knows the
// operators this module uses: "=" and "in" (over an array or a collection).
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A condition on one property. and(f) and or(f) add to this filter and return it, combined left to
 * right: new QFilter(a).and(b).or(c) means (a AND b) OR c.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<String> joins = new ArrayList<>();
    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        // Other operators throw here, while the platform's QFilter also takes operators such as
        // ">", "<" and "like".
        if (!"=".equals(cp) && !"in".equals(cp)) {
            throw new UnsupportedOperationException("operator " + cp);
        }
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        joins.add("AND");
        nests.add(filter);
        return this;
    }

    public QFilter or(QFilter filter) {
        joins.add("OR");
        nests.add(filter);
        return this;
    }

    /** Whether the row meets the whole condition; a referenced row compares by its id. */
    public boolean test(DynamicObject row) {
        Object actual = row.get(property);
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).getPkValue();
        }
        String text = String.valueOf(actual);
        boolean result = values().stream().anyMatch(v -> String.valueOf(v).equals(text));
        for (int i = 0; i < nests.size(); i++) {
            result = "AND".equals(joins.get(i)) ? result && nests.get(i).test(row) : result || nests.get(i).test(row);
        }
        return result;
    }

    public String toSerializedString() {
        String text = property + " " + cp + " " + ("in".equals(cp)
                ? values().stream().map(QFilter::quote).collect(Collectors.joining(", ", "(", ")"))
                : quote(value));
        for (int i = 0; i < nests.size(); i++) {
            text = "(" + text + " " + joins.get(i) + " " + nests.get(i).toSerializedString() + ")";
        }
        return text;
    }

    private List<?> values() {
        if ("=".equals(cp)) {
            return Arrays.asList(value);
        }
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : new ArrayList<>((Collection<?>) value);
    }

    private static String quote(Object value) {
        return value instanceof String ? "'" + value + "'" : String.valueOf(value);
    }
}

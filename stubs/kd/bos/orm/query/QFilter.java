/* Stand-in for the host platform (kd.bos), which cannot be had here: only what this library calls. */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/** A condition on a row's properties: "=", "in" or "<", with further conditions joined by and. */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
        if (!"=".equals(this.cp) && !"in".equals(this.cp) && !"<".equals(this.cp)) {
            throw new IllegalArgumentException("unsupported compare: " + cp);
        }
    }

    /** Takes the form "property=?". */
    public static QFilter of(String expression, Object value) {
        return new QFilter(expression.substring(0, expression.indexOf('=')).trim(), "=", value);
    }

    public QFilter and(String property, String cp, Object value) {
        ands.add(new QFilter(property, cp, value));
        return this;
    }

    /** Whether the row meets this condition and every one joined to it. */
    public boolean test(DynamicObject row) {
        Object actual = row.get(property);
        boolean met;
        if ("in".equals(cp)) {
            Collection<?> values = (Collection<?>) value;
            met = values.contains(actual) || values.stream().anyMatch(v -> same(v, actual));
        } else if ("<".equals(cp)) {
            met = actual != null && compare(actual, value) < 0;
        } else {
            met = same(actual, value);
        }
        return met && ands.stream().allMatch(f -> f.test(row));
    }

    /** Compares numbers by value and anything else by its text; a Boolean reads as "1" or "0". */
    public static int compare(Object left, Object right) {
        if (left instanceof Number && right instanceof Number) {
            return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
        }
        return text(left).compareTo(text(right));
    }

    private static boolean same(Object left, Object right) {
        return Objects.equals(left, right) || (left != null && right != null && compare(left, right) == 0);
    }

    private static String text(Object value) {
        return value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + value);
        ands.forEach(f -> text.append(" and ").append(f));
        return text.toString();
    }
}

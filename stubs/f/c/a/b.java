/*
 * Stand-in for the dialog library's button kind (shrunk name f.c.a.b).
 */
package f.c.a;

public enum b {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}

/*
 * Holds a single int resource id field named view_tree_lifecycle_owner.
 */
package androidx.lifecycle.runtime;

public abstract class R$id {
    public static int view_tree_lifecycle_owner = 2131363160;
}

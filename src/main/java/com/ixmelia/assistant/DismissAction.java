/*
 * Reacts to a dialog closing. Kind 0 runs the ActionRunnable held in dialogTarget, and any other
 * kind sets dialogsSuppressed on the MainActivity it holds. The target's class must match the kind
 * or the cast throws.
 */
package com.ixmelia.assistant;

public final class DismissAction implements android.content.DialogInterface.OnDismissListener { public final int dismissKind; public final Object dialogTarget;
    public DismissAction(int kind, Object obj) { this.dismissKind = kind; this.dialogTarget = obj; }
    @Override public final void onDismiss(android.content.DialogInterface dialog) {
            switch (this.dismissKind) {
                case 0:
                    ((ActionRunnable) this.dialogTarget).run(); break;
                default:
                    ((MainActivity) this.dialogTarget).dialogsSuppressed = true; break;
            }
        }
    }

// Stand-in for material-dialogs 0.9 (served only for the Support library): the dialog's buttons.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}

// Stands in for FlycoDialog's NormalListDialog: the app only declares fields of this type.
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;

public class NormalListDialog extends Dialog {

    public NormalListDialog(Context context) {
        super(context);
    }
}

package kr.co.brinoto.apps.smartrogic.dialog;

import android.os.Bundle;

/**
 * Port picker for the dot matrix: IfPortCheckDialog opened for DotMatrixMainDialog, to which
 * Apply reports the box index 0 to 6 that its setPort expects.
 */
public class DotMatrixPortDialog extends IfPortCheckDialog {

    static DotMatrixPortDialog newInstance(int nPort) {
        DotMatrixPortDialog f = new DotMatrixPortDialog();
        Bundle args = new Bundle();
        args.putString("flag", "dotMatrix");
        args.putInt("nPort", nPort);
        f.setArguments(args);
        return f;
    }
}

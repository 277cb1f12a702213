/*
 * A progress dialog with a custom layout. Its cancel button clears the static MyFragment.SCANNING
 * flag and then closes the dialog.
 */
package com.example.administrator.ypmedicalbox.Dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.UI.MyFragment;

public class ConnectingProgressDialog extends ProgressDialog {

    public ConnectingProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.convertview_connetingdialog);

        Button bnt_cancel = (Button) findViewById(R.id.bnt_cancel);
        bnt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button clears the flag, and it does so before dismissing. Closing the
                // dialog another way, such as with the back key, leaves the flag set.
                MyFragment.SCANNING = false;
                dismiss();
            }
        });
    }
}

/*
 * Dialog button listener that does nothing on click, holding only a reference to its owning
 * VoucherDialog.
 */
package de.fennolia.android;

import android.content.DialogInterface;

class NoopClickListener
    implements android.content.DialogInterface.OnClickListener
{

    NoopClickListener(VoucherDialog voucherdialog)
    {
        owner = voucherdialog;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
    }

    final VoucherDialog owner;
}

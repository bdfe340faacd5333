package com.obnomex.pdf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PdfPPDService$PPDBroadcastReceiver extends BroadcastReceiver {
        PageStateListener listener;

        public PdfPPDService$PPDBroadcastReceiver(PageStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            int pageIdx = intent.getIntExtra("ppdNewPageAvailable", -1),
                numPages = pageIdx-1;
            boolean[] newPagesAvailable = intent.getBooleanArrayExtra("ppdAvailablePages");

            if(listener != null) listener.onPagesChanged(pageIdx, numPages, newPagesAvailable);
        }//end onReceive
    }//end PPDBroadcastReceiver

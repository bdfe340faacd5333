package de.fennolia.android;

/**
 * The app's PDF reader (declared in the reader process; installed by ABApp.createConfig).
 */
public class PdfActivity extends com.obnomex.pdf.PdfReaderActivity {
}

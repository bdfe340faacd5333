package de.fennolia.android;

/**
 * The app's page index of the PDF reader (declared in the reader process).
 */
public class PdfIndexActivity extends com.obnomex.pdf.PdfIndexActivity {
}

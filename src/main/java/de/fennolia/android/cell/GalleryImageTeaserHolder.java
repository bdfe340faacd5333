package de.fennolia.android.cell;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.fennolia.android.R;
import de.fennolia.android.gui.ThumbImageView;
import de.fennolia.android.gui.ThumbMoveListener;
import de.fennolia.android.model.GalleryImage;

/**
 * Holder für den Teaser eines Galerie-Bildes
 * 
 */
public class GalleryImageTeaserHolder extends TeaserHolder implements
		View.OnClickListener, ThumbMoveListener {

	// Ansicht
	private View itemView;

	// Abgebildete Daten
	private GalleryImage image;
	private ThumbImageView thumbView;
	private ProgressBar progressBar;
	private TextView titleView;
	private View imageLayout;
	private View titleLayout;

	// Button zum Öffnen
	private Button button;

	/**
	 * Konstruiert mit View
	 * 
	 * @param itemView
	 *            View
	 */
	public GalleryImageTeaserHolder(View itemView,
			ThumbMoveListener thumbMoveListener,
			ItemSelectListener itemSelectListener) {

		super(thumbMoveListener, itemSelectListener);

		// Ansicht
		this.itemView = itemView;

		// Datensatz
		image = null;

		// Unter-Views
		thumbView = (ThumbImageView) itemView
				.findViewById(R.id.GalleryImageTeaserCell_Image);
		progressBar = (ProgressBar) itemView
				.findViewById(R.id.GalleryImageTeaserCell_Porgress);
		titleView = (TextView) itemView
				.findViewById(R.id.GalleryImageTeaserCell_TitleTextView);
		imageLayout = itemView
				.findViewById(R.id.GalleryImageTeaserCell_ImageLayout);
		titleLayout = itemView
				.findViewById(R.id.GalleryImageTeaserCell_TitleLayout);

		// Button zum Anschauen
		button = (Button) itemView
				.findViewById(R.id.GalleryImageTeaserCell_Button);
		button.setOnClickListener(this);

		// Event
		thumbView.setProgressBar(progressBar);
		thumbView.setImageViewListener(this);

	}

	/**
	 * Getter für <code>view</code>
	 * 
	 * @return View
	 */
	@Override
	public View getView() {
		return itemView;
	}

	/**
	 * Zero width or height hides both the image and the title layout. The size is still passed on
	 * to the listener either way.
	 */
	@Override
	public void onThumbMoved(ThumbImageView view, int width, int height) {

		// Sichtbarkeit je nach Kontent
		if (width > 0 && height > 0) {
			imageLayout.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.VISIBLE);

		} else {
			imageLayout.setVisibility(View.GONE);
			titleLayout.setVisibility(View.GONE);
		}

		// Event weiterreichen
		if (listener != null) {
			listener.onThumbMoved(view, width, height);
		}
	}

	/**
	 * Setzt das Bild für den Holder
	 * 
	 * @param newImage
	 *            Das Bild
	 */
	public void setItem(GalleryImage newImage) {
		// Kein Wechsel
		if (image == newImage) {
			// Compares by reference, so only the very same instance skips the reload. An equal but
			// distinct image is bound again.
			return;
		}

		// Bild übernehmen
		image = newImage;

		if (image == null) {
			// Title zurücksetzen
			thumbView.loadImage(null, null);
			titleView.setText(null);

		} else {

			if (image.getGallery() != null
					&& image.getGallery().getImages().size() > 0) {

				// indexOf returns -1 when the image is not in its own gallery's list; then only
				// the alt text is shown.
				int position = image.getGallery().getImages().indexOf(image);
				int count = image.getGallery().getImages().size();

				if (count > 1 && position != -1) {
					// Example: the third image of five gives "alt (3/5)". A gallery with a single
					// image gets no counter.
					titleView.setText(image.getAlt() + " (" + (position + 1)
							+ "/" + count + ")");

				} else {
					titleView.setText(image.getAlt());
				}
			} else {
				titleView.setText(image.getAlt());
			}

			// The title stays hidden until onThumbMoved reports a non-zero size.
			titleLayout.setVisibility(View.GONE);

			// Thumb laden
			if (image.getUrl() == null || image.getUrl().length() == 0
					|| !thumbView.loadImage(image.getUrl(), image.getUrl())) {
				// A null or empty URL, or loadImage returning false, hides the image area.
				imageLayout.setVisibility(View.GONE);

			} else {
				// Bild anzeigen
				imageLayout.setVisibility(View.VISIBLE);
			}

		}

	}

	/**
	 * Recycelt den Holder: Löschen des Daten-Objekts
	 */
	@Override
	public void recycle() {

		// Datenobjekt entfernen
		setItem(null);
	}

	/**
	 * Callback zum Anklicken des "Anschauen"-Buttons
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// Kein Callback gesetzt
		if (callback == null) {
			// Without a callback, clicks are dropped. After recycle the callback receives a null
			// image.
			return;
		}

		// Callback des Clicks weiterreichen
		callback.onItemSelected(image);
	}

}

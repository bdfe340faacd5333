/*
 * Binds one kiosk grid cell to an Issue and keeps its button, overlays and progress display in
 * step with that issue's download task. setIssue fills title, date and cover, then calls
 * refreshState, which reads the task state from App, and updateDeleteMark. In task states 1 and 2
 * the holder registers itself on the task's ZipDownloader, and the downloader field records that
 * registration. onProgress and onProgressDetail act only for that same downloader and drop it when
 * they are done. Clicks on the cover go to the KioskCellListener, which also decides edit mode and
 * selection for the delete mark.
 */
package de.fennolia.android.cell;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnomex.p4p.App;
import com.obnomex.p4p.subscription.Issue;
import com.obnomex.p4p.subscription.MergedIssue;
import com.obnomex.util.FileUtil;
import com.obnomex.util.download.DownloadZip;
import com.obnomex.util.download.ZipDownloader;
import com.obnomex.util.download.ZipProgressListener;

import de.fennolia.android.R;
import de.fennolia.android.gui.ThumbImageView;
import de.fennolia.android.gui.ThumbMoveListener;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Halter für eine Ansicht eines Kiosk-Items im GridView
 * 
 */
public class KioskCellHolder implements View.OnClickListener,
		View.OnTouchListener, ZipProgressListener, ThumbMoveListener {

	//
	// Konstanten
	//
	private static SimpleDateFormat shortDateFormat;
	static {
		// One formatter is shared by every cell and prints the release date as two-digit day,
		// two-digit month and four-digit year, separated by dots.
		shortDateFormat = new SimpleDateFormat("dd.MM.yyyy");
	}

	//
	// Halter
	//
	private ThumbImageView thumbView;
	private TextView titleView;
	private TextView descriptionView;
	private Button button;
	private View updateView;
	private View downloadOverlay;
	private TextView downloadProgressText;
	private ProgressBar downloadProgressBar;
	private View deleteMark;
	private View imageOverlay;

	//
	// Variablen
	//
	private Issue issue;
	/**
	 * Set only in refreshState, and nulled by refreshState, onProgress and onProgressDetail.
	 */
	private ZipDownloader downloader;
	private KioskCellListener listener;

	/**
	 * Konstruiert Zellen-Helper
	 * 
	 * @param view
	 *            View
	 * @param listener
	 *            Der Klick-Listener
	 */
	public KioskCellHolder(View view, KioskCellListener listener) {

		// Klicklistener
		this.listener = listener;

		// Variablen erzeugen
		issue = null;
		downloader = null;

		// Widgets verknüpfen
		thumbView = (ThumbImageView) view
				.findViewById(R.id.KioskCell_Image);
		thumbView.setProgressBar((ProgressBar) view
				.findViewById(R.id.KioskCell_ImageProgressBar));
		// The cover gets click, load-callback and touch listeners; the touch handler only tints
		// and returns false, so clicks still reach onClick.
		thumbView.setOnClickListener(this);
		thumbView.setImageViewListener(this);
		thumbView.setOnTouchListener(this);

		titleView = (TextView) view
				.findViewById(R.id.KioskCell_TitleTextView);
		descriptionView = (TextView) view
				.findViewById(R.id.KioskCell_DescriptionTextView);

		button = (Button) view
				.findViewById(R.id.KioskCell_Button);
		// The button, delete mark and image overlay may be absent from a layout, so each use of
		// them is null-checked; the other views are used without a check.
		if (button != null) {
			button.setOnClickListener(this);
		}

		updateView = view.findViewById(R.id.KioskCell_UpdateView);

		downloadOverlay = view
				.findViewById(R.id.KioskCell_DownloadOverlayLayout);
		downloadProgressText = (TextView) view
				.findViewById(R.id.KioskCell_DownloadProgressTextView);
		downloadProgressBar = (ProgressBar) view
				.findViewById(R.id.KioskCell_DownloadProgressBar);

		deleteMark = view.findViewById(R.id.KioskCell_DeleteMark);

		imageOverlay = view.findViewById(R.id.KioskCell_ImageOverlay);

		// Einstellungen
		downloadOverlay.setVisibility(View.INVISIBLE);
		// The status views start hidden; refreshState shows the ones that match the task state
		// once an issue is set.
		updateView.setVisibility(View.INVISIBLE);
		if (button != null) {
			button.setVisibility(View.INVISIBLE);
		}
		if (deleteMark != null) {
			deleteMark.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Getter für <code>issue</code>
	 * 
	 * @return Issue
	 */
	public Issue getIssue() {
		return issue;
	}

	/**
	 * Richtet dieses Cell-View mit dem Issue ein
	 * 
	 * @param issue
	 *            Das Issue
	 */
	public void setIssue(Issue issue) {

		// Identischen Issue?
		if ((issue != null) && (this.issue != null)) {

			// Identisch?
			if (issue.equals(this.issue)) {

				// Zustand aktualisieren
				refreshState();

				// DELETE-Mark aktualisieren
				updateDeleteMark();
				// For an equal issue (by equals), the cover and texts are kept, and only the task
				// state and delete mark are read again.
				return;
			}

		} else if (issue == null && this.issue == null) {
			// Null replacing null changes nothing, so the views are left as they are.
			return;
		}

		// Issue
		this.issue = issue;

		// Eventuellen Downloader entriegeln
		if (downloader != null) {
			// Unregistering from the old issue's downloader stops its events from reaching this
			// cell; the field itself is reset by refreshState when the new issue is not null.
			downloader.removeListener(this);
		}

		if (this.issue != null) {

			// German upper-casing turns, for example, 'ß' into 'SS'.
			titleView
					.setText(this.issue.getName().toUpperCase(Locale.GERMAN));
			descriptionView.setText(shortDateFormat.format(this.issue
					.getReleaseDate()));

			// Cover laden
			if (!thumbView.loadImage(this.issue.getCoverUrl(false),
					Long.toString(this.issue.getPdfUpdate().getTime()))) {
				// When loadImage returns false the cover is hidden; the second argument is the PDF
				// update's getTime() value as a decimal string.
				thumbView.setVisibility(View.INVISIBLE);

			} else {
				thumbView.setVisibility(View.VISIBLE);
			}

		} else {

			titleView.setText(null);
			descriptionView.setText(null);
			// Passing null clears the cover; its visibility is not changed here.
			thumbView.loadImage(null, null);

		}

		// Status aktualisieren
		refreshState();

		// DELETE-Mark aktualisieren
		updateDeleteMark();

	}

	/**
	 * @see com.obnomex.util.download.ZipProgressListener#onProgress(com.obnomex.util.download.ZipDownloader,
	 *      int)
	 */
	@Override
	public void onProgress(ZipDownloader zip, int max) {
		// Kein Issue
		if (issue == null || zip != downloader) {
			// Events are ignored when no issue is bound or when they come from a downloader other
			// than the one registered by refreshState.
			return;
		}

		// Download-Anzeige ausblenden
		downloadOverlay.setVisibility(View.INVISIBLE);

		if (button != null) {
			// Auf Button anlegen
			button.setVisibility(View.VISIBLE);
			// The access cache picks the label: download when it accepts the issue, otherwise buy.
			if (App.getInstance().getAccessCache().accepts(issue)) {
				button.setText(R.string.kiosk_download);
			} else {
				button.setText(R.string.kiosk_buy);
			}
		}

		if (imageOverlay != null) {
			imageOverlay.setVisibility(View.VISIBLE);
		}

		// Downloader entkoppeln
		new Thread(new DetachListenerTaskA(this, downloader)).start();
		// Removal runs on a new thread, so it happens after this callback returns; clearing the
		// field at once makes any later event from that downloader fail the check above.
		downloader = null;

	}

	/**
	 * @see com.obnomex.util.download.ZipProgressListener#onProgressDetail(com.obnomex.util.download.ZipDownloader,
	 *      int, int)
	 */
	@Override
	public void onProgressDetail(ZipDownloader zip, int part, int max) {
		if (issue == null || zip != downloader) {
			return;
		}

		// Completion is part reaching max: part 100 of max 100 switches to the open or buy button,
		// while part 40 of max 100 only moves the bar to 40. Part 0 with max 0 also counts as
		// complete.
		if (part >= max) {

			// Ansicht entfernen
			downloadOverlay.setVisibility(View.INVISIBLE);

			if (button != null) {
				// Auf Button anlegen
				button.setVisibility(View.VISIBLE);
				if (App.getInstance().getAccessCache().accepts(issue)) {
					button.setText(R.string.kiosk_open);
				} else {
					button.setText(R.string.kiosk_buy);
				}
			}

			if (imageOverlay != null) {
				imageOverlay.setVisibility(View.INVISIBLE);
			}

			// DELETE-Mark aktualisieren
			updateDeleteMark();

			// Downloader entkoppeln
			new Thread(new DetachListenerTaskB(this, downloader)).start();
			downloader = null;

		} else {
			downloadProgressBar.setMax(max);
			downloadProgressBar.setProgress(part);
			downloadProgressText.setText(FileUtil.formatProgress(part, max));
			downloadProgressText.invalidate();

			downloadOverlay.setVisibility(View.VISIBLE);

			if (imageOverlay != null) {
				imageOverlay.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Callback, wenn das Thumb-Image bewegt wurde
	 * 
	 * @see de.fennolia.android.gui.ThumbMoveListener#onThumbMoved(de.fennolia.android.gui.ThumbImageView,
	 *      int, int)
	 */
	@Override
	public void onThumbMoved(ThumbImageView view, int width, int height) {
		// The sizes are ignored; any callback makes the cover visible again, including one hidden
		// in setIssue, and asks for a new layout.
		view.setVisibility(View.VISIBLE);
		view.requestLayout();
	}

	/**
	 * Aktualisiert den Status dieser Zelle
	 */
	public void refreshState() {
		// Kein Issue
		if (issue == null) {
			return;
		}

		// Entkoppeln
		if (downloader != null) {
			// Detaching first means the holder never stays on an old downloader; only states 1 and
			// 2 register it again below.
			downloader.removeListener(this);
		}
		downloader = null;

		// Status der Task abfragen
		DownloadZip state = App.getInstance().getDownloadTask(issue);
		// Only states 0 to 3 are handled; any other value leaves the views unchanged, with no
		// downloader attached.
		switch (state.getState()) {
		case 0:

			downloadOverlay.setVisibility(View.INVISIBLE);
			updateView.setVisibility(View.INVISIBLE);

			if (button != null) {
				// Auf Button anlegen
				button.setVisibility(View.VISIBLE);
				if (App.getInstance().getAccessCache().accepts(issue)) {
					button.setText(R.string.kiosk_download);
				} else {
					button.setText(R.string.kiosk_buy);
				}
			}

			if (imageOverlay != null) {
				imageOverlay.setVisibility(View.VISIBLE);
			}

			break;

		case 1:
		case 2:

			downloadOverlay.setVisibility(View.VISIBLE);
			updateView.setVisibility(View.INVISIBLE);

			if (button != null) {
				button.setVisibility(View.INVISIBLE);
			}

			if (imageOverlay != null) {
				imageOverlay.setVisibility(View.VISIBLE);
			}

			// Download-Task suchen, Ladebalken initialisieren und Callback
			// registrieren um Downloadmenge zu erfahren
			downloader = state.obtainDownloader(true);
			// Registering here routes this downloader's onProgress and onProgressDetail calls to
			// this cell.
			downloader.addProgressListener(this);

			// Progressbar einstellen
			downloadProgressText.setText(FileUtil.formatProgress(downloader
					.getPercent(), downloader.getState()));
			// The downloader's getState value is the bar maximum and getPercent its progress, the
			// same pair passed to formatProgress above.
			downloadProgressBar.setMax(downloader.getState());
			downloadProgressBar.setProgress(downloader.getPercent());
			break;

		case 3:

			downloadOverlay.setVisibility(View.INVISIBLE);

			if (button != null) {
				// Auf Button anlegen
				button.setVisibility(View.VISIBLE);
				if (App.getInstance().getAccessCache().accepts(issue)) {
					button.setText(R.string.kiosk_open);
				} else {
					button.setText(R.string.kiosk_buy);
				}
			}

			if (imageOverlay != null) {
				imageOverlay.setVisibility(View.INVISIBLE);
			}

			// The update marker shows only for a MergedIssue whose isChanged returns true.
			if (issue instanceof MergedIssue) {

				if (((MergedIssue) issue).isChanged()) {
					updateView.setVisibility(View.VISIBLE);

				} else {
					updateView.setVisibility(View.INVISIBLE);
				}

			} else {
				updateView.setVisibility(View.INVISIBLE);
			}
			break;

		}
	}

	/**
	 * Aktualisiert die Anzeige des Delete-Marks
	 */
	public void updateDeleteMark() {

		// Kein DELETE-Mark-Schild
		if (deleteMark == null || issue == null) {
			// The mark shows only when the task state is 3 and the listener is in edit mode.
			// isSelected decides whether it is enabled.
			return;
		}

		// Geöffnetes Issue?
		boolean opened = (App.getInstance().getDownloadTask(issue).getState() == 3);

		// Prüfen ob Löschen erlaubt ist
		if (listener == null || !opened) {

			// Kein Löschen
			deleteMark.setVisibility(View.INVISIBLE);

		} else if (!listener.isEditing()) {

			// Kein Löschen
			deleteMark.setVisibility(View.INVISIBLE);

		} else {

			// Löschen-Modus
			deleteMark.setVisibility(View.VISIBLE);

			// Ausgewählt
			deleteMark.setEnabled(listener.isSelected(this));
		}
	}

	/**
	 * Klicklistener
	 */
	@Override
	public void onClick(View view) {

		// Keinem Callback gesetzt oder kein Issue
		if (listener == null || issue == null) {
			// Clicks are dropped while no issue is bound.
			return;
		}

		// Callback des Clicks weiterreichen
		listener.onCellClick(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View,
	 * android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// Pressing tints the cover with the semi-transparent colour, and up, cancel or an outside
		// touch replaces the tint with colour 0.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			// Transparent setzen
			thumbView.setColorFilter(App.getInstance().getResources()
					.getColor(R.color.semi_transparent_black_light));
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:

			// Transparent deaktivieren
			thumbView.setColorFilter(0);
			break;
		}

		// Returning false leaves the event unconsumed, so the view still handles it and the click
		// listener fires.
		return false;
	}

}

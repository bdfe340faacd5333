package de.fennolia.android.cell;

/**
 * Interface für einen Listener einer einzelnen Kiosk-Zelle
 * 
 */
public interface KioskCellListener {

	/**
	 * Klick auf die Zelle
	 * 
	 * @param cell
	 *            Die Zelle
	 */
	public void onCellClick(KioskCellHolder cell);

	/**
	 * Ob der DELETE-Modus aktiv ist
	 * 
	 * @return <code>True</code> Wenn DELETE möglich
	 */
	public boolean isDeleteMode();

	/**
	 * Ob das Löschen des Issues dieser Zelle erlaubt ist
	 * 
	 * @param cell
	 *            Die Zelle
	 * @return <code>True</code> Wenn Löschen erlaubt
	 */
	public boolean canDelete(KioskCellHolder cell);

}

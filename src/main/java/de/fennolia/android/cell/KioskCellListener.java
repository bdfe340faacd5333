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
	 * Ob der Bearbeiten-Modus aktiv ist
	 * 
	 * @return <code>True</code> Wenn Bearbeiten aktiv
	 */
	public boolean isEditing();

	/**
	 * Ob das Issue dieser Zelle ausgewählt ist
	 * 
	 * @param cell
	 *            Die Zelle
	 * @return <code>True</code> Wenn ausgewählt
	 */
	public boolean isSelected(KioskCellHolder cell);

}

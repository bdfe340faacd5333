/*
 * Holds the views of one channel row and binds them to a channel. Taps on the row's add and remove
 * buttons pass through this holder to a ChannelMenuListener, together with the current channel.
 * updateState picks which of add, remove, checkmark, arrow and drag handle is visible. Taps reach
 * the listener only after setChannel has set a non-null channel, because the holder keeps just the
 * last channel it was given.
 */
package de.fennolia.android.cell;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.fennolia.android.R;
import de.fennolia.android.model.NewsChannel;

public class ChannelMenuItemHolder implements View.OnClickListener {

    private ChannelMenuListener listener;
    private NewsChannel channel;
    
    private View dragHandler;
    private ImageView arrowImage;
    private ImageView checkmarkImage;
    private TextView titleText;
    private ImageButton addButton;
    private ImageButton removeButton;
    
    /**
     * Looks up the child views once. The add and remove buttons must exist in the layout, or
     * registering the click handler fails; the drag handle may be absent and is null-checked
     * later.
     */
    public ChannelMenuItemHolder(ChannelMenuListener listener, View view) {
        this.listener = listener;
        this.channel = null;
        
        this.dragHandler = view.findViewById(R.id.MenuChannel_DragHandler);
        this.arrowImage = (ImageView) view.findViewById(R.id.MenuChannel_ArrowImageView);
        this.checkmarkImage = (ImageView) view.findViewById(R.id.MenuChannel_CheckmarkImageView);
        this.titleText = (TextView) view.findViewById(R.id.MenuChannel_TextView);
        
        this.addButton = (ImageButton) view.findViewById(R.id.MenuChannel_AddButton);
        this.addButton.setOnClickListener(this);
        
        this.removeButton = (ImageButton) view.findViewById(R.id.MenuChannel_RemoveButton);
        this.removeButton.setOnClickListener(this);
    }
    
    /**
     * Shows the title upper-cased using the default locale. A null channel clears the text and
     * also stops taps from being forwarded.
     */
    public void setChannel(NewsChannel channel) {
        this.channel = channel;
        
        if (this.channel != null)
            this.titleText.setText(this.channel.getTitle().toUpperCase());
        else
            this.titleText.setText(null);
    }
    
    /**
     * Three flags map to four visual states. Not activated shows only the arrow. Activated but not
     * selected shows the add button. Selected and not editing shows the checkmark. Selected while
     * editing shows remove and the drag handle. The arrow is hidden in every activated state.
     */
    public void updateState(boolean channelActivated, boolean channelSelected, boolean editing) {
        if (channelActivated) {
            if (channelSelected) {
                this.addButton.setVisibility(View.INVISIBLE);
                
                if (editing) {
                    this.removeButton.setVisibility(View.VISIBLE);
                    this.checkmarkImage.setVisibility(View.INVISIBLE);
                    
                    if (this.dragHandler != null)
                        this.dragHandler.setVisibility(View.VISIBLE);
                } else {
                    this.removeButton.setVisibility(View.INVISIBLE);
                    this.checkmarkImage.setVisibility(View.VISIBLE);
                    
                    if (this.dragHandler != null)
                        this.dragHandler.setVisibility(View.GONE);
                }
            } else {
                this.addButton.setVisibility(View.VISIBLE);
                this.removeButton.setVisibility(View.INVISIBLE);
                this.checkmarkImage.setVisibility(View.INVISIBLE);
                
                if (this.dragHandler != null)
                    this.dragHandler.setVisibility(View.GONE);
            }
            
            this.arrowImage.setVisibility(View.INVISIBLE);
        } else {
            this.addButton.setVisibility(View.INVISIBLE);
            this.removeButton.setVisibility(View.INVISIBLE);
            this.arrowImage.setVisibility(View.VISIBLE);
            this.checkmarkImage.setVisibility(View.INVISIBLE);
            
            if (this.dragHandler != null)
                this.dragHandler.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onClick(View v) {
        // Compares by identity to find which button fired; nothing is reported while the listener
        // or the channel is null.
        if (this.listener != null && channel != null) {
            if (v == this.addButton) {
                this.listener.onAddChannel(channel);
            } else if (v == this.removeButton) {
                this.listener.onRemoveChannel(channel);
            }
        }
    }
    
}

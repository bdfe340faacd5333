/*
 * Builds a survey-invitation dialog with three choices and reports the user's choice through an
 * ApiRequester. create supplies the context and requester, and show builds a non-cancelable,
 * untitled dialog with a transparent background from the given invitation, returning it without
 * displaying it itself. Each button routes to onClick, which turns the pressed button into a
 * Participation, sends it to the requester, opens the survey URL for the participate choice and
 * then dismisses the dialog.
 */
package de.talrora.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import de.talrora.sdk.IdRes;
import de.talrora.sdk.InvitationChoice;
import de.talrora.sdk.LayoutRes;
import de.talrora.sdk.data.InvitationContent;
import de.talrora.sdk.data.Participation;
import de.a.a.network.ApiRequester;
import de.a.a.util.Logger;

public class InvitationDialog implements View.OnClickListener
{
    private static final String LOG_TAG = InvitationDialog.class.getCanonicalName();
    private Context context;
    private ApiRequester callback;
    private Dialog dialog;
    private InvitationContent invitation;
    
    /**
     * Leaves context and callback null; create is the only shown path that sets them.
     */
    public InvitationDialog()
    {
    }
    
    private InvitationDialog(Context context, ApiRequester callback)
    {
        this.context = context;
        this.callback = callback;
    }
    
    public static InvitationDialog create(Context context, ApiRequester callback)
    {
        return new InvitationDialog(context, callback);
    }
    
    public Dialog show(InvitationContent invitation)
    {
        this.invitation = invitation;
        dialog = new Dialog(context);
        // Non-cancelable, so the dialog closes only through one of its buttons, where onClick
        // dismisses it.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        
        final View root = buildView(invitation);
        dialog.setContentView(root);
        
        return dialog;
    }
    
    protected View buildView(InvitationContent invitation)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the title, the text and all three button labels come from the
        // invitation, and every button uses this instance as its click listener.
        View view = inflater.inflate(LayoutRes.invitation_dialog, null);
        
        TextView invitationTitle = (TextView) view.findViewById(IdRes.invitationTitle);
        invitationTitle.setText(invitation.getInvitationTitle());
        TextView invitationText = (TextView) view.findViewById(IdRes.invitationText);
        invitationText.setText(invitation.getInvitationText());

        Button participateButton = (Button) view.findViewById(IdRes.participateButton);
        participateButton.setText(invitation.getParticipateButtonText());
        participateButton.setOnClickListener(this);
        
        Button doNotParticipateButton = (Button) view.findViewById(IdRes.doNotParticipateButton);
        doNotParticipateButton.setText(invitation.getDoNotParticipateButtonText());
        doNotParticipateButton.setOnClickListener(this);
        
        Button neverParticipateButton = (Button) view.findViewById(IdRes.neverParticipateButton);
        // ORing in UNDERLINE_TEXT_FLAG keeps the button's other paint flags while underlining the
        // opt-out text.
        neverParticipateButton.setPaintFlags(neverParticipateButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        neverParticipateButton.setText(invitation.getOptOutButtonText());
        neverParticipateButton.setOnClickListener(this);
        
        return view;
    }

    @Override
    public void onClick(View view)
    {
        final int id = view.getId();
        
        try
        {
            // Stays null for any view id other than the three buttons, and then nothing is sent.
            Participation participation = null;
            
            if(id == IdRes.neverParticipateButton)
            {
                participation = Participation.create(InvitationChoice.OPT_OUT, context);
            }
            else if(id == IdRes.doNotParticipateButton)
            {
                participation = Participation.create(InvitationChoice.DOES_NOT_PARTICIPATE, context);
            }
            else if(id == IdRes.participateButton)
            {
                // The participation is created before the survey URL is opened, but it is sent
                // only afterwards, so a failure in Uri.parse or startActivity skips sending it.
                participation = Participation.create(InvitationChoice.PARTICIPATE, context);
                
                String url = invitation.getSurveyUrl();
                Logger.debug(LOG_TAG, "Opening url: " + url);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(i);
            }
            
            if(participation != null)
            {
                callback.sendMeasurePoint(participation);
            }
        }
        catch(Exception e)
        {
            // Any exception is logged by its message only and is not rethrown.
            Logger.error(LOG_TAG, e.getMessage());
        }
        finally
        {
            // Runs in every case, including after an exception, so any click closes the dialog.
            if(dialog != null) dialog.dismiss();
        }
        
    }
}

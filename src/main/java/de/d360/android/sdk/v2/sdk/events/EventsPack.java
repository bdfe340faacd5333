/*
 * Collects event payloads into one shared JSON array and flushes it once it holds eventsPackSize
 * entries. addEvent appends each payload and calls send as soon as the pack is full. send swaps in
 * a fresh empty array and logs the old one. Every caller of getInstance shares the same pack, size
 * and uri.
 */
package de.d360.android.sdk.v2.sdk.events;

import de.d360.android.sdk.v2.sdk.requestModel.EventModel;
import de.d360.android.sdk.v2.utils.D360Log;

import org.json.JSONArray;

/**
 * Events Pack for handling the frequency of event submissions
 */

public class EventsPack {


    protected int eventsPackSize = 5;


    protected JSONArray payload = new JSONArray();


    protected String uri = null;


    public static EventsPack getInstance(){
        return EventsPack.InstanceHolder.instance;
    }



    public void addEvent(EventModel eventModel){
        int pLength = payload.length();
        // With the default size of 5, the first four events are appended here. The fifth is
        // appended too, and the check below then flushes the pack.
        if( eventsPackSize > pLength ){
            try{
                payload.put(eventModel.getPayload());
            } catch (Exception ex){
                D360Log.e("(EventsPack#addEvent()) Exception caught while adding event to pack");
            }
        }else{
            send();
            addEvent(eventModel);
        }
        if( eventsPackSize == payload.length() ){
            send();
        }
    }



    public void send(){

        JSONArray serializedPayload = payload;
        // Swapping the field before logging means later events go into a new array while the old
        // one is logged.
        payload = new JSONArray();
        D360Log.i("(EventsPack#send()) Sending payload: " + serializedPayload.toString());
    }



    public void setEventsPackSize(int eventsPackSize){
        this.eventsPackSize = eventsPackSize;
    }



    public void setUri(String uri){
        this.uri = uri;
    }



    protected static class InstanceHolder {
        public static final EventsPack instance = new EventsPack();
    }
}

/*
 * Keeps one running flag per background service or overlay activity, keyed by the name constants
 * declared below. setRunning and setNotRunning write a flag through setServiceState, and isRunning
 * reads one. Names match case-insensitively, except that setServiceState matches the overlay name
 * exactly. The single instance from getInstance holds the flags, so all callers see the same
 * state.
 */
package de.d360.android.sdk.v2.sdk.thread;

public class Manager {
    public static final String SERVICE_REQUEST_SERVICE_REQUEST          = "requestServiceForRequest";
    public static final String SERVICE_REQUEST_SERVICE_DOWNLOAD         = "requestServiceForDownload";
    public static final String SERVICE_REQUEST_SERVICE_PARSE_ACTIONS    = "requestServiceForParseActions";
    public static final String SERVICE_REQUEST_GCM_REGISTRATION         = "requestServiceGcmRegistration";
    public static final String SERVICE_REQUEST_CRM_REGISTRATION         = "requestServiceCrmRegistration";
    public static final String ACTIVITY_OVERLAY                         = "overlayActivity";


    /**
     * Flags start false, so isRunning reports false for any service never marked running.
     */
    protected boolean requestServiceRequestRunning = false;
    protected boolean requestServiceDownloadRunning = false;
    protected boolean requestServiceGcmRegistrationRunning = false;
    protected boolean requestServiceCrmRegistrationRunning = false;
    protected boolean activityOverlayRunning = false;


    /**
     * Package-private, so code in other packages reaches the shared instance only through
     * getInstance.
     */
    Manager(){}



    public static Manager getInstance(){
        return Manager.InstanceHolder.instance;
    }



    /**
     * Each check runs independently, and a name matching no constant changes nothing. A null name
     * throws NullPointerException at the first comparison.
     */
    private void setServiceState( String serviceName, boolean state ){
        if(serviceName.equalsIgnoreCase(SERVICE_REQUEST_SERVICE_REQUEST)){
            requestServiceRequestRunning = state;
        }
        if(serviceName.equalsIgnoreCase(SERVICE_REQUEST_SERVICE_DOWNLOAD)){
            requestServiceDownloadRunning = state;
        }
        if(serviceName.equalsIgnoreCase(SERVICE_REQUEST_SERVICE_PARSE_ACTIONS)){
            // Parse-actions writes the download flag, so the two names share one state. For
            // example, setRunning with the parse-actions name makes isRunning with the download
            // name return true.
            requestServiceDownloadRunning = state;
        }
        if(serviceName.equalsIgnoreCase(SERVICE_REQUEST_GCM_REGISTRATION)){
            requestServiceGcmRegistrationRunning = state;
        }
        if(serviceName.equalsIgnoreCase(SERVICE_REQUEST_CRM_REGISTRATION)){
            requestServiceCrmRegistrationRunning = state;
        }
        // This is an exact match, so here a name that differs only in case sets no flag, unlike in
        // isRunning.
        if(serviceName.equals(ACTIVITY_OVERLAY)){
            activityOverlayRunning = state;
        }
    }



    public boolean isRunning( String serviceName ){

        // An unknown name falls through every check and returns this false.
        boolean running = false;

        if(serviceName.equalsIgnoreCase(SERVICE_REQUEST_SERVICE_REQUEST)){
            running = requestServiceRequestRunning;
        }
        if(serviceName.equalsIgnoreCase(SERVICE_REQUEST_SERVICE_DOWNLOAD)){
            running = requestServiceDownloadRunning;
        }
        if(serviceName.equalsIgnoreCase(SERVICE_REQUEST_SERVICE_PARSE_ACTIONS)){
            running = requestServiceDownloadRunning;
        }
        if(serviceName.equalsIgnoreCase(SERVICE_REQUEST_GCM_REGISTRATION)){
            running = requestServiceGcmRegistrationRunning;
        }
        if(serviceName.equalsIgnoreCase(SERVICE_REQUEST_CRM_REGISTRATION)){
            running = requestServiceCrmRegistrationRunning;
        }
        if(serviceName.equalsIgnoreCase(ACTIVITY_OVERLAY)){
            running = activityOverlayRunning;
        }

        return running;
    }



    public void setNotRunning(String serviceName){
        setServiceState(serviceName, false);
    }



    public void setRunning(String serviceName){
        setServiceState(serviceName, true);
    }



    /**
     * The holder class is initialised on the first getInstance call, so the instance is created
     * lazily under the JVM's class-initialisation guarantees.
     */
    protected static class InstanceHolder {
        public static final Manager instance = new Manager();
    }
}

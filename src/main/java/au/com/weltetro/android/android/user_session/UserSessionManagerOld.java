package au.com.weltetro.android.android.user_session;

import android.os.AsyncTask;

import au.com.weltetro.android.android.saved_preferences.OldSavedPreferences;
import au.com.weltetro.android.backend_api.session.close.CloseSession;
import au.com.weltetro.android.backend_api.session.create.CreateSession;
import au.com.weltetro.android.backend_api.session.create.CreateSessionReply;

import com.eldedex.commonlibrary.util.StringValidator;

/*=================================================================================================================================
 | User:: UserSessionManager
 | This class is responsible for the following functions:
 |
 | + Creation of session based on {username,password} or {session details}
 | + Invalidate the session and do a cleanup
 | + Provide an Interface to check user credentials
 | + Stores user credentials in memory in this class while a session is valid
 | + DB: Session functionality.
 |
 | **AREAS OF INTEREST**
 | + Returning the Customer Name
 *================================================================================================================================*/

public class UserSessionManagerOld
{
    /*==============================================================================================================================*/
    /* Private members */
    /* Instance variables to hold the current session and to build from */
    private String username = null;
    private String password = null;
    private String customerID = null;
    private String customerDisplayName = null;
    private String emailHash = null;
    private String facebookToken, googlePlusToken, deviceToken;

    /**
     * Null until a session is created. It may hold an error reply (getError() != 0), which counts
     * as logged out.
     */
    private CreateSessionReply userSession;

    /**
     * Load, write and reset of stored session data all dereference this, so it must be set before
     * any of them.
     */
    private OldSavedPreferences prefInst = null;

    /*==============================================================================================================================*/
    /* Public methods */
    /*==============================================================================================================================*/
    /*==============================================================================================================================*/
    /* Load and instance of the DB Save Preferences */
    public void setSavedPreferencesInstance(OldSavedPreferences preferences) {prefInst = preferences;}

    /*==============================================================================================================================*/
    /* Loads the user session info from DB using the preferences instance passed to the class */
    /*==============================================================================================================================*/
    public void loadUserSessionInfoFromDB()
    {
        // prefInst must be set through setSavedPreferencesInstance first. A non-null array must
        // hold at least five entries, read by index 0 to 4.
        String[] details = prefInst.getCustomerSessionInfo();

        if (details == null)
            return;
        // Only username, password and customer ID must be valid. The display name and email hash
        // are copied even when empty. If the check fails, the in-memory fields keep their previous
        // values.
        if (!StringValidator.isValid(details[0]) || !StringValidator.isValid(details[1]) || !StringValidator.isValid(details[2]))
            return;

        setSessionInfo(details[0], details[1], details[2], details[3], details[4]);
    }

    /*==============================================================================================================================*/
    /* Returns the customer session display name */
    // @returns: {String:{First Name + Last Name} or {Email}}
    /*==============================================================================================================================*/
    private String getCustomerDisplayName()
    {
        // Fallback order is "First Last", then first name alone, then email. A last name without a
        // first name is ignored. Any exception while reading the reply gives "Default User".
        try
        {
            // A valid cached name wins. With no reply, the cached value is returned even if it is
            // null or empty.
            if (StringValidator.isValid(customerDisplayName) || userSession == null) {return customerDisplayName;}

            else
            {
                /*======================================================================================================================*/
                if (StringValidator.isValid(userSession.getCustomer().getFirstName()))
                    if (StringValidator.isValid(userSession.getCustomer().getLastName())) {return (userSession.getCustomer().getFirstName() + " " + userSession.getCustomer().getLastName());}
                    else                                                                  {return userSession.getCustomer().getFirstName();}
                else                                                                      {return userSession.getCustomer().getEmailAddress();}
                /*======================================================================================================================*/
            }
        }
        catch (Exception err) {return "Default User";}
    }

    /*==============================================================================================================================*/
    /* Set the in-memory session data needed for auth */
    // @parms: {username, password, customerID,customerDisplayName, email hash}
    /*==============================================================================================================================*/
    private void setSessionInfo(String user, String pass, String id, String displayName, String hash)
    {
        // Replaces only the in-memory credentials. The tokens are untouched and nothing is written
        // to storage here.
        username = user;
        password = pass;
        customerID = id;
        emailHash = hash;

        customerDisplayName = displayName;
    }

    /*==============================================================================================================================*/
    /* Make a call to the API to invalidate a session */
    // @params: {boolean: clear the session reply held in memory}
    /*==============================================================================================================================*/
    private void invalidateSession(boolean reset)
    {
        // A close is sent only for a reply without error, since only that reply carries a session
        // id.
        if ((userSession != null) && (userSession.getError() == 0)) new CloseSession(userSession.getSession().getId());

        if (reset) userSession = null;
    }

    /*==============================================================================================================================*/
    /* Reset session info */
    // Note: user can choose to invalidate the session
    /*==============================================================================================================================*/
    public void resetUserSession(boolean reset)
    {
        // The remote close must run first, because it reads the session id from userSession. With
        // reset false, the old reply stays in memory and getSession keeps returning it.
        invalidateSession(reset);

        // Stored session data is cleared even when reset is false.
        resetDBSessionInfo();

        // emailHash and the tokens are kept. isUserCredentialsPresent still returns false, since
        // username and customerID are now null.
        username = password = customerID = customerDisplayName = null;

        return;
    }

    /*==============================================================================================================================*/
    /* Returns the session reply */
    // @returns: {CreateSessionReply Object}
    /*==============================================================================================================================*/
    public CreateSessionReply getSession() {return userSession;}

    /*==============================================================================================================================*/
    /* Return if a valid session is present */
    // @returns: {boolean}
    /*==============================================================================================================================*/
    public boolean isUserLoggedIn() {return ((getSession() != null) && (getSession().getError() == 0));}

    /*==============================================================================================================================*/
    /* Return if user credentials are valid for doing calls to the API and rely exclusively on what is held by the manager */
    // @returns: {boolean}
    /*==============================================================================================================================*/
    public boolean isUserCredentialsPresent()
    {
        /*==========================================================================================================================*/
        /* Standard user */
        if (StringValidator.isValid(username) && StringValidator.isValid(customerID) && (StringValidator.isValid(password) || StringValidator.isValid(facebookToken) || StringValidator.isValid(googlePlusToken))) return true;
        /*==========================================================================================================================*/
        else return false;
        /*==========================================================================================================================*/
    }

    /*==============================================================================================================================*/
    /* Write the current session data to DB */
    /*==============================================================================================================================*/
    public void writeDBSessionInfo() {prefInst.setCustomerSessionInfo(username,password,customerID,getCustomerDisplayName(),emailHash);}

    /*==============================================================================================================================*/
    /* Clears the session data stored in DB */
    /*==============================================================================================================================*/
    public void resetDBSessionInfo() {prefInst.setCustomerSessionInfo("","","","","");prefInst.deleteCustomerSessionInfo();return;}

    /*==============================================================================================================================*/
    /* Public method to create a new Session */
    // @params: {userSessionInterface}
    /*==============================================================================================================================*/
    public void createSession(UserSessionInterface userSessionInterface)
    {
        /*==========================================================================================================================*/
        //open a async only if we have a listener that needs to do something with the session
        if (userSessionInterface != null) {new CreateSessionAsyncTask(userSessionInterface,username,password,facebookToken,googlePlusToken,deviceToken).execute();}
        else                              {new CreateSessionAsyncTask(null,username,password,facebookToken,googlePlusToken,deviceToken).doInBackground((Void[]) null);}
        /*==========================================================================================================================*/
    }

    /*==============================================================================================================================*/
    /* Creates a session from the given credentials and updates the values held by the manager */
    // @params: {userSessionInterface, username, password, FB Token, Google Token, Device Token}
    /*==============================================================================================================================*/
    private class CreateSessionAsyncTask extends AsyncTask<Void,Void,Void>
    {
        private UserSessionInterface userSessionInterface;
        private String mUsername,mPassword,facebookToken,googlePlusToken;

        /*==========================================================================================================================*/
        CreateSessionAsyncTask(UserSessionInterface userSessionInterface,String username,String password, String facebookToken, String googlePlusToken, String deviceToken)
        {
            this.userSessionInterface = userSessionInterface;
            this.mUsername = username;
            this.mPassword = password;
            this.facebookToken = facebookToken;
            this.googlePlusToken = googlePlusToken;
        }
        /*==========================================================================================================================*/
        @Override
        protected Void doInBackground(Void... v)
        {
            // The reply replaces userSession before anything is checked, so getSession and
            // isUserLoggedIn see it at once. On an error reply, resetUserSession(false) clears the
            // credentials and storage but keeps the failed reply, so isUserLoggedIn stays false.
            // When createSession has no listener, this runs directly on the caller's thread and
            // blocks it for the network call.
            userSession = new CreateSession(mUsername,mPassword,facebookToken,googlePlusToken).getSessionReply();

            /*======================================================================================================================*/
            if (isUserLoggedIn())
            {
                /*==================================================================================================================*/
                /* Update the fields in memory to reflect incoming request */
                customerID = "" + userSession.getCustomer().getId();
                // getCustomerDisplayName returns any valid cached name first, so an old display
                // name survives a new login. customerID above is the numeric id as text, e.g. id
                // 42 gives "42".
                customerDisplayName = getCustomerDisplayName();
                // The username test reads the manager's fields, not mUsername. With neither
                // username nor password held (a token login), username is taken from the reply's
                // email and nothing is persisted. Otherwise the whole session is written to
                // storage.
                emailHash = userSession.getCustomer().getEmailHash();

                /*==================================================================================================================*/
                if (!StringValidator.isValid(username) && !StringValidator.isValid(password)) {username = userSession.getCustomer().getEmailAddress();}
                else                                                                          {writeDBSessionInfo();}
                /*==================================================================================================================*/
            }
            else {resetUserSession(false);} //!!Critical: Ensure we flush user session/token
            /*======================================================================================================================*/
            return null;
        }
        /*==========================================================================================================================*/
        @Override
        protected void onPostExecute(Void nothing)
        {
            // Notify the listener that the session was created
            if (userSessionInterface != null) {userSessionInterface.onSessionCreate();}
            // This runs only on the execute() path; the direct doInBackground call never notifies.
            // The listener is called whether or not the login worked, so it has to check
            // isUserLoggedIn itself.
            return;
        }
    }
}

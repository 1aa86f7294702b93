package io.weldelin.fornews.auth.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.ktx.auth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import io.weldelin.fornews.R
import io.weldelin.fornews.databinding.FragmentAuthBinding
import io.weldelin.fornews.network.database.eulas.EulaDatabase

class AuthFragment : Fragment() {

    companion object {
        /** Request Codes  */
        const val RC_SIGN_IN = 101
        const val PLAY_SERVICES_RESOLUTION_REQUEST = 9000

        /** for Logging*/
        const val TAG = "AuthFragment"

    }

    private lateinit var mGoogleSignInClient: GoogleSignInClient
    private lateinit var binding: FragmentAuthBinding
    /** Firebase related Variables  */
    private lateinit var auth: FirebaseAuth
    private val authUiViewModel: AuthUiViewModel by viewModels()



    //Override methods
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {



        //Instantiate the binding Object
        binding = FragmentAuthBinding.inflate(inflater)

        //Set the lifecycleOwner
        binding.lifecycleOwner = viewLifecycleOwner
        // requireNotNull throws if the fragment is not attached to an activity.
        val application = requireNotNull(this.activity).application

        //Create an instance of the ViewModel factory
        val dataSource = EulaDatabase.getInstance(application).eulaDatabaseDao
        val viewModelFactory = AuthModelFactory(dataSource, application)

        //Get a reference to the ViewModel associated with this fragment.
        //Instantiate the ViewModel
        val authViewModel: AuthViewModel by lazy {
            // Scoped to this fragment, so the factory only runs when no AuthViewModel exists yet.
            ViewModelProvider(
                    this,
                    viewModelFactory
                    ).get(AuthViewModel::class.java)
        }

        // Sends the user to the EULA screen whenever no EULA record exists or the stored one is
        // not accepted, and re-checks on every emission.
        authViewModel.currentEULA.observe(viewLifecycleOwner, { currentEula ->
            if (currentEula == null) findNavController().navigate(AuthFragmentDirections.goToEula())
            else {
                if (!currentEula.userAccepted) findNavController().navigate(AuthFragmentDirections.goToEula())
            }
        })

        // Configure Google Sign In
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(requireActivity() , gso)

        //Set click listeners for the buttons
        binding.authButton.setOnClickListener{
            // When the error is user-resolvable, checkPlayServices has already shown a dialog;
            // sign-in still waits for a later tap after the update.
            if (!checkPlayServices()) {
                Toast.makeText(activity , "Please Update Google Play Services" , Toast.LENGTH_SHORT).show()
            } else
                 signIn()
        }

        //Set click listeners for the buttons
        binding.settingsBtn.setOnClickListener{
            val action = AuthFragmentDirections.actionMainFragmentToSettingsFragment()
            findNavController().navigate(action)
        }

        // signOut uses auth, which is assigned later in this method but before any click can
        // arrive.
        binding.signOutButton.setOnClickListener{
            signOut()
        }



        //Create the observer for the current user and register it with the ViewModel
        authUiViewModel.currentUser.observe(viewLifecycleOwner, { currentUser ->
            if(currentUser){
                val factToDisplay = authUiViewModel.getFactToDisplay()

                binding.welcomeText.text =
                        getFactWithPersonalization(factToDisplay)


                // Signed-in users get settings and sign-out, and the sign-in button is hidden; the
                // else branch reverses this.
                binding.settingsBtn.visibility = View.VISIBLE
                binding.signOutButton.visibility = View.VISIBLE
                binding.authButton.visibility = View.GONE
            } else {
                binding.welcomeText.text = getString(R.string.welcome_message_unauthed)


                binding.settingsBtn.visibility = View.GONE
                binding.signOutButton.visibility = View.GONE
                binding.authButton.visibility = View.VISIBLE
            }

        })


        //Firebase auth object
        auth = Firebase.auth

        //Update the Authentication UI
        authUiViewModel.checkForUser(auth)

        // Without this, onCreateOptionsMenu is never called and the EULA menu item does not
        // appear.
        setHasOptionsMenu(true)

        return binding.root
    }
    /*
    The checkPlayServices method helps us ensure that Google Play Services is available on the users
    device
      */
    private fun checkPlayServices(): Boolean {
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(context)
        // Any result other than SUCCESS blocks sign-in, and a dialog appears only for errors the
        // user can resolve.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(
                        activity ,
                        result ,
                        PLAY_SERVICES_RESOLUTION_REQUEST
                ).show()
            }
            return false
        }
        return true
    }

    ///////////////////////////////////////////////////////////////////
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Inflate the options menu from XML
        inflater.inflate(R.menu.options_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Handle item selection
        return when (item.itemId) {
            // This menu item id must match the id in options_menu.
            R.id.eulaFragment -> {
                findNavController().navigate(AuthFragmentDirections.goToEula())
                true
            } else ->{
                super.onOptionsItemSelected(item)
            }

        }

    }

    /**
     * Sign in the user upon button click.
     */
    private fun signIn() {
        // Start sign in/sign up activity
        val signInIntent = mGoogleSignInClient.signInIntent
        // The request code must match the RC_SIGN_IN check in onActivityResult, or the result is
        // ignored.
        startActivityForResult(signInIntent,
                               RC_SIGN_IN
       )
    }

    /**
     * Sign out the user upon button click.
     */
     private fun signOut() {

         binding.progressBar.visibility = View.VISIBLE

         // Firebase sign-out is synchronous, so the checkForUser call below already sees no user
         // even though the Google sign-out is still pending.
         auth.signOut()
         mGoogleSignInClient.signOut().addOnCompleteListener(requireActivity()) {
             // Revoking access after the Google sign-out means the next sign-in asks for an
             // account and consent again.
             mGoogleSignInClient.revokeAccess()
             Toast.makeText(activity , "Signed Out!" , Toast.LENGTH_SHORT).show()
        }
         // This runs without waiting for the Google sign-out to complete.
         authUiViewModel.checkForUser(auth)


         binding.progressBar.visibility = View.INVISIBLE



    }

    /**
     * Receive the result from a previous call to
     * [.startActivityForResult].  This follows the
     * related Activity API as described there in
     * [Activity.onActivityResult].
     *
     * @param requestCode The integer request code originally supplied to
     * startActivityForResult(), allowing you to identify who this
     * result came from.
     * @param resultCode The integer result code returned by the child activity
     * through its setResult().
     * @param data An Intent, which can return result data to the caller
     * (various data can be attached to Intent "extras").
     */
     override fun onActivityResult(requestCode: Int ,
                                      resultCode: Int ,
                                      data: Intent?) {

         super.onActivityResult(requestCode , resultCode , data)

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
         if (requestCode == RC_SIGN_IN) {


            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult throws ApiException when the sign-in failed or was cancelled, which
                // the catch below turns into a toast.
                val account = task.getResult(ApiException::class.java)!!
                FirebaseCrashlytics.getInstance().log("AuthFragment firebaseAuthWithGoogle:" + account.id)

                // The sign-in options request an ID token, which is why it is expected here.
                firebaseAuthWithGoogle(account.idToken!!)
            } catch (e: ApiException) {

                Toast.makeText(activity , "Google sign in failed" , Toast.LENGTH_SHORT).show()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * Try to login the user to the app using the Google account credentials.
     *
     * @param idToken
     */
     private fun firebaseAuthWithGoogle(idToken: String) {

         binding.progressBar.visibility = View.VISIBLE

         // A Google credential needs only the ID token, so the access token is null.
         val credential = GoogleAuthProvider.getCredential(idToken , null)
         auth.signInWithCredential(credential)
                 .addOnCompleteListener(requireActivity()) { task ->
                     if (task.isSuccessful) {
                        FirebaseCrashlytics.getInstance().log("AuthFragment signInWithCredential:success")
                         val user = auth.currentUser
                         Toast.makeText(activity ,
                                        "Welcome " + user?.displayName ,
                                        Toast.LENGTH_SHORT
                         ).show()
                         authUiViewModel.checkForUser(auth)
                    } else {

                         // The message is logged only when the exception carries one; the
                         // exception itself is recorded below in either case.
                         task.exception?.message?.let {
                             FirebaseCrashlytics.getInstance().log(it)
                         }

                         FirebaseCrashlytics.getInstance().recordException(Throwable(task.exception))
                         Toast.makeText(activity ,
                                        "Authentication Failed. " + task.exception?.message + " ",
                                        Toast.LENGTH_SHORT
                         ).show()
                         // Revoking Google access on failure means the next attempt starts with a
                         // fresh account choice.
                         mGoogleSignInClient.revokeAccess()
                         authUiViewModel.checkForUser(auth)
                    }

                     // Runs for both outcomes, so the spinner shown at the start is always hidden.
                     binding.progressBar.visibility = View.INVISIBLE

                }
    }


    ///// Utility functions \\\\\\
    private fun getFactWithPersonalization(fact:String):String{
        // Capitalises only the first character, e.g. "cats sleep a lot" becomes "Cats sleep a
        // lot"; an empty fact throws at fact[0].
        return resources.getString(
                        R.string.welcome_message_authed, Firebase.auth.currentUser?.displayName,
                        fact[0].uppercaseChar() + fact.substring(1)
                )
    }



}

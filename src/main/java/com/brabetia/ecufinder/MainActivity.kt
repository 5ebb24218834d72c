/*
 * Looks up two codes typed into the input fields as keys in the Firebase Realtime Database and
 * shows the EdcMark stored for each, coloring both results blue when they match. A search tap
 * shows the spinner, checks connectivity, shows a preloaded interstitial ad if one is ready and
 * starts loading the next, then reads both fields on a worker thread and starts one asynchronous
 * lookup per non-empty field. Each lookup writes its own result view and compares it with the
 * other view's current text, so the color reflects whichever lookup finished last. The toolbar
 * menu opens the Info screen or shows a toast.
 */
package com.brabetia.ecufinder

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseException
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

class MainActivity : AppCompatActivity() {
    /**
     * Reassigned to the EdcInfoDatabase root by each lookup before the child key is taken.
     */
    lateinit var database: DatabaseReference
    /**
     * Holds the loaded interstitial, or null while none is ready; both load callbacks write it and
     * the search tap reads it.
     */
    private  var mInterstitialAd: InterstitialAd? = null
    lateinit var pretrazidugme: Button
    lateinit var rezultat1: TextView
    lateinit var rezultat2: TextView
    lateinit var edc1input: EditText
    lateinit var edc2input: EditText
    /**
     * Copies of the field text taken on the search thread; each tap assigns both before either is
     * read.
     */
    lateinit var sEdc1input: String
    lateinit var sEdc2input: String





    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.my_toolbar))
        // Kept only as a local for the click listener; the read methods look the progress bar up
        // again by id.
        var mProgressbar = findViewById<ProgressBar>(R.id.progressBar)
        pretrazidugme = findViewById(R.id.pretraziDugme)
        rezultat1 = findViewById(R.id.edc1textview)
        rezultat2 = findViewById(R.id.edc2textview)
        edc1input = findViewById(R.id.edc1input)
        edc2input = findViewById(R.id.edc2input)



        // The first interstitial starts loading at creation, so one may already be ready when the
        // first search is tapped.
        MobileAds.initialize(this) {}
        var adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                mInterstitialAd = null
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                mInterstitialAd = interstitialAd
            }
        })

        pretrazidugme.setOnClickListener {view ->
            mProgressbar.visibility = View.VISIBLE
            // The connectivity result only hides the spinner and shows a toast; the ad and lookup
            // steps below run in both cases.
            if(checkForInternet(this)) {
                // code block to execute when the device has an active Internet connection
                Log.d("MainActivity", "Connected")
            } else {
                // code for the device with no Internet connection
                mProgressbar.visibility = View.INVISIBLE
                Toast.makeText(this, resources.getString(R.string.internetConnect), Toast.LENGTH_SHORT).show()
            }

            // A shown interstitial is not cleared here; the reload below replaces it when the new
            // ad loads, or sets it to null if loading fails.
            if (mInterstitialAd != null) {
            mInterstitialAd?.show(this@MainActivity)
            } else {
                Log.d("MainActivity", "The interstitial ad wasn't ready yet.")
            }
            // load the next interstitial for the following search
            var adRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                this,
                "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        mInterstitialAd = null
                    }

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        mInterstitialAd = interstitialAd
                    }
                })
            // The lookups are only started on this thread: readData and readData2 return as soon
            // as get() is issued, and their results arrive later in Firebase listeners on the main
            // thread.
            Thread {
                sEdc1input = edc1input.text.toString()

                sEdc2input = edc2input.text.toString()

                // Empty fields start no lookup; with only the second field filled, for example,
                // readData2 runs once and the first field gets the input error below.
                if (sEdc1input.length > 0){
                    readData(sEdc1input)
                }
                if (sEdc2input.length > 0){
                    readData2(sEdc2input)
                }
                // View changes must run on the main thread, so the empty-field errors and the
                // click lock are posted back there.
                runOnUiThread {
                    if (sEdc1input.length == 0) {
                        edc1input.setError(resources.getString(R.string.edcinputerror1))
                        rezultat1.text = ""
                        mProgressbar.visibility = View.INVISIBLE
                    }

                    if (sEdc2input.length == 0) {
                        edc2input.setError(resources.getString(R.string.edcinputerror1))
                        rezultat2.text = ""
                        mProgressbar.visibility = View.INVISIBLE
                    }
                    // Locks the button for two seconds once the lookups have been started, so
                    // repeated taps do not start overlapping searches.
                    disableClickTemporarily(view)

                }
            }.start()






        }
    }
    /**
     * Looks up edcInput as a child key under EdcInfoDatabase and shows its EdcMark in rezultat1.
     * Firebase keys cannot contain '.', '#', '$', '[' or ']'; child() throws on such input, which
     * is then flagged like an unknown number.
     */
    private fun readData(edcInput: String) {
        database = FirebaseDatabase.getInstance().getReference("EdcInfoDatabase")
        // This catch runs on the worker thread that called readData, so its view updates go
        // through runOnUiThread.
        val edcReference = try {
            database.child(edcInput)
        } catch (e: DatabaseException) {
            runOnUiThread {
                rezultat1.text = ""
                edc1input.setError(resources.getString(R.string.edcerror2))
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
            }
            return
        }
        // A missing key still gives a successful task whose snapshot does not exist, which lands
        // in the inner else; only a failed read reaches the outer else with the toast.
        edcReference.get().addOnCompleteListener{ task ->
            if (task.isSuccessful) {
                if (task.result != null && task.result!!.exists()) {

                    val snapshot: DataSnapshot? = task.result
                    // Calling toString on an absent child's null value yields the text "null"
                    // instead of throwing.
                    val BoschNumber = snapshot!!.child("BoschNumber").value.toString()
                    val Mark = snapshot.child("Mark").value.toString()
                    val OriginalNumber = snapshot.child("OriginalNumber").value.toString()
                    val EdcMark = snapshot.child("EdcMark").value.toString()
                    // The joined string is only printed to standard output; the screen shows
                    // EdcMark alone.
                    val EdcString = BoschNumber + Mark + OriginalNumber
                    println(EdcString)
                    rezultat1.text = EdcMark
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                    // Compares with whatever rezultat2 holds now: if readData2 has not finished,
                    // it may still show the previous search's text, and readData2 recolors both
                    // views when it completes.
                    if (rezultat1.text == rezultat2.text){
                        rezultat1.setTextColor(getColor(R.color.blue_100))
                        rezultat2.setTextColor(getColor(R.color.blue_100))
                    }else{
                        rezultat1.setTextColor(Color.GRAY)
                        rezultat2.setTextColor(Color.GRAY)
                    }

                }
                else{
                    // An unknown key clears the old result, flags the field and hides the spinner.
                    rezultat1.text = ""
                    edc1input.setError(resources.getString(R.string.edcerror2))
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                }
            } else {
                Toast.makeText(this, "Network Problem", Toast.LENGTH_SHORT).show()
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
            }
        }
    }


    /**
     * Mirrors readData for the second field and rezultat2, differing only in the failure toast
     * text; the color check is repeated here because either lookup may finish last.
     */
    private fun readData2(edcInput2: String) {
        database = FirebaseDatabase.getInstance().getReference("EdcInfoDatabase")
        val edcReference2 = try {
            database.child(edcInput2)
        } catch (e: DatabaseException) {
            runOnUiThread {
                rezultat2.text = ""
                edc2input.setError(resources.getString(R.string.edcerror2))
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
            }
            return
        }
        edcReference2.get().addOnCompleteListener{ task ->
            if (task.isSuccessful) {
                if (task.result != null && task.result!!.exists()) {
                    val snapshot2: DataSnapshot? = task.result

                    val BoschNumber2 = snapshot2!!.child("BoschNumber").value.toString()
                    val Mark2 = snapshot2.child("Mark").value.toString()
                    val OriginalNumber2 = snapshot2.child("OriginalNumber").value.toString()
                    val EdcMark2 = snapshot2.child("EdcMark").value.toString()
                    val SEdcString2 = BoschNumber2 + Mark2 + OriginalNumber2
                    println(SEdcString2)
                    rezultat2.text = EdcMark2
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                    if (rezultat1.text == rezultat2.text){
                        rezultat1.setTextColor(getColor(R.color.blue_100))
                        rezultat2.setTextColor(getColor(R.color.blue_100))
                    }else{
                        rezultat1.setTextColor(Color.GRAY)
                        rezultat2.setTextColor(Color.GRAY)
                    }

                }
                else{
                    rezultat2.text = ""
                    edc2input.setError(resources.getString(R.string.edcerror2))
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                }
            } else {
                Toast.makeText(this, "Failed to read", Toast.LENGTH_SHORT).show()
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Clickability is restored by a Runnable posted to the view 2000 ms later; taps during that
     * window do nothing.
     */
    private fun disableClickTemporarily (view: View) {
        view.isClickable = false
        view.postDelayed({ view.isClickable = true }, 2000)
    }



    /**
     * Returns true only when the active network reports a Wi-Fi or cellular transport; no active
     * network, no capabilities, or any other transport such as Ethernet gives false. Only the
     * transport type is checked, not whether the network actually reaches the internet.
     */
    private fun checkForInternet(context: Context): Boolean {
        // get the connectivity manager service
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // no active network means no connection
        val network = connectivityManager.activeNetwork ?: return false
        // Representation of the capabilities of an active network
        val networkCapabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return when {
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                // Indicates this network uses a Wi-Fi transport
                return true
            }
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                // Indicates this network uses a Cellular transport
                return true
            }
            else -> {
                // else return false
                return false
            }

        }
    }


    /**
     * Inflates the toolbar menu; returning true lets it be displayed.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menuitem, menu)
        return true
    }

    /**
     * Returns true for the two handled items; any other id is passed to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_fullverzija) {
            Toast.makeText(this, resources.getString(R.string.uskoro), Toast.LENGTH_SHORT).show()
            return true
        }
        if (id == R.id.action_info) {
            startActivity(Intent(this, Info::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}

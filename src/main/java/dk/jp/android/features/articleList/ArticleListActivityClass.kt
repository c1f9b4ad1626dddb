package dk.jp.android.features.articleList

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import app.databinding.ActivityMainBinding
import app.databinding.ToolbarBinding
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dagger.hilt.android.AndroidEntryPoint
import dk.jp.android.entities.capi.menu.SectionsItem
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import no.energiwatch.R

/**
 * The main screen: toolbar, drawer menu, status line and the fragment shown in fragment_container
 * (an [ArticleListFragment] on start).
 */
@AndroidEntryPoint(AppCompatActivity::class)
class ArticleListActivity : Hilt_ArticleListActivity() {

    private var binding: ActivityMainBinding? = null
    private val isRefreshing = AtomicBoolean(false)
    val resumedFlag = AtomicBoolean(false)
    var mainSoftInputMode: Int? = null
    var frontpageSection: SectionsItem? = null
    val crashlytics: FirebaseCrashlytics by lazy { FirebaseCrashlytics.getInstance() }

    val mainContentBinding: ToolbarBinding? get() = binding?.toolbarInclude

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityMainBinding.inflate(layoutInflater)
        this.binding = binding
        setContentView(binding.root)
        mainSoftInputMode = window.attributes.softInputMode
        setSupportActionBar(binding.toolbarInclude.toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        val toggle = ActionBarDrawerToggle(
            this, binding.drawerLayout, binding.toolbarInclude.toolbar, R.string.drawer_open, R.string.drawer_close
        )
        binding.drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        if (savedInstanceState == null) {
            lifecycleScope.launch { replaceFragmentWithArticleListFragmentIfWanted() }
        }
    }

    override fun onResume() {
        super.onResume()
        resumedFlag.set(true)
    }

    override fun onPause() {
        resumedFlag.set(false)
        super.onPause()
    }

    override fun onDestroy() {
        binding = null
        super.onDestroy()
    }

    fun getBinding(): ActivityMainBinding? = binding

    fun isRefreshingFlag(): AtomicBoolean = isRefreshing

    fun isAppInitializedOf(): Boolean =
        PreferenceManager.getDefaultSharedPreferences(this).getBoolean("appHasBeenInitiated", false)

    fun getMainFragment(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_container)

    /**
     * True while fragment_container holds no fragment of type [T].
     */
    inline fun <reified T : Fragment> hasNoContentFragmentsOf(): Boolean =
        supportFragmentManager.fragments.none { it is T && it.id == R.id.fragment_container }

    suspend fun replaceFragmentWithArticleListFragmentIfWanted() =
        suspendCancellableCoroutine { continuation ->
            lifecycleScope.launch(Dispatchers.Main) { ReplaceFragmentCoroutine(this@ArticleListActivity, continuation).run() }
        }

    fun attachArticleListFragment(fragment: ArticleListFragment, item: SectionsItem?) {
        replaceFragment(fragment, item)
    }

    fun replaceFragment(newFragment: Fragment, item: SectionsItem? = null) {
        isRefreshing.set(true)
        binding?.progressLoading?.visibility = View.GONE
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, newFragment, "MAIN_ACTIVITY_FRAGMENT_TAG")
            .commit()
        if (newFragment is ArticleListFragment && item != null) {
            newFragment.selectSection(item, true)
        }
    }

    fun closeDrawer() {
        binding?.drawerLayout?.closeDrawer(GravityCompat.START)
    }

    fun setDrawerLocked(locked: Boolean = false) {
        binding?.drawerLayout?.setDrawerLockMode(
            if (locked) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED
        )
    }

    fun setToolbarTitle(title: String?) {
        supportActionBar?.setDisplayShowTitleEnabled(title != null)
        supportActionBar?.title = title
    }

    fun updateDividerColor(color: Int) {
        binding?.dividerBrand?.setBackgroundColor(color)
    }

    fun showKeyboard(view: View) {
        view.requestFocus()
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard(view: View) {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showMessage(msg: String, long: Boolean = false) {
        val view = binding?.coordinator ?: return
        Snackbar.make(view, msg, if (long) Snackbar.LENGTH_LONG else Snackbar.LENGTH_SHORT).show()
    }

    fun showStatusMessage(msg: String) = showMessage(msg)

    fun showNotice(msg: String) = showMessage(msg, true)

    fun showNoticeRes(resId: Int) = showNotice(getString(resId))

    fun showErrorMessage(resId: Int) = showNoticeRes(resId)

    /**
     * Shows Google's resolution dialog when Play services are missing or out of date.
     */
    fun hasGooglePlayServices(): Boolean {
        val availability = GoogleApiAvailability.getInstance()
        val status = availability.isGooglePlayServicesAvailable(this)
        if (status != ConnectionResult.SUCCESS && availability.isUserResolvableError(status)) {
            availability.getErrorDialog(this, status, 0)?.show()
        }
        return status == ConnectionResult.SUCCESS
    }
}
